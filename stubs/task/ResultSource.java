// Stand-in for Play services' TaskCompletionSource (not served here): completes its
// PendingResult with a result or an exception.
package task;

public final class ResultSource<T> {
    private final PendingResult<T> pendingResult = new PendingResult<>();

    public void setResult(T result) {
        pendingResult.complete(result, null);
    }

    public void setException(Exception exception) {
        pendingResult.complete(null, exception);
    }

    public PendingResult<T> getPendingResult() {
        return pendingResult;
    }
}
