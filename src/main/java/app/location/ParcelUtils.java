/*
 * readParcelable reads an int flag before the object, so the writer must put a nonzero int ahead
 * of each present value. checkConsumed throws when bytes remain past the read position. For
 * example, a 16-byte parcel read up to byte 12 leaves 4 unread.
 */
package app.location;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

final class ParcelUtils {
    /** Reads a parcelable written with its presence flag; null when the flag is 0. */
    static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    /** Throws when the parcel holds more than was read. */
    static void checkConsumed(Parcel parcel) {
        if (parcel.dataAvail() > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + parcel.dataAvail());
        }
    }
}
