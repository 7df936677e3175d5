/*
 * Parcelable holder of a version, a payload and an extra. writeToParcel writes them as one framed
 * object, with field numbers 1, 2 and 3 in that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableTokenData extends ParcelableBase {
    public static final Parcelable.Creator<ParcelableTokenData> CREATOR = new ParcelCreator(16);
    public final TokenExtra extra;
    public final TokenPayload payload;
    public final int version;

    public ParcelableTokenData(int version, TokenPayload payload, TokenExtra extra) {
        this.version = version;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // beginObject returns a start position that finishObject needs to close the frame, so
        // every field write must sit between those two calls.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.version);
        ParcelWriter.writeParcelable(parcel, 2, this.payload, flags);
        ParcelWriter.writeParcelable(parcel, 3, this.extra, flags);
        ParcelWriter.finishObject(parcel, start);
    }
}
