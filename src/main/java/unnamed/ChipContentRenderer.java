package unnamed;

public final class ChipContentRenderer implements PageFetcher {
    public final PageFetcher leadingContent;
    public final ColorSet colorScheme;
    public final boolean selected;
    public final PageFetcher trailingContent;
    public final i30 shape;

    public ChipContentRenderer(PageFetcher leadingContent, ColorSet colorScheme, boolean selected, PageFetcher trailingContent, i30 shape) {
        this.leadingContent = leadingContent;
        this.colorScheme = colorScheme;
        this.selected = selected;
        this.trailingContent = trailingContent;
        this.shape = shape;
    }

    @Override public Object invoke(Object p01, Object p1) {
        g40 composer = (g40) p01;
        int $changed = ((Number) p1).intValue();
        // shouldRender is false only when the low two bits of $changed equal 2. For example, 6
        // gives 6 & 3 = 2, so false, while 7 gives 3, so true.
        boolean shouldRender = ($changed & 3) != 2;
        int changedFlag = $changed & 1;
        m40 $c = (m40) composer;
        Object result = UnitValue.a;
        if ($c.S(changedFlag, shouldRender)) {
            if (leadingContent != null) {
                // Both branches call b0 with a distinct constant and then p(false), so the call
                // sequence differs by branch even when nothing is emitted.
                $c.b0(-864613220);
                // The leading slot uses scheme field b when selected and e otherwise. The middle
                // row uses a or d, and the trailing slot uses c or f.
                kc4.a(ThemeDefaults.a.a(new ColorValue(selected ? colorScheme.b : colorScheme.e)), bc4.c(1241781204, new ComposableFunction(2, leadingContent), $c), $c, 56);
                $c.p(false);
            } else {
                $c.b0(-864293207);
                $c.p(false);
            }
            // The middle row is always emitted and receives the shape and both slots, including
            // null ones.
            kc4.a(ThemeDefaults.a.a(new ColorValue(selected ? colorScheme.a : colorScheme.d)), bc4.c(-893579015, new RowContent(1, shape, leadingContent, trailingContent), $c), $c, 56);
            if (trailingContent != null) {
                $c.b0(-863394951);
                kc4.a(ThemeDefaults.a.a(new ColorValue(selected ? colorScheme.c : colorScheme.f)), bc4.c(-782441013, new ComposableFunction(3, trailingContent), $c), $c, 56);
                $c.p(false);
            } else {
                $c.b0(-863072055);
                $c.p(false);
            }
        } else {
            $c.V();
        }
        return result;
    }
}
