/*
 * An immutable pair of an ApiKey and a FeatureDescriptor that can serve as a map or set key.
 * equals and hashCode go through java.util.Objects, which accepts nulls, so a pair with a null
 * part still compares and hashes without throwing, and toString names both fields. The static
 * getters read the fields of a given pair.
 */
package c3;

/**
 * Pairs a key with a feature. Equality and hash both use exactly these two fields.
 */
public final class FeatureKey {

    public final ApiKey<?> key;

    public final feature.FeatureDescriptor feature;

    public FeatureKey(ApiKey key, feature.FeatureDescriptor feature, t_2 marker) {
        this.key = key;
        this.feature = feature;
    }

    /**
     * Throws NullPointerException when pair is null; getFeature below does the same.
     */
    public static ApiKey getKey(FeatureKey pair) {
        return pair.key;
    }

    public static feature.FeatureDescriptor getFeature(FeatureKey pair) {
        return pair.feature;
    }

    @Override
    public final boolean equals(Object obj) {
        // Null and every other type are unequal. Since the class is final, instanceof keeps equals
        // symmetric.
        if ((obj == null) || !(obj instanceof FeatureKey)) {
            return false;
        }
        FeatureKey other = (FeatureKey) obj;
        return java.util.Objects.equals(this.key, other.key)
                && java.util.Objects.equals(this.feature, other.feature);
    }

    @Override
    public final int hashCode() {
        // Built from the same two fields that equals compares, so equal instances hash alike.
        return java.util.Objects.hash(this.key, this.feature);
    }

    @Override
    public final String toString() {
        return d3.Objects.toStringHelper(this)
                .add("key", this.key)
                .add("feature", this.feature)
                .toString();
    }
}
