/*
 * Carries a SparseArray of child Parcelable states alongside the superclass state through a
 * Parcel. writeToParcel writes the super state, a count, then the key array and the state array in
 * matching index order, and the Parcel constructor reads them back in that same order before
 * rebuilding the array pair by pair.
 */
package app.behavior;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.appcompat.widget.o2_2;

import savedstate.ParcelableState;

public final class BehaviorSavedState extends ParcelableState {
    public static final Parcelable.Creator<BehaviorSavedState> CREATOR = new o2_2(2);

    public SparseArray childStates;

    public BehaviorSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(superState, flags);
        // A null childStates writes a count of 0 followed by two empty arrays.
        int size = this.childStates != null ? this.childStates.size() : 0;
        parcel.writeInt(size);
        int[] keys = new int[size];
        Parcelable[] states = new Parcelable[size];
        for (int index = 0; index < size; index++) {
            keys[index] = this.childStates.keyAt(index);
            states[index] = (Parcelable) this.childStates.valueAt(index);
        }
        parcel.writeIntArray(keys);
        parcel.writeParcelableArray(states, flags);
    }

    public BehaviorSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        int count = parcel.readInt();
        int[] keys = new int[count];
        // The array length must equal the count that was written, or the read fails.
        parcel.readIntArray(keys);
        Parcelable[] states = parcel.readParcelableArray(classLoader);
        this.childStates = new SparseArray(count);
        for (int i = 0; i < count; i++) {
            // append suits this loop because keyAt yields keys in ascending order.
            this.childStates.append(keys[i], states[i]);
        }
    }
}
