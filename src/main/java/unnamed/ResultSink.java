/*
 * Callback that forwards incoming values into a flow and returns Unit. Kind 0 emits the packed
 * coordinates together with a fixed second argument. Any other kind emits a frame built from a
 * pointer event, then consumes that event.
 */
package unnamed;

public final class ResultSink implements Function1 {

    public final int kind;

    public final Flow flow;

    public ResultSink(Flow flow, int i) {
        this.kind = i;
        this.flow = flow;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        UnitValue unitValue = UnitValue.INSTANCE;
        Flow flow = this.flow;
        switch (i) {
            case 0:
                flow.emit(((PackedCoordinates) obj).packed, ProfileInstallerCallback.fillIntrinsic);
                return unitValue;
            case 1:
                PointerEvent event = (PointerEvent) obj;
                flow.emitValue(FrameUtils.frameOf(event, false));
                event.consume();
                return unitValue;
            default:
                PointerEvent event2 = (PointerEvent) obj;
                flow.emitValue(FrameUtils.frameOf(event2, false));
                event2.consume();
                return unitValue;
        }
    }
}
