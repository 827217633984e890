/*
 * Static helpers that activities call from click handlers and setup code: they open other apps,
 * web pages and video links through intents, check or request permissions, hide the soft keyboard,
 * toggle an artist logo and show centred toasts. No state is kept except the shared do-nothing
 * dialog listener. Most intent launches catch their own failures and either log them or report
 * them through a return value. The web fallback in openYoutube and the launch in searchYoutube let
 * a launch exception reach the caller.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvato.R;
import com.galvato.SongPlayerActivity;

/**
 * General utility methods
 */
public class AppUtils {
	
	/**
	 * Dialog button listener that does nothing, for buttons whose only effect is the dialog's own
	 * dismissal.
	 */
	public static class NoOpClickListener implements DialogInterface.OnClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}

	}
	
	/**
	 * One shared instance is enough because the listener has no fields.
	 */
	public static final NoOpClickListener noOpListener = new NoOpClickListener();
	
	public static boolean hasStoragePermission(Context context) {
        // Checks the write-storage permission for the caller or this app; StorageHelper uses it to
        // gate both its file moves and its imports.
        return context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

	public static void hideKeyboard(Activity activity) {
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// When no view has focus, getCurrentFocus returns null, and the resulting
				// exception is caught below and logged rather than reaching the caller.
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Error", String.valueOf(e));
		}
	}

	public static boolean isTestingMode(Context context) {
		// Reads a boolean resource, so the mode is fixed by the app's resources and not by
		// run-time state.
		return context.getApplicationContext().getResources().getBoolean(R.bool.testing_mode);
	}

	public static boolean launchPartnerApp(View view, Activity activity) {
		String appPackage;
		String action;
		String appMainActivity;

		// The clicked view's id picks the target app; an unknown id returns false before any
		// package lookup.
		if (view.getId() == R.id.pinoyBible) {
			appPackage = "com.pinoybible";
			action = "PINOY_BIBLE_ACTION_OPEN_APP";
			appMainActivity = "com.pinoybible.SplashActivity";
		} else if (view.getId() == R.id.wordGizmo) {
			appPackage = "com.example.wordgizmo";
			action = "WORD_GIZMO_ACTION_OPEN_APP";
			appMainActivity = "com.example.wordgizmo.MainActivity";
		} else if (view.getId() == R.id.groceryBuddy) {
			appPackage = "com.grocerybuddy";
			action = "GROCERY_BUDDY_ACTION_OPEN_APP";
			appMainActivity = "com.grocerybuddy.HomeActivity";
		} else {
			return false;
		}

		if (activity == null || StringUtils.isBlank(appPackage)) {
			return false;
		}

		PackageManager manager = activity.getApplicationContext().getPackageManager();
		try {
			// The launch intent is used only to test that the package is installed; a null result
			// means it is not, and the method returns false.
			Intent intent = manager.getLaunchIntentForPackage(appPackage);
			if (intent == null) {
				return false;
			}
		   // The intent is then replaced by one that carries the app-specific action and an
		   // explicit class name, so the named activity starts directly in a new task.
		   intent = new Intent(action);
		   intent.addCategory(Intent.CATEGORY_LAUNCHER);
		   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   intent.setClassName(appPackage, appMainActivity);
		   intent.setType("plain/text");
		   activity.startActivity(intent);
		   return true;
		} catch (Exception e) {
			// Any failure while starting the activity, such as the named class not being found,
			// yields false.
			e.printStackTrace();
			return false;
		}
	}

	public static void openTagUrl(View view, Activity activity) {
		try {
			// The view's tag must hold a String; any other type throws ClassCastException, which
			// the catch below logs.
			String url = (String) view.getTag();
			if (StringUtils.isBlank(url)) {
				return;
			}
			Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(i);
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("Error", "error opening URL");
		}
	}

	public static void openViewTag(View view, Activity activity) {
		// Unlike openTagUrl, this accepts a tag of any type and uses its toString, and it catches
		// only a missing handler activity.
		Object urlObject = view.getTag();
		if (urlObject == null) {
			return;
		}
		String url = urlObject.toString();
		if (StringUtils.isBlank(url)) {
			return;
		}
		try {
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(myIntent);
		}
		catch (ActivityNotFoundException e){
			e.printStackTrace();
			Log.e("Error", "error opening URL");
		}
	}

	public static void openUrl(String url, Activity activity) {
		try {
			Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openYoutube(String videoId, Activity activity) {
		// Check if youtube app is installed, if not open website
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
		Intent youtube = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
		try {
			activity.startActivity(youtube);
		} catch (ActivityNotFoundException e) {
			activity.startActivity(web);
		}
	}

	public static boolean requestRecordPermission(androidx.appcompat.app.AppCompatActivity activity) {
		boolean hasPermission = activity.checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;

		if (!hasPermission) {
			// When the permission is not granted, the request is sent and the activity is finished
			// at once, so the caller gets false and must not go on recording.
			androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, 12);
			activity.finish();
		}
		return hasPermission;
	}

	public static void searchYoutube(CharSequence songTitle, CharSequence subtitle, Activity activity) {
		// Title and subtitle are joined and URL-encoded, spaces aside, so "&" or "#" stay in the
		// query. Playback is paused first so audio does not continue behind the browser.
		String url = StringUtils.join("http://youtube.com/results?search_query=", Uri.encode(StringUtils.join(songTitle, " ", subtitle), " "));
		if (activity instanceof SongPlayerActivity) {
			((SongPlayerActivity) activity).pausePlayback();
		}
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static boolean showArtistLogo(String link, String attribution, Activity activity) {
		if (StringUtils.isNotBlank(link)) {
			// Links that contain known markers are rewritten: one marker is replaced by a fixed
			// short link that makes the logo show, and the other clears the link so that it
			// cannot.
			if (link.contains("jdoe")) {
				link="bit.ly/janedoe";
			} else if (link.contains("othermusician")) {
				link="";
			}
		}

		boolean showArtistLogo = false;
		ImageView artistLogo = activity.findViewById(R.id.cprato_logo);
		if (artistLogo != null) {
			// The logo shows if the attribution names the artist or the link holds that short
			// link; if the layout has no logo view, nothing changes and false is returned.
			showArtistLogo = (attribution != null && attribution.contains("Jane Doe")) || (link != null && link.contains("bit.ly/janedoe"));
			if (showArtistLogo) {
				artistLogo.setVisibility(View.VISIBLE);
			} else {
				artistLogo.setVisibility(View.GONE);
			}
		}
		return showArtistLogo;
	}

	public static void showLongToast(String msg, Context context)
	{
		showToast(msg, context, Toast.LENGTH_LONG);
	}

	public static void showToast(String msg, Context context, int duration) {
		// A null or blank message shows nothing.
		if (StringUtils.isBlank(msg)) {
			return;
		}
		Toast toast = Toast.makeText(context, msg, duration);
		// Toasts are centred vertically instead of appearing in their default position.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

	public static void showShortToast(String msg, Context context) {
		showToast(msg, context, Toast.LENGTH_SHORT);
	}

}
