/*
 * Emits one layout node in a composition tree and then runs nested content inside it, with $arity
 * choosing the modifier chain and the layout policy. Each branch of invoke keeps the same order:
 * decode the flags, ask the composer whether to run, then build and materialize the modifier. It
 * then inserts a new node or reuses the current one, pushes policy, locals, key hash and modifier
 * into it, calls the child and closes the node. When the composer declines, the group is skipped
 * and only the unit result is returned.
 */
package unnamed;

public final class ComposableFunction implements PageFetcher {
    /**
     * Selects the branch in invoke: values 0 to 4 wrap a PageFetcher held in $content, and any
     * other value expects a SlotContent.
     */
    public final int $arity;
    /**
     * Content to emit inside the node; its expected type depends on $arity, and a mismatch fails
     * with ClassCastException when invoke casts it.
     */
    public final Object $content;

    public ComposableFunction(int i, Object obj) {
        this.$arity = i;
        this.$content = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int arity = this.$arity;
        // Base modifier that the size, style and tag helpers extend in the branches below.
        EmptyModifier modifier = EmptyModifier.INSTANCE;
        UnitResult unit = UnitResult.INSTANCE;
        Object content = this.$content;
        switch (arity) {
            case 0: {
                ComposerScope scope = (ComposerScope) obj;
                int flags = ((Number) obj2).intValue();
                // Bits 0 and 1 of the flags decide the work: flags 2 gives changed false, while 0,
                // 1 or 3 give true. For example, flags 3 yields changed true and lowBit 1, and
                // both go to shouldCompose.
                boolean changed = (flags & 3) != 2;
                int lowBit = flags & 1;
                NodeComposer composer = (NodeComposer) scope;
                // A false answer jumps straight to skipGroup, so no modifier is built and the
                // child is not invoked.
                if (composer.shouldCompose(lowBit, changed)) {
                    // Styling is applied first, and alignment is chained after it.
                    UiModifier styled = ModifierStyles.styled(modifier, StyleDefaults.fillStyle);
                    HorizontalAlign alignment = Alignments.horizontalAlignment;
                    UiModifier aligned = styled.chain(new AlignElement(alignment));
                    PageFetcher child = (PageFetcher) content;
                    // This passes false, unlike the tagged and slot branches, which pass true to
                    // policyFor.
                    LayoutPolicy policy = BoxPolicies.policyFor(Alignments.defaultAlignment, false);
                    int keyHash = CompositeKeys.hashOf(composer);
                    LocalsMap locals = composer.currentLocals();
                    // Materialization needs the composer and happens before the node is opened, so
                    // the finished modifier is ready to set on it.
                    UiModifier materialized = ModifierMaterializer.materialize(composer, aligned);
                    NodeConstructor factory = UiNodeSetters.factory;
                    // Opens a reusable node group that closeNode(true) further down must pair
                    // with. isInserting decides whether a fresh node is built from the factory or
                    // the existing one at this position is reused.
                    composer.beginReusable();
                    if (composer.isInserting) {
                        composer.insertNode(factory);
                    } else {
                        composer.reuseNode();
                    }
                    // The setter calls must come after insertNode or reuseNode, because they write
                    // to the node just opened.
                    ComposerUpdater.set(composer, UiNodeSetters.setPolicy, policy);
                    ComposerUpdater.set(composer, UiNodeSetters.setLocals, locals);
                    HashSetter hashSetter = UiNodeSetters.setKeyHash;
                    // The key hash is written only for a new node or when the stored slot no
                    // longer equals it, so an unchanged reused node skips the write.
                    if (composer.isInserting || !Equality.matches(composer.nextSlot(), keyHash)) {
                        ComposerHelpers.applyKeyHash(keyHash, composer, keyHash, hashSetter);
                    }
                    ComposerUpdater.set(composer, UiNodeSetters.setModifier, materialized);
                    // Invoked with flags 0 while the node is still open, before closeNode ends it.
                    child.invoke(composer, 0);
                    composer.closeNode(true);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 1: {
                ComposerScope scope = (ComposerScope) obj;
                int flags = ((Number) obj2).intValue();
                boolean changed = (flags & 3) != 2;
                int lowBit = flags & 1;
                NodeComposer composer = (NodeComposer) scope;
                if (composer.shouldCompose(lowBit, changed)) {
                    // Same sequence as branch 0, but the base is a weight element with weight 1.0
                    // and false, styled with the row style instead of the fill style.
                    UiModifier styled = ModifierStyles.styled(new WeightElement(1.0F, false), StyleDefaults.rowStyle);
                    HorizontalAlign alignment = Alignments.horizontalAlignment;
                    UiModifier aligned = styled.chain(new AlignElement(alignment));
                    PageFetcher child = (PageFetcher) content;
                    LayoutPolicy policy = BoxPolicies.policyFor(Alignments.defaultAlignment, false);
                    int keyHash = CompositeKeys.hashOf(composer);
                    LocalsMap locals = composer.currentLocals();
                    UiModifier materialized = ModifierMaterializer.materialize(composer, aligned);
                    NodeConstructor factory = UiNodeSetters.factory;
                    composer.beginReusable();
                    if (composer.isInserting) {
                        composer.insertNode(factory);
                    } else {
                        composer.reuseNode();
                    }
                    ComposerUpdater.set(composer, UiNodeSetters.setPolicy, policy);
                    ComposerUpdater.set(composer, UiNodeSetters.setLocals, locals);
                    HashSetter hashSetter = UiNodeSetters.setKeyHash;
                    if (composer.isInserting || !Equality.matches(composer.nextSlot(), keyHash)) {
                        ComposerHelpers.applyKeyHash(keyHash, composer, keyHash, hashSetter);
                    }
                    ComposerUpdater.set(composer, UiNodeSetters.setModifier, materialized);
                    child.invoke(composer, 0);
                    composer.closeNode(true);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 2: {
                ComposerScope scope = (ComposerScope) obj;
                int flags = ((Number) obj2).intValue();
                boolean changed = (flags & 3) != 2;
                int lowBit = flags & 1;
                NodeComposer composer = (NodeComposer) scope;
                if (composer.shouldCompose(lowBit, changed)) {
                    // Sets the small size token as the first dimension and NaN as the second; this
                    // branch adds no style or alignment.
                    UiModifier sized = SizeModifiers.withSize(modifier, SizeTokens.smallSize, Float.NaN);
                    PageFetcher child = (PageFetcher) content;
                    LayoutPolicy policy = BoxPolicies.policyFor(Alignments.defaultAlignment, false);
                    int keyHash = CompositeKeys.hashOf(composer);
                    LocalsMap locals = composer.currentLocals();
                    UiModifier materialized = ModifierMaterializer.materialize(composer, sized);
                    NodeConstructor factory = UiNodeSetters.factory;
                    composer.beginReusable();
                    if (composer.isInserting) {
                        composer.insertNode(factory);
                    } else {
                        composer.reuseNode();
                    }
                    ComposerUpdater.set(composer, UiNodeSetters.setPolicy, policy);
                    ComposerUpdater.set(composer, UiNodeSetters.setLocals, locals);
                    HashSetter hashSetter = UiNodeSetters.setKeyHash;
                    if (composer.isInserting || !Equality.matches(composer.nextSlot(), keyHash)) {
                        ComposerHelpers.applyKeyHash(keyHash, composer, keyHash, hashSetter);
                    }
                    ComposerUpdater.set(composer, UiNodeSetters.setModifier, materialized);
                    child.invoke(composer, 0);
                    composer.closeNode(true);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 3: {
                ComposerScope scope = (ComposerScope) obj;
                int flags = ((Number) obj2).intValue();
                boolean changed = (flags & 3) != 2;
                int lowBit = flags & 1;
                NodeComposer composer = (NodeComposer) scope;
                if (composer.shouldCompose(lowBit, changed)) {
                    // Identical to branch 2 except that the large size token is used.
                    UiModifier sized = SizeModifiers.withSize(modifier, SizeTokens.largeSize, Float.NaN);
                    PageFetcher child = (PageFetcher) content;
                    LayoutPolicy policy = BoxPolicies.policyFor(Alignments.defaultAlignment, false);
                    int keyHash = CompositeKeys.hashOf(composer);
                    LocalsMap locals = composer.currentLocals();
                    UiModifier materialized = ModifierMaterializer.materialize(composer, sized);
                    NodeConstructor factory = UiNodeSetters.factory;
                    composer.beginReusable();
                    if (composer.isInserting) {
                        composer.insertNode(factory);
                    } else {
                        composer.reuseNode();
                    }
                    ComposerUpdater.set(composer, UiNodeSetters.setPolicy, policy);
                    ComposerUpdater.set(composer, UiNodeSetters.setLocals, locals);
                    HashSetter hashSetter = UiNodeSetters.setKeyHash;
                    if (composer.isInserting || !Equality.matches(composer.nextSlot(), keyHash)) {
                        ComposerHelpers.applyKeyHash(keyHash, composer, keyHash, hashSetter);
                    }
                    ComposerUpdater.set(composer, UiNodeSetters.setModifier, materialized);
                    child.invoke(composer, 0);
                    composer.closeNode(true);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            case 4: {
                ComposerScope scope = (ComposerScope) obj;
                int flags = ((Number) obj2).intValue();
                boolean changed = (flags & 3) != 2;
                int lowBit = flags & 1;
                NodeComposer composer = (NodeComposer) scope;
                if (composer.shouldCompose(lowBit, changed)) {
                    // Tags the base modifier with the string "Container" and, unlike branches 0 to
                    // 3, passes true to policyFor.
                    UiModifier tagged = TestTags.tagged(modifier, "Container");
                    PageFetcher child = (PageFetcher) content;
                    LayoutPolicy policy = BoxPolicies.policyFor(Alignments.defaultAlignment, true);
                    int keyHash = CompositeKeys.hashOf(composer);
                    LocalsMap locals = composer.currentLocals();
                    UiModifier materialized = ModifierMaterializer.materialize(composer, tagged);
                    NodeConstructor factory = UiNodeSetters.factory;
                    composer.beginReusable();
                    if (composer.isInserting) {
                        composer.insertNode(factory);
                    } else {
                        composer.reuseNode();
                    }
                    ComposerUpdater.set(composer, UiNodeSetters.setPolicy, policy);
                    ComposerUpdater.set(composer, UiNodeSetters.setLocals, locals);
                    HashSetter hashSetter = UiNodeSetters.setKeyHash;
                    if (composer.isInserting || !Equality.matches(composer.nextSlot(), keyHash)) {
                        ComposerHelpers.applyKeyHash(keyHash, composer, keyHash, hashSetter);
                    }
                    ComposerUpdater.set(composer, UiNodeSetters.setModifier, materialized);
                    child.invoke(composer, 0);
                    composer.closeNode(true);
                } else {
                    composer.skipGroup();
                }
                return unit;
            }
            default: {
                ComposerScope scope = (ComposerScope) obj;
                int flags = ((Number) obj2).intValue();
                // Here $content carries both a modifier and a content lambda, and the slot's
                // modifier, not the shared base, starts the chain.
                SlotContent slots = (SlotContent) content;
                boolean changed = (flags & 3) != 2;
                int lowBit = flags & 1;
                NodeComposer composer = (NodeComposer) scope;
                if (composer.shouldCompose(lowBit, changed)) {
                    // Looks up a localized string through the composer by resource id, and it
                    // becomes the description for the semantics action.
                    String description = StringResources.resolve(2131821338, composer);
                    UiModifier slotModifier = (UiModifier) slots.modifier;
                    StyleSpec defaultStyle = StyleDefaults.baseStyle;
                    // Limits the width to a range of 280 to 560 before the semantics modifier is
                    // chained on.
                    UiModifier sized = SizeModifiers.widthRange(slotModifier, 280.0F, 560.0F, 10);
                    boolean descriptionChanged = composer.hasChanged(description);
                    // An empty slot (the EMPTY sentinel) forces construction even when hasChanged
                    // reports no change, so an action always exists before it is cast below.
                    Object cached = composer.nextSlot();
                    // Rebuild the semantics action only when the description changed
                    if (descriptionChanged || cached == SlotSentinel.EMPTY) {
                        // storeSlot keeps the new action, so later passes with the same
                        // description find it in this slot and allocate nothing.
                        cached = new StringAction(description, 4);
                        composer.storeSlot(cached);
                    }
                    // The semantics modifier starts from the shared base, not from the slot's
                    // modifier, and is appended after the width range.
                    UiModifier described = sized.chain(Semantics.withSemantics(modifier, false, (UnaryFunction) cached));
                    LayoutPolicy policy = BoxPolicies.policyFor(Alignments.defaultAlignment, true);
                    int keyHash = CompositeKeys.hashOf(composer);
                    LocalsMap locals = composer.currentLocals();
                    UiModifier materialized = ModifierMaterializer.materialize(composer, described);
                    NodeConstructor factory = UiNodeSetters.factory;
                    composer.beginReusable();
                    if (composer.isInserting) {
                        composer.insertNode(factory);
                    } else {
                        composer.reuseNode();
                    }
                    ComposerUpdater.set(composer, UiNodeSetters.setPolicy, policy);
                    ComposerUpdater.set(composer, UiNodeSetters.setLocals, locals);
                    HashSetter hashSetter = UiNodeSetters.setKeyHash;
                    if (composer.isInserting || !Equality.matches(composer.nextSlot(), keyHash)) {
                        ComposerHelpers.applyKeyHash(keyHash, composer, keyHash, hashSetter);
                    }
                    ComposerUpdater.set(composer, UiNodeSetters.setModifier, materialized);
                    ((ComposableLambda) slots.content).invoke(composer, Integer.valueOf(0));
                    composer.closeNode(true);
                } else {
                    // Skipping also skips the description lookup, so the cached action stays
                    // untouched.
                    composer.skipGroup();
                }
                return unit;
            }
        }
    }
}
