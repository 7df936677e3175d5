/*
 * Provides two composable text-field pieces and a check on scroll constraints. DecoratedTextField
 * turns per-argument change bits into a run-or-skip test for its body. When the body runs, it
 * resolves defaulted arguments, remembers one InteractionTracker, works out the text color and
 * composes DecoratedContent under a selection-color local. TextFieldDecoration builds one layout
 * node whose children carry layout ids such as Leading, Label and TextField, measured by a
 * remembered DecorationMeasurePolicy. Both composables give the current RecomposeScope a restart
 * object holding their arguments, and checkScrollConstraints reports an error when the scrolling
 * axis has no maximum.
 */
package unnamed;

public abstract class TextFieldDecorationsKt {
    /**
     * changed and changed1 hold three bits per argument in argument order, starting at bit 1, and
     * bit 0 of changed is a separate flag. defaults has one bit per argument whose default is
     * wanted, such as 0x4 for modifier and 0x40 for label.
     */
    public static final void DecoratedTextField(String value, Callback onValueChange, Modifier modifier, boolean enabled,
            TextInput textStyle, PageFetcher label, VisualTransformation visualTransformation,
            KeyboardOptions keyboardOptions, KeyboardActions keyboardActions, boolean singleLine, int maxLines,
            int minLines, MergeLeft shape, TextFieldColors colors, Composer composer, int changed, int changed1,
            int defaults) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        // Opens this function's group under a fixed key.
        composerImpl.d0(-154966360);
        // Records which arguments changed since the last composition.
        int flags;
        // A slot whose bits the caller left at zero is compared with its stored value. f returning
        // true writes 4 (changed) into slot 0 and false writes 2 (same), so a new string gives
        // flags = changed | 4.
        if ((changed & 6) == 0) {
            flags = (composerImpl.f(value) ? 4 : 2) | changed;
        } else {
            flags = changed;
        }
        // Slot 1 compares with h and writes 32 for changed or 16 for same.
        if ((changed & 0x30) == 0) {
            flags |= composerImpl.h(onValueChange) ? 32 : 16;
        }
        int modifierDefault = defaults & 4;
        Modifier modifier2;
        // A defaulted modifier gets both bits of 0x180, which the skip test below reads as
        // unchanged.
        if (modifierDefault != 0) {
            flags |= 0x180;
            modifier2 = modifier;
        } else if ((changed & 0x180) == 0) {
            modifier2 = modifier;
            flags |= composerImpl.f(modifier) ? 256 : 128;
        } else {
            modifier2 = modifier;
        }
        // Bits 0xc00 and 0x6000 are set without any comparison, so those two slots always count as
        // unchanged.
        int flags2 = flags | 0x6c00;
        TextInput textStyle2;
        if ((changed & 0x30000) == 0) {
            int styleFlag;
            // A defaulted textStyle skips the comparison and is marked same with 65536.
            if ((defaults & 0x20) == 0) {
                textStyle2 = textStyle;
                if (composerImpl.f(textStyle)) {
                    styleFlag = 131072;
                } else {
                    styleFlag = 65536;
                }
            } else {
                textStyle2 = textStyle;
                styleFlag = 65536;
            }
            flags2 |= styleFlag;
        } else {
            textStyle2 = textStyle;
        }
        int labelDefault = defaults & 0x40;
        // 524288 is the same-mark for slot 6; it is reused below for keyboardActions, which sits
        // in the same slot of changed1.
        int unchangedFlag = 524288;
        PageFetcher label2;
        if (labelDefault != 0) {
            flags2 |= 0x180000;
            label2 = label;
        } else {
            label2 = label;
            if ((changed & 0x180000) == 0) {
                flags2 |= composerImpl.h(label) ? 1048576 : 524288;
            }
        }
        // The remaining slots of changed are forced to the unchanged pattern.
        int flags3 = flags2 | 0x36c00000;
        // changed1 continues with the later arguments. 0xdb6 forces its first four slots to
        // unchanged, and 0x6db6 also covers the visualTransformation slot when that argument is
        // defaulted.
        int flags4 = changed1 | 0xdb6;
        int transformationDefault = defaults & 0x4000;
        VisualTransformation visualTransformation2;
        if (transformationDefault != 0) {
            flags4 = changed1 | 0x6db6;
            visualTransformation2 = visualTransformation;
        } else if ((changed1 & 0x6000) == 0) {
            visualTransformation2 = visualTransformation;
            flags4 |= composerImpl.f(visualTransformation) ? 16384 : 8192;
        } else {
            visualTransformation2 = visualTransformation;
        }
        int optionsDefault = defaults & 0x8000;
        if (optionsDefault != 0) {
            flags4 |= 0x30000;
        } else if ((changed1 & 0x30000) == 0) {
            flags4 |= composerImpl.f(keyboardOptions) ? 131072 : 65536;
        }
        int actionsDefault = defaults & 0x10000;
        if (actionsDefault != 0) {
            flags4 |= 0x180000;
        } else if ((changed1 & 0x180000) == 0) {
            flags4 |= composerImpl.f(keyboardActions) ? 1048576 : unchangedFlag;
        }
        // singleLine is compared with g, which takes the boolean; 8388608 marks changed and
        // 4194304 same.
        if ((changed1 & 0xc00000) == 0) {
            flags4 |= composerImpl.g(singleLine) ? 8388608 : 4194304;
        }
        // Slot 8 of changed1 is marked same unless the caller already set it, and slot 9 is forced
        // with 0x30000000.
        int flags5 = ((changed1 & 0x6000000) == 0 ? flags4 | 0x2000000 : flags4) | 0x30000000;
        // flags6 is a third word where only colors is compared (256 changed, 128 same); 0x16
        // presets the lower slots.
        int flags6 = 0x16 | (composerImpl.f(colors) ? 256 : 128);
        Modifier modifier3;
        KeyboardActions keyboardActions2;
        PageFetcher label3;
        MergeLeft shape2;
        KeyboardOptions keyboardOptions2;
        // S receives bit 0 of flags3 and whether any masked slot breaks the all-same pattern.
        // 306783378 sets bits 1, 4, 7 and so on up to 28, which are the bits each same-mark (2,
        // 16, 128, ...) sets, with bit 0 clear. A changed mark such as 4 leaves its slot's bit
        // clear, so the test becomes true.
        if (composerImpl.S(flags3 & 1, (flags3 & 0x12492493) != 306783378 || (flags5 & 0x12492493) != 306783378
                || (flags6 & 0x93) != 146)) {
            composerImpl.X();
            // With bit 0 of changed set and B() false, the caller's values are kept, V is called
            // and the default resolution in the other branch is skipped.
            if ((changed & 1) != 0 && !composerImpl.B()) {
                composerImpl.V();
                keyboardOptions2 = keyboardOptions;
                keyboardActions2 = keyboardActions;
                shape2 = shape;
            } else {
                // Each defaulted argument is replaced here: modifier by
                // ModifierCompanion.INSTANCE, textStyle by the value read from
                // TextComposable.local, label by null, and the others by their default objects.
                modifier2 = modifierDefault != 0 ? ModifierCompanion.INSTANCE : modifier2;
                textStyle2 = (defaults & 0x20) != 0 ? (TextInput) composerImpl.j(TextComposable.local) : textStyle2;
                label2 = labelDefault != 0 ? null : label2;
                visualTransformation2 = transformationDefault != 0 ? TransformationDefaults.identity
                        : visualTransformation2;
                keyboardOptions2 = optionsDefault != 0 ? KeyboardOptions.d : keyboardOptions;
                keyboardActions2 = actionsDefault != 0 ? KeyboardActions.d : keyboardActions;
                maxLines = singleLine ? 1 : Integer.MAX_VALUE;
                shape2 = ThemeShapes.resolve(ShapeKey.fieldShape, composerImpl);
                minLines = 1;
                enabled = true;
            }
            composerImpl.q();
            composerImpl.b0(488210003);
            // P reads the next stored slot. EMPTY means nothing is stored yet, so a new
            // InteractionTracker is created and stored with l0, and later passes reuse that same
            // instance.
            Object remembered = composerImpl.P();
            if (remembered == EmptyComposerSlot.EMPTY) {
                remembered = new InteractionTracker();
                composerImpl.l0(remembered);
            }
            InteractionTracker interactionTracker = (InteractionTracker) remembered;
            composerImpl.p(false);
            composerImpl.b0(1401227490);
            long styleColor = textStyle2.colorValue();
            // 16L marks a color that the style leaves unset; the colors then decide it.
            long textColor = styleColor == 16L
                    ? colors.d(enabled, ((Boolean) InteractionStates.collectState(interactionTracker, composerImpl, 0)
                            .getValue()).booleanValue())
                    : styleColor;
            composerImpl.p(false);
            // The overlay TextInput carries textColor, so the merge applies the resolved color to
            // the style.
            TextInput mergedStyle = textStyle2
                    .merge(new TextInput(textColor, 0L, null, null, 0L, null, 0, 0L, null, null, 16777214));
            modifier3 = modifier2;
            label3 = label2;
            // colors.k is provided to TextSelectionLocal for the content of DecoratedContent.
            // DecoratedContent receives the resolved arguments, the shared InteractionTracker and
            // mergedStyle.
            LocalProvider.provide(TextSelectionLocal.INSTANCE.provides(colors.k),
                    ComposableLambdas.rememberLambda(1459735400,
                            new DecoratedContent(modifier3, colors, value, onValueChange, enabled, mergedStyle,
                                    keyboardOptions2, keyboardActions2, singleLine, maxLines, minLines,
                                    visualTransformation2, interactionTracker, label3, shape2),
                            composerImpl),
                    composerImpl, 56);
        } else {
            // Skipped pass: the caller's arguments are kept unchanged and only handed to the
            // restart object below.
            composerImpl.V();
            keyboardActions2 = keyboardActions;
            label3 = label2;
            modifier3 = modifier2;
            keyboardOptions2 = keyboardOptions;
            shape2 = shape;
        }
        // t returns the current scope or null. When there is a scope, its d field gets a
        // DecoratedTextFieldUpdate holding this call's values, including the resolved ones, and
        // the original change and default words.
        RecomposeScope scope = composerImpl.t();
        if (scope != null) {
            scope.d = new DecoratedTextFieldUpdate(value, onValueChange, modifier3, enabled, textStyle2, label3,
                    visualTransformation2, keyboardOptions2, keyboardActions2, singleLine, maxLines, minLines, shape2,
                    colors, changed, changed1, defaults);
        }
    }

    /**
     * textField and container are always invoked. label, hint, leading, trailing, prefix, suffix
     * and supporting are composed only when non-null. Slot 0 of changed is taken by the fixed
     * ModifierCompanion.INSTANCE, and the lambdas follow it in order.
     */
    public static final void TextFieldDecoration(PageFetcher textField, PageFetcher label, TriFunction hint,
            PageFetcher leading, PageFetcher trailing, PageFetcher prefix, PageFetcher suffix, boolean singleLine,
            ListItems listItems, FocusState focusState, SpringSpec container, PageFetcher supporting, Insets padding,
            Composer composer, int changed, int changed1) {
        // Icons are boxed with the center alignment; prefix, suffix, label, text field and
        // supporting use the top-start one.
        Alignment alignment = MaterialThemeHelper.alignCenter;
        Alignment alignment2 = MaterialThemeHelper.alignTopStart;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.d0(-1086465551);
        // The root node always uses this plain modifier, so slot 0 compares it rather than a
        // caller-supplied one.
        ModifierCompanion modifierCompanion = ModifierCompanion.INSTANCE;
        // Records which arguments changed since the last composition.
        int flags;
        if ((changed & 6) == 0) {
            flags = changed | (composerImpl.f(modifierCompanion) ? 4 : 2);
        } else {
            flags = changed;
        }
        int unchanged16 = 16;
        if ((changed & 0x30) == 0) {
            flags |= composerImpl.h(textField) ? 32 : 16;
        }
        int unchanged128 = 128;
        if ((changed & 0x180) == 0) {
            flags |= composerImpl.h(label) ? 256 : 128;
        }
        int unchanged1024 = 1024;
        if ((changed & 0xc00) == 0) {
            flags |= composerImpl.h(hint) ? 2048 : 1024;
        }
        if ((changed & 0x6000) == 0) {
            flags |= composerImpl.h(leading) ? 16384 : 8192;
        }
        if ((0x30000 & changed) == 0) {
            flags |= composerImpl.h(trailing) ? 131072 : 65536;
        }
        if ((0x180000 & changed) == 0) {
            flags |= composerImpl.h(prefix) ? 1048576 : 524288;
        }
        if ((0xc00000 & changed) == 0) {
            flags |= composerImpl.h(suffix) ? 8388608 : 4194304;
        }
        if ((0x6000000 & changed) == 0) {
            flags |= composerImpl.g(singleLine) ? 67108864 : 33554432;
        }
        int flags2 = (changed & 0x30000000) == 0 ? flags | (composerImpl.f(listItems) ? 536870912 : 268435456)
                : flags;
        int flags3;
        if ((changed1 & 6) == 0) {
            // For focusState, the 8 bit of changed1 picks whether f or h does the comparison.
            flags3 = changed1
                    | (((changed1 & 8) == 0 ? composerImpl.f(focusState) : composerImpl.h(focusState)) ? 4 : 2);
        } else {
            flags3 = changed1;
        }
        if ((changed1 & 0x30) == 0) {
            flags3 |= composerImpl.h(container) ? 32 : unchanged16;
        }
        if ((changed1 & 0x180) == 0) {
            flags3 |= composerImpl.h(supporting) ? 256 : unchanged128;
        }
        int flags4 = (changed1 & 0xc00) == 0 ? flags3 | (composerImpl.f(padding) ? 2048 : unchanged1024) : flags3;
        // Same skip test as in DecoratedTextField; 0x493 covers only four slots of flags4 plus bit
        // 0, and 1170 is their all-same pattern.
        if (composerImpl.S(flags2 & 1, (flags2 & 0x12492493) != 306783378 || (flags4 & 0x493) != 1170)) {
            // spacing is an input of the measure policy, so it takes part in the invalidation test
            // below.
            float spacing = TextFieldMetrics.spacing(composerImpl);
            int focusStateFlags = flags4 & 0xe;
            // True when singleLine, listItems or padding is marked changed, when focusState
            // changed, or when c reports a new spacing. For example, a changed singleLine puts 4
            // << 24 = 67108864 in its slot. The non-short-circuit | means c(spacing) is evaluated
            // on every pass.
            boolean policyInvalid = (flags2 & 0xe000000) == 67108864 | (flags2 & 0x70000000) == 536870912
                    | (focusStateFlags == 4 || (flags4 & 8) != 0 && composerImpl.f(focusState))
                    | (flags4 & 0x1c00) == 2048 | composerImpl.c(spacing);
            Object remembered = composerImpl.P();
            SlotMarker empty = EmptyComposerSlot.EMPTY;
            // Re-creates the measure policy when any of its inputs changed.
            if (policyInvalid || remembered == empty) {
                DecorationMeasurePolicy policy = new DecorationMeasurePolicy(singleLine, listItems, focusState,
                        padding, spacing);
                composerImpl.l0(policy);
                remembered = policy;
            }
            DecorationMeasurePolicy measurePolicy = (DecorationMeasurePolicy) remembered;
            // Layout direction, composite hash, local map and materialized modifier are all read
            // before the node starts, then written into it by the setters.
            LayoutDirection layoutDirection = (LayoutDirection) composerImpl.j(LocalDensityKey.layoutDirection);
            int hash = CompositeKeys.currentHash(composerImpl);
            LocalMap localMap = composerImpl.l();
            Modifier materialized = ModifierMaterializer.materialize(composerImpl, modifierCompanion);
            ComposerCompanion.INSTANCE.getClass();
            ComposeNodeFactory nodeFactory = ComposeNodeSetters.nodeFactory;
            // f0 starts the root node. When S is true, k creates it from nodeFactory; otherwise o0
            // is called for the existing node. Every child box below repeats this start, setter
            // and end sequence.
            composerImpl.f0();
            if (composerImpl.S) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.o0();
            }
            ComposerUpdateFunction setMeasurePolicy = ComposeNodeSetters.setMeasurePolicy;
            ComposerUpdater.set(composerImpl, setMeasurePolicy, measurePolicy);
            ComposerUpdateFunction setLocalMap = ComposeNodeSetters.setLocalMap;
            ComposerUpdater.set(composerImpl, setLocalMap, localMap);
            ComposerUpdateFunction setCompositeHash = ComposeNodeSetters.setCompositeHash;
            // The hash is written only when S is true or when the value read by P differs from it.
            if (composerImpl.S || !Equality.areEqual(composerImpl.P(), hash)) {
                NodeUpdates.updateHash(hash, composerImpl, hash, setCompositeHash);
            }
            ComposerUpdateFunction setModifier = ComposeNodeSetters.setModifier;
            ComposerUpdater.set(composerImpl, setModifier, materialized);
            // container is composed first inside the root node. flags4 >> 3 & 0xe moves its slot
            // from bits 4 to 6 down to bits 1 to 3, the first slot of its own call.
            container.invoke(composerImpl, Integer.valueOf(flags4 >> 3 & 0xe));
            PaddingValue paddingValue = PaddingValue.INSTANCE;
            // Leading box: tagged with the layout id Leading, padded by PaddingValue and centered.
            if (leading != null) {
                composerImpl.b0(-1445181094);
                Modifier leadingId = LayoutIds.withId(modifierCompanion, "Leading");
                LayoutConstant layoutDefault = LayoutConstants.DEFAULT;
                Modifier leadingModifier = leadingId.d(paddingValue);
                MeasurePolicyType leadingPolicy = BoxLayout.measurePolicy(alignment, false);
                int leadingHash = CompositeKeys.currentHash(composerImpl);
                LocalMap leadingLocals = composerImpl.l();
                Modifier leadingMaterialized = ModifierMaterializer.materialize(composerImpl, leadingModifier);
                composerImpl.f0();
                if (composerImpl.S) {
                    composerImpl.k(nodeFactory);
                } else {
                    composerImpl.o0();
                }
                ComposerUpdater.set(composerImpl, setMeasurePolicy, leadingPolicy);
                ComposerUpdater.set(composerImpl, setLocalMap, leadingLocals);
                if (composerImpl.S || !Equality.areEqual(composerImpl.P(), leadingHash)) {
                    NodeUpdates.updateHash(leadingHash, composerImpl, leadingHash, setCompositeHash);
                }
                ComposerUpdater.set(composerImpl, setModifier, leadingMaterialized);
                // flags2 >> 12 & 0xe moves the leading slot from bits 13 to 15 down to bits 1 to 3
                // for the lambda.
                leading.invoke(composerImpl, flags2 >> 12 & 0xe);
                // p(true) ends the box node and p(false) ends the group opened by b0.
                composerImpl.p(true);
                composerImpl.p(false);
            } else {
                // An absent slot still opens and closes a group under its own key, so the group
                // sequence has the same length whether or not the slot is present.
                composerImpl.b0(-1444935078);
                composerImpl.p(false);
            }
            if (trailing != null) {
                composerImpl.b0(-1444892360);
                Modifier trailingId = LayoutIds.withId(modifierCompanion, "Trailing");
                LayoutConstant layoutDefault = LayoutConstants.DEFAULT;
                Modifier trailingModifier = trailingId.d(paddingValue);
                MeasurePolicyType trailingPolicy = BoxLayout.measurePolicy(alignment, false);
                int trailingHash = CompositeKeys.currentHash(composerImpl);
                LocalMap trailingLocals = composerImpl.l();
                Modifier trailingMaterialized = ModifierMaterializer.materialize(composerImpl, trailingModifier);
                composerImpl.f0();
                if (composerImpl.S) {
                    composerImpl.k(nodeFactory);
                } else {
                    composerImpl.o0();
                }
                ComposerUpdater.set(composerImpl, setMeasurePolicy, trailingPolicy);
                ComposerUpdater.set(composerImpl, setLocalMap, trailingLocals);
                if (composerImpl.S || !Equality.areEqual(composerImpl.P(), trailingHash)) {
                    NodeUpdates.updateHash(trailingHash, composerImpl, trailingHash, setCompositeHash);
                }
                ComposerUpdater.set(composerImpl, setModifier, trailingMaterialized);
                // The trailing slot moves from bits 16 to 18 down to bits 1 to 3.
                trailing.invoke(composerImpl, flags2 >> 15 & 0xe);
                composerImpl.p(true);
                composerImpl.p(false);
            } else {
                composerImpl.b0(-1444644422);
                composerImpl.p(false);
            }
            // Start and end are resolved from padding for the current layout direction.
            float startPadding = PaddingModifiers.calculateStart(padding, layoutDirection);
            float endPadding = PaddingModifiers.calculateEnd(padding, layoutDirection);
            float iconInset = TextFieldMetrics.iconInset(composerImpl);
            // Icons already take part of the horizontal padding.
            if (leading != null) {
                // Clamped at zero: a start padding of 16 minus an inset of 12 leaves 4, while an
                // inset of 20 leaves 0.
                startPadding -= iconInset;
                if (startPadding < 0.0F) {
                    startPadding = 0.0F;
                }
            }
            if (trailing != null) {
                endPadding -= iconInset;
                if (endPadding < 0.0F) {
                    endPadding = 0.0F;
                }
            }
            if (prefix != null) {
                composerImpl.b0(-1443868027);
                // The prefix gets the start padding before it and 2 toward the text, and the text
                // field below then drops its own start padding.
                Modifier prefixModifier = PaddingModifiers.padding(ModifierSizing.wrapHeight(
                        ModifierSizing.heightRange(LayoutIds.withId(modifierCompanion, "Prefix"), 24.0F, 0.0F, 2)),
                        startPadding, 0.0F, 2.0F, 0.0F, 10);
                MeasurePolicyType prefixPolicy = BoxLayout.measurePolicy(alignment2, false);
                int prefixHash = CompositeKeys.currentHash(composerImpl);
                LocalMap prefixLocals = composerImpl.l();
                Modifier prefixMaterialized = ModifierMaterializer.materialize(composerImpl, prefixModifier);
                composerImpl.f0();
                if (composerImpl.S) {
                    composerImpl.k(nodeFactory);
                } else {
                    composerImpl.o0();
                }
                ComposerUpdater.set(composerImpl, setMeasurePolicy, prefixPolicy);
                ComposerUpdater.set(composerImpl, setLocalMap, prefixLocals);
                if (composerImpl.S || !Equality.areEqual(composerImpl.P(), prefixHash)) {
                    NodeUpdates.updateHash(prefixHash, composerImpl, prefixHash, setCompositeHash);
                }
                ComposerUpdater.set(composerImpl, setModifier, prefixMaterialized);
                prefix.invoke(composerImpl, flags2 >> 18 & 0xe);
                composerImpl.p(true);
                composerImpl.p(false);
            } else {
                composerImpl.b0(-1443540326);
                composerImpl.p(false);
            }
            if (suffix != null) {
                composerImpl.b0(-1443497081);
                // The suffix mirrors the prefix, with 2 toward the text and the end padding after
                // it.
                Modifier suffixModifier = PaddingModifiers.padding(ModifierSizing.wrapHeight(
                        ModifierSizing.heightRange(LayoutIds.withId(modifierCompanion, "Suffix"), 24.0F, 0.0F, 2)),
                        2.0F, 0.0F, endPadding, 0.0F, 10);
                MeasurePolicyType suffixPolicy = BoxLayout.measurePolicy(alignment2, false);
                int suffixHash = CompositeKeys.currentHash(composerImpl);
                LocalMap suffixLocals = composerImpl.l();
                Modifier suffixMaterialized = ModifierMaterializer.materialize(composerImpl, suffixModifier);
                composerImpl.f0();
                if (composerImpl.S) {
                    composerImpl.k(nodeFactory);
                } else {
                    composerImpl.o0();
                }
                ComposerUpdater.set(composerImpl, setMeasurePolicy, suffixPolicy);
                ComposerUpdater.set(composerImpl, setLocalMap, suffixLocals);
                if (composerImpl.S || !Equality.areEqual(composerImpl.P(), suffixHash)) {
                    NodeUpdates.updateHash(suffixHash, composerImpl, suffixHash, setCompositeHash);
                }
                ComposerUpdater.set(composerImpl, setModifier, suffixMaterialized);
                suffix.invoke(composerImpl, flags2 >> 21 & 0xe);
                composerImpl.p(true);
                composerImpl.p(false);
            } else {
                composerImpl.b0(-1443171302);
                composerImpl.p(false);
            }
            // The label gets both side paddings whether or not a prefix or suffix is present.
            Modifier horizontalPadding = PaddingModifiers.padding(modifierCompanion, startPadding, 0.0F, endPadding,
                    0.0F, 10);
            if (label != null) {
                composerImpl.b0(-1442671489);
                Modifier labelId = LayoutIds.withId(modifierCompanion, "Label");
                // Is 1 when focusState was marked changed, or when the 8 bit is set and h reports
                // a change; the callback is then re-created instead of reused.
                int focusStateChanged = focusStateFlags != 4 && ((flags4 & 8) == 0 || !composerImpl.h(focusState))
                        ? 0
                        : 1;
                Object rememberedCallback = composerImpl.P();
                if (focusStateChanged != 0 || rememberedCallback == empty) {
                    rememberedCallback = new FocusRequestCallback(focusState, 1);
                    composerImpl.l0(rememberedCallback);
                }
                Action0 callback = (Action0) rememberedCallback;
                // The label's layout block runs with that callback; the label also wraps its
                // height and carries the horizontal padding.
                Modifier labelModifier = ModifierSizing
                        .wrapHeight(LayoutModifiers.layout(labelId, new LayoutBlock(callback, 1)))
                        .d(horizontalPadding);
                MeasurePolicyType labelPolicy = BoxLayout.measurePolicy(alignment2, false);
                int labelHash = CompositeKeys.currentHash(composerImpl);
                LocalMap labelLocals = composerImpl.l();
                Modifier labelMaterialized = ModifierMaterializer.materialize(composerImpl, labelModifier);
                composerImpl.f0();
                if (composerImpl.S) {
                    composerImpl.k(nodeFactory);
                } else {
                    composerImpl.o0();
                }
                ComposerUpdater.set(composerImpl, setMeasurePolicy, labelPolicy);
                ComposerUpdater.set(composerImpl, setLocalMap, labelLocals);
                if (composerImpl.S || !Equality.areEqual(composerImpl.P(), labelHash)) {
                    NodeUpdates.updateHash(labelHash, composerImpl, labelHash, setCompositeHash);
                }
                ComposerUpdater.set(composerImpl, setModifier, labelMaterialized);
                label.invoke(composerImpl, flags2 >> 6 & 0xe);
                composerImpl.p(true);
                composerImpl.p(false);
            } else {
                composerImpl.b0(-1442276518);
                composerImpl.p(false);
            }
            // Hint and text field share this modifier. Each side's padding is dropped when a
            // prefix or suffix already supplies it, so with a prefix the start padding here is 0.
            Modifier contentModifier = PaddingModifiers.padding(
                    ModifierSizing.wrapHeight(ModifierSizing.heightRange(modifierCompanion, 24.0F, 0.0F, 2)),
                    prefix == null ? startPadding : 0.0F, 0.0F, suffix == null ? endPadding : 0.0F, 0.0F, 10);
            if (hint != null) {
                composerImpl.b0(-1441906533);
                // The hint gets this modifier directly and no wrapper node. flags2 >> 6 & 0x70
                // moves its slot from bits 10 to 12 to bits 4 to 6, its own slot 1 after the
                // modifier.
                hint.invoke(LayoutIds.withId(modifierCompanion, "Hint").d(contentModifier), composerImpl,
                        flags2 >> 6 & 0x70);
                composerImpl.p(false);
            } else {
                composerImpl.b0(-1441815238);
                composerImpl.p(false);
            }
            Modifier textFieldModifier = LayoutIds.withId(modifierCompanion, "TextField").d(contentModifier);
            // The text field box is the only one built with true as the second measurePolicy
            // argument.
            MeasurePolicyType textFieldPolicy = BoxLayout.measurePolicy(alignment2, true);
            int textFieldHash = CompositeKeys.currentHash(composerImpl);
            LocalMap textFieldLocals = composerImpl.l();
            Modifier textFieldMaterialized = ModifierMaterializer.materialize(composerImpl, textFieldModifier);
            composerImpl.f0();
            if (composerImpl.S) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.o0();
            }
            ComposerUpdater.set(composerImpl, setMeasurePolicy, textFieldPolicy);
            ComposerUpdater.set(composerImpl, setLocalMap, textFieldLocals);
            if (composerImpl.S || !Equality.areEqual(composerImpl.P(), textFieldHash)) {
                NodeUpdates.updateHash(textFieldHash, composerImpl, textFieldHash, setCompositeHash);
            }
            ComposerUpdater.set(composerImpl, setModifier, textFieldMaterialized);
            // The text field has no group around it, since it is composed on every pass; p(true)
            // closes its node.
            textField.invoke(composerImpl, flags2 >> 3 & 0xe);
            composerImpl.p(true);
            if (supporting != null) {
                composerImpl.b0(-1441566587);
                // Supporting text is padded 16 at each side and 4 above, with a height bound of
                // 16.
                Modifier supportingModifier = PaddingModifiers.paddingValues(
                        ModifierSizing.wrapHeight(ModifierSizing
                                .heightRange(LayoutIds.withId(modifierCompanion, "Supporting"), 16.0F, 0.0F, 2)),
                        new Insets(16.0F, 4.0F, 16.0F, 0.0F));
                MeasurePolicyType supportingPolicy = BoxLayout.measurePolicy(alignment2, false);
                int supportingHash = CompositeKeys.currentHash(composerImpl);
                LocalMap supportingLocals = composerImpl.l();
                Modifier supportingMaterialized = ModifierMaterializer.materialize(composerImpl, supportingModifier);
                composerImpl.f0();
                if (composerImpl.S) {
                    composerImpl.k(nodeFactory);
                } else {
                    composerImpl.o0();
                }
                ComposerUpdater.set(composerImpl, setMeasurePolicy, supportingPolicy);
                ComposerUpdater.set(composerImpl, setLocalMap, supportingLocals);
                if (composerImpl.S || !Equality.areEqual(composerImpl.P(), supportingHash)) {
                    NodeUpdates.updateHash(supportingHash, composerImpl, supportingHash, setCompositeHash);
                }
                ComposerUpdater.set(composerImpl, setModifier, supportingMaterialized);
                // flags4 >> 6 & 0xe moves the supporting slot from bits 7 to 9 of changed1 down to
                // bits 1 to 3.
                supporting.invoke(composerImpl, flags4 >> 6 & 0xe);
                composerImpl.p(true);
                composerImpl.p(false);
            } else {
                composerImpl.b0(-1441177382);
                composerImpl.p(false);
            }
            // Closes the root node that was started before container was invoked.
            composerImpl.p(true);
        } else {
            // Skipped pass: V is the only call and none of the slot lambdas run.
            composerImpl.V();
        }
        RecomposeScope scope = composerImpl.t();
        // The restart object keeps the original arguments and change words, so the scope can call
        // this function again with them.
        if (scope != null) {
            scope.d = new SeriesScreenContent(textField, label, hint, leading, trailing, prefix, suffix, singleLine,
                    listItems, focusState, container, supporting, padding, changed, changed1);
        }
    }

    /**
     * Reports an error through ErrorReporter.fail when the constraints leave the scrolling axis
     * unbounded, where Integer.MAX_VALUE means no bound. Brush.Vertical checks the maximum height,
     * and any other brush checks the maximum width.
     */
    public static final void checkScrollConstraints(long constraints, Brush brush) {
        if (brush == Brush.Vertical) {
            if (ConstraintValues.maxHeight(constraints) == Integer.MAX_VALUE) {
                ErrorReporter.fail("Vertically scrollable component was measured with an infinity maximum height constraints, which is disallowed. One of the common reasons is nesting layouts like LazyColumn and Column(Modifier.verticalScroll()). If you want to add a header before the list of items please add a header as a separate item() before the main items() inside the LazyColumn scope. There could be other reasons for this to happen: your ComposeView was added into a LinearLayout with some weight, you applied Modifier.wrapContentSize(unbounded = true) or wrote a custom layout. Please try to remove the source of infinite constraints in the hierarchy above the scrolling container.");
            }
        } else if (ConstraintValues.maxWidth(constraints) == Integer.MAX_VALUE) {
            ErrorReporter.fail("Horizontally scrollable component was measured with an infinity maximum width constraints, which is disallowed. One of the common reasons is nesting layouts like LazyRow and Row(Modifier.horizontalScroll()). If you want to add a header before the list of items please add a header as a separate item() before the main items() inside the LazyRow scope. There could be other reasons for this to happen: your ComposeView was added into a LinearLayout with some weight, you applied Modifier.wrapContentSize(unbounded = true) or wrote a custom layout. Please try to remove the source of infinite constraints in the hierarchy above the scrolling container.");
        }
    }
}
