/*
 * Composable lambda that builds a clickable area in one of two ways, depending on size. When size
 * differs from the fixed constant, it emits a row layout node sized from size, arranged normally
 * or reversed, and calls clickable inside that node. Otherwise it applies clickable straight to
 * the given modifier. In both branches a ClickHandler built from callback is remembered and
 * rebuilt only when callback changes, and reversed also goes to clickable.
 */
package unnamed;

public final class LoadingIndicatorContent implements PageFetcher {
    public final long size;
    public final ChangeCallback callback;
    public final boolean reversed;
    public final ComposableFilter modifier;

    public LoadingIndicatorContent(long size, boolean reversed, ComposableFilter modifier, ChangeCallback callback) {
        this.size = size;
        this.reversed = reversed;
        this.modifier = modifier;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object composerObj, Object flagsObj) {
        Composer composer = (Composer) composerObj;
        int flags = (Integer) flagsObj;

        // flags & 3 equal to 2 means no input changed; shouldExecute combines that with bit 0 to
        // decide between running the body and skipping. Example: flags 2 give needsCompose false
        // and skip 0.
        boolean needsCompose = (flags & 3) != 2;
        int skip = flags & 1;

        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(skip, needsCompose)) {
            long currentSize = size;
            boolean currentReversed = reversed;
            ComposableFilter currentModifier = modifier;
            ChangeCallback currentCallback = callback;

            EmptyComposerMarker empty = EmptyComposerSlot.EMPTY;
            // Each branch opens its own replace group key, so switching branches replaces the
            // content rather than reusing the other branch's slots.
            if (currentSize != 9205357640488583168L) {
                composerImpl.startReplaceGroup(3458246);
                HorizontalArrangement arrangement = currentReversed ? AlignmentSpecs.REVERSED : AlignmentSpecs.DEFAULT;
                // Width and height are both derived from the one long size; the remaining
                // arguments are passed as given.
                ComposableFilter sized = ModifierSizing.sizeIn(currentModifier, DpUtils.width(currentSize), DpUtils.height(currentSize), 0.0f, 0.0f, 12);
                RowLayoutPolicy measurePolicy = RowMeasurePolicy.rowMeasurePolicy(arrangement, MaterialThemeHelper.horizontalBiasStart, composerImpl, 0);
                int hashCode = Long.hashCode(composerImpl.compoundKeyHash);
                LocalValuesMap localValues = composerImpl.currentCompositionLocalMap();
                ComposableFilter materialized = ComposableLambdaFactory.materializeModifier(composerImpl, sized);

                ComposerCompanion.constructor.getClass();
                NodeFactory nodeFactory = NodeSetters.constructor;
                // startNode must come before createNode (when inserting) or useNode (when the node
                // already exists). The setters that follow then write the measure policy, locals,
                // key hash, update block and modifier onto that node.
                composerImpl.startNode();
                if (composerImpl.inserting) {
                    composerImpl.createNode(nodeFactory);
                } else {
                    composerImpl.useNode();
                }
                ComposerUpdater.set(composerImpl, NodeSetters.measurePolicy, measurePolicy);
                ComposerUpdater.set(composerImpl, NodeSetters.compositionLocalMap, localValues);
                ComposerUpdater.setKeyHash(composerImpl, hashCode, NodeSetters.compositeKeyHash);
                ComposerUpdater.apply(composerImpl, NodeSetters.updateBlock);
                ComposerUpdater.set(composerImpl, NodeSetters.modifierSetter, materialized);

                // changedInstance compares by identity, so a new callback instance rebuilds the
                // handler even if it behaves the same.
                boolean changed = composerImpl.changedInstance(currentCallback);
                Object rememberedAction = composerImpl.rememberedValue();
                if (changed || rememberedAction == empty) {
                    rememberedAction = new ClickHandler(currentCallback, 0);
                    composerImpl.updateRememberedValue(rememberedAction);
                }
                Action0 action = (Action0) rememberedAction;
                // Here clickable starts from the default modifier; the other branch starts from
                // the caller's modifier.
                ClickableHelper.clickable(ModifierCompanion.Default, action, currentReversed, composerImpl, 6);
                // end(true) closes the layout node and end(false) the replace group, mirroring the
                // order in which they were opened.
                composerImpl.end(true);
                composerImpl.end(false);
            } else {
                composerImpl.startReplaceGroup(4389176);
                boolean changed = composerImpl.changedInstance(currentCallback);
                Object rememberedAction = composerImpl.rememberedValue();
                if (changed || rememberedAction == empty) {
                    // Variant 1 here against 0 above, so the two branches remember different
                    // handler variants.
                    rememberedAction = new ClickHandler(currentCallback, 1);
                    composerImpl.updateRememberedValue(rememberedAction);
                }
                ClickableHelper.clickable(currentModifier, (Action0) rememberedAction, currentReversed, composerImpl, 0);
                composerImpl.end(false);
            }
        } else {
            // Nothing changed and skipping is allowed, so the group's earlier content is kept.
            composerImpl.skipToGroupEnd();
        }

        return UnitValue.INSTANCE;
    }
}
