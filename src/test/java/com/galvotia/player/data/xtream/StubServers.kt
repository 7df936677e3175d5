package com.galvotia.player.data.xtream

import java.io.File
import java.net.ServerSocket
import java.net.Socket
import org.json.JSONObject

/**
 * Starts the stand-in servers of stubs/ (`python3 stubs/run.py --offset N`) once per test JVM, on
 * 127.0.0.1 with a port offset that is free, and stops them when the JVM ends.
 */
object StubServers {
    private val root: File = generateSequence(File(System.getProperty("user.dir")).absoluteFile) { it.parentFile }
        .first { File(it, "stubs/run.py").isFile }

    /** The stubs' data file: accounts, catalog and guide the tests compare against. */
    val data: JSONObject by lazy { JSONObject(File(root, "stubs/data.json").readText()) }

    fun base(name: String): String = "http://127.0.0.1:${port(name)}"

    fun port(name: String): Int = data.getJSONObject("ports").getInt(name) + offset()

    @Synchronized
    private fun offset(): Int {
        // A JVM-wide property, since Robolectric may load this object in more than one class loader.
        System.getProperty("galvotia.stub.offset")?.let { return it.toInt() }
        val ports = data.getJSONObject("ports").let { p -> p.keys().asSequence().map { p.getInt(it) }.toList() }
        // Each JVM starts its search at a place of its own, so two forks probing at once don't pick
        // the same offset (the second stub run would fail to bind while the first one answers).
        val first = (ProcessHandle.current().pid() % 190).toInt() * 100
        val offset = (0 until 19000 step 100).map { 1000 + (first + it) % 19000 }.first { o -> ports.all { free(it + o) } }
        val process = ProcessBuilder("python3", "stubs/run.py", "--offset", offset.toString())
            .directory(root).redirectErrorStream(true)
            .redirectOutput(File(System.getProperty("java.io.tmpdir"), "galvotia-stubs.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val deadline = System.currentTimeMillis() + 20_000
        while (ports.any { !answers(it + offset) }) {
            check(process.isAlive && System.currentTimeMillis() < deadline) { "stubs did not start" }
            Thread.sleep(100)
        }
        Thread.sleep(300)
        check(process.isAlive) { "stubs did not start on offset $offset" }
        System.setProperty("galvotia.stub.offset", offset.toString())
        return offset
    }

    private fun free(port: Int) = runCatching { ServerSocket(port, 1, java.net.InetAddress.getByName("127.0.0.1")).close() }.isSuccess

    private fun answers(port: Int) = runCatching { Socket("127.0.0.1", port).close() }.isSuccess
}
