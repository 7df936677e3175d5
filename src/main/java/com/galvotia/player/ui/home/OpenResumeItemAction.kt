/*
 * Records the resume entry as the return target, then opens it as a movie or as a series by id.
 */
package com.galvotia.player.ui.home

internal class OpenResumeItemAction(
    private val item: ResumeItem,
    private val onOpenMovie: (Int) -> Unit,
    private val onOpenSeries: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        HomeReturn.set("resume", "${item.kind}-${item.id}")
        when (item.kind) {
            ResumeKind.MOVIE -> onOpenMovie(item.id)
            ResumeKind.SERIES -> onOpenSeries(item.id)
        }
    }
}
