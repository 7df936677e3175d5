/*
 * Two-argument function object. Each constructor fixes a mode and six captured values in generic
 * slots. invoke casts those slots and its two call arguments, then forwards them to one of seven
 * screen functions. Modes 0 to 5 select backup transfer, backup settings, channel selection,
 * parental PIN, playlist picker content and playlist picker actions. Any other mode, including the
 * 6 set by the first constructor, selects the quick menu. Slot names do not follow parameter
 * order: each constructor writes its values into exactly the slots its case reads.
 */
package unnamed;

import android.content.Context;

import com.galvotia.player.data.xtream.XtreamLiveChannel;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.ui.common.BackupTransfer;
import com.galvotia.player.ui.common.ParentalPinKt;
import com.galvotia.player.ui.common.PlaylistPickerKt;
import com.galvotia.player.ui.common.QuickMenuKt;
import com.galvotia.player.ui.live.FullscreenPlayerKt;
import com.galvotia.player.ui.settings.BackupTexts;
import com.galvotia.player.ui.settings.BackupUiKt;

import java.util.List;

public final class ScreenDispatch implements PageFetcher {
    /**
     * Values 0 to 5 each select one case in invoke; any other value falls to the quick menu
     * branch.
     */
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;

    /**
     * Quick menu constructor. Mode 6 has no case of its own and is handled by the default branch.
     */
    public ScreenDispatch(Item first, Action0 third, AppLanguage fourth, MenuState fifth, String second,
                          String sixth) {
        this.mode = 6;
        this.first = first;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.second = second;
        this.sixth = sixth;
    }

    @Override
    public final Object invoke(Object argument, Object secondArgument) {
        // Each case casts the slots to the types its target expects. A slot filled for a different
        // mode throws ClassCastException here.
        switch(this.mode) {
            case 0: {
                // Mode 0 has no typed constructor, so its values must come through the generic one
                // with mode 0. sixth must then hold a byte array.
                return BackupUiKt.backupTransferContent((BackupTransfer.State) this.first, (String) this.second,
                        (BackupTexts) this.fourth, (BackupTransfer.Mode) this.fifth, (byte[]) this.sixth,
                        (Action0) this.third, (Composer) argument, (Integer) secondArgument);
            }
            case 1: {
                // Reads second as an AppLanguage and sixth as a Context, matching what the mode 1
                // constructor stores.
                return BackupUiKt.backupSettingsContent((BackupTexts) this.fourth, (Action0) this.third,
                        (MutableState2) this.first, (AppLanguage) this.second, (Action0) this.fifth,
                        (Context) this.sixth, (Composer) argument, (Integer) secondArgument);
            }
            case 2: {
                // In this case the call arguments are a channel and a Boolean, not a Composer and
                // an Integer. What a caller must pass therefore depends on mode.
                return FullscreenPlayerKt.onChannelSelected((XtreamLiveChannel) this.first, (Callback) this.second,
                        (Action0) this.third, (List) this.fourth, (MutableState2) this.fifth,
                        (MutableState2) this.sixth, (XtreamLiveChannel) argument, (Boolean) secondArgument);
            }
            case 3: {
                // first holds the language and second the text, which is the reverse of the quick
                // menu slots.
                return ParentalPinKt.parentalPinContent((String) this.second, (AppLanguage) this.first,
                        (MutableState2) this.fourth, (MutableState2) this.fifth, (MutableState2) this.sixth,
                        (MutableState2) this.third, (Composer) argument, (Integer) secondArgument);
            }
            case 4: {
                // Mode 4 also relies on the generic constructor; fifth must hold a ChannelItem.
                return PlaylistPickerKt.playlistPickerContent((Context) this.first, (MutableState2) this.second,
                        (MutableState2) this.fourth, (ChannelItem) this.fifth, (MutableState2) this.sixth,
                        (MutableState2) this.third, (Composer) argument, (Integer) secondArgument);
            }
            case 5: {
                // The five actions are forwarded in slot order third, second, fourth, fifth,
                // sixth.
                return PlaylistPickerKt.playlistPickerActions((AppLanguage) this.first, (Action0) this.third,
                        (Action0) this.second, (Action0) this.fourth, (Action0) this.fifth, (Action0) this.sixth,
                        (Composer) argument, (Integer) secondArgument);
            }
            default: {
                // Reached by mode 6 and by any other value outside 0 to 5.
                return QuickMenuKt.quickMenuContent((Item) this.first, (Action0) this.third, (AppLanguage) this.fourth,
                        (MenuState) this.fifth, (String) this.second, (String) this.sixth, (Composer) argument,
                        (Integer) secondArgument);
            }
        }
    }

    /**
     * Channel selection constructor for mode 2; slots follow parameter order.
     */
    public ScreenDispatch(XtreamLiveChannel first, Callback second, Action0 third,
                          List fourth, MutableState2 fifth, MutableState2 sixth) {
        this.mode = 2;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    /**
     * Playlist picker actions constructor for mode 5; five Action0 values fill slots second to
     * sixth.
     */
    public ScreenDispatch(AppLanguage first, Action0 third, Action0 second, Action0 fourth, Action0 fifth,
                          Action0 sixth) {
        this.mode = 5;
        this.first = first;
        this.third = third;
        this.second = second;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    /**
     * Fills the slots in the order case 1 reads them: texts in fourth, a state in first, language
     * in second.
     */
    public ScreenDispatch(BackupTexts fourth, Action0 third, MutableState2 first,
                          AppLanguage second, Action0 fifth, Context sixth) {
        this.mode = 1;
        this.fourth = fourth;
        this.third = third;
        this.first = first;
        this.second = second;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    /**
     * Generic constructor. third is the last value parameter, after sixth, and mode is stored
     * without a range check.
     */
    public ScreenDispatch(Object first, Object second, Object fourth, Object fifth, Object sixth, Object third,
                          int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.third = third;
    }

    /**
     * Parental PIN constructor: second receives the text and first the language.
     */
    public ScreenDispatch(String second, AppLanguage first, MutableState2 fourth, MutableState2 fifth,
                          MutableState2 sixth, MutableState2 third) {
        this.mode = 3;
        this.second = second;
        this.first = first;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.third = third;
    }
}
