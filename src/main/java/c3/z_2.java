package c3;

/**
 * Pairs a key with a feature. Equality and hash both use exactly these two fields.
 */
public final class z_2 {

    public final b_2<?> a;

    public final feature.FeatureDescriptor b;

    public z_2(b_2 key, feature.FeatureDescriptor feature, t_2 marker) {
        this.a = key;
        this.b = feature;
    }

    public static b_2 a(z_2 key) {
        return key.a;
    }

    public static feature.FeatureDescriptor b(z_2 key) {
        return key.b;
    }

    @Override
    public final boolean equals(Object obj) {
        // Null and every other type are unequal. Since the class is final, instanceof keeps equals
        // symmetric.
        if ((obj == null) || !(obj instanceof z_2)) {
            return false;
        }
        z_2 other = (z_2) obj;
        return d3.m_2.a(this.a, other.a)
                && d3.m_2.a(this.b, other.b);
    }

    @Override
    public final int hashCode() {
        // Built from the same two fields that equals compares, so equal instances hash alike.
        return d3.m_2.b(this.a, this.b);
    }

    @Override
    public final String toString() {
        return d3.m_2.c(this)
                .a("key", this.a)
                .a("feature", this.b)
                .toString();
    }
}
