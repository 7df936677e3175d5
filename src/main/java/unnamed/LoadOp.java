/*
 * Singleton operation that reads a Value from frame slot 1 and a Local from slot 0. It emits
 * value.resolve(local) for that value inside one begin/end pair.
 */
package unnamed;

public final class LoadOp extends OpBase {
    public static final LoadOp INSTANCE = new LoadOp(0, 2, 1);

    @Override
    public final void execute(Frame frame, OpTarget target, Emitter emitter, Scope scope, OpContext context) {
        Value value = (Value) frame.get(1);
        Local local = (Local) frame.get(0);
        emitter.begin();
        local.getClass();
        emitter.set(value, value.resolve(local));
        emitter.end();
    }

    public LoadOp(int first, int second, int third) {
        super(first, second, third);
    }
}
