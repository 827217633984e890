// Stand-in for Play services' ApiKey (obfuscated, not served here): identifies an API instance;
// two keys are equal only when they are the same key.
package c3;

public final class ApiKey<O> {
}
