package unnamed;

import java.util.Map;

public interface RequestFactory extends densityScope {
    /**
     * Always passes a null overlay, so implementers only need to supply createWithOverlay.
     */
    default RequestHandle create(int width, int height, Map headers, Callback callback) {
        return createWithOverlay(width, height, headers, (Callback) null, callback);
    }
    RequestHandle createWithOverlay(int width, int height, Map headers, Callback overlay, Callback callback);
}
