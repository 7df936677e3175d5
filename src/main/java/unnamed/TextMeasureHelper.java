/*
 * Measures a piece of text as one paragraph and returns its width and height rounded up and packed
 * into one long. measureDefault measures a fixed sample made by repeating "H" ten times on one
 * line.
 */
package unnamed;

public abstract class TextMeasureHelper {
    public static final String SAMPLE_TEXT = StringUtils.repeat(10, "H");

    public static final long measure(TextInput textInput, ScreenDensity density, MeasureResult measureResult, String text, int maxLines) {
        MeasuredParagraph paragraph = ParagraphFactory.create(text, textInput, LayoutConstraints.of(0, 0, 15), density, measureResult, maxLines, 64);
        // The ceiling of the maximum intrinsic width goes in the high 32 bits and the ceiling of
        // the height in the low 32 bits. For example, a width of 37.2 and a height of 18.5 pack as
        // (38 << 32) | 19.
        return ((((long) MathUtils.ceilToInt(paragraph.intrinsics.maxWidth())) << 32) & (-4294967296L)) | (MathUtils.ceilToInt(paragraph.height()) & 4294967295L);
    }

    public static long measureDefault(TextInput textInput, ScreenDensity density, MeasureResult measureResult) {
        return measure(textInput, density, measureResult, SAMPLE_TEXT, 1);
    }
}
