// Stand-in for Play services' TelemetryData (not served here): a config version and the logged
// entries, written to a Parcel for the telemetry service.
package service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class TelemetryPayload implements Parcelable {
    public final int version;
    public final List<String> entries;

    public TelemetryPayload(int version, List<String> entries) {
        this.version = version;
        this.entries = entries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeStringList(entries);
    }

    public static final Creator<TelemetryPayload> CREATOR = new Creator<TelemetryPayload>() {
        @Override
        public TelemetryPayload createFromParcel(Parcel source) {
            int version = source.readInt();
            List<String> entries = new ArrayList<>();
            source.readStringList(entries);
            return new TelemetryPayload(version, entries);
        }

        @Override
        public TelemetryPayload[] newArray(int size) {
            return new TelemetryPayload[size];
        }
    };
}
