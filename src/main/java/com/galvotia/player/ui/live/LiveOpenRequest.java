package com.galvotia.player.ui.live;

import unnamed.MutableState2;
import unnamed.StateFactory;

/**
 * Stream id of a live channel that is requested to be opened, held as observable state;
 * null when there is no pending request.
 */
public final class LiveOpenRequest {
    public static final LiveOpenRequest INSTANCE = new LiveOpenRequest();

    private static final MutableState2 streamId$delegate;
    
    private LiveOpenRequest() {}
    
    /**
     * Null means no request is pending. Setting null clears it.
     */
    public final Integer getStreamId() {
        return (Integer)streamId$delegate.getValue();
    }
    
    public final void setStreamId(Integer streamId) {
        streamId$delegate.setValue(streamId);
    }
    
    static {
        Integer initial;
        initial = null;
        streamId$delegate = StateFactory.create(initial);
    }
}
