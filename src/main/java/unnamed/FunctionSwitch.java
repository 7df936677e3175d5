/*
 * A single Callback whose behavior is fixed by caseIndex at construction. invoke casts its
 * argument to the type that case expects, and a wrong type throws ClassCastException. Index 0
 * builds a Dispatcher from the four DispatchParams fields and 1 unwraps a ValueWrapper. Indexes 2
 * to 8 delegate to VodPlayerScreenKt, VodRepo or WatchHistory, and 9 returns a StateEntry key.
 */
package unnamed;

import com.galvotia.player.data.settings.AppSettings;
import com.galvotia.player.data.xtream.XtreamSeries;
import com.galvotia.player.data.xtream.XtreamVodStream;
import com.galvotia.player.ui.common.WatchHistory;
import com.galvotia.player.ui.vod.VodPlayerScreenKt;
import com.galvotia.player.ui.vod.VodRepo;

public final class FunctionSwitch implements Callback {
    public final int caseIndex;

    public FunctionSwitch(int i) {
        this.caseIndex = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.caseIndex) {
            case 0:
                DispatchParams dispatchParams = (DispatchParams) obj;
                return new Dispatcher(dispatchParams.first, dispatchParams.second, dispatchParams.third, dispatchParams.fourth);
            case 1:
                return ((ValueWrapper) obj).value;
            case 2:
                return VodPlayerScreenKt.speedButtonContent((SpeedButtonState) obj);
            case 3:
                return VodPlayerScreenKt.resetSettings((AppSettings) obj);
            case 4:
                return VodPlayerScreenKt.applySettings((AppSettings) obj);
            case 5:
                return VodPlayerScreenKt.seekBarVisibility((Boolean) obj);
            case 6:
                return VodRepo.streamIdOf((XtreamVodStream) obj);
            case 7:
                return VodRepo.seriesIdOf((XtreamSeries) obj);
            case 8:
                return WatchHistory.entryToString((Event) obj);
            case 9:
                return ((StateEntry) obj).key;
            default:
                // Every index not listed above, negatives included, returns the StateEntry value.
                return ((StateEntry) obj).value;
        }
    }
}
