package com.galvotia.player

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a launcher tap would and writes what the screen shows, once a second, to
 * app/target/screens/screen-NN.png. Not a test (surefire leaves it out by its name); it runs with
 * `mvn -B -o -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false`, and
 * `-Dapp.seconds=N` sets how long it runs (default 8 s, past the splash).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun run() {
        val seconds = System.getProperty("app.seconds")?.toIntOrNull() ?: 8
        val dir = File(System.getProperty("app.screens") ?: "target/screens")
        val controller = AppHost.start()
        for (second in 1..seconds) {
            AppHost.advance(1000)
            AppHost.snapshot(controller.get(), File(dir, "screen-%02d.png".format(second)))
        }
        println("AppLauncher: $seconds screens written to ${dir.absolutePath}")
    }
}
