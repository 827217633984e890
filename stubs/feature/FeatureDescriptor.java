// Stand-in for Play services' Feature (com.google.android.gms.common.Feature), which is not served
// here: a named feature of a Play services API and its version. Equal when name and version are.
package feature;

public final class FeatureDescriptor {
    public final String name;
    public final long version;

    public FeatureDescriptor(String name, long version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FeatureDescriptor)) {
            return false;
        }
        FeatureDescriptor other = (FeatureDescriptor) obj;
        return name.equals(other.name) && version == other.version;
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + Long.hashCode(version);
    }

    @Override
    public String toString() {
        return "FeatureDescriptor{name=" + name + ", version=" + version + "}";
    }
}
