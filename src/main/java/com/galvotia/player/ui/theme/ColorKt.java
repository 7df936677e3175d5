/*
 * Holds six fixed theme colors, each built once by Compose's Color function in a static
 * initializer and handed out through its own static getter, so every caller shares the same
 * values.
 */
package com.galvotia.player.ui.theme;

import static androidx.compose.ui.graphics.ColorKt.Color;

public final class ColorKt {
    /**
     * Each field keeps the long that Color returns rather than an object, and each getter returns
     * that long unchanged.
     */
    private static final long Pink40;
    private static final long Pink80;
    private static final long Purple40;
    private static final long Purple80;
    private static final long PurpleGrey40;
    private static final long PurpleGrey80;

    static {
        Purple80 = Color(4291869951L);
        PurpleGrey80 = Color(4291609308L);
        Pink80 = Color(4293900488L);
        Purple40 = Color(4284895396L);
        PurpleGrey40 = Color(4284636017L);
        Pink40 = Color(4286403168L);
    }

    public static final long getPink40() {
        return Pink40;
    }

    public static final long getPink80() {
        return Pink80;
    }

    public static final long getPurple40() {
        return Purple40;
    }

    public static final long getPurple80() {
        return Purple80;
    }

    public static final long getPurpleGrey40() {
        return PurpleGrey40;
    }

    public static final long getPurpleGrey80() {
        return PurpleGrey80;
    }
}
