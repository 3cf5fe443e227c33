// Stand-in for the B4A Phone library: volume, screen orientation, keeping the screen on, vibration, e-mail intents and the content chooser.
package anywheresoftware.b4a.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Phone {
	private static AudioManager audio() {
		return (AudioManager) BA.applicationContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public static int GetMaxVolume(int stream) {
		return audio().getStreamMaxVolume(stream);
	}

	public static int GetVolume(int stream) {
		return audio().getStreamVolume(stream);
	}

	public static void SetVolume(int stream, int volume, boolean showUI) {
		audio().setStreamVolume(stream, volume, showUI ? AudioManager.FLAG_SHOW_UI : 0);
	}

	/** Sets the requested orientation (ActivityInfo.SCREEN_ORIENTATION_ values) of the module's current activity. */
	public void SetScreenOrientation(BA ba, int orientation) {
		Activity a = currentActivity(ba);
		if (a != null)
			a.setRequestedOrientation(orientation);
	}

	static Activity currentActivity(BA ba) {
		Context c = ba.uiContext();
		return c instanceof Activity ? (Activity) c : null;
	}

	/** Keeps the screen of the current activity on, bright or dimmed, until released. */
	public static class PhoneWakeState {
		private WeakReference<Activity> held;

		/**
		 * Keeps the screen on through the current activity's window flag and brightness, and does
		 * nothing when the module has no activity, unlike B4A, which takes a PowerManager wake
		 * lock.
		 */
		public void KeepAlive(BA ba, boolean brightScreen) {
			Activity a = currentActivity(ba);
			if (a == null)
				return;
			if (held != null && held.get() != a)
				ReleaseKeepAlive();
			Window w = a.getWindow();
			w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.screenBrightness = brightScreen ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL : 0.1f;
			w.setAttributes(lp);
			held = new WeakReference<Activity>(a);
		}

		public void ReleaseKeepAlive() {
			Activity a = held == null ? null : held.get();
			held = null;
			if (a == null)
				return;
			Window w = a.getWindow();
			w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			w.setAttributes(lp);
		}
	}

	public static class PhoneVibrate {
		@SuppressWarnings("deprecation")
		public void Vibrate(BA ba, long milliseconds) {
			Vibrator v = (Vibrator) BA.applicationContext.getSystemService(Context.VIBRATOR_SERVICE);
			if (v == null)
				return;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				v.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
			else
				v.vibrate(milliseconds);
		}
	}

	/** An e-mail to hand to a mail app; attachments are file paths. */
	public static class Email {
		/**
		 * Only To and Attachments are lists here; B4A's Email also has CC and BCC lists and a
		 * GetHtmlIntent method.
		 */
		public List To = new List();
		public List Attachments = new List();
		public String Subject = "";
		public String Body = "";

		public Email() {
			To.Initialize();
			Attachments.Initialize();
		}

		public Intent GetIntent() {
			Intent i = new Intent(Attachments.getSize() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
			i.setType("message/rfc822");
			String[] to = new String[To.getSize()];
			for (int k = 0; k < to.length; k++)
				to[k] = BA.ObjectToString(To.Get(k));
			i.putExtra(Intent.EXTRA_EMAIL, to);
			i.putExtra(Intent.EXTRA_SUBJECT, Subject);
			i.putExtra(Intent.EXTRA_TEXT, Body);
			ArrayList<Uri> files = new ArrayList<Uri>();
			for (int k = 0; k < Attachments.getSize(); k++) {
				String f = BA.ObjectToString(Attachments.Get(k));
				files.add(f.contains("://") ? Uri.parse(f) : Uri.fromFile(new java.io.File(f)));
			}
			if (files.size() == 1)
				i.putExtra(Intent.EXTRA_STREAM, files.get(0));
			else if (files.size() > 1)
				i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
			return i;
		}
	}

	/**
	 * Lets the user pick a content (ACTION_GET_CONTENT) and raises <name>_result(success, dir,
	 * fileName) with dir File.CONTENT_DIR and fileName the content URI, once the module runs again.
	 */
	public static class ContentChooser {
		private String eventName;

		public void Initialize(String eventName) {
			this.eventName = eventName.toLowerCase(BA.cul) + "_result";
		}

		public void Show(final BA ba, String mimeType, String title) {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType(mimeType);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			ba.startActivityForResult(new BA.IOnActivityResult() {
				public void ResultArrived(int resultCode, Intent data) {
					if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
						raise(ba, true, File.CONTENT_DIR, data.getData().toString(), 0);
					else
						raise(ba, false, "", "", 0);
				}
			}, Intent.createChooser(i, title));
		}

		/** The result arrives before the activity resumes: it is raised once the module is no longer paused. */
		private void raise(final BA ba, final boolean success, final String dir, final String fileName, final int tries) {
			BA.handler.postDelayed(new Runnable() {
				public void run() {
					if (ba.isActivityPaused() && tries < 100)
						raise(ba, success, dir, fileName, tries + 1);
					else
						ba.raiseEvent(ContentChooser.this, eventName, success, dir, fileName);
				}
			}, tries == 0 ? 0 : 50);
		}
	}
}
