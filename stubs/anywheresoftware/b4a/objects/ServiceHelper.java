// Stand-in for the B4A runtime's ServiceHelper: the starter service's helper, and StarterHelper,
// which holds activities back until the starter service has been created.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

import java.util.ArrayList;

public class ServiceHelper {
	private final Service service;

	public ServiceHelper(Service service) {
		this.service = service;
	}

	public static void init() {
	}

	public static class StarterHelper {
		private static boolean starterCreated;
		private static final ArrayList<Runnable> waitForLayouts = new ArrayList<Runnable>();

		/**
		 * True when the starter service exists, so the activity posts its layout wait itself;
		 * otherwise starts the starter service and keeps waitForLayout until it has been created.
		 */
		public static boolean startFromActivity(Activity act, BA processBA, Runnable waitForLayout, boolean flag) {
			if (starterCreated)
				return true;
			waitForLayouts.add(waitForLayout);
			try {
				act.startService(new Intent(act, Class.forName(act.getPackageName() + ".starter")));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			return false;
		}

		/** Called at the end of the starter's onCreate: runs what waited for it. */
		public static void runWaitForLayouts() {
			starterCreated = true;
			ArrayList<Runnable> l = new ArrayList<Runnable>(waitForLayouts);
			waitForLayouts.clear();
			for (Runnable r : l)
				BA.handler.post(r);
		}

		public static boolean onStartCommand(BA processBA, Runnable handleStart) {
			if (!starterCreated)
				return false;
			handleStart.run();
			return true;
		}

		public static void addWaitForLayout(Runnable r) {
			waitForLayouts.add(r);
		}

		public static void removeWaitForLayout() {
		}

		public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA ba) {
			IntentWrapper iw = new IntentWrapper();
			if (intent != null && intent.hasExtra("b4a_internal_intent"))
				intent = intent.getParcelableExtra("b4a_internal_intent");
			iw.setObject(intent);
			return iw;
		}

		public static void startServiceFromReceiver(Context context, Intent intent, boolean flag, Class<?> cls) {
			context.startService(intent);
		}
	}
}
