/*
 * The two ways a repetition can proceed: restart, or reverse.
 */
package unnamed;

public enum RepeatMode {
    Restart,
    Reverse
}
