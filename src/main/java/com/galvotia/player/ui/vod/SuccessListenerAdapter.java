/*
 * Lets a Function1 be registered where an OnSuccessListener is expected by passing each success
 * value to it and ignoring what it returns.
 */
package com.galvotia.player.ui.vod;

import kotlin.jvm.functions.Function1;
import com.galvotia.player.stubs.OnSuccessListener;

// Adapts a Callback to OnSuccessListener
final class SuccessListenerAdapter implements OnSuccessListener {
    private final Function1 callback;

    public SuccessListenerAdapter(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object value) {
        this.callback.invoke(value);
    }
}
