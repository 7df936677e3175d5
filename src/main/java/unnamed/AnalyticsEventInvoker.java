/*
 * Adapts one analytics callback to a ListenerSet event. The event time, a boolean and an index are
 * captured at construction, and each invoke casts the listener to AnalyticsListener and passes all
 * three values to a static method of DefaultAnalyticsCollector chosen by the index.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEventInvoker implements ListenerSet.Event {

    public final AnalyticsListener.EventTime eventTime;
    public final boolean enabled;
    public final int eventIndex;

    public AnalyticsEventInvoker(AnalyticsListener.EventTime time, int index, boolean enabled) {
        this.eventIndex = index;
        this.eventTime = time;
        this.enabled = enabled;
    }

    /**
     * Indexes 0, 1 and 2 each have their own target, and any other index, negative ones included,
     * takes the default branch. A listener that is not an AnalyticsListener throws
     * ClassCastException at the cast.
     */
    @Override
    public final void invoke(Object listener) {
        switch (eventIndex) {
            case 0 -> {
                AnalyticsListener l = (AnalyticsListener) listener;
                DefaultAnalyticsCollector.F(eventTime, enabled, l);
            }
            case 1 -> {
                AnalyticsListener l = (AnalyticsListener) listener;
                DefaultAnalyticsCollector.M(eventTime, enabled, l);
            }
            case 2 -> {
                AnalyticsListener l = (AnalyticsListener) listener;
                DefaultAnalyticsCollector.t0(eventTime, enabled, l);
            }
            default -> {
                AnalyticsListener l = (AnalyticsListener) listener;
                DefaultAnalyticsCollector.U(eventTime, enabled, l);
            }
        }
    }
}
