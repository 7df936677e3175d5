/*
 * Binder-side object that serves a 25-byte certificate blob over IPC and defines equality by
 * content. The constructor fixes the hash from its input. Transaction code 1 replies with a stub
 * wrapping getCertBytes(), code 2 replies with the hash, and equals checks the hash before
 * comparing bytes.
 */
package unnamed;

import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class CertificateBinder extends BinderBase implements IInterface {
    public final int hash;

    public CertificateBinder(byte[] certBytes) {
        super("com.google.android.gms.common.internal.ICertData");
        // Only 25-byte input is accepted; any other length goes to ErrorFactory.fail.
        if (certBytes.length == 25) {
            this.hash = Arrays.hashCode(certBytes);
        } else {
            ErrorFactory.fail();
            throw null;
        }
    }

    @Override // unnamed.BinderBase
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        if (code == 1) {
            byte[] certBytes = getCertBytes();
            CertificateStub stub = new CertificateStub(certBytes);
            // writeNoException comes before the payload, so the reply starts with a success
            // header.
            reply.writeNoException();
            int flags = ParcelHelpers.FLAGS;
            reply.writeStrongBinder(stub);
            return true;
        } else if (code != 2) {
            // Codes other than 1 and 2 are reported as not handled by returning false.
            return false;
        } else {
            reply.writeNoException();
            reply.writeInt(this.hash);
            return true;
        }
    }

    public abstract byte[] getCertBytes();

    @Override
    public final boolean equals(Object o) {
        if (o != null && o instanceof CertificateBinder) {
            try {
                // lets the checked RemoteException be caught below
                if (false) {
                    throw (RemoteException) null;
                }
                CertificateBinder other = (CertificateBinder) o;
                // The stored hash is compared first as a cheap filter. The bytes are fetched and
                // compared only when the hashes match.
                if (other.hash == this.hash) {
                    byte[] bytes = other.getCertBytes();
                    byte[] unwrapped = (byte[]) CertificateStub.unwrap(new CertificateStub(bytes));
                    return Arrays.equals(getCertBytes(), unwrapped);
                }
            } catch (RemoteException e) {
                Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    public static byte[] getBytesIso88591(String str) {
        try {
            // Every Java platform must support ISO-8859-1, so the catch is not expected to be
            // reached. It rethrows as an unchecked AssertionError.
            return str.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
