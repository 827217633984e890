/*
 * Checks that FeatureKey's equals, hashCode and toString depend only on its ApiKey and its
 * FeatureDescriptor.
 */
package c3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import feature.FeatureDescriptor;

import org.junit.Test;

public class FeatureKeyTest {

    @Test
    public void equalityHashAndTextUseKeyAndFeature() {
        ApiKey<?> key = new ApiKey<>();
        FeatureDescriptor feature = new FeatureDescriptor("f", 2L);
        // The third argument differs between pair and same, yet the two stay equal; a separately
        // built ApiKey or a descriptor with another number makes the keys unequal.
        FeatureKey pair = new FeatureKey(key, feature, null);
        FeatureKey same = new FeatureKey(key, new FeatureDescriptor("f", 2L), new t_2());
        assertEquals(pair, same);
        assertEquals(pair.hashCode(), same.hashCode());
        assertNotEquals(pair, new FeatureKey(new ApiKey<>(), feature, null));
        assertNotEquals(pair, new FeatureKey(key, new FeatureDescriptor("f", 3L), null));
        assertNotEquals(pair, null);
        assertNotEquals(pair, "f");
        assertEquals("FeatureKey{key=" + key + ", feature=" + feature + "}", pair.toString());
    }
}
