// Stand-in for Play services' Task (com.google.android.gms.tasks.Task), which is not served here:
// the result of a call, complete once its ResultSource sets a result or an exception.
package task;

public final class PendingResult<T> {
    private boolean complete;
    private T result;
    private Exception exception;

    void complete(T result, Exception exception) {
        this.complete = true;
        this.result = result;
        this.exception = exception;
    }

    public boolean isComplete() {
        return complete;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
