/*
 * Turns a media3 Decoder.Callback notification into a Runnable. When run, kind 0 reports an
 * available output buffer and any other kind reports an available input buffer.
 */
package unnamed;

import androidx.media3.decoder.Decoder;

public final class DecoderCallbackRunnable implements Runnable {
  public final int kind;

  public final Decoder.Callback callback;

  public DecoderCallbackRunnable(Decoder.Callback callback, int kind) {
    this.kind = kind;
    this.callback = callback;
  }

  @Override
  public final void run() {
    int kind = this.kind;
    Decoder.Callback callback = this.callback;
    switch (kind) {
      case 0:
        callback.onOutputBufferAvailable();
        break;
      default:
        callback.onInputBufferAvailable();
        break;
    }
  }
}
