/*
 * Checks that StartActivityForResultAction, run as a PendingAction, launches the very Intent it
 * was given with its request code, and that one built with a null Intent starts nothing.
 */
package app.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityForResultActionTest {

    @Test
    public void runStartsIntentForResultAndDoesNothingWithoutIntent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        PendingAction action = new StartActivityForResultAction(intent, activity, 7);
        action.run();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // assertSame rather than assertEquals, because the action must pass on the same Intent
        // object, not a copy.
        assertSame(intent, started.intent);
        assertEquals(7, started.requestCode);

        new StartActivityForResultAction(null, activity, 8).run();
        // The shadow keeps a queue of activities started for a result; null here shows that the
        // run without an Intent added nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
