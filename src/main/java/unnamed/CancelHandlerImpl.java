/*
 * Adapts one of three cancellation actions to CancellationListener, chosen by the kind number
 * given at construction: kind 0 cancels a ScheduledFuture, kind 1 passes the cause to a Callback,
 * and any other kind disposes a DisposableRef. The target object must match its kind, because
 * invoke2 and toString cast it without checking, and a mismatch throws ClassCastException.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public final class CancelHandlerImpl implements CancellationListener {
        /**
         * Selects the branch in both invoke2 and toString; every value other than 0 and 1 takes
         * the dispose branch.
         */
        public final int kind;
        public final Object target;

        public CancelHandlerImpl(int kind, Object target) {
                this.kind = kind;
                this.target = target;
        }

        @Override
        public final void invoke2(final Throwable cause) {
                final int kind = this.kind;
                final Object target = this.target;
                switch (kind) {
                        case 0: {
                                ((ScheduledFuture) target).cancel(false);
                                return;
                        }
                        case 1: {
                                ((Callback) target).invoke(cause);
                                return;
                        }
                        default: {
                                ((DisposableRef) target).dispose();
                                return;
                        }
                }
        }

        @Override
        public final String toString() {
                int kind = this.kind;
                Object target = this.target;
                switch (kind) {
                        case 0: {
                                return "CancelFutureOnCancel[" + (ScheduledFuture) target + "]";
                        }
                        case 1: {
                                StringBuilder builder = new StringBuilder("CancelHandler.UserSupplied[");
                                builder.append(((Callback) target).getClass().getSimpleName());
                                builder.append("@");
                                builder.append(DebugText.hexAddress(CancelHandlerImpl.this));
                                builder.append("]");
                                return builder.toString();
                        }
                }
                return "DisposeOnCancel[" + ((DisposableRef) target) + "]";
        }
}
