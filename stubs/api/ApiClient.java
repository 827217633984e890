// Stand-in for Play services' GoogleApi (com.google.android.gms.common.api.GoogleApi), which is
// not served here. execute() builds the API's service client on first use, connects it, and runs
// each call's action with the connected client and the call's result source; calls made while
// connecting wait for the connection. When the connection fails, the waiting calls fail.
package api;

import android.content.Context;
import android.os.Looper;

import call.ConnectionFailureListener;
import call.ConnectionListener;
import call.TaskCall;

import service.ClientConfig;
import service.ServiceClient;

import task.PendingResult;
import task.ResultSource;

import java.util.ArrayList;
import java.util.List;

public abstract class ApiClient<O> {
    private final Context context;
    private final ApiDefinition<O> api;
    private final O options;
    private final List<TaskCall> waitingCalls = new ArrayList<>();
    private final List<ResultSource<?>> waitingResults = new ArrayList<>();
    private ServiceClient client;
    private boolean connected;

    /**
     * The Settings argument is dropped, whereas GoogleApi takes its looper and exception mapper
     * from it.
     */
    public ApiClient(Context context, ApiDefinition<O> api, O options, Settings settings) {
        this.context = context;
        this.api = api;
        this.options = options;
    }

    public <T> PendingResult<T> execute(TaskCall call) {
        ResultSource<T> result = new ResultSource<>();
        if (connected) {
            // The action runs at once on the caller's thread and the call's required features are
            // not checked. GoogleApi hands calls to its manager's handler thread and fails a call
            // whose features the service lacks.
            call.getAction().accept(client, result);
            return result.getPendingResult();
        }
        waitingCalls.add(call);
        waitingResults.add(result);
        if (client == null) {
            client = api.clientFactory.buildClient(context, Looper.getMainLooper(), new ClientConfig(), options,
                    new ConnectionListener() {
                        @Override
                        public void onConnected() {
                            connected = true;
                            for (int i = 0; i < waitingCalls.size(); i++) {
                                waitingCalls.get(i).getAction().accept(client, waitingResults.get(i));
                            }
                            waitingCalls.clear();
                            waitingResults.clear();
                        }
                    },
                    new ConnectionFailureListener() {
                        @Override
                        public void onConnectionFailed() {
                            client = null;
                            for (ResultSource<?> waiting : waitingResults) {
                                waiting.setException(new IllegalStateException(api.name + " is not available"));
                            }
                            waitingCalls.clear();
                            waitingResults.clear();
                        }
                    });
            client.connect();
        }
        return result.getPendingResult();
    }

    /** Stand-in for GoogleApi.Settings. */
    public static final class Settings {
        public static final Settings DEFAULT = new Settings();
    }
}
