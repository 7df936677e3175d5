/*
 * Writes a Bundle, an array of items, an int mode and a header object as four numbered fields,
 * wrapped in one enclosing header that is finished last. Reading is left to the creator from
 * CreatorFactory(25).
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateParcel extends ParcelableBase {
    public Bundle extras;
    public ApiFeature[] items;
    public int mode;
    public TelemetryConfig header;
    public static final Parcelable.Creator<SavedStateParcel> CREATOR = new CreatorFactory(25);

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int headerStart = ParcelWriter.beginField(out, 20293);
        Bundle bundle = this.extras;
        // A null Bundle writes no field 1 at all, rather than an empty field.
        if (bundle != null) {
            int bundleStart = ParcelWriter.beginField(out, 1);
            out.writeBundle(bundle);
            ParcelWriter.finishField(out, bundleStart);
        }
        ParcelWriter.writeTypedArray(out, 2, this.items, flags);
        int i = this.mode;
        // Writes the header for field 3 with an explicit length of 4 bytes, the size of the single
        // int that follows.
        ParcelWriter.writeHeader(out, 3, 4);
        out.writeInt(i);
        ParcelWriter.writeParcelable(out, 4, this.header, flags);
        // Closes the enclosing header begun at the start, after all four fields are written.
        ParcelWriter.finishField(out, headerStart);
    }
}
