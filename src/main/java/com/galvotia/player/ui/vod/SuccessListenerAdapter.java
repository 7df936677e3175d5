package com.galvotia.player.ui.vod;

import unnamed.Callback;
import unnamed.OnSuccessListener;

// Adapts a Callback to OnSuccessListener
final class SuccessListenerAdapter implements OnSuccessListener {
    private final Callback callback;

    public SuccessListenerAdapter(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object value) {
        // The value is passed on unchanged, and whatever the callback returns is discarded.
        this.callback.invoke(value);
    }
}
