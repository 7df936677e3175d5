package unnamed;

public abstract class SampleText {
    public static final String SAMPLE_CHAR = NumberParser.k(10, "H");
    /**
     * Reads SAMPLE_CHAR, so SAMPLE_CHAR must stay declared above this line.
     */
    public static final String SAMPLE_LINES = SAMPLE_CHAR + "\n" + SAMPLE_CHAR;
}
