// Stand-in for a marker type of Play services (obfuscated, not served here) that c3.FeatureKey's
// constructor takes and ignores.
package c3;

public final class t_2 {
}
