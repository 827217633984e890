// Stand-in for Play services' OnConnectionFailedListener (not served here): told when a service
// client could not connect.
package call;

public interface ConnectionFailureListener {
    void onConnectionFailed();
}
