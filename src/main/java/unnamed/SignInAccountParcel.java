/*
 * Parcelable that carries two integer codes, an account and a sign-in account. writeToParcel
 * writes them as four numbered fields between beginObject and finishObject.
 */
package unnamed;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class SignInAccountParcel extends ParcelableBase {
    public static final Parcelable.Creator<SignInAccountParcel> CREATOR = new ParcelCreator(18);
    public final int primaryCode;
    public final Account account;
    public final int secondaryCode;
    public final GoogleSignInAccount signInAccount;

    public SignInAccountParcel(int i, Account account, int i2, GoogleSignInAccount googleSignInAccount) {
        this.primaryCode = i;
        this.account = account;
        this.secondaryCode = i2;
        this.signInAccount = googleSignInAccount;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        // Each int field gets a header with its field number and size 4 before its raw value.
        // Fields 2 and 4 go through writeParcelable with the same numbering.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.primaryCode);
        ParcelWriter.writeParcelable(parcel, 2, this.account, i);
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.secondaryCode);
        ParcelWriter.writeParcelable(parcel, 4, this.signInAccount, i);
        // finishObject takes the start position returned by beginObject, so the two calls must
        // stay paired around all the field writes.
        ParcelWriter.finishObject(parcel, start);
    }
}
