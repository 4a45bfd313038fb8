/*
 * Parcelable.Creator that rebuilds a zzaxy from a field-tagged parcel: it reads field headers
 * until the object's end, keeps fields 2 to 6 and skips the rest.
 */
package unnamed;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.zzaxy;

public final class RequestParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Locals keep their initial values when a field is missing: null for the descriptor, false
        // for the flags and 0 for the long.
        long longField5 = 0;
        boolean booleanField6 = false;
        int validateObjectHeader = ParcelReader.beginObjectHeader(parcel);
        ParcelFileDescriptor parcelFileDescriptor = null;
        boolean booleanField4 = false;
        boolean booleanField3 = false;
        // The value from beginObjectHeader is used as the end position; the loop runs until the
        // parcel reaches it, so field order does not matter and a repeated id keeps the last value
        // read.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(readHeader)) {
                case 2:
                    parcelFileDescriptor = ParcelReader.readParcelable(parcel, readHeader, ParcelFileDescriptor.CREATOR);
                    break;
                case 3:
                    booleanField3 = ParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 4:
                    booleanField4 = ParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 5:
                    longField5 = ParcelReader.readLong(parcel, readHeader);
                    break;
                case 6:
                    booleanField6 = ParcelReader.readBoolean(parcel, readHeader);
                    break;
                default:
                    // Unknown ids are skipped rather than rejected.
                    ParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        ParcelReader.finishObjectHeader(parcel, validateObjectHeader);
        return new zzaxy(parcelFileDescriptor, booleanField3, booleanField4, longField5, booleanField6);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzaxy[i];
    }
}
