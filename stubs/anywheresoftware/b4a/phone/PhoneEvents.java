// Stand-in for the B4A Phone library's PhoneEvents: raises <name>_batterychanged from the battery broadcasts.
package anywheresoftware.b4a.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.IntentWrapper;

public class PhoneEvents {
	private BroadcastReceiver receiver;

	public void Initialize(final BA ba, String eventName) {
		final String event = eventName.toLowerCase(BA.cul) + "_batterychanged";
		if (receiver != null)
			BA.applicationContext.unregisterReceiver(receiver);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				IntentWrapper iw = new IntentWrapper();
				iw.setObject(intent);
				ba.raiseEvent(PhoneEvents.this, event, intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
						intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100),
						intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0, iw);
			}
		};
		// Only battery broadcasts are registered, unlike B4A's PhoneEvents, which also raises
		// screen, connectivity and other events.
		BA.applicationContext.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
}
