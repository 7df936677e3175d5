/*
 * Gathers many two-argument functions under one index. Several return composable screen content by
 * forwarding a composer and an integer; others build lazy list item keys, fold coroutine context
 * elements, join element text or save list scroll positions. invoke casts both arguments to the
 * types its case expects, so a mismatched index and argument pair fails with a ClassCastException.
 */
package unnamed;

import com.galvotia.player.data.xtream.XtreamEpisode;
import com.galvotia.player.data.xtream.XtreamLiveChannel;
import com.galvotia.player.ui.common.ComposableSingletons$RemoteImageKt;
import com.galvotia.player.ui.common.ComposableSingletons$RemoteSendKt;
import com.galvotia.player.ui.home.ComposableSingletons$HomeRowsKt;
import com.galvotia.player.ui.home.HomeRowsKt;
import com.galvotia.player.ui.home.NewItem;
import com.galvotia.player.ui.home.ResumeItem;
import com.galvotia.player.ui.live.ComposableSingletons$SportHubKt;
import com.galvotia.player.ui.live.GuideGridKt;
import com.galvotia.player.ui.search.ComposableSingletons$GlobalSearchScreenKt;
import com.galvotia.player.ui.settings.ComposableSingletons$BackupUiKt;
import com.galvotia.player.ui.settings.ComposableSingletons$ChannelManagerScreenKt;
import com.galvotia.player.ui.settings.ComposableSingletons$ChannelOrderScreenKt;
import com.galvotia.player.ui.settings.ComposableSingletons$SettingsScreenKt;
import com.galvotia.player.ui.vod.ComposableSingletons$CatalogUiKt;
import com.galvotia.player.ui.vod.ComposableSingletons$DetailRowsKt;
import com.galvotia.player.ui.vod.ComposableSingletons$MoviesScreenKt;
import com.galvotia.player.ui.vod.ComposableSingletons$SeriesScreenKt;
import com.galvotia.player.ui.vod.DetailRowsKt;

public final class SingletonLambdaDispatcher implements PageFetcher {

    public final int index;

    public SingletonLambdaDispatcher(int i) {
        this.index = i;
    }

    @Override // unnamed.PageFetcher
    public final Object invoke(Object obj, Object obj2) {
        switch (this.index) {
            case 0: {
                int intValue = (Integer) obj;
                // Yields 0 for Ltr and the full integer otherwise. With 7 and a non-Ltr value, (1
                // + 1) * 3.5 = 7; with Ltr, (1 - 1) * 3.5 = 0.
                return Math.round((1.0F + ((TextStyleSpec) obj2 == TextStyleSpec.Ltr ? -1.0F : 1.0F)) * (intValue / 2.0F));
            }
            case 1: {
                String acc = (String) obj;
                Element element = (Element) obj2;
                // An empty accumulator starts the string without a leading separator; for example,
                // "" folded with a and then b gives "a, b".
                return acc.length() == 0 ? element.toString() : acc + ", " + element;
            }
            case 2:
                // Cases 2 to 17 each forward the composer and its integer argument to one screen's
                // stored composable content.
                return ComposableSingletons$BackupUiKt.content((Composer) obj, (Integer) obj2);
            case 3:
                return ComposableSingletons$CatalogUiKt.secondaryContent((Composer) obj, (Integer) obj2);
            case 4:
                return ComposableSingletons$CatalogUiKt.content((Composer) obj, (Integer) obj2);
            case 5:
                return ComposableSingletons$ChannelManagerScreenKt.content((Composer) obj, (Integer) obj2);
            case 6:
                return ComposableSingletons$ChannelOrderScreenKt.content((Composer) obj, (Integer) obj2);
            case 7:
                return ComposableSingletons$DetailRowsKt.secondaryContent((Composer) obj, (Integer) obj2);
            case 8:
                return ComposableSingletons$DetailRowsKt.content((Composer) obj, (Integer) obj2);
            case 9:
                return ComposableSingletons$GlobalSearchScreenKt.content((Composer) obj, (Integer) obj2);
            case 10:
                return ComposableSingletons$HomeRowsKt.content((Composer) obj, (Integer) obj2);
            case 11:
                return ComposableSingletons$MoviesScreenKt.content((Composer) obj, (Integer) obj2);
            case 12:
                return ComposableSingletons$RemoteImageKt.content((Composer) obj, (Integer) obj2);
            case 13:
                return ComposableSingletons$RemoteSendKt.content((Composer) obj, (Integer) obj2);
            case 14:
                return ComposableSingletons$RemoteSendKt.secondaryContent((Composer) obj, (Integer) obj2);
            case 15:
                return ComposableSingletons$SeriesScreenKt.content((Composer) obj, (Integer) obj2);
            case 16:
                return ComposableSingletons$SettingsScreenKt.content((Composer) obj, (Integer) obj2);
            case 17:
                return ComposableSingletons$SportHubKt.content((Composer) obj, (Integer) obj2);
            case 18: {
                CoroutineContext acc = (CoroutineContext) obj;
                Element element2 = (Element) obj2;
                // Folds one element into a context. The element's key is removed first, so an
                // existing element with the same key is replaced rather than duplicated.
                CoroutineContext removed = acc.minusKey(element2.getKey());
                EmptyCoroutineContext emptyCoroutineContext = EmptyCoroutineContext.INSTANCE;
                if (removed == emptyCoroutineContext) {
                    // Nothing else remains, so the element alone is the result.
                    return element2;
                }
                // The interceptor element, if present, is moved to the outermost position.
                EmptyComposerMarker emptyComposerMarker = EmptyComposerMarker.INSTANCE;
                b90 interceptor = (b90) removed.get(emptyComposerMarker);
                if (interceptor == null) {
                    // Without an interceptor, the element and the remaining context are combined
                    // directly.
                    return new CombinedContext(element2, removed);
                }
                CoroutineContext left = removed.minusKey(emptyComposerMarker);
                // For example, folding B into a context of A plus the interceptor gives the
                // interceptor combined with B and A; if only the interceptor was left, the result
                // is the interceptor with B.
                return left == emptyCoroutineContext ? new CombinedContext(interceptor, element2) : new CombinedContext(interceptor, new CombinedContext(element2, left));
            }
            case 19: {
                boolean value = (Boolean) obj;
                // Unboxes and reboxes the first argument, returning it unchanged.
                return value;
            }
            case 20:
                // Cases 20 and 21 perform the same plus operation on a context and an element.
                return ((CoroutineContext) obj).plus((Element) obj2);
            case 21:
                return ((CoroutineContext) obj).plus((Element) obj2);
            case 22:
                // Cases 22 to 27 derive lazy list item keys from an index and an item, or, for
                // season tabs, from two integers.
                return DetailRowsKt.episodeKey$lambda$29((Integer) obj, (XtreamEpisode) obj2);
            case 23:
                return DetailRowsKt.seasonTabKey((Integer) obj, (Integer) obj2);
            case 24:
                return BinaryFunctions.apply(obj, obj2);
            case 25:
                return GuideGridKt.channelKey((Integer) obj, (XtreamLiveChannel) obj2);
            case 26:
                return HomeRowsKt.resumeItemKey((Integer) obj, (ResumeItem) obj2);
            case 27:
                return HomeRowsKt.posterItemKey((Integer) obj, (NewItem) obj2);
            case 28:
                ((Integer) obj2).intValue();
                // The integer argument is read and ignored; each call returns a new box around the
                // value packed from 1.
                return new PackedValueBox(PackedValues.pack(1));
            default:
                // Saves the list scroll state as a two-element list holding the current index
                // value and the current offset value.
                ListScrollState listState = (ListScrollState) obj2;
                return CollectionUtils.listOf(Integer.valueOf(listState.position.index.getCurrentValue()), Integer.valueOf(listState.position.offset.getCurrentValue()));
        }
    }
}
