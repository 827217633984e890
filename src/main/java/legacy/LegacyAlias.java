package legacy;

import replacement.ReplacementClass;

/**
 * Deprecated alias of {@link ReplacementClass}.
 */
@Deprecated
public class LegacyAlias extends ReplacementClass {
}
