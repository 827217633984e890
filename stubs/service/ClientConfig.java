// Stand-in for Play services' ClientSettings (not served here): the settings a service client is
// built with; the stand-in has none.
package service;

public final class ClientConfig {
}
