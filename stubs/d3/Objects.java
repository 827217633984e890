// Stand-in for Play services' Objects helper (com.google.android.gms.common.internal.Objects,
// obfuscated, not served here): toStringHelper(object), a builder of text
// "SimpleName{name=value, name=value}".
package d3;

public final class Objects {

    public static ToStringHelper toStringHelper(Object object) {
        return new ToStringHelper(object);
    }

    /** Stand-in for Objects.ToStringHelper. */
    public static final class ToStringHelper {
        private final StringBuilder text;
        private boolean first = true;

        ToStringHelper(Object object) {
            text = new StringBuilder(object.getClass().getSimpleName()).append('{');
        }

        public ToStringHelper add(String name, Object value) {
            if (!first) {
                text.append(", ");
            }
            first = false;
            text.append(name).append('=').append(value);
            return this;
        }

        @Override
        public String toString() {
            return text.toString() + '}';
        }
    }
}
