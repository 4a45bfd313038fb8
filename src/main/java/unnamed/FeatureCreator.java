/*
 * Rebuilds a Google Play services Feature from a Parcel. It reads the object header to find the
 * end offset and then reads tagged fields until that position: field 1 is the name, field 2 the
 * int legacy version and field 3 the long version. Any other field id is skipped.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;

public final class FeatureCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
        {
        int end = ParcelReader.readObjectHeader(parcel);
            // Values used when a field is absent: version -1, name null and legacy version 0.
            long version = -1L;
            String name = null;
            int legacyVersion = 0;
            while (parcel.dataPosition() < end) {
                final int header = ParcelReader.readFieldHeader(parcel);
                switch (ParcelReader.getFieldId(header)) {
                        case 2:
                            legacyVersion = ParcelReader.readInt(parcel, header);
                            break;
                        case 1:
                            name = ParcelReader.readString(parcel, header);
                            break;
                        case 3:
                            version = ParcelReader.readLong(parcel, header);
                            break;
                        default:
                    ParcelReader.skipField(parcel, header);
                            break;
                    }
            }
            // Checks that reading stopped exactly at the end offset given by the header.
            ParcelReader.ensureAtEnd(parcel, end);
            return new Feature(name, legacyVersion, version);
    }
    
    @Override
    public final Object[] newArray(final int n) {
        // Typed array so that the Parcelable machinery can hold Feature instances.
        return new Feature[n];
    }
}
