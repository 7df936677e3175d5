/*
 * Fixed set of six machine-learning feature kinds, in declaration order.
 */
package unnamed;

public enum MlFeature {
    FACE_DETECTION,
    SMART_REPLY,
    TRANSLATE,
    ENTITY_EXTRACTION,
    TOXICITY_DETECTION,
    IMAGE_CAPTIONING;

    private MlFeature() {
    }
}
