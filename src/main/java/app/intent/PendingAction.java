/*
 * Subclasses hold what their deferred work needs and perform it in run.
 */
package app.intent;

/**
 * An action prepared now and carried out later by calling {@link #run()}.
 */
public abstract class PendingAction {

    public abstract void run();
}
