/*
 * Produces an initial value chosen by a fixed index, so one class can serve as the default-value
 * factory for many screens. Each call re-runs the selected case. Most cases return the result of a
 * static initial-value method or a shared constant. Case 20 builds a new holder on every call, and
 * cases 4 and 6 throw with a message naming the CompositionLocal that was not present.
 */
package unnamed;

import com.galvotia.player.MainActivity;
import com.galvotia.player.ui.common.ParentalPinKt;
import com.galvotia.player.ui.common.ParentalUi;
import com.galvotia.player.ui.common.PlaylistPickerKt;
import com.galvotia.player.ui.live.LiveTvScreenKt;
import com.galvotia.player.ui.live.PortraitPlayerKt;
import com.galvotia.player.ui.live.PrivateCategoriesKt;
import com.galvotia.player.ui.login.LoginScreenKt;
import com.galvotia.player.ui.vod.MoviesScreenKt;

public final class ComposableSupplier implements Action0 {

    /**
     * Selects the case in invoke and is fixed at construction.
     */
    public final int index;

    public ComposableSupplier(int i) {
        this.index = i;
    }

    @Override // unnamed.Action0
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return LiveTvScreenKt.firstInitialValue();
            case 1:
                return LiveTvScreenKt.secondInitialValue();
            case 2:
                return LiveTvScreenKt.thirdInitialValue();
            case 3:
                return LiveTvScreenKt.fourthInitialValue();
            case 4:
                // Reading this value without a provider ends in this exception rather than in a
                // fallback owner.
                throw new IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
            case 5: {
                LocalHolder localHolder = LocalDefaults.local;
                return DefaultInstances.DEFAULT;
            }
            case 6:
                throw new IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present");
            case 7:
                return LoginScreenKt.firstInitialValue();
            case 8:
                return LoginScreenKt.secondInitialValue();
            case 9:
                return LoginScreenKt.thirdInitialValue();
            case 10:
                return LoginScreenKt.fourthInitialValue();
            case 11:
                return LoginScreenKt.fifthInitialValue();
            case 12:
                return LoginScreenKt.sixthInitialValue();
            case 13:
                return MainActivity.firstInitialValue();
            case 14:
                return MainActivity.secondInitialValue();
            case 15:
                // Returns the boxed false constant, so every call yields the same instance.
                return Boolean.FALSE;
            case 16:
                return SharedDefaults.INSTANCE;
            case 17:
                return MoviesScreenKt.firstInitialValue();
            case 18:
                return MoviesScreenKt.secondInitialValue();
            case 19:
                return MoviesScreenKt.thirdInitialValue();
            case 20:
                // A fresh holder on each call, so two callers never share mutable state through
                // this default.
                return new MutableHolder();
            case 21:
                return ParentalPinKt.firstInitialValue();
            case 22:
                return ParentalPinKt.secondInitialValue();
            case 23:
                return ParentalUi.initialValue();
            case 24:
                return FallbackDefaults.VALUE;
            case 25:
                return PlaylistPickerKt.initialValue();
            case 26:
                return PortraitPlayerKt.initialValue();
            case 27:
                return PrivateCategoriesKt.firstInitialValue();
            case 28:
                return PrivateCategoriesKt.secondInitialValue();
            // Index 29 and every index above it reach this default, so an out-of-range index still
            // returns a value instead of failing.
            default:
                return PrivateCategoriesKt.thirdInitialValue();
        }
    }
}
