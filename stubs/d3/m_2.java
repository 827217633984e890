// Stand-in for Play services' Objects helper (com.google.android.gms.common.internal.Objects,
// obfuscated, not served here): a null-safe equality, a hash of several values, and c(object),
// a builder of text "SimpleName{name=value, name=value}".
package d3;

import java.util.Arrays;

public final class m_2 {

    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static int b(Object... values) {
        return Arrays.hashCode(values);
    }

    public static a_2 c(Object object) {
        return new a_2(object);
    }

    /** Stand-in for Objects.ToStringHelper. */
    public static final class a_2 {
        private final StringBuilder text;
        private boolean first = true;

        a_2(Object object) {
            text = new StringBuilder(object.getClass().getSimpleName()).append('{');
        }

        public a_2 a(String name, Object value) {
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
