/*
 * A no-argument action that passes the four values captured at construction to viewModel.update
 * and returns UnitValue.INSTANCE, so every invoke passes the same values.
 */
package unnamed;

public final class ItemActionInvoker extends BinaryOperatorBase implements Action0 {
    public final Action0 onEvent;
    public final FilePickerOptions source;
    public final String label;
    public final LayoutDirection tint;
    public final FilePickerAction viewModel;

    public ItemActionInvoker(FilePickerAction viewModel, Action0 onEvent, FilePickerOptions source, String label,
            LayoutDirection tint) {
        super(0);
        this.viewModel = viewModel;
        this.onEvent = onEvent;
        this.source = source;
        this.label = label;
        this.tint = tint;
    }

    @Override
    public final Object invoke() {
        LayoutDirection tint = this.tint;
        this.viewModel.update(this.onEvent, this.source, this.label, tint);
        return UnitValue.INSTANCE;
    }
}
