/*
 * Supplies a codec adapter factory value on demand: the variant fixed at construction picks which
 * of two static factory methods on the media3 asynchronous codec adapter receives the stored
 * integer.
 */
package unnamed;

import androidx.media3.exoplayer.mediacodec.AsynchronousMediaCodecAdapter;

public final class AsyncCodecFactorySupplier implements ValueSupplier {

    public final int variant;
    public final int argument;

    /**
     * The argument comes first and the variant second, the reverse of the field order.
     */
    public AsyncCodecFactorySupplier(int argument, int i) {
        this.variant = i;
        this.argument = argument;
    }

    @Override // unnamed.ValueSupplier
    public final Object get() {
        int i = this.variant;
        int i2 = this.argument;
        switch (i) {
            case 0:
                return AsynchronousMediaCodecAdapter.Factory.b(i2);
            default:
                return AsynchronousMediaCodecAdapter.Factory.a(i2);
        }
    }
}
