package com.galvotia.player.ui.common;

import java.util.Locale;

import unnamed.DisplayTransformation;
import unnamed.StringHelpers;
import unnamed.AnnotatedText;
import unnamed.ListOps;
import unnamed.Ranges;
import unnamed.MappedText;
import unnamed.OffsetTranslator;
import unnamed.IndexedLambda;

public final class MacInput {
    public static final int $stable = 0;
    public static final MacInput INSTANCE = new MacInput();
    private static final DisplayTransformation transformation = new IndexedLambda(10);

    private MacInput() {
    }

    public static MappedText applyTransformation(AnnotatedText annotatedText) {
        return transformColons$colonTransform(annotatedText);
    }

    public final String clean(String raw) {
        String it = raw.toUpperCase(Locale.ROOT);
        StringBuilder sb2 = new StringBuilder();
        int length = it.length();
        for (int i = 0; i < length; i++) {
            char charAt = it.charAt(i);
            // Uppercasing first means this keeps exactly 0-9 and A-F. ':' and 'G' are the
            // characters just after '9' and 'F'.
            if (('0' <= charAt && charAt < ':') || ('A' <= charAt && charAt < 'G')) {
                sb2.append(charAt);
            }
        }
        String string = sb2.toString();
        // Anything past twelve hex digits is dropped.
        return StringHelpers.take(12, string);
    }

    public final DisplayTransformation getTransformation() {
        return transformation;
    }

    // Shows the hex digits in pairs separated by colons and maps cursor offsets both ways.
    private static final MappedText transformColons$colonTransform(AnnotatedText annotatedText) {
        String raw = annotatedText.text;
        final String shown = ListOps.joinToString(StringHelpers.chunkPairs(raw), ":", null, null, null, 62);
        final int n = raw.length();
        // Each full pair except the last gets a colon. Example: "A1B2C" (n=5) shows as "A1:B2:C"
        // with 2 colons.
        final int colons = Math.max(0, (n - 1) / 2);
        return new MappedText(new AnnotatedText(shown), new OffsetTranslator() {
            @Override
            public int originalToTransformed(int offset) {
                // Example: raw offset 4 (before 'C') gives min(2,2)+4 = 6, the index of 'C' in
                // "A1:B2:C".
                return Ranges.coerceIn(Math.min(offset / 2, colons) + offset, 0, shown.length());
            }

            @Override
            public int transformedToOriginal(int offset) {
                // Every third shown position includes one colon. Example: shown offset 3 gives 3-1
                // = 2, back before 'B'.
                return Ranges.coerceIn(offset - Math.min(offset / 3, colons), 0, n);
            }
        });
    }
}
