// Stand-in for the B4A runtime's Timer: ticks on the main thread, raising <name>_tick while enabled.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class Timer {
	private BA ba;
	private String event;
	private long interval;
	private boolean enabled;
	/** The pending tick; a tick that is no longer the current one does nothing. */
	private Runnable current;

	/** Creates the timer disabled. */
	public void Initialize(BA ba, String eventName, long interval) {
		setEnabled(false);
		this.ba = ba;
		this.event = eventName.toLowerCase(BA.cul) + "_tick";
		this.interval = interval;
	}

	public boolean getEnabled() {
		return enabled;
	}

	/** Enabling starts a full interval; enabling an enabled timer changes nothing. */
	public void setEnabled(boolean enabled) {
		if (enabled == this.enabled)
			return;
		this.enabled = enabled;
		if (current != null)
			BA.handler.removeCallbacks(current);
		current = null;
		if (enabled)
			schedule();
	}

	public long getInterval() {
		return interval;
	}

	private void schedule() {
		current = new Runnable() {
			public void run() {
				if (current != this)
					return;
				BA.handler.postDelayed(this, interval);
				ba.raiseEvent(Timer.this, event);
			}
		};
		BA.handler.postDelayed(current, interval);
	}
}
