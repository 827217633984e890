package replacement;

/**
 * The class that replaces the deprecated {@link legacy.LegacyAlias}; the alias extends it, so
 * either name can be used wherever this class is expected.
 */
public class ReplacementClass {
}
