/*
 * Holds one shared ResumeMarker instance named RESUME_TOKEN.
 */
package unnamed;

public abstract class ResumeTokens {
    public static final ResumeMarker RESUME_TOKEN = new ResumeMarker("RESUME_TOKEN", 2);
}
