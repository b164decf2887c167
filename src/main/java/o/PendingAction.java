/*
 * Immutable holder of an IntentSender, an optional fill-in Intent, flags and a request code that
 * can be passed between Android components as a Parcelable. Instances are made through the nested
 * Builder or rebuilt from a Parcel by CREATOR. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them.
 */
package o;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

public final class PendingAction implements Parcelable {
    /**
     * Unmarshals instances for the Android Parcel machinery; both overridden methods forward to
     * the helper methods below.
     */
    public static final Creator<PendingAction> CREATOR = new Creator() {
        @Override
        public PendingAction createFromParcel(Parcel source) {
            return this.create(source);
        }

        @Override
        public PendingAction[] newArray(int size) {
            return this.createArray(size);
        }

        public PendingAction create(Parcel parcel) {
            return new PendingAction(parcel);
        }

        public PendingAction[] createArray(int size) {
            return new PendingAction[size];
        }
    };
    private final IntentSender sender;
    private final Intent intent;
    /**
     * Flags value carried with the intent; it is separate from the flags argument of
     * writeToParcel, which only controls how the parcelables are written.
     */
    private final int flags;
    private final int requestCode;

    PendingAction(IntentSender sender, Intent intent, int flags, int requestCode) {
        this.sender = sender;
        this.intent = intent;
        this.flags = flags;
        this.requestCode = requestCode;
    }

    public IntentSender getSender() {
        return this.sender;
    }

    public Intent getIntent() {
        return this.intent;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    /**
     * Reads the sender, then the intent, then the two ints; this order must match writeToParcel or
     * the fields will be misassigned.
     */
    public PendingAction(Parcel parcel) {
        this.sender = (IntentSender)parcel.readParcelable(IntentSender.class.getClassLoader());
        this.intent = (Intent)parcel.readParcelable(Intent.class.getClassLoader());
        this.flags = parcel.readInt();
        this.requestCode = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.sender, flags);
        parcel.writeParcelable(this.intent, flags);
        parcel.writeInt(this.flags);
        parcel.writeInt(this.requestCode);
    }

    /**
     * Collects values until build; fields left unset stay null or zero, so setting an intent is
     * optional.
     */
    public static final class Builder {
        private IntentSender sender;
        private Intent intent;
        private int flags;
        private int requestCode;

        public Builder(IntentSender sender) {
        this.sender = sender;
        }

        public PendingAction.Builder setIntent(Intent intent) {
        this.intent = intent;
        return this;
        }

        public PendingAction.Builder setRequestCodeAndFlags(int requestCode, int flags) {
        this.requestCode = requestCode;
        this.flags = flags;
        return this;
        }

        public PendingAction build() {
        return new PendingAction(this.sender, this.intent, this.flags, this.requestCode);
        }
    }
}
