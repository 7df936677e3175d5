/*
 * Composes a scrollable item layout using the composer's restartable-group calling convention. It
 * first builds dirty bit masks that record, for each argument, whether it changed. It then either
 * skips the body or resolves omitted defaults and remembers an item provider, a semantic state, a
 * coroutine scope and a measure block, each keyed on the arguments it depends on. These are
 * rendered under a chained modifier, and on exit a restart lambda is registered so the composer
 * can run the function again with the same arguments.
 */
package unnamed;

public abstract class ScreenContentKt {
    public static final void ScreenContent(ComposableFilter modifier, LazyItemScope lazyItemScope, Insets insets, boolean useBackHandler,
            ContentSpec contentSpec, boolean enablePaging, PagerSpec pagerSpec, ItemsSpec itemsSpec, FlingSpec flingSpec,
            VerticalAlignment verticalAlignment, HorizontalAlignmentSpec horizontalAlignmentSpec, Action1 backAction,
            Composer composer, int changedFlags, int changedFlags1, int defaultFlags) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        // This key identifies the restart group, which must be closed by the endRestartGroup call
        // at the end for skipping and restarting to work.
        composerImpl.startRestartGroup(924924659);
        // Bit flags record which arguments changed since the last composition.
        int dirty;
        // Each argument owns a 3-bit slot. When the caller's slot is 0, the composer compares the
        // value and stores 4 for changed or 2 for unchanged; otherwise the caller's bits are kept.
        // modifier uses bits 1-3 and lazyItemScope bits 4-6, so later slots use the same codes
        // shifted left 3 bits at a time (16/32, 128/256 and so on).
        if ((changedFlags & 6) == 0) {
            dirty = (composerImpl.changed(modifier) ? 4 : 2) | changedFlags;
        } else {
            dirty = changedFlags;
        }
        if ((changedFlags & 0x30) == 0) {
            dirty |= composerImpl.changed(lazyItemScope) ? 32 : 16;
        }
        // These hold the unchanged codes for bits 7-9 and 10-12 and are reused below for the
        // horizontal and back-action slots of dirty1, which sit at the same positions.
        int unchanged128 = 128;
        if ((changedFlags & 0x180) == 0) {
            dirty |= composerImpl.changed(insets) ? 256 : 128;
        }
        int unchanged1024 = 1024;
        // This slot compares the constant false rather than an argument.
        if ((changedFlags & 0xc00) == 0) {
            dirty |= composerImpl.changedBoolean(false) ? 2048 : 1024;
        }
        if ((changedFlags & 0x6000) == 0) {
            dirty |= composerImpl.changedBoolean(useBackHandler) ? 16384 : 8192;
        }
        if ((0x30000 & changedFlags) == 0) {
            dirty |= composerImpl.changed(contentSpec) ? 131072 : 65536;
        }
        if ((changedFlags & 0x180000) == 0) {
            dirty |= composerImpl.changedBoolean(enablePaging) ? 1048576 : 524288;
        }
        if ((changedFlags & 0xc00000) == 0) {
            dirty |= composerImpl.changed(pagerSpec) ? 8388608 : 4194304;
        }
        if ((changedFlags & 0x6000000) == 0) {
            // This slot (bits 25-27) has no compared value and is marked unchanged outright.
            dirty |= 0x2000000;
        }
        // Bits 0x200, 0x400, 0x800 and 0x1000 of defaultFlags mark itemsSpec, flingSpec,
        // verticalAlignment and horizontalAlignmentSpec as omitted. An omitted argument gets both
        // code bits set (static) in place of a comparison.
        int itemsDefault = defaultFlags & 0x200;
        ItemsSpec items;
        if (itemsDefault != 0) {
            dirty |= 0x30000000;
            items = itemsSpec;
        } else {
            items = itemsSpec;
            if ((changedFlags & 0x30000000) == 0) {
                dirty |= composerImpl.changed(itemsSpec) ? 536870912 : 268435456;
            }
        }
        int flingDefault = defaultFlags & 0x400;
        // dirty1 holds the slots after the first ten: flingSpec in bits 1-3, verticalAlignment in
        // 4-6, horizontalAlignmentSpec in 7-9 and backAction in 10-12.
        int dirty1;
        if (flingDefault != 0) {
            dirty1 = changedFlags1 | 6;
        } else if ((changedFlags1 & 6) == 0) {
            dirty1 = changedFlags1 | (composerImpl.changed(flingSpec) ? 4 : 2);
        } else {
            dirty1 = changedFlags1;
        }
        int verticalDefault = defaultFlags & 0x800;
        if (verticalDefault != 0) {
            dirty1 |= 0x30;
        } else if ((changedFlags1 & 0x30) == 0) {
            dirty1 |= composerImpl.changed(verticalAlignment) ? 32 : 16;
        }
        int horizontalDefault = defaultFlags & 0x1000;
        if (horizontalDefault != 0) {
            dirty1 |= 0x180;
        } else if ((changedFlags1 & 0x180) == 0) {
            dirty1 |= composerImpl.changed(horizontalAlignmentSpec) ? 256 : unchanged128;
        }
        if ((changedFlags1 & 0xc00) == 0) {
            dirty1 |= composerImpl.changedInstance(backAction) ? 2048 : unchanged1024;
        }
        boolean alwaysTrue = true;
        FlingSpec fling;
        VerticalAlignment vertical;
        HorizontalAlignmentSpec horizontal;
        // The masks select bit 0 (forced run) and the low code bit of every slot, which is set for
        // unchanged (2) and static (6) but clear for changed (4). The body therefore runs when a
        // run is forced or any slot reports changed; for example, every slot at 2 with bit 0 clear
        // gives 0x12492492 and 0x492, so the group is skipped.
        if (composerImpl.shouldExecute(dirty & 1, (dirty & 0x12492493) != 306783378 || (dirty1 & 0x493) != 1170)) {
            composerImpl.startDefaults();
            RatingSource noSource = null;
            int dirtyMasked;
            // If the caller set bit 0 and the stored defaults are still valid, the defaults group
            // is skipped and the passed values are kept; otherwise each omitted optional argument
            // becomes null.
            if ((changedFlags & 1) != 0 && !composerImpl.getDefaultsInvalid()) {
                composerImpl.skipToGroupEnd();
                // Both branches clear bits 25-27, the slot that was marked unchanged above.
                dirtyMasked = dirty & 0xf1ffffff;
                fling = flingSpec;
                vertical = verticalAlignment;
                horizontal = horizontalAlignmentSpec;
            } else {
                dirtyMasked = dirty & 0xf1ffffff;
                if (itemsDefault != 0) {
                    items = null;
                }
                if (flingDefault != 0) {
                    fling = null;
                } else {
                    fling = flingSpec;
                }
                vertical = verticalDefault != 0 ? null : verticalAlignment;
                if (horizontalDefault != 0) {
                    horizontal = null;
                } else {
                    horizontal = horizontalAlignmentSpec;
                }
            }
            composerImpl.endDefaults();
            // providerFlags moves the lazyItemScope slot down to bits 1-3 and the backAction slot
            // from dirty1 bits 10-12 to bits 4-6.
            int dirtyShr3 = dirtyMasked >> 3;
            int scopeBits = dirtyShr3 & 0xe;
            int providerFlags = scopeBits | dirty1 >> 6 & 0x70;
            // Keeping backAction in updated state lets the remembered provider read the newest
            // callback without being rebuilt when only backAction changes.
            Callback backActionState = UpdatedStateKt.rememberUpdatedState(backAction, composerImpl);
            // (slot ^ 6) > 4 holds when the slot is 0 (uncertain) or has bit 3 set, and then a
            // real comparison is made. A slot of 4 counts as changed without calling changed, and
            // 2 or 6 count as unchanged.
            int providerChanged = (providerFlags & 0xe ^ 6) > 4 && composerImpl.changed(lazyItemScope) || (providerFlags & 6) == 4 ? 1 : 0;
            Object rememberedProvider = composerImpl.rememberedValue();
            EmptyValue empty = RememberDefaults.empty;
            // The provider is rebuilt only when lazyItemScope changed or nothing has been stored
            // at this position yet.
            if (providerChanged != 0 || rememberedProvider == empty) {
                VisibleRange range = new VisibleRange();
                range.first = new IntCell(Integer.MAX_VALUE);
                range.last = new IntCell(Integer.MAX_VALUE);
                RatingSource policy = RatingSource.defaultSource;
                ValueLambda contentLambda = new ValueLambda(8, backActionState);
                ReflectFactory unusedFactory = ReflectSupport.factory;
                Class<ReadableState> stateClass = ReadableState.class;
                // The first derived state reads the updated backAction through ValueLambda kind 8,
                // and the second combines it with the scope and the range through CaptureLambda
                // kind 9. Both use RatingSource.defaultSource as their policy.
                DerivedState contentState = new DerivedState(contentLambda, policy);
                CaptureLambda providerLambda = new CaptureLambda(contentState, lazyItemScope, range, 9);
                DerivedState providerState = new DerivedState(providerLambda, policy);
                // itemProvider is a property reference to providerState's value, so every read
                // goes through the derived state.
                rememberedProvider = new PropertyRef(0, 1, stateClass, providerState, "value", "getValue()Ljava/lang/Object;");
                composerImpl.updateRememberedValue(rememberedProvider);
            }
            PropertyGetter itemProvider = (PropertyGetter) rememberedProvider;
            // semanticFlags pairs the scope slot with the useBackHandler slot, moved from bits
            // 13-15 to 4-6, so the semantic state is rebuilt when either of them changes.
            int dirtyShr9 = dirtyMasked >> 9;
            int semanticFlags = scopeBits | dirtyShr9 & 0x70;
            int scopeChanged = (semanticFlags & 0xe ^ 6) > 4 && composerImpl.changed(lazyItemScope) || (semanticFlags & 6) == 4 ? 1 : 0;
            int semanticChanged = ((semanticFlags & 0x70 ^ 0x30) > 32 && composerImpl.changedBoolean(useBackHandler) || (semanticFlags & 0x30) == 32 ? 1 : 0) | scopeChanged;
            Object rememberedSemantics = composerImpl.rememberedValue();
            if (semanticChanged != 0 || rememberedSemantics == empty) {
                rememberedSemantics = new ListSemanticState(lazyItemScope, useBackHandler);
                composerImpl.updateRememberedValue(rememberedSemantics);
            }
            SemanticState semanticState = (SemanticState) rememberedSemantics;
            Object rememberedScope = composerImpl.rememberedValue();
            // The scope has no keys, so it is created on first composition and reused afterwards.
            if (rememberedScope == empty) {
                rememberedScope = CoroutineScopeFactory.createScope(composerImpl);
                composerImpl.updateRememberedValue(rememberedScope);
            }
            ClipboardManagerRef scope = (ClipboardManagerRef) rememberedScope;
            Density density = (Density) composerImpl.consume(LocalDensityKey.density);
            // placement is TopPlacement.instance unless the pinningDisabled local is true, in
            // which case it is null.
            RatingSource placement = !((Boolean) composerImpl.consume(LocalDensityKey.pinningDisabled)).booleanValue() ? TopPlacement.instance : noSource;
            int dirty1Shl18 = dirty1 << 18;
            // measureFlags gathers every slot the measure block depends on into one word.
            // lazyItemScope, insets, the false slot and useBackHandler keep bits 4-15, and items
            // move from 28-30 to 19-21. vertical, horizontal and fling move from dirty1 into
            // 22-24, 25-27 and 28-30.
            int measureFlags = dirtyMasked & 0xfff0 | dirtyShr9 & 0x380000 | dirty1Shl18 & 0x1c00000 | dirty1Shl18 & 0xe000000 | dirty1 << 27 & 0x70000000;
            // The checks are joined with the non-short-circuit |, so every comparison call runs on
            // each pass instead of stopping at the first change. density, placement and the
            // constant 0 are compared whenever this line runs.
            boolean measureChanged = ((measureFlags & 0x70 ^ 0x30) > 32 && composerImpl.changed(lazyItemScope) || (measureFlags & 0x30) == 32)
                    | ((measureFlags & 0x380 ^ 0x180) > 256 && composerImpl.changed(insets) || (measureFlags & 0x180) == 256)
                    | ((measureFlags & 0x1c00 ^ 0xc00) > 2048 && composerImpl.changedBoolean(false) || (measureFlags & 0xc00) == 2048)
                    | ((0xe000 & measureFlags ^ 0x6000) > 16384 && composerImpl.changedBoolean(useBackHandler) || (measureFlags & 0x6000) == 16384) | composerImpl.changedInt(0)
                    | ((measureFlags & 0x380000 ^ 0x180000) > 1048576 && composerImpl.changed(items) || (measureFlags & 0x180000) == 1048576)
                    | ((measureFlags & 0x1c00000 ^ 0xc00000) > 8388608 && composerImpl.changed(vertical) || (measureFlags & 0xc00000) == 8388608)
                    | ((measureFlags & 0xe000000 ^ 0x6000000) > 67108864 && composerImpl.changed(horizontal) || (measureFlags & 0x6000000) == 67108864)
                    | ((measureFlags & 0x70000000 ^ 0x30000000) > 536870912 && composerImpl.changed(fling) || (measureFlags & 0x30000000) == 536870912)
                    | composerImpl.changed(density) | composerImpl.changed(placement);
            Object rememberedMeasure = composerImpl.rememberedValue();
            if (measureChanged || rememberedMeasure == empty) {
                rememberedMeasure = new BusinessScreen(lazyItemScope, useBackHandler, insets, itemProvider, fling, horizontal, scope, density, placement, items, vertical);
                composerImpl.updateRememberedValue(rememberedMeasure);
            }
            MeasureBlock measureBlock = (MeasureBlock) rememberedMeasure;
            // useBackHandler also sets the orientation: true lays items out vertically and false
            // horizontally. The same orientation feeds semantics, scrolling and the beyond-bounds
            // search.
            BrushOrientation brushOrientation = useBackHandler ? BrushOrientation.Vertical : BrushOrientation.Horizontal;
            ComposableFilter boundsModifier;
            // Each branch opens and closes its own replace group with a distinct key, so toggling
            // enablePaging switches between the two groups.
            if (enablePaging) {
                composerImpl.startReplaceGroup(-2077147368);
                // searchChanged applies the same uncertain, changed and unchanged rules as
                // providerChanged to the scope slot in dirtyShr3, and it also compares the
                // constant 0.
                boolean searchChanged = (((dirtyShr3 & 0xe ^ 6) <= 4 || !composerImpl.changed(lazyItemScope)) && (dirtyShr3 & 6) != 4 ? false : alwaysTrue) | composerImpl.changedInt(0);
                Object rememberedSearch = composerImpl.rememberedValue();
                if (searchChanged || rememberedSearch == empty) {
                    rememberedSearch = new DirectionalFocusSearch(lazyItemScope);
                    composerImpl.updateRememberedValue(rememberedSearch);
                }
                boundsModifier = PagerState.beyondBounds((DirectionalFocusSearch) rememberedSearch, lazyItemScope.beyondBoundsInfo, brushOrientation);
                composerImpl.endReplaceGroup(false);
            } else {
                composerImpl.startReplaceGroup(-2076718545);
                composerImpl.endReplaceGroup(false);
                // Without paging, no beyond-bounds modifier is added and the companion fills its
                // place in the chain.
                boundsModifier = ModifierCompanion.INSTANCE;
            }
            // The modifiers apply in this order: caller modifier, remeasurement, await-layout,
            // semantics, then the scrollable area with the pager spec and content spec,
            // beyond-bounds search and the item animator. The result is rendered with the item
            // provider, prefetch state and measure block.
            ContentViewKt.render(itemProvider,
                    ScrollModifierKt.scrollableArea(
                            LayoutSemanticsKt.semantics(modifier.then(lazyItemScope.remeasurementModifier).then(lazyItemScope.awaitLayoutModifier), itemProvider, semanticState, brushOrientation, enablePaging)
                                    .then(boundsModifier).then(lazyItemScope.itemAnimator.modifier),
                            lazyItemScope, brushOrientation, pagerSpec, enablePaging, contentSpec, lazyItemScope.interactionSource),
                    lazyItemScope.prefetchState, measureBlock, composerImpl, 0);
        } else {
            // On a skip, the incoming optional values are kept so that the restart lambda below
            // receives them unchanged.
            composerImpl.skipToGroupEnd();
            fling = flingSpec;
            vertical = verticalAlignment;
            horizontal = horizontalAlignmentSpec;
        }
        ScopeUpdateRecord scopeUpdateRecord = composerImpl.endRestartGroup();
        if (scopeUpdateRecord != null) {
            // Re-run with the same arguments when the scope is invalidated.
            scopeUpdateRecord.block = new ScreenContentRestart(modifier, lazyItemScope, insets, useBackHandler, contentSpec, enablePaging, pagerSpec, items, fling, vertical, horizontal, backAction, changedFlags, changedFlags1, defaultFlags);
        }
    }
}
