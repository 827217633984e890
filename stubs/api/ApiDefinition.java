// Stand-in for Play services' Api (com.google.android.gms.common.api.Api), which is not served
// here: names an API and holds the factory that builds its service client.
package api;

import android.content.Context;
import android.os.Looper;

import call.ConnectionFailureListener;
import call.ConnectionListener;

import service.ClientConfig;
import service.ServiceClient;

public final class ApiDefinition<O> {
    public final String name;
    public final ClientFactory<?, O> clientFactory;

    public <C extends ServiceClient> ApiDefinition(String name, ClientFactory<C, O> clientFactory, Key<C> key) {
        // The key is not kept and nothing is null-checked, whereas Play services' Api rejects a
        // null builder or key.
        this.name = name;
        this.clientFactory = clientFactory;
    }

    /** Stand-in for Api.ClientKey: identifies the client type of an API. */
    public static final class Key<C extends ServiceClient> {
    }

    /** Stand-in for Api.AbstractClientBuilder: builds the API's service client. */
    public abstract static class ClientFactory<C extends ServiceClient, O> {
        public abstract C buildClient(Context context, Looper looper, ClientConfig clientConfig, O options,
                                      ConnectionListener connectionListener,
                                      ConnectionFailureListener connectionFailureListener);
    }
}
