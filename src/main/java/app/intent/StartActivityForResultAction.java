/*
 * Holds an intent, the activity to launch it from and a request code, and when run starts the
 * intent for a result so the reply comes back under that code.
 */
package app.intent;

import android.app.Activity;
import android.content.Intent;

public final class StartActivityForResultAction extends PendingAction {

    public final Intent intent;
    public final Activity activity;
    public final int requestCode;

    public StartActivityForResultAction(Intent intent, Activity activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }


    @Override
    public final void run() {
        // With no intent, run does nothing.
        if (this.intent != null) {
            this.activity.startActivityForResult(this.intent, this.requestCode);
        }
    }
}
