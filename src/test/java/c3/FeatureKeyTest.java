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
        z_2 pair = new z_2(key, feature, null);
        z_2 same = new z_2(key, new FeatureDescriptor("f", 2L), new t_2());
        assertEquals(pair, same);
        assertEquals(pair.hashCode(), same.hashCode());
        assertNotEquals(pair, new z_2(new ApiKey<>(), feature, null));
        assertNotEquals(pair, new z_2(key, new FeatureDescriptor("f", 3L), null));
        assertNotEquals(pair, null);
        assertNotEquals(pair, "f");
        assertEquals("z_2{key=" + key + ", feature=" + feature + "}", pair.toString());
    }
}
