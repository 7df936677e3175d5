/*
 * Single Callback class whose type picks one of thirty mappings for the incoming object. The
 * mappings wrap ints, pack two floats into one long and unpack them, return fixed constants, or
 * forward to screen, settings, series, update and signal helpers. Because type is fixed at
 * construction, each instance always performs the same mapping. obj must fit the cast its case
 * makes, or ClassCastException is thrown.
 */
package unnamed;

import androidx.media3.ui.PlayerView;

import com.galvotia.player.data.net.StabilityWatch;
import com.galvotia.player.data.settings.AppSettings;
import com.galvotia.player.data.settings.ArrangedCategory;
import com.galvotia.player.data.settings.SettingsStore;
import com.galvotia.player.data.xtream.StalkerSource;
import com.galvotia.player.data.xtream.XtreamSeries;
import com.galvotia.player.ui.common.GroupedRow;
import com.galvotia.player.ui.common.SignalWatchKt;
import com.galvotia.player.ui.common.SplashAnimationKt;
import com.galvotia.player.ui.common.SubtitleStyleKt;
import com.galvotia.player.ui.live.SplitScreenKt;
import com.galvotia.player.ui.live.SportEvent;
import com.galvotia.player.ui.live.SportHubKt;
import com.galvotia.player.ui.settings.SettingsControlsKt;
import com.galvotia.player.ui.vod.SeriesScreenKt;
import com.galvotia.player.update.SelfUpdateKt;

public final class SwitchFunction implements Callback {

    public final int type;

    public SwitchFunction(int type) {
        this.type = type;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean z = false;
        UnitValue unitValue = UnitValue.INSTANCE;
        switch (this.type) {
            case 0: {
                // Unboxing throws NullPointerException on a null obj, as in case 1.
                int intValue = (Integer) obj;
                return new IntHolder(intValue);
            }
            case 1: {
                int intValue = (Integer) obj;
                return new IntTag(intValue);
            }
            case 2: {
                PendingEntry entry = (PendingEntry) obj;
                // Only casts, then always answers true.
                return true;
            }
            case 3: {
                PackedCoordinates coordinates = (PackedCoordinates) obj;
                // The high 32 bits hold x and the low 32 bits hold y. The mask clears both sign
                // bits before comparing, so a value that differs from the unspecified pattern only
                // in those bits also counts as unspecified.
                long packedValue = coordinates.packedValue;
                // Packed NaN coordinates stand for an unspecified value
                return (0x7fffffff7fffffffL & packedValue) != 9205357640488583168L
                        ? new FloatVector2(Float.intBitsToFloat((int) (packedValue >> 32)),
                                Float.intBitsToFloat((int) (0xffffffffL & coordinates.packedValue)))
                        : VectorDefaults.UNSPECIFIED;
            }
            case 4: {
                FloatVector2 vector = (FloatVector2) obj;
                // Reverse of case 3: x's bits move to the high half, and y's bits are masked to 32
                // bits so sign extension cannot overwrite x. Example: x 1.0f (0x3F800000) and y
                // 2.0f (0x40000000) pack to 0x3F80000040000000.
                long j = Float.floatToRawIntBits(vector.x);
                return new PackedCoordinates((Float.floatToRawIntBits(vector.y) & 0xffffffffL) | (j << 32));
            }
            case 5:
                // Most cases from here on cast obj to the type the helper expects, pass it
                // straight through and return the helper's result.
                return SelfUpdateKt.mapUpdateInput((UpdateInput) obj);
            case 6:
                // true for null, false for any other object.
                return obj == null ? true : z;
            case 7:
                return SeriesScreenKt.selectSeriesKey((XtreamSeries) obj);
            case 8:
                return SeriesScreenKt.selectSeriesId((XtreamSeries) obj);
            case 9:
                return SeriesScreenKt.selectRowKey((GroupedRow) obj);
            case 10:
                return SeriesScreenKt.selectCategoryName((ArrangedCategory) obj);
            case 11:
                return SeriesScreenKt.selectSeriesName((XtreamSeries) obj);
            case 12:
                return SeriesScreenKt.selectSeriesSortName((XtreamSeries) obj);
            case 13:
                return SeriesScreenKt.selectSeriesSearchName((XtreamSeries) obj);
            case 14:
                return SettingsControlsKt.onToggleChanged((Boolean) obj);
            case 15:
                return SettingsStore.settingsKey((AppSettings) obj);
            case 16:
                return SettingsStore.settingsStamp((AppSettings) obj);
            case 17:
                return SignalWatchKt.causeOf((Throwable) obj);
            case 18: {
                LayoutEvent event = (LayoutEvent) obj;
                // Cases 18 and 19 only cast obj and return UnitValue.INSTANCE.
                return unitValue;
            }
            case 19: {
                Marker marker = (Marker) obj;
                return unitValue;
            }
            case 20:
                return SplashAnimationKt.onSplashDraw((DrawScope2) obj);
            case 21:
                return SplitScreenKt.releasePlayerView((PlayerView) obj);
            case 22:
                return SplitScreenKt.handlePaneEvent((ScreenEvent) obj);
            case 23:
                return SplitScreenKt.handleSplitEvent((ScreenEvent) obj);
            case 24:
                return SportHubKt.sportEventKey((SportEvent) obj);
            case 25:
                return StabilityWatch.handleEvent((Event) obj);
            case 26:
                return StalkerSource.classifyByte((Byte) obj);
            case 27:
                return SubtitleStyleKt.subtitleStyleOf((AppSettings) obj);
            case 28:
                return SubtitleStyleKt.handleSubtitleEvent((ScreenEvent) obj);
            default: {
                // Any type outside 0 to 28 lands here: obj is cast to ActionHandler and given
                // flagKey with Boolean.TRUE, then UnitValue.INSTANCE is returned.
                ActionHandler restoreValue = (ActionHandler) obj;
                PropertyRef[] properties = PropertyKeys.delegatedProperties;
                FloatProp key = FlagKeys.flagKey;
                PropertyRef property = PropertyKeys.delegatedProperties[5];
                restoreValue.handle(key, Boolean.TRUE);
                return unitValue;
            }
        }
    }
}
