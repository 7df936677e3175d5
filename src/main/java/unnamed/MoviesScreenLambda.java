/*
 * Packs the arguments of two different composable calls into one PageFetcher, with kind recording
 * which constructor was used and therefore which body invoke runs. The first constructor sets kind
 * 0, and invoke forwards its captured movie data, callbacks and two ints to
 * MoviesScreenKt.MovieDetails, returning that call's result. The second sets kind 1, and invoke
 * forwards to SlotLayoutKt.slotLayout and returns UnitValue.INSTANCE. Most fields are typed Object
 * and cast back in invoke, so each field's content must match the cast used by the kind that reads
 * it.
 */
package unnamed;

import com.galvotia.player.data.xtream.XtreamVodStream;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.ui.vod.MoviesScreenKt;
import com.galvotia.player.ui.vod.VodStrings;

import java.util.List;

public final class MoviesScreenLambda implements PageFetcher {
    /**
     * This is 0 for the detail constructor and 1 for the slot-layout one; invoke treats every
     * value other than 0 like 1.
     */
    public final int kind;
    public final Object stream;
    public final Object language;
    public final Object strings;
    public final Object title;
    public final Object subtitle;
    public final Object footer;
    public final boolean flag;
    public final Object items;
    public final Object first;
    public final Callback transform;
    public final Object second;
    public final TextRef third;
    public final Object fourth;
    public final TextRef fifth;
    public final int spanA;
    public final int spanB;

    public MoviesScreenLambda(XtreamVodStream stream, AppLanguage language, VodStrings strings, String title, String plot, String secondaryInfo, boolean isFavorite, List series, Action0 onSeriesSelected, Callback onFavoriteToggle, Action0 onDismiss, Action0 onLoadExtraction, Callback onEventSelected, Action0 onFailure, int startIndex, int currentSize) {
        this.kind = 0;
        this.stream = stream;
        this.language = language;
        this.strings = strings;
        this.title = title;
        this.subtitle = plot;
        this.footer = secondaryInfo;
        this.flag = isFavorite;
        this.items = series;
        this.first = onSeriesSelected;
        this.transform = onFavoriteToggle;
        this.second = onDismiss;
        this.third = onLoadExtraction;
        this.fourth = onEventSelected;
        this.fifth = onFailure;
        this.spanA = startIndex;
        this.spanB = currentSize;
    }

    /**
     * Fields are not filled by matching names here. flag goes to items and items to flag,
     * transform to second and second to transform, fifth to fourth and fourth to fifth. The
     * default branch of invoke reads them back under this same mapping.
     */
    public MoviesScreenLambda(PageFetcher stream, TriFunction language, PageFetcher strings, PageFetcher title, PageFetcher subtitle, PageFetcher footer, PageFetcher flag, boolean items, ListItems first, FocusState transform, Callback second, SpringSpec third, PageFetcher fourth, Insets fifth, int sixth, int seventh) {
        this.kind = 1;
        this.stream = stream;
        this.language = language;
        this.strings = strings;
        this.title = title;
        this.subtitle = subtitle;
        this.footer = footer;
        this.items = flag;
        this.flag = items;
        this.first = first;
        this.second = transform;
        this.transform = second;
        this.third = third;
        this.fourth = fifth;
        this.fifth = fourth;
        this.spanA = sixth;
        this.spanB = seventh;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        return switch (this.kind) {
            case 0 -> {
                XtreamVodStream capturedStream = (XtreamVodStream) this.stream;
                AppLanguage capturedLanguage = (AppLanguage) this.language;
                VodStrings capturedStrings = (VodStrings) this.strings;
                String capturedTitle = (String) this.title;
                String capturedSubtitle = (String) this.subtitle;
                String capturedFooter = (String) this.footer;
                List capturedItems = (List) this.items;
                Action0 capturedFirst = (Action0) this.first;
                Action0 capturedSecond = (Action0) this.second;
                Action0 capturedThird = (Action0) this.third;
                Callback capturedFourth = (Callback) this.fourth;
                Action0 capturedFifth = (Action0) this.fifth;
                Composer capturedComposer = (Composer) composer;
                int changedFlags = (Integer) changed;

                // flag and transform are passed as fields without casts, and spanA and spanB go
                // through unchanged as the two ints before the composer.
                yield MoviesScreenKt.MovieDetails(
                        capturedStream,
                        capturedLanguage,
                        capturedStrings,
                        capturedTitle,
                        capturedSubtitle,
                        capturedFooter,
                        flag,
                        capturedItems,
                        capturedFirst,
                        transform,
                        capturedSecond,
                        capturedThird,
                        capturedFourth,
                        capturedFifth,
                        this.spanA,
                        this.spanB,
                        capturedComposer,
                        changedFlags
                );
            }
            default -> {
                PageFetcher capturedStreamDefault = (PageFetcher) this.stream;
                TriFunction capturedLanguageDefault = (TriFunction) this.language;
                PageFetcher capturedStringsDefault = (PageFetcher) this.strings;
                PageFetcher capturedTitleDefault = (PageFetcher) this.title;
                PageFetcher capturedSubtitleDefault = (PageFetcher) this.subtitle;
                PageFetcher capturedFooterDefault = (PageFetcher) this.footer;
                PageFetcher capturedItemsDefault = (PageFetcher) this.items;
                ListItems capturedFirstDefault = (ListItems) this.first;
                FocusState capturedSecondDefault = (FocusState) this.second;
                SpringSpec capturedThirdDefault = (SpringSpec) this.third;
                PageFetcher capturedFifthDefault = (PageFetcher) this.fifth;
                Insets capturedFourthDefault = (Insets) this.fourth;
                Composer capturedComposerDefault = (Composer) composer;
                // The low bit of spanA is forced on before BitMaskUtils.updateFlags, so 6 becomes
                // 7 and 7 stays 7; spanB goes to updateFlags as stored.
                int updatedFlags = BitMaskUtils.updateFlags(this.spanA | 1);
                int updatedSpan = BitMaskUtils.updateFlags(this.spanB);

                // Argument order differs from field order: items follows footer, fifth comes
                // before fourth, and transform sits between second and third.
                SlotLayoutKt.slotLayout(
                        capturedStreamDefault,
                        capturedLanguageDefault,
                        capturedStringsDefault,
                        capturedTitleDefault,
                        capturedSubtitleDefault,
                        capturedFooterDefault,
                        capturedItemsDefault,
                        flag,
                        capturedFirstDefault,
                        capturedSecondDefault,
                        transform,
                        capturedThirdDefault,
                        capturedFifthDefault,
                        capturedFourthDefault,
                        capturedComposerDefault,
                        updatedFlags,
                        updatedSpan
                );
                // slotLayout's own result is not used; this branch always yields the unit value.
                yield UnitValue.INSTANCE;
            }
        };
    }
}
