/*
 * Normalizes typed hex input and shows it in a Compose text field as colon-separated pairs. clean
 * uppercases the text, keeps only hex digits and caps it at twelve characters, so the stored value
 * never contains colons. transformation inserts a colon between every two characters for display
 * only and maps cursor offsets between the raw and shown text.
 */
package com.galvotia.player.ui.common;

import java.util.Locale;

import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.input.OffsetMapping;
import androidx.compose.ui.text.input.TransformedText;
import androidx.compose.ui.text.input.VisualTransformation;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class MacInput {
    public static final int $stable = 0;
    public static final MacInput INSTANCE = new MacInput();
    public static final VisualTransformation transformation = MacInput::applyTransformation;

    private MacInput() {
    }

    public static TransformedText applyTransformation(AnnotatedString annotatedText) {
        return transformColons$colonTransform(annotatedText);
    }

    public static String clean(String raw) {
        String it = raw.toUpperCase(Locale.ROOT);
        StringBuilder sb2 = new StringBuilder();
        int length = it.length();
        for (int i = 0; i < length; i++) {
            char charAt = it.charAt(i);
            // The bounds ':' and 'G' are exclusive, so this keeps '0' to '9' and 'A' to 'F';
            // lowercase digits pass because of the uppercasing above.
            if (('0' <= charAt && charAt < ':') || ('A' <= charAt && charAt < 'G')) {
                sb2.append(charAt);
            }
        }
        String string = sb2.toString();
        return StringsKt.take(string, 12);
    }

    // Shows the hex digits in pairs separated by colons and maps cursor offsets both ways.
    private static final TransformedText transformColons$colonTransform(AnnotatedString annotatedText) {
        String raw = annotatedText.getText();
        final String shown = String.join(":", StringsKt.chunked(raw, 2));
        final int n = raw.length();
        // Example: six characters give (6-1)/2 = 2 colons, shown as AB:CD:EF; an odd length leaves
        // a single last character with no colon after it.
        final int colons = Math.max(0, (n - 1) / 2);
        return new TransformedText(new AnnotatedString(shown, CollectionsKt.emptyList(), CollectionsKt.emptyList()), new OffsetMapping() {
            @Override
            public int originalToTransformed(int offset) {
                // Each full pair before the cursor adds one colon, capped at the colon count: in
                // ABCDEF, raw offset 4 maps to 4+2 = 6, just before E, and offset 6 maps to 6+2 =
                // 8, the end.
                return RangesKt.coerceIn(Math.min(offset / 2, colons) + offset, 0, shown.length());
            }

            @Override
            public int transformedToOriginal(int offset) {
                // Each three shown characters contain one colon: shown offset 6 maps back to 6-2 =
                // 4.
                return RangesKt.coerceIn(offset - Math.min(offset / 3, colons), 0, n);
            }
        });
    }
}
