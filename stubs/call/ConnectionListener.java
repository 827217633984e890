// Stand-in for Play services' ConnectionCallbacks (not served here): told when a service client
// has connected.
package call;

public interface ConnectionListener {
    void onConnected();
}
