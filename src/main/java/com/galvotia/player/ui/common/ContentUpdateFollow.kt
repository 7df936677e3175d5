package com.galvotia.player.ui.common

/**
 * Lässt den Fortschritt an Position [index] dem Fortschritt des anderen Hintergrund-Updates folgen.
 */
internal suspend fun followProgressAt(progress: List<ContentUpdateProgress>, index: Int, other: BackgroundUpdateTask) =
    follow(progress[index], other.progress)
