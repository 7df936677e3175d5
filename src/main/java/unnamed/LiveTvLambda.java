/*
 * Packs ten captured values and an integer tag into one Callback object, so that several call
 * sites can share one class. The tag is set at construction and never changes. Each invoke call
 * uses the tag to pick one of three static functions. It passes the stored values to that function
 * in a fixed order, followed by the single runtime argument.
 */
package unnamed;

import androidx.media3.exoplayer.ExoPlayer;

import com.galvotia.player.MainActivity;
import com.galvotia.player.data.xtream.XtreamLiveChannel;
import com.galvotia.player.ui.live.LiveTvScreenKt;

public final class LiveTvLambda implements Callback {
    public final MutableState2 thumbnailKinds;
    public final MutableState2 thumbnailSemanticsScope;
    public final MutableState2 candidateRects;
    public final MutableState2 participatingEditableTextCount;
    public final MutableState2 hasAnyPayloadAfterFocus;
    /**
     * These five fields are typed Object because their contents depend on the tag. With tags 0 and
     * 1 they hold MutableState2 values. With tag 2 they hold a ClipboardManagerRef, an ExoPlayer
     * and three Strings.
     */
    public final Object clipboard;
    public final Object rootRect;
    public final Object fullscreenPlayer;
    public final Object nonEditableHasTextAcrossRunNodes;
    public final Object containerNode;
    /**
     * Selects the branch in invoke: 0 and 1 pick the two MainActivity functions, and any other
     * value falls to the default branch.
     */
    public final int $databasePreferencesDataStore$delegate;

    /**
     * Stores the caller's tag as given, so this constructor is the one that produces tags 0 and 1.
     * All ten states keep their argument order, which invoke passes through unchanged.
     */
    public LiveTvLambda(MutableState2 mutableState2, MutableState2 mutableState22, MutableState2 mutableState23, MutableState2 mutableState24, MutableState2 mutableState25, MutableState2 mutableState26, MutableState2 mutableState27, MutableState2 mutableState28, MutableState2 mutableState29, MutableState2 mutableState210, int i) {
        this.$databasePreferencesDataStore$delegate = i;
        this.thumbnailKinds = mutableState2;
        this.thumbnailSemanticsScope = mutableState22;
        this.candidateRects = mutableState23;
        this.participatingEditableTextCount = mutableState24;
        this.hasAnyPayloadAfterFocus = mutableState25;
        this.clipboard = mutableState26;
        this.rootRect = mutableState27;
        this.fullscreenPlayer = mutableState28;
        this.nonEditableHasTextAcrossRunNodes = mutableState29;
        this.containerNode = mutableState210;
    }

    /**
     * Always sets tag 2. Arguments are stored out of parameter order, with the clipboard placed in
     * the second field slot, to match createFullscreenAction's parameter order in invoke.
     */
    public LiveTvLambda(MutableState2 thumbnailKinds, ClipboardManagerRef clipboard, MutableState2 thumbnailSemanticsScope, MutableState2 candidateRects, MutableState2 participatingEditableTextCount, MutableState2 hasAnyPayloadAfterFocus, ExoPlayer player, String first, String second, String third) {
        this.$databasePreferencesDataStore$delegate = 2;
        this.thumbnailKinds = thumbnailKinds;
        this.clipboard = clipboard;
        this.thumbnailSemanticsScope = thumbnailSemanticsScope;
        this.candidateRects = candidateRects;
        this.participatingEditableTextCount = participatingEditableTextCount;
        this.hasAnyPayloadAfterFocus = hasAnyPayloadAfterFocus;
        this.rootRect = player;
        this.fullscreenPlayer = first;
        this.nonEditableHasTextAcrossRunNodes = second;
        this.containerNode = third;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.$databasePreferencesDataStore$delegate) {
            case 0:
                // The argument is unboxed from Integer, so null throws NullPointerException and
                // any other type throws ClassCastException.
                return MainActivity.createTenSlotState(this.thumbnailKinds, this.thumbnailSemanticsScope, this.candidateRects, this.participatingEditableTextCount, this.hasAnyPayloadAfterFocus, (MutableState2) this.clipboard, (MutableState2) this.rootRect, (MutableState2) this.fullscreenPlayer, (MutableState2) this.nonEditableHasTextAcrossRunNodes, (MutableState2) this.containerNode, (int) (Integer) obj);
            case 1:
                return MainActivity.buildDecadeSlot(this.thumbnailKinds, this.thumbnailSemanticsScope, this.candidateRects, this.participatingEditableTextCount, this.hasAnyPayloadAfterFocus, (MutableState2) this.clipboard, (MutableState2) this.rootRect, (MutableState2) this.fullscreenPlayer, (MutableState2) this.nonEditableHasTextAcrossRunNodes, (MutableState2) this.containerNode, (int) (Integer) obj);
            default:
                // Casts the argument to XtreamLiveChannel and restores each field's concrete type
                // as stored by the second constructor.
                return LiveTvScreenKt.createFullscreenAction(this.thumbnailKinds, (ClipboardManagerRef) this.clipboard, this.thumbnailSemanticsScope, this.candidateRects, this.participatingEditableTextCount, this.hasAnyPayloadAfterFocus, (ExoPlayer) this.rootRect, (String) this.fullscreenPlayer, (String) this.nonEditableHasTextAcrossRunNodes, (String) this.containerNode, (XtreamLiveChannel) obj);
        }
    }
}
