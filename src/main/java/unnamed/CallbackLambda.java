package unnamed;

public final class CallbackLambda implements Callback {
    public final int kind;
    public Object target;

    public CallbackLambda() { this.kind = 1; }
    public CallbackLambda(int kind, Object target) { this.kind = kind; this.target = target; }

    @Override public Object invoke(Object raw) {
        switch (kind) {
            case 0: {
                // The throwable itself is ignored; any argument triggers cancel.
                Throwable it = (Throwable) raw;
                ((Cancellable) target).cancel();
                return UnitValue.a;
            }
            case 1: {
                boolean value = (((Boolean) raw)).booleanValue();
                StepTimer stepTimer = (StepTimer)target;if (stepTimer != null) { stepTimer.c = value; }
                return UnitValue.a;
            }
            default: {
                // Every kind other than 0 and 1 lands here, and the argument must be a jq1
                // carrying a float array in field a.
                float[] matrix = ((jq1) raw).a;
                DrawTarget target = (DrawTarget)this.target;
                if (target.i()) { DrawBridge.c(target).l(matrix, target); }
                return UnitValue.a;
            }
        }
    }
}
