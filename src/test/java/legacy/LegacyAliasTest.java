/*
 * Checks that a LegacyAlias instance can be assigned to, and is an instance of, ReplacementClass.
 */
package legacy;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import replacement.ReplacementClass;

public class LegacyAliasTest {

    @Test
    public void aliasIsUsableAsItsReplacement() {
        ReplacementClass replacement = new LegacyAlias();
        assertTrue(ReplacementClass.class.isInstance(replacement));
    }
}
