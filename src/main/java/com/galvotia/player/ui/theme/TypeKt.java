package com.galvotia.player.ui.theme;

import unnamed.FontWeight;
import unnamed.TextInput;
import unnamed.TextUnitFactory;
import unnamed.TypefaceFamily;
import unnamed.TypographyStyles;

/**
 * Only the large body style is set: normal weight, 16sp size, 24sp line height and 0.5sp letter
 * spacing. All other styles are left to TypographyStyles.
 */
public final class TypeKt {
    private static final TypographyStyles Typography;

    public static final TypographyStyles getTypography() {
        return Typography;
    }

    static {
        FontWeight fontWeightNormal = FontWeight.Normal;
        long fontSize = TextUnitFactory.sp(16);
        long lineHeight = TextUnitFactory.sp(24);
        long letterSpacing = TextUnitFactory.spDouble(0.5);
        TextInput bodyLarge = new TextInput(0L, fontSize, fontWeightNormal, TypefaceFamily.Default, letterSpacing, null, 0, lineHeight, null, null, 16645977);
        Typography = new TypographyStyles(bodyLarge, 32255);
    }
}
