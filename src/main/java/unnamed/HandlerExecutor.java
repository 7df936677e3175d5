/*
 * Executor that hands each command to a media3 HandlerWrapper with post, so the command runs on
 * that handler's thread.
 */
package unnamed;

import androidx.media3.common.util.HandlerWrapper;

import java.util.concurrent.Executor;

public final class HandlerExecutor implements Executor {
    public final int mode;
    public final HandlerWrapper handler;

    public HandlerExecutor(HandlerWrapper handler, int mode) {
        super();
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable command) {
        // Both branches post the same way, so mode selects a branch without changing the outcome.
        switch(this.mode) {
            case 0: {
                this.handler.post(command);
                break;
            }
            default: {
                this.handler.post(command);
                break;
            }
        }
    }
}
