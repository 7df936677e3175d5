/*
 * Two composable entry points that prepare arguments for ControlsRendererKt.renderControls under
 * the composer's change-tracking scheme. Each packs per-argument change codes into int words. It
 * runs the body only when a code reports a change or bit 0 forces it, and otherwise skips the
 * group. renderPlayerControls takes a caller-held TextFieldValue. renderPlayerControlsWithTitle
 * takes a string, keeps its own remembered text state, and first swaps arguments marked in
 * defaultFlags for defaults. Remembered values and the update block on the restart scope depend on
 * the composer calls running in the same order on every pass.
 */
package unnamed;

public abstract class PlayerControlsKt2 {

    static {
        SizeUtils.create(40.0f, 40.0f);
    }

    /**
     * Renders the controls for a TextFieldValue owned by the caller. changed carries the caller's
     * known change codes, and bit 0 forces execution.
     */
    public static final void renderPlayerControls(
            final TextFieldValue state,
            final Callback onControlsRequested,
            final ComposableFilter modifier,
            final boolean enabled,
            final TextInput imeAction,
            final unnamed.SpacingStyle controlDefinitions,
            final ButtonStyle style,
            final boolean alwaysEnabled,
            final int volumeLevel,
            final int controlCount,
            final BoxAlignment alignment,
            final Callback renderAction,
            final OrientationMode horizontalArrangement,
            final SolidColorBrush verticalAlignment,
            final SpringSpec composableLambdaSource,
            Composer composer,
            final int changed
    ) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        // Opens a restart group under a fixed key. Both the execute and skip paths close it with
        // endRestartGroup, so the two calls must stay paired.
        composerImpl.startRestartGroup(-971111025);

        // Parameter i owns a three-bit slot starting at bit 1+3i. changed() adds 4<<3i when the
        // value differs from the last composition and 2<<3i when it is equal, OR-ed over the
        // caller's bits. Example: modifier is parameter 2, so a new modifier adds 256 and an equal
        // one adds 128. The literal false holds slot 4.
        int flags = changed
                | (composerImpl.changed(state) ? 4 : 2)
                | (composerImpl.changedInstance(onControlsRequested) ? 32 : 16)
                | (composerImpl.changed(modifier) ? 256 : 128)
                | (composerImpl.changed(enabled) ? 2048 : 1024)
                | (composerImpl.changed(false) ? 16384 : 8192)
                | (composerImpl.changed(imeAction) ? 131072 : 65536)
                | (composerImpl.changed(controlDefinitions) ? 1048576 : 524288)
                | (composerImpl.changed(style) ? 8388608 : 4194304)
                | (composerImpl.changed(alwaysEnabled) ? 67108864 : 33554432);
        int effectiveVolumeLevel = volumeLevel;
        int dirty = flags | (composerImpl.changed(volumeLevel) ? 536870912 : 268435456);
        // dirty1 covers the parameters after volumeLevel: controlCount, alignment, renderAction,
        // horizontalArrangement, verticalAlignment and composableLambdaSource. renderAction
        // (0x180) and composableLambdaSource (0x30000) have their slots fixed to 6, so only the
        // other four are compared.
        int dirty1 = 0x30000
                | (composerImpl.changed(controlCount) ? 4 : 2)
                | (composerImpl.changed(alignment) ? 32 : 16)
                | 0x180
                | (composerImpl.changed(horizontalArrangement) ? 2048 : 1024)
                | (composerImpl.changed(verticalAlignment) ? 16384 : 8192);

        Callback factory;
        // 306783378 is 0x12492492, which has bit 0 clear and the low "equal" bit (1, 4, 7, …, 28)
        // of every slot set; 74898 is the same pattern over six slots. The body runs if bit 0 is
        // set or any slot lacks that bit. Example: a changed state writes 4 instead of 2 in slot
        // 0, bit 1 drops, the comparison fails and the controls render.
        if (composerImpl.shouldExecute(dirty & 1, (dirty & 0x12492493) != 306783378 || (0x12493 & dirty1) != 74898)) {
            composerImpl.startDefaults();
            SlotMarker empty = EmptyComposerSlot.empty;
            // With bit 0 of changed set and the composer not skipping, the defaults section is
            // skipped and renderAction is kept. Otherwise the factory is a ValueFactory(7)
            // remembered on first composition and reused, and renderAction is not used.
            if ((changed & 1) != 0 && !composerImpl.getSkipping()) {
                composerImpl.skipToGroupEnd();
                factory = renderAction;
            } else {
                Object rememberedVal = composerImpl.rememberedValue();
                if (rememberedVal == empty) {
                    rememberedVal = new ValueFactory(7);
                    composerImpl.updateRememberedValue(rememberedVal);
                }
                factory = (Callback) rememberedVal;
            }
            // Ends the defaults section opened by startDefaults, after either branch.
            composerImpl.endReplaceableGroup();

            // alwaysEnabled overrides several values: spacing is resolved with it, controlCount
            // and volumeLevel become 1, and editable is false. Example: alwaysEnabled true with
            // controlCount 5 and volumeLevel 3 passes 1 and 1.
            SpacingValue spacing = controlDefinitions.resolve(alwaysEnabled);
            boolean editable = !alwaysEnabled;
            int effectiveControlCount = alwaysEnabled ? 1 : controlCount;
            if (alwaysEnabled) {
                effectiveVolumeLevel = 1;
            }

            // Recreate the change callback when the state or the listener changed
            int callbackChanged = ((dirty & 0xe) == 4 ? 1 : 0) | ((dirty & 0x70) == 32 ? 1 : 0);
            Object rememberedCallback = composerImpl.rememberedValue();
            if (callbackChanged != 0 || rememberedCallback == empty) {
                rememberedCallback = new ValueChangeAdapter(state, 6, onControlsRequested);
                composerImpl.updateRememberedValue(rememberedCallback);
            }
            Callback onValueChange = (Callback) rememberedCallback;

            // Each mask moves a slot to the position of the matching renderControls parameter. For
            // example, dirty >> 6 & 0x1c00 moves imeAction from bits 16–18 to bits 10–12 (callee
            // parameter 3), and shifted & 0xe000 moves alignment from dirty1 bits 4–6 to bits
            // 13–15 (parameter 4). Slot 1 is left out because onValueChange is the remembered
            // adapter.
            int shifted = dirty1 << 9;
            ControlsRendererKt.renderControls(
                    state,
                    onValueChange,
                    modifier,
                    imeAction,
                    alignment,
                    factory,
                    horizontalArrangement,
                    verticalAlignment,
                    editable,
                    effectiveVolumeLevel,
                    effectiveControlCount,
                    spacing,
                    style,
                    enabled,
                    composableLambdaSource,
                    composerImpl,
                    dirty & 0x38e | dirty >> 6 & 0x1c00 | shifted & 0xe000 | 0x30000 | shifted & 0x380000 | shifted & 0x1c00000,
                    dirty >> 15 & 0x380 | dirty & 0x1c00 | dirty & 0xe000 | 0x30000);
        } else {
            // Nothing changed: the group is skipped, and renderAction is recorded as the factory
            // for the update block.
            composerImpl.skipToGroupEnd();
            factory = renderAction;
        }

        // When a scope is returned, its update block stores every argument plus the original
        // changed bits. It holds the factory actually used, not necessarily renderAction.
        RecomposeScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            scope.updateBlock = new PlayerControlsUpdate(
                    state, onControlsRequested, modifier, enabled, imeAction, controlDefinitions,
                    style, alwaysEnabled, volumeLevel, controlCount, alignment,
                    factory, horizontalArrangement, verticalAlignment, composableLambdaSource,
                    changed);
        }
    }

    /**
     * Same controls driven by a plain string. The text state lives in this composable, and the
     * callback passed down is an ActionAdapter built from onControlsRequested and two remembered
     * states. changed covers the first ten slots, including the one for the literal false, and
     * changed2 covers the rest. defaultFlags marks arguments to replace, e.g. 0x8 enabled, 0x200
     * volumeLevel, 0x8000 content.
     */
    public static final void renderPlayerControlsWithTitle(
            final String textContent,
            final Callback onControlsRequested,
            final ComposableFilter modifier,
            boolean enabled,
            final TextInput imeAction,
            final unnamed.SpacingStyle controlDefinitions,
            final ButtonStyle style,
            final boolean alwaysEnabled,
            int volumeLevel,
            int controlCount,
            final BoxAlignment alignment,
            final Callback bottomArea,
            final OrientationMode verticalArrangement,
            final SolidColorBrush composableLambdaSource,
            final ComposableLambdaSource composableLambda,
            Composer composer,
            final int changed,
            final int changed2,
            final int defaultFlags
    ) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(2026950908);

        int dirty;
        // A caller slot of 0 means the caller gave no code, so the value is compared here; a
        // nonzero slot is kept as passed. The same test repeats for each argument below.
        if ((changed & 6) == 0) {
            dirty = (composerImpl.changed(textContent) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composerImpl.changedInstance(onControlsRequested) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composerImpl.changed(modifier) ? 256 : 128;
        }
        // A defaulted argument has its slot filled with both bits, e.g. 0xc00, so no comparison is
        // made. Its value is applied later in the defaults section.
        int enabledDefault = defaultFlags & 8;
        if (enabledDefault != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= composerImpl.changed(enabled) ? 2048 : 1024;
        }
        if ((defaultFlags & 0x10) != 0) {
            dirty |= 0x6000;
        } else if ((changed & 0x6000) == 0) {
            dirty |= composerImpl.changed(false) ? 16384 : 8192;
        }
        if ((changed & 0x30000) == 0) {
            dirty |= composerImpl.changed(imeAction) ? 131072 : 65536;
        }
        int spacingDefault = defaultFlags & 0x40;
        unnamed.SpacingStyle spacingStyle;
        if (spacingDefault != 0) {
            dirty |= 0x180000;
            spacingStyle = controlDefinitions;
        } else if ((changed & 0x180000) == 0) {
            spacingStyle = controlDefinitions;
            dirty |= composerImpl.changed(controlDefinitions) ? 1048576 : 524288;
        } else {
            spacingStyle = controlDefinitions;
        }
        int styleDefault = defaultFlags & 0x80;
        ButtonStyle buttonStyle;
        if (styleDefault != 0) {
            dirty |= 0xc00000;
            buttonStyle = style;
        } else {
            buttonStyle = style;
            if ((changed & 0xc00000) == 0) {
                dirty |= composerImpl.changed(style) ? 8388608 : 4194304;
            }
        }
        if ((changed & 0x6000000) == 0) {
            dirty |= composerImpl.changed(alwaysEnabled) ? 67108864 : 33554432;
        }
        // volumeLevel is compared only when it is not defaulted. A defaulted or equal value gets
        // the "equal" code 268435456.
        if ((changed & 0x30000000) == 0) {
            int volumeFlag;
            if ((defaultFlags & 0x200) == 0 && composerImpl.changed(volumeLevel)) {
                volumeFlag = 536870912;
            } else {
                volumeFlag = 268435456;
            }
            dirty |= volumeFlag;
        }

        int countDefault = defaultFlags & 0x400;
        int dirty1;
        // dirty1 starts from changed2. A defaulted controlCount fills slot 0 with 6.
        if (countDefault != 0) {
            dirty1 = changed2 | 6;
        } else {
            dirty1 = changed2 | (composerImpl.changed(controlCount) ? 4 : 2);
        }
        int alignmentDefault = defaultFlags & 0x800;
        if (alignmentDefault != 0) {
            dirty1 |= 0x30;
        } else {
            dirty1 |= composerImpl.changed(alignment) ? 32 : 16;
        }
        // When arrangement is defaulted, 0xd80 fills the slots of bottomArea (0x180, always fixed)
        // and verticalArrangement (0xc00). composableLambdaSource is compared on every pass.
        int arrangementDefault = defaultFlags & 0x2000;
        dirty1 = (arrangementDefault != 0
                ? dirty1 | 0xd80
                : dirty1 | 0x180 | (composerImpl.changed(verticalArrangement) ? 2048 : 1024))
                | (composerImpl.changed(composableLambdaSource) ? 16384 : 8192);
        int contentDefault = defaultFlags & 0x8000;
        if (contentDefault != 0) {
            dirty1 |= 0x30000;
        } else if ((changed2 & 0x30000) == 0) {
            dirty1 |= composerImpl.changedInstance(composableLambda) ? 131072 : 65536;
        }

        BoxAlignment resolvedAlignment;
        Callback factory;
        OrientationMode arrangement;
        ComposableLambdaSource content;
        if (composerImpl.shouldExecute(dirty & 1, (dirty & 0x12492493) != 306783378 || (dirty1 & 0x12493) != 74898)) {
            composerImpl.startDefaults();
            SlotMarker empty = EmptyComposerSlot.empty;
            // Defaults were already resolved by the caller, so every argument is used as passed.
            // Only the volumeLevel slot, bits 28–30, is cleared when that argument was marked for
            // defaulting.
            if ((changed & 1) != 0 && !composerImpl.getSkipping()) {
                composerImpl.skipToGroupEnd();
                if ((defaultFlags & 0x200) != 0) {
                    dirty &= 0x8fffffff;
                }
                resolvedAlignment = alignment;
                arrangement = verticalArrangement;
                content = composableLambda;
                factory = bottomArea;
            } else {
                if (enabledDefault != 0) enabled = true;
                if (spacingDefault != 0) spacingStyle = unnamed.SpacingStyle.DEFAULT;
                if (styleDefault != 0) buttonStyle = ButtonStyle.DEFAULT;

                // A defaulted volumeLevel becomes 1 when alwaysEnabled and Integer.MAX_VALUE
                // otherwise, and its slot bits are cleared.
                if ((defaultFlags & 0x200) != 0) {
                    if (alwaysEnabled) {
                        volumeLevel = 1;
                    } else {
                        volumeLevel = Integer.MAX_VALUE;
                    }
                    dirty &= 0x8fffffff;
                }

                if (countDefault != 0) controlCount = 1;
                if (alignmentDefault != 0) {
                    resolvedAlignment = BoxAlignments.defaultAlignment;
                } else {
                    resolvedAlignment = alignment;
                }

                // The factory is a ValueFactory(6) remembered on first composition. bottomArea is
                // used only on the two paths that keep the passed arguments.
                Object rememberedFactory = composerImpl.rememberedValue();
                if (rememberedFactory == empty) {
                    rememberedFactory = new ValueFactory(6);
                    composerImpl.updateRememberedValue(rememberedFactory);
                }
                factory = (Callback) rememberedFactory;

                // Defaults: arrangement becomes null and content becomes DefaultContent.instance.
                if (arrangementDefault != 0) {
                    arrangement = null;
                } else {
                    arrangement = verticalArrangement;
                }
                if (contentDefault != 0) {
                    content = DefaultContent.instance;
                } else {
                    content = composableLambda;
                }
            }

            composerImpl.endReplaceableGroup();

            // Text state owned by this composable
            Object rememberedState = composerImpl.rememberedValue();
            // Created only on the first composition, from the textContent of that pass. Later
            // textContent values do not recreate it.
            if (rememberedState == empty) {
                rememberedState = StateFactory.createState(new TextFieldValue(textContent, 6, 0L));
                composerImpl.updateRememberedValue(rememberedState);
            }
            StateHolder textState = (MutableState) rememberedState;
            TextFieldValue current = (TextFieldValue) textState.getValue();
            long selection = current.selection;
            CompositionRange composition = current.composition;
            // Takes the text from the current textContent and the selection and composition from
            // the stored state. A caret held in the stored value therefore carries into a new text
            // from the caller.
            TextFieldValue displayValue = new TextFieldValue(new AnnotatedText(textContent), selection, composition);

            // Keep the text state in sync with the incoming text
            boolean displayChanged = composerImpl.changed(displayValue);
            Object syncAction = composerImpl.rememberedValue();
            // A new StateUpdateAction bound to textState is remembered whenever displayValue
            // differs from the previous pass. It is handed to launchedEffect on every pass.
            if (displayChanged || syncAction == empty) {
                syncAction = new StateUpdateAction(displayValue, 7, textState);
                composerImpl.updateRememberedValue(syncAction);
            }
            CoroutineScopeFactory.launchedEffect((Action0) syncAction, composerImpl);

            // lastTextState is rebuilt with textContent only when the text slot reads 4 (changed)
            // or on the first composition.
            int textChanged = (dirty & 0xe) == 4 ? 1 : 0;
            Object rememberedText = composerImpl.rememberedValue();
            if (textChanged != 0 || rememberedText == empty) {
                rememberedText = StateFactory.createState(textContent);
                composerImpl.updateRememberedValue(rememberedText);
            }
            MutableState lastTextState = (MutableState) rememberedText;

            SpacingValue spacing = spacingStyle.resolve(alwaysEnabled);
            boolean editable = !alwaysEnabled;
            int effectiveControlCount = alwaysEnabled ? 1 : controlCount;
            int effectiveVolumeLevel = alwaysEnabled ? 1 : volumeLevel;
            // The non-short-circuit | makes changed(lastTextState) run on every pass, which keeps
            // the sequence of composer reads the same each time.
            boolean callbackChanged = (dirty & 0x70) == 32 | composerImpl.changed(lastTextState);
            Object rememberedCallback = composerImpl.rememberedValue();
            if (callbackChanged || rememberedCallback == empty) {
                rememberedCallback = new ActionAdapter(onControlsRequested, textState, lastTextState, 3);
                composerImpl.updateRememberedValue(rememberedCallback);
            }
            Callback onValueChange = (Callback) rememberedCallback;

            // Packed as in renderPlayerControls, except that slot 0 is also dropped because
            // displayValue is built here. The last slot of the second word comes from dirty1 &
            // 0x70000 instead of a fixed value.
            int shifted = dirty1 << 9;
            ControlsRendererKt.renderControls(
                    displayValue,
                    onValueChange,
                    modifier,
                    imeAction,
                    resolvedAlignment,
                    factory,
                    arrangement,
                    composableLambdaSource,
                    editable,
                    effectiveVolumeLevel,
                    effectiveControlCount,
                    spacing,
                    buttonStyle,
                    enabled,
                    content,
                    composerImpl,
                    dirty & 0x380 | dirty >> 6 & 0x1c00 | shifted & 0xe000 | 0x30000 | 0x380000 & shifted | shifted & 0x1c00000,
                    dirty >> 15 & 0x380 | dirty & 0x1c00 | dirty & 0xe000 | dirty1 & 0x70000);
        } else {
            // Skipped: the passed alignment, factory, arrangement and content are kept for the
            // update block.
            composerImpl.skipToGroupEnd();
            factory = bottomArea;
            arrangement = verticalArrangement;
            resolvedAlignment = alignment;
            content = composableLambda;
        }

        // The update block stores the resolved spacingStyle, buttonStyle, alignment, factory,
        // arrangement and content, together with the original changed, changed2 and defaultFlags.
        RecomposeScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            scope.updateBlock = new PlayerControlsWithTitleUpdate(
                    textContent, onControlsRequested, modifier, enabled, imeAction,
                    spacingStyle, buttonStyle, alwaysEnabled, volumeLevel, controlCount,
                    resolvedAlignment, factory, arrangement, composableLambdaSource,
                    content, changed, changed2, defaultFlags);
        }
    }
}
