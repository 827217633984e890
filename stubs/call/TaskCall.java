// Stand-in for Play services' TaskApiCall (not served here): a call's action, the features it
// needs and whether failures may be resolved for the user; built by its Builder.
package call;

import feature.FeatureDescriptor;

public final class TaskCall {
    private final RemoteAction action;
    private final FeatureDescriptor[] features;
    private final boolean autoResolve;

    private TaskCall(RemoteAction action, FeatureDescriptor[] features, boolean autoResolve) {
        this.action = action;
        this.features = features;
        this.autoResolve = autoResolve;
    }

    public static Builder builder() {
        return new Builder();
    }

    public RemoteAction getAction() {
        return action;
    }

    public static final class Builder {
        private RemoteAction action;
        private FeatureDescriptor[] features;
        private boolean autoResolve = true;

        public Builder setFeatures(FeatureDescriptor... features) {
            this.features = features;
            return this;
        }

        public Builder setAutoResolve(boolean autoResolve) {
            this.autoResolve = autoResolve;
            return this;
        }

        public Builder setAction(RemoteAction action) {
            this.action = action;
            return this;
        }

        public TaskCall build() {
            // A missing action is accepted here, whereas Play services' builder throws
            // IllegalArgumentException from build() without one.
            return new TaskCall(action, features, autoResolve);
        }
    }
}
