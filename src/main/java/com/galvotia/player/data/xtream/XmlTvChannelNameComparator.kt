package com.galvotia.player.data.xtream

import unnamed.y42

private class XmlTvChannelNameComparator : Comparator<y42> {
    /**
     * Lowercasing makes the order ignore case; either cast throws if e is not a String.
     */
    override fun compare(a: y42, b: y42): Int =
        compareValues((a.e as String).lowercase(), (b.e as String).lowercase())
}
