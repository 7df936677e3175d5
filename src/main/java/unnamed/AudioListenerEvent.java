/*
 * Serves both as a media codec selector and as a listener-set event. Static helpers read a
 * configuration value, return bitmap configs, cast objects to Android audio and back-dispatch
 * types, or throw. The instance's $arity, fixed at construction, decides which listener callback
 * invoke fires, while getDecoderInfos ignores it and always delegates to AudioDecoders.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioDescriptor;
import android.media.AudioProfile;
import android.window.OnBackInvokedDispatcher;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.audio.AudioOutput;
import androidx.media3.exoplayer.audio.AudioOutputProvider;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import com.galvotia.player.ui.common.AudioDecoders;

import java.util.ConcurrentModificationException;
import java.util.List;

public final class AudioListenerEvent implements MediaCodecSelector, ListenerSet.Event {
    /**
     * Chooses the callback in invoke: values 25 to 28 map to AudioOutput.Listener methods, and any
     * other value maps to the provider listener.
     */
    public final int $arity;

    public AudioListenerEvent(int i) {
        this.$arity = i;
    }

    public static int getFontWeightAdjustment(Configuration configuration) {
        return configuration.fontWeightAdjustment;
    }

    public static Bitmap.Config getHardware() {
        return Bitmap.Config.HARDWARE;
    }

    public static Bitmap.Config getRgbaF16() {
        return Bitmap.Config.RGBA_F16;
    }

    /**
     * These are plain casts, so a null argument comes back as null and an object of another type
     * throws ClassCastException.
     */
    public static AudioDescriptor asAudioDescriptor(Object obj) {
        return (AudioDescriptor) obj;
    }

    public static AudioProfile asAudioProfile(Object obj) {
        return (AudioProfile) obj;
    }

    public static OnBackInvokedDispatcher asBackInvokedDispatcher(Object obj) {
        return (OnBackInvokedDispatcher) obj;
    }

    public static void throwConcurrentModification() {
        throw new ConcurrentModificationException();
    }

    @Override
    public List getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
        // All three query arguments pass through unchanged, and any DecoderQueryException from the
        // delegate reaches the caller.
        return AudioDecoders.querySoftwareDecoders(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
    }

    @Override
    public void invoke(Object listener) {
        switch (this.$arity) {
            case 25:
                ((AudioOutput.Listener) listener).onUnderrun();
                return;
            case 26:
                ((AudioOutput.Listener) listener).onReleased();
                return;
            case 27:
                ((AudioOutput.Listener) listener).onOffloadDataRequest();
                return;
            case 28:
                ((AudioOutput.Listener) listener).onOffloadPresentationEnded();
                return;
            // Every value outside 25 to 28, including 0, lands here, so the listener must then be
            // an AudioOutputProvider.Listener or the cast throws.
            default:
                ((AudioOutputProvider.Listener) listener).onFormatSupportChanged();
                return;
        }
    }
}
