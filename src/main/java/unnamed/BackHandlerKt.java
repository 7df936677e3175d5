/*
 * Composable that registers a back-press callback while it stays in the composition. It remembers
 * a BackCallbackState holding the latest onBack, and rebuilds an effect object whenever that state
 * or the enabled flag changes. It then looks for a dispatcher owner in three places, in order: the
 * composition local, the view tree, and the chain of wrapped contexts. If it finds an owner, it
 * binds the callback to that owner's dispatcher under the current lifecycle owner; if not, it only
 * logs an error. On exit it stores a BackHandlerUpdate carrying the same arguments in the restart
 * scope.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

public abstract class BackHandlerKt {
    public static DispatcherRef cachedIcon;

    public static final void BackHandler(boolean enabled, int extraFlags, Action0 onBack, Composer composer, int changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(-361453782);
        // Bit 0 of changed marks enabled as defaulted; then dirty gets the bits of 6, and enabled
        // is forced to true further down. Otherwise, if extraFlags has nothing under mask 14,
        // enabled is compared with the slot value and marked 4 when changed or 2 when not.
        int defaultBit = changed & 1;
        int dirty;
        if (defaultBit != 0) {
            dirty = extraFlags | 6;
        } else if ((extraFlags & 14) == 0) {
            dirty = (composerImpl.changed(enabled) ? 4 : 2) | extraFlags;
        } else {
            dirty = extraFlags;
        }
        // onBack is marked in the same way under mask 112: 32 when changed, 16 when not.
        if ((extraFlags & 112) == 0) {
            dirty |= composerImpl.changed(onBack) ? 32 : 16;
        }
        // Example: enabled unchanged (2) and onBack unchanged (16) give dirty 18, and 18 & 91 is
        // 18, so the whole body is skipped when the composer permits skipping.
        if ((dirty & 91) == 18 && composerImpl.skipping()) {
            composerImpl.skipToGroupEnd();
        } else {
            if (defaultBit != 0) {
                enabled = true;
            }
            // rememberUpdatedState keeps the newest onBack in a state, so the callback object
            // built only once below still reaches the latest lambda.
            MutableState2 currentOnBack = StateFactory.rememberUpdatedState(onBack, composerImpl);
            composerImpl.startReplaceableGroup(-3687241);
            Object rememberedState = composerImpl.rememberedValue();
            EmptyComposerMarker empty = EmptyComposerSlot.EMPTY;
            // Built only on first composition and reused afterwards, so it keeps the enabled value
            // seen first; later changes reach it only through the effect object rebuilt below.
            if (rememberedState == empty) {
                rememberedState = new BackCallbackState(currentOnBack, enabled);
                composerImpl.updateRememberedValue(rememberedState);
            }
            composerImpl.end(false);
            BackCallbackState backCallback = (BackCallbackState) rememberedState;
            Boolean enabledBox = enabled;
            composerImpl.startReplaceableGroup(-3686552);
            boolean backChanged = composerImpl.changed(backCallback);
            boolean enabledChanged = composerImpl.changed(enabledBox) | backChanged;
            Object effectState = composerImpl.rememberedValue();
            // Both changed calls run on every pass, whatever the first returns. The effect is
            // rebuilt when either the callback object or enabled differs from the previous
            // composition.
            if (enabledChanged || effectState == empty) {
                effectState = new BackCallbackEffect(backCallback, enabled);
                composerImpl.updateRememberedValue(effectState);
            }
            composerImpl.end(false);
            CoroutineScopeFactory.rememberOnBackEffect((Action0) effectState, composerImpl);
            CompositionLocalKey localOwner = BackDispatcherOwnerLocal.LOCAL;
            composerImpl.startReplaceableGroup(-2068013981);
            TagHolder owner = (TagHolder) composerImpl.consume(BackDispatcherOwnerLocal.LOCAL);
            composerImpl.startReplaceableGroup(1680121597);
            // No owner came through the composition local, so the view tree is searched starting
            // at LocalView. getClass acts as a null check and throws if the view is null.
            if (owner == null) {
                View view = (View) composerImpl.consume(AndroidCompositionLocals_androidKt.LocalView);
                view.getClass();
                owner = (TagHolder) ViewTreeLookup.resolve(ViewTreeLookup.chain(ViewTreeLookup.find(ViewPredicate.VARIANT_21, view), ViewPredicate.VARIANT_22));
            }
            composerImpl.end(false);
            if (owner == null) {
                Context context = (Context) composerImpl.consume(AndroidCompositionLocals_androidKt.LocalContext);
                // Unwraps base contexts until one is a TagHolder; a context that is not a
                // ContextWrapper ends the walk with null. Example: a wrapper around a TagHolder
                // activity yields that activity after one step.
                while (true) {
                    if (context instanceof ContextWrapper) {
                        if (!(context instanceof TagHolder)) {
                            context = ((ContextWrapper) context).getBaseContext();
                            continue;
                        }
                    } else {
                        context = null;
                    }
                    owner = (TagHolder) context;
                    break;
                }
            }
            composerImpl.end(false);
            // With no owner nothing is registered, so back presses are not intercepted; only the
            // error is logged.
            if (owner == null) {
                ErrorLog.logError("No OnBackPressedDispatcherOwner was provided via LocalOnBackPressedDispatcherOwner");
            } else {
                BackPressedDispatcher onBackPressedDispatcher = owner.getOnBackPressedDispatcher();
                LifecycleHost lifecycleOwner = (LifecycleHost) composerImpl.consume(AndroidCompositionLocals_androidKt.getLocalLifecycleOwner());
                CoroutineScopeFactory.bindLifecycle(lifecycleOwner, onBackPressedDispatcher, new OnBackPressedHandler(onBackPressedDispatcher, lifecycleOwner, backCallback, 2), composerImpl);
            }
        }
        RestartScope scope = composerImpl.endRestartGroup();
        // A null scope means no restart lambda can be stored for this call.
        if (scope == null) {
            return;
        }
        scope.updateScope = new BackHandlerUpdate(extraFlags, changed, onBack, enabled);
    }
}
