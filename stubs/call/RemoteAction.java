// Stand-in for Play services' RemoteCall (not served here): the work a call does with the
// connected service client and the result source it completes.
package call;

public interface RemoteAction {
    void accept(Object service, Object completion);
}
