/*
 * Runs an Android screen that controls one sequencer device over a link held by the starter
 * service: it shows the selected device's state, sends idle, arm and fire commands, and loads or
 * saves a six-step delay sequence in one of nine numbered memories. The upper part is the
 * runtime's activity plumbing; it builds the process-wide BA, waits for the first layout, then
 * raises activity_create and activity_resume into the static handlers named with a leading
 * underscore. Commands leave through _sendcmd to the starter's SendCmd, which also stops the 500
 * ms status poll, and _newdata restarts that poll on each reply and reads the reply by the current
 * _xp870mode. The delay fields, skip boxes and spinner positions are mirrored to XP870.cfg in the
 * starter's app folder by _savesettings and _getsettings.
 */
package b4a.edsfl.XACT;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.ActivityWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class xp870 extends Activity implements B4AActivity{
	/**
	 * The instance every static handler acts on through its widget fields; set in onCreate and
	 * onResume and cleared in onPause unless dontPause is set, so handlers that run while it is
	 * null would fail on the first widget access.
	 */
	public static xp870 mostCurrent;
	/**
	 * True once the first-layout wait has completed for the current creation; onCreate resets it
	 * so a new instance waits again.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create of the process has been raised; it is passed to
	 * _activity_create as its first-time argument and then cleared.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Process-wide runtime object, built by the first onCreate and reused by every later instance;
	 * all events and hooks are raised through it.
	 */
	public static BA processBA;
    /**
     * Weak reference to an instance that paused without finishing; the next onCreate finishes it
     * so only one instance stays alive.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When set, onPause still raises activity_pause but keeps the activity marked as running and
     * keeps mostCurrent.
     */
    public static boolean dontPause;
    BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mostCurrent = this;
		// The first creation in the process builds the BA, loads the handler table from this class
		// and records the display density used for dip conversions.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "b4a.edsfl.XACT", "b4a.edsfl.XACT.xp870");
			processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
            
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (xp870).");
				p.finish();
			}
		}
        // Stays marked paused until afterFirstLayout has raised the create and resume events.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);

        // Clears the shared activity BA until afterFirstLayout replaces it with this instance's
        // BA.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		// Reset so WaitForLayout runs again for this instance.
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The starter helper decides whether the layout wait may begin now; only when it returns
        // true is the wait posted here.
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Polls every 5 ms until the root layout has a non-zero width, then runs the instance's
	 * afterFirstLayout once.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
            
			// A width of 0 means the view has not been measured yet, so the check is posted again
			// after 5 ms.
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			// Pins the layout params to the measured size so later percentage-based positions use
			// a fixed size.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			// Set before the call so a second queued run returns at once instead of creating
			// everything twice.
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
    /**
     * Builds the per-activity BA and wrapper, initializes globals, then raises activity_create
     * followed by activity_resume; it returns early if another instance has become current
     * meanwhile.
     */
    private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "b4a.edsfl.XACT", "b4a.edsfl.XACT.xp870");
        
        // Published as a weak reference so the process-wide BA can reach this activity without
        // keeping it alive.
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // Resets the view id counter before the layout is loaded for this instance.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // Only in shell mode are the SHELL and CREATE events raised and the wrapper reinitialized.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "b4a.edsfl.XACT.xp870", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        // Process globals come before activity globals, so the timers and wake-state objects made
        // in _process_globals exist before _activity_create initializes them.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (xp870) Create, isFirst = " + isFirst + " **");
        // isFirst is passed before being cleared, so only the first creation in the process sees
        // true.
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// The create handler may have started another activity, so mostCurrent is checked again
		// before resuming.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (xp870) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // Rebuilds the options menu through reflection on API level 11 and above, after
        // activity_create has added its items.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
    }
	/**
	 * Collects items added during activity_create; onCreateOptionsMenu turns them into real menu
	 * entries.
	 */
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // The action-bar home button is enabled only when an activity_actionbarhomeclick
            // handler exists; a reflection failure is printed and ignored.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
        // A hook that returns true takes over menu creation completely.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		if (menuItems == null)
			return false;
		// Each item becomes a menu entry with its icon, and on API 11 and above with show-if-room
		// when addToBar is set.
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    if (bmi.addToBar) {
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
			// The click event name is lower-cased, so an item added as "mnuControl" raises
			// mnucontrol_click and reaches _mnucontrol_click.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}	 
    @Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The home button raises activity_actionbarhomeclick; any other item falls back to the
        // platform handling.
        if (item.getItemId() == android.R.id.home) {
            processBA.raiseEvent(null, "activity_actionbarhomeclick");
            return true;
        }
        else
            return super.onOptionsItemSelected(item); 
    }
    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
		// Always returns true so the menu is shown, whatever the hook does.
		processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
        return true;
    }
    protected void onStart() {
        super.onStart();
		processBA.runHook("onstart", this, null);
    }
    protected void onStop() {
        super.onStop();
		processBA.runHook("onstop", this, null);
    }
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       // The event is raised only if a handler exists, checked on every focus change.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	/**
	 * Relays a menu item click as eventName_click, passing the item title as the sender, and
	 * reports it as handled.
	 */
	private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    public static Class<?> getObject() {
		return xp870.class;
	}
	/**
	 * Cached results of subExists, looked up once on the first key event; null means not yet
	 * checked.
	 */
	private Boolean onKeySubExist = null;
	private Boolean onKeyUpSubExist = null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A hook that returns true consumes the key before any handler sees it.
		if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
			return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On API 18 and above the Back key is handled through a posted runnable, and onKeyDown
			// reports it handled at once.
			if (keyCode == KeyEvent.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				return true;
			}
			else {
				// Other keys are handled synchronously; if the handler does not consume the key,
				// the platform default runs.
				boolean res =  new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		/**
		 * Raises activity_keypress with the key code; a null or true result counts as handled.
		 */
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			if (res == null || res == true) {
	            return true;
	        }
			else if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
			return false;
		}
		
	}
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Same scheme as onKeyDown for activity_keyup, without the Back special case.
    	if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
			return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
	            return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it rather than the one that
		// started the activity.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // Nothing is raised before afterFirstLayout has built the wrapper, nor for an instance
        // that is no longer current.
        if (_activity == null)
            return;
		if (this != mostCurrent)
			return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        // In normal pausing the pause event carries whether the activity is finishing, which
        // handlers receive as userclosed.
        if (!dontPause) {
            BA.LogInfo("** Activity (xp870) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        }
        else {
            BA.LogInfo("** Activity (xp870) Pause event (activity is not paused). **");
            if (mostCurrent != null)
                processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        }
        // Only a real pause marks the activity paused and clears mostCurrent; with dontPause both
        // stay as they were.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // A paused but unfinished instance is remembered so the next onCreate can finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		// The reference is cleared so a later onCreate does not try to finish a destroyed
		// instance.
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // The first resume after creation is skipped because afterFirstLayout raises
        // activity_resume itself; later resumes are posted to run after the current message.
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Raises activity_resume only if the activity it was made for is still the current one when it
     * runs.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (xp870) Resume **");
		    if (mostCurrent != null)
                processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
	      android.content.Intent data) {
		// Results are handed to the BA first, then to the hook; the hook receives only the request
		// and result codes.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        for (int i = 0;i < permissions.length;i++) {
            Object[] o;
            // One event is raised per permission.
            if (grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED)
                o = new Object[] {permissions[i], true};
            else
                o = new Object[] {permissions[i], false};
            // Each event carries the permission name and whether it was granted.
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
        }
            
    }
    /**
     * Runs the process-globals initializer of the package's main class through reflection; any
     * failure is rethrown unchecked and stops creation.
     */
    public static void initializeProcessGlobals() {
        try {
            Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnidle = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnarm = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnfire = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnconnect = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnload = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnsave = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblstate = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblsocketstatus = null;
public anywheresoftware.b4a.objects.LabelWrapper _lbltictoc = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _spndevices = null;
public anywheresoftware.b4a.objects.ProgressBarWrapper _progressbar1 = null;
/**
 * Timers shared by all instances; their handlers and intervals are set in _activity_create: status
 * poll 500 ms, heartbeat flash 100 ms, link check 1000 ms, connect progress 50 ms.
 */
public static anywheresoftware.b4a.objects.Timer _statusquerytimer = null;
public static anywheresoftware.b4a.objects.Timer _heartbeattimer = null;
public static anywheresoftware.b4a.objects.Timer _tictoctimer = null;
public static anywheresoftware.b4a.objects.Timer _connecttimer = null;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public anywheresoftware.b4a.objects.collections.Map _map1 = null;
/**
 * Controls whether the screen is kept on and bright while this screen is in use; released on pause
 * and on menu navigation.
 */
public static anywheresoftware.b4a.phone.Phone.PhoneWakeState _pws = null;
public static anywheresoftware.b4a.phone.Phone _ph = null;
/**
 * Last values reported by _phoneevent_batterychanged, used to choose the keep-alive brightness.
 */
public static boolean _pluggedstatus = false;
public static int _chargelevel = 0;
// 0 = ID query, 1 = status polling, 3 = command sent, 7 = saving, 8 = loading a memory
public static int _xp870mode = 0;
/**
 * The last command string passed to _sendcmd; the starter keeps its own last command, which
 * _newdata uses in its messages.
 */
public static String _lastcmd = "";
/**
 * Six delay fields in screen order; indices 1 to 5 are the ones sent, saved and loaded, index 0 is
 * only validated on focus loss.
 */
public anywheresoftware.b4a.objects.EditTextWrapper[] _etdelay = null;
public anywheresoftware.b4a.objects.EditTextWrapper _etdelay01 = null;
public anywheresoftware.b4a.objects.EditTextWrapper _etdelay12 = null;
public anywheresoftware.b4a.objects.EditTextWrapper _etdelay23 = null;
public anywheresoftware.b4a.objects.EditTextWrapper _etdelay34 = null;
public anywheresoftware.b4a.objects.EditTextWrapper _etdelay45 = null;
public anywheresoftware.b4a.objects.EditTextWrapper _etdelay56 = null;
/**
 * Six skip boxes matching the six sequence steps; index 0 is the first step, which always has no
 * delay.
 */
public anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper[] _cbskip = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _cbskip1 = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _cbskip2 = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _cbskip3 = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _cbskip4 = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _cbskip5 = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _cbskip6 = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _spnmemory = null;
public b4a.edsfl.XACT.main _main = null;
public b4a.edsfl.XACT.starter _starter = null;
public b4a.edsfl.XACT.control _control = null;
public b4a.edsfl.XACT.nvparams _nvparams = null;
public b4a.edsfl.XACT.debug _debug = null;
public b4a.edsfl.XACT.viewcurrents _viewcurrents = null;
public b4a.edsfl.XACT.xcal_test _xcal_test = null;
public b4a.edsfl.XACT.map _map = null;
public b4a.edsfl.XACT.selectbluetooth _selectbluetooth = null;
public b4a.edsfl.XACT.preferences _preferences = null;
public b4a.edsfl.XACT.repeater _repeater = null;
public b4a.edsfl.XACT.script _script = null;
public b4a.edsfl.XACT.selectwifi _selectwifi = null;
public b4a.edsfl.XACT.usersguide _usersguide = null;
/**
 * Loads the layout, adds four menu entries, initializes the timers and fills the memory spinner;
 * it must run before _activity_resume, which positions and fills these widgets.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
int _i = 0;
mostCurrent._activity.LoadLayout("XP870Sequencer",mostCurrent.activityBA);
mostCurrent._activity.setTitle(BA.ObjectToCharSequence("XP870 Sequencer"));
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Control"),"mnuControl");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Settings"),"mnuNVParams");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Debug"),"mnuDebug");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("View Currents"),"mnuViewCurrents");
// Timer events are raised through processBA, so a tick reaches the static handler whichever
// instance is current.
_statusquerytimer.Initialize(processBA,"StatusQueryTimer",(long) (500));
_heartbeattimer.Initialize(processBA,"HeartBeatTimer",(long) (100));
_tictoctimer.Initialize(processBA,"TicTocTimer",(long) (1000));
_connecttimer.Initialize(processBA,"ConnectTimer",(long) (50));
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
// Tells the starter this screen is active and starts in status-polling mode.
mostCurrent._starter._appmode = 8;
_xp870mode = 1;
mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
mostCurrent._map1.Initialize();
// The arrays are built from the loaded widgets so handlers can address steps by index; the fields
// must already hold the views of the loaded layout.
mostCurrent._etdelay = new anywheresoftware.b4a.objects.EditTextWrapper[]{mostCurrent._etdelay01,mostCurrent._etdelay12,mostCurrent._etdelay23,mostCurrent._etdelay34,mostCurrent._etdelay45,mostCurrent._etdelay56};
mostCurrent._cbskip = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper[]{mostCurrent._cbskip1,mostCurrent._cbskip2,mostCurrent._cbskip3,mostCurrent._cbskip4,mostCurrent._cbskip5,mostCurrent._cbskip6};
// The memory spinner gets "none" at index 0 and "1" to "9" at indices 1 to 9, so the selected
// index equals the memory number sent to the device.
mostCurrent._spnmemory.Clear();
mostCurrent._spnmemory.Add("none");
{
final int step90 = 1;
final int limit90 = (int) (9);
_i = (int) (1) ;
for (;_i <= limit90 ;_i = _i + step90 ) {
mostCurrent._spnmemory.Add(BA.NumberToString(_i));
 }
};
// Fixes this screen to portrait.
_ph.SetScreenOrientation(processBA,android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
return "";
}
/**
 * Back saves settings and returns to the Control screen; the handler returns true for every key,
 * so no key reaches the default handling.
 */
public static boolean  _activity_keypress(int _keycode) throws Exception{
if (_keycode==anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_BACK) { 
_savesettings();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("Control"));
mostCurrent._activity.Finish();
 };
return anywheresoftware.b4a.keywords.Common.True;
}
/**
 * Releases the screen keep-alive whenever the screen pauses.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
_pws.ReleaseKeepAlive();
return "";
}
/**
 * Positions the buttons, fills the device list from the starter, restores settings and syncs the
 * connection display with the starter's link state.
 */
public static String  _activity_resume() throws Exception{
int _i = 0;
String _s = "";
// Each of the three bottom buttons is a quarter of the screen width.
mostCurrent._btnidle.setWidth((int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)/(double)4));
mostCurrent._btnarm.setWidth(mostCurrent._btnidle.getWidth());
mostCurrent._btnfire.setWidth(mostCurrent._btnidle.getWidth());
// Arm is centered; Idle is centered in the gap to its left, Fire in the gap to its right. On a
// 1080 px wide screen: width 270, Arm left 405, Idle left 405/2-135 = 67, Fire left
// (405+270+1080)/2-135 = 742.
mostCurrent._btnarm.setLeft((int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (50),mostCurrent.activityBA)-mostCurrent._btnarm.getWidth()/(double)2));
mostCurrent._btnidle.setLeft((int) (mostCurrent._btnarm.getLeft()/(double)2-mostCurrent._btnidle.getWidth()/(double)2));
mostCurrent._btnfire.setLeft((int) ((mostCurrent._btnarm.getLeft()+mostCurrent._btnarm.getWidth()+anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA))/(double)2-mostCurrent._btnfire.getWidth()/(double)2));
// The bottom row sits 5 dip above the bottom edge; Load and Save sit one button height plus 5 dip
// higher, above Idle and Fire.
mostCurrent._btnidle.setTop((int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._btnidle.getHeight()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (5))));
mostCurrent._btnarm.setTop(mostCurrent._btnidle.getTop());
mostCurrent._btnfire.setTop(mostCurrent._btnidle.getTop());
mostCurrent._btnload.setLeft(mostCurrent._btnidle.getLeft());
mostCurrent._btnload.setTop((int) (mostCurrent._btnidle.getTop()-mostCurrent._btnload.getHeight()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (5))));
mostCurrent._btnsave.setLeft(mostCurrent._btnfire.getLeft());
mostCurrent._btnsave.setTop(mostCurrent._btnload.getTop());
// Every device entry must contain a space preceded by a number, or the parse below fails; the
// entry matching the starter's current device is selected.
if (mostCurrent._starter._lstid.getSize()>0) { 
mostCurrent._spndevices.Clear();
{
final int step9 = 1;
final int limit9 = (int) (mostCurrent._starter._lstid.getSize()-1);
for (_i = (int) (0) ; _i <= limit9; _i = _i + step9 ) {
_s = BA.ObjectToString(mostCurrent._starter._lstid.Get(_i));
mostCurrent._spndevices.Add(_s);
// the entry starts with the device number followed by a space
if (Double.parseDouble(_s.substring((int) (0),_s.indexOf(" ")))==mostCurrent._starter._xp870currentdevice) { 
mostCurrent._spndevices.setSelectedIndex(_i);
 };
 }
};
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("No devices, got to Control and Scan"),anywheresoftware.b4a.keywords.Common.False);
 };
_getsettings();
// This is called directly so the Load and Save buttons match the restored memory slot. Any slot
// other than "none" also runs the Load button's handler, which sends a load request when connected.
_spnmemory_itemclick(mostCurrent._spnmemory.getSelectedIndex(),anywheresoftware.b4a.keywords.Common.Null);
// An address without a dot is treated as no WiFi, which disables the Connect button.
if (mostCurrent._starter._myip.indexOf(".")==-1) { 
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence("No WiFi Access Point"),BA.ObjectToCharSequence(mostCurrent._starter._appname),processBA);
mostCurrent._btnconnect.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
// When the starter already has a link, the screen shows it as connected and starts status polling
// instead of waiting for a connect attempt.
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
_connecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
if (mostCurrent._starter._idquery.length()>0) { 
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence(mostCurrent._starter._idquery));
 }else {
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("Connected"));
 };
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
 }else {
// With no link, the starter is told to disconnect so its state is reset.
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"Disconnect");
 };
// The 1000 ms link check runs while this screen is shown.
_tictoctimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Shows and logs a stream error, then resets the screen to the disconnected state.
 */
public static String  _astreamerror(String _message) throws Exception{
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(_message),anywheresoftware.b4a.keywords.Common.False);
_dolog(_message);
_disconnected();
return "";
}
/**
 * Sends "#<device>,3", e.g. "#3,3" for device 3, in command mode 3.
 */
public static String  _btnarm_click() throws Exception{
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
_xp870mode = 3;
_sendcmd("#"+BA.NumberToString(mostCurrent._starter._xp870currentdevice)+",3");
_dolog("Arming #"+BA.NumberToString(mostCurrent._starter._xp870currentdevice));
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Stops polling, then starts a connect when the link is disconnected; in any other state the
 * starter is told to disconnect.
 */
public static String  _btnconnect_click() throws Exception{
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_tictoctimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
// ConnectTimer advances the progress bar until the starter reports connected or the attempt times
// out.
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_disconnected) { 
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Connecting..."));
mostCurrent._progressbar1.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._progressbar1.setProgress((int) (0));
_connecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"Connect");
 }else {
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"Disconnect");
 };
return "";
}
/**
 * Builds the fire command from the selected memory, the skip boxes and the running totals of
 * delays 1 to 5; any invalid delay stops it with a toast before anything is sent.
 */
public static String  _btnfire_click() throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
int _tot = 0;
double _i = 0;
String _s = "";
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
// Prefix "#<device>,44<memory digit>"; memory index 2 on device 3 gives "#3,442", and "none" gives
// the digit 0.
_sb.Append("#").Append(BA.NumberToString(mostCurrent._starter._xp870currentdevice)).Append(",44").Append(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(mostCurrent._spnmemory.getSelectedIndex()+anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("0")))));
// The first step has no delay of its own, so it is sent as "   0" or, when skipped, "  -1".
if (mostCurrent._cbskip[(int) (0)].getChecked()) { 
_sb.Append("  -1");
 }else {
_sb.Append("   0");
 };
// The running total advances only for steps that are not skipped, so a skipped step leaves later
// totals unchanged.
_tot = (int) (0);
{
final double step83 = 1;
final double limit83 = 5;
_i = 1 ;
// Covers array indices 1 to 5; the loop variable is a double but only takes the values 1 to 5.
for (;(step83 > 0 && _i <= limit83) || (step83 < 0 && _i >= limit83) ;_i = ((double)(0 + _i + step83))  ) {
if (anywheresoftware.b4a.keywords.Common.IsNumber(mostCurrent._etdelay[(int) (_i)].getText())==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Non-numeric value in Delay "+BA.NumberToString(_i+1)+"-"+BA.NumberToString(_i+2)),anywheresoftware.b4a.keywords.Common.True);
return "";};
// Each single delay is limited to 9999 before it is added to the total.
if (Double.parseDouble(mostCurrent._etdelay[(int) (_i)].getText())>9999) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Delay "+BA.NumberToString(_i+1)+"-"+BA.NumberToString(_i+2)+" too long > 9999"),anywheresoftware.b4a.keywords.Common.True);
return "";};
if (mostCurrent._cbskip[(int) (_i)].getChecked()) { 
_sb.Append("  -1");
 }else {
// delays are sent as running totals
_sb.Append(anywheresoftware.b4a.keywords.Common.NumberFormat2(_tot+Double.parseDouble(mostCurrent._etdelay[(int) (_i)].getText()),(int) (4),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False));
// Example with delays 100, 200, 50, 0, 300 and no skips: fields "0100", "0300", "0350", "0350",
// "0650", each formatted to at least four digits without grouping.
_tot = (int) (_tot+Double.parseDouble(mostCurrent._etdelay[(int) (_i)].getText()));
 };
 }
};
_s = _sb.ToString();
anywheresoftware.b4a.keywords.Common.LogImpl("221233706","XP870 Fire command = "+_s,0);
// _sendcmd stops the poll; it is restarted right after so polling continues even if the device
// does not answer.
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_xp870mode = 3;
_sendcmd(_s);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_dolog("Firing #"+BA.NumberToString(mostCurrent._starter._xp870currentdevice));
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Sends "#<device>,2" in command mode 3.
 */
public static String  _btnidle_click() throws Exception{
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
_xp870mode = 3;
_sendcmd("#"+BA.NumberToString(mostCurrent._starter._xp870currentdevice)+",2");
_dolog("Idling #"+BA.NumberToString(mostCurrent._starter._xp870currentdevice));
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Memory index 0 is "none", so only memories 1 to 9 can be loaded.
 */
public static String  _btnload_click() throws Exception{
if (mostCurrent._spnmemory.getSelectedIndex()==0) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Cannot load memory 0"),anywheresoftware.b4a.keywords.Common.False);
 }else {
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
_xp870mode = 8;
// Requests a stored sequence with "#<device>,?4<memory digit>", e.g. "#3,?45" for memory 5; in
// mode 8 _newdata writes the reply into the fields.
_sendcmd("#"+BA.NumberToString(mostCurrent._starter._xp870currentdevice)+",?4"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(mostCurrent._spnmemory.getSelectedIndex()+anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("0")))));
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
 };
return "";
}
/**
 * Builds the same command string as _btnfire_click but sets mode 7; memory 0 is refused.
 */
public static String  _btnsave_click() throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
int _tot = 0;
double _i = 0;
String _s = "";
if (mostCurrent._spnmemory.getSelectedIndex()==0) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Cannot save Memory 0"),anywheresoftware.b4a.keywords.Common.False);
 }else {
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
_sb.Append("#").Append(BA.NumberToString(mostCurrent._starter._xp870currentdevice)).Append(",44").Append(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(mostCurrent._spnmemory.getSelectedIndex()+anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("0")))));
if (mostCurrent._cbskip[(int) (0)].getChecked()) { 
_sb.Append("  -1");
 }else {
_sb.Append("   0");
 };
_tot = (int) (0);
{
final double step64 = 1;
final double limit64 = 5;
_i = 1 ;
for (;(step64 > 0 && _i <= limit64) || (step64 < 0 && _i >= limit64) ;_i = ((double)(0 + _i + step64))  ) {
if (anywheresoftware.b4a.keywords.Common.IsNumber(mostCurrent._etdelay[(int) (_i)].getText())==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Non-numeric value in Delay "+BA.NumberToString(_i+1)+"-"+BA.NumberToString(_i+2)),anywheresoftware.b4a.keywords.Common.True);
return "";};
if (Double.parseDouble(mostCurrent._etdelay[(int) (_i)].getText())>9999) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Delay "+BA.NumberToString(_i+1)+"-"+BA.NumberToString(_i+2)+" too long > 9999"),anywheresoftware.b4a.keywords.Common.True);
return "";};
if (mostCurrent._cbskip[(int) (_i)].getChecked()) { 
_sb.Append("  -1");
 }else {
_sb.Append(anywheresoftware.b4a.keywords.Common.NumberFormat2(_tot+Double.parseDouble(mostCurrent._etdelay[(int) (_i)].getText()),(int) (4),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False));
_tot = (int) (_tot+Double.parseDouble(mostCurrent._etdelay[(int) (_i)].getText()));
 };
 }
};
_s = _sb.ToString();
anywheresoftware.b4a.keywords.Common.LogImpl("221364782","XP870 Save command = "+_s,0);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// In mode 7 _newdata only restarts polling for the reply.
_xp870mode = 7;
_sendcmd(_s);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
 };
return "";
}
/**
 * Handles all skip boxes; a checked box disables the delay field with the same index.
 */
public static String  _cbskip_checkedchange(boolean _checked) throws Exception{
anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _cb = null;
int _i = 0;
boolean _enabled = false;
_cb = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
_cb = (anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper(), (android.widget.CheckBox)(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA)));
// the tag holds the index of the matching delay field
_i = (int) (BA.ObjectToNumber(_cb.getTag()));
// Only the enabled state changes; the field text is kept so it returns when the box is cleared.
_enabled = anywheresoftware.b4a.keywords.Common.Not(_cb.getChecked());
mostCurrent._etdelay[_i].setEnabled(_enabled);
return "";
}
/**
 * Called when the link comes up: shows the known ID, or sends the ID query when none is stored
 * yet.
 */
public static String  _connected() throws Exception{
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("  Connected"));
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
_connecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._progressbar1.setVisible(anywheresoftware.b4a.keywords.Common.False);
// An ID already held by the starter is shown without asking the device again.
if (mostCurrent._starter._idquery.length()>0) { 
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence(mostCurrent._starter._idquery));
 }else {
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("Connected"));
// Mode 0 makes _newdata take the reply to "0" as the device ID.
_xp870mode = 0;
_sendcmd("0");
_dolog("Sending ID Query");
// Mirrors the command in the starter, since _sendcmd updates only this screen's _lastcmd.
mostCurrent._starter._lastcmd = "0";
mostCurrent._starter._keepalivetimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
_tictoctimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Adds one percent every 50 ms; at 100, about 5 seconds, the attempt is reported as failed and the
 * starter is told to disconnect.
 */
public static String  _connecttimer_tick() throws Exception{
mostCurrent._progressbar1.setProgress((int) (mostCurrent._progressbar1.getProgress()+1));
if (mostCurrent._progressbar1.getProgress()==100) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Connection failed"),anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"Disconnect");
 };
return "";
}
/**
 * Resets every connection indicator and timer, and clears the starter's stored ID so the next
 * connect sends the ID query again.
 */
public static String  _disconnected() throws Exception{
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("Disconnected"));
_connecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._progressbar1.setVisible(anywheresoftware.b4a.keywords.Common.False);
_dolog("Disconnect");
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Connect"));
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_tictoctimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
// Resets the starter's timeout count along with the ID.
mostCurrent._starter._tmocount = (int) (0);
mostCurrent._starter._idquery = "";
return "";
}
/**
 * Log lines go to the starter's DoLog.
 */
public static String  _dolog(String _logline) throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._starter.getObject()),"DoLog",(Object)(_logline));
return "";
}
/**
 * Reads the state character of the current device from a status reply and shows it; the starter's
 * connected list ends with one entry, or none if the reply is too short.
 */
public static String  _dostatus(String _statusquerydata) throws Exception{
String _s = "";
int _devnum = 0;
// The list is cleared first, so a reply too short for the device number leaves it empty.
mostCurrent._starter._lstcontrolconnected.Clear();
mostCurrent._starter._laststatusresponse = _statusquerydata;
_devnum = mostCurrent._starter._xp870currentdevice;
// one state character per device, indexed by device number
if (_statusquerydata.length()>=_devnum+1) { 
_s = _statusquerydata.substring(_devnum,_devnum+1);
mostCurrent._lblstate.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
// The match is case-sensitive: "t" is the arming delay and "T" armed, "x" the firing delay and "X"
// firing. For device 2 and data "BtTX", index 2 is "T", so ARMED is shown.
switch (BA.switchObjectToInt(_s,"B","t","T","X","x","A")) {
case 0:
mostCurrent._lblstate.setText(BA.ObjectToCharSequence("IDLE"));
 break;
case 1:
mostCurrent._lblstate.setText(BA.ObjectToCharSequence("ARMING DELAY"));
 break;
case 2:
mostCurrent._lblstate.setText(BA.ObjectToCharSequence("ARMED"));
 break;
case 3:
// FIRING is written only when it is not already shown.
if (anywheresoftware.b4a.keywords.Common.Not(mostCurrent._lblstate.getText().equals("FIRING"))) { 
mostCurrent._lblstate.setText(BA.ObjectToCharSequence("FIRING"));};
 break;
case 4:
mostCurrent._lblstate.setText(BA.ObjectToCharSequence("FIRING DELAY"));
 break;
case 5:
mostCurrent._lblstate.setText(BA.ObjectToCharSequence("FAULT"));
mostCurrent._lblstate.setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
 break;
// Any other character is shown as Disconnected and recorded as an empty entry.
default:
_s = "";
mostCurrent._lblstate.setText(BA.ObjectToCharSequence("Disconnected"));
break;
}
;
mostCurrent._starter._lstcontrolconnected.Add((Object)(_s));
 };
return "";
}
/**
 * Splits a reply of at least 20 characters into its command character at index 2 and the data
 * between index 3 and the last character.
 */
public static String  _dostatusquery(String _statusdata) throws Exception{
String _cmdtype = "";
String _responsedata = "";
if (_statusdata.length()>=20) { 
_cmdtype = "";
_cmdtype = _statusdata.substring((int) (2),(int) (3));
_responsedata = _statusdata.substring((int) (3),_statusdata.length()-1);
// Status data goes to _dostatus only when more than 10 characters long.
if (_cmdtype.equals("Z")==anywheresoftware.b4a.keywords.Common.True && _responsedata.length()>10) { 
_dostatus(_responsedata);
 };
if (_cmdtype.equals("Z")==anywheresoftware.b4a.keywords.Common.False) { 
if (_responsedata.length()>0) { 
// Non-status replies with data are logged, except replies to "0"; a reply with no data is logged
// as ACK.
if (_cmdtype.equals("0")==anywheresoftware.b4a.keywords.Common.False) { 
_dolog(_responsedata);};
 }else {
_dolog("ACK");
 };
 };
 };
return "";
}
/**
 * Checks a delay field when it loses focus; empty text is not checked.
 */
public static String  _etdelay_focuschanged(boolean _hasfocus) throws Exception{
anywheresoftware.b4a.objects.EditTextWrapper _et = null;
int _i = 0;
_et = new anywheresoftware.b4a.objects.EditTextWrapper();
_et = (anywheresoftware.b4a.objects.EditTextWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.EditTextWrapper(), (android.widget.EditText)(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA)));
_i = (int) (BA.ObjectToNumber(_et.getTag()));
if (_hasfocus==anywheresoftware.b4a.keywords.Common.False && _et.getText().length()>0) { 
if (anywheresoftware.b4a.keywords.Common.IsNumber(_et.getText())) { 
// Values above 4095 are refused; for a valid value such as 100 the log gets Chr(64+1) and
// Chr(64+36), i.e. "Ad".
if (Double.parseDouble(_et.getText())>4095) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Change Delay "+BA.NumberToString((_i+1))+"-"+BA.NumberToString((_i+2))+" < 4095"),anywheresoftware.b4a.keywords.Common.True);
 }else {
// logs the delay encoded as two characters of 6 bits each
anywheresoftware.b4a.keywords.Common.LogImpl("221561358",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (64+Double.parseDouble(mostCurrent._etdelay[_i].getText())/(double)64)))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(64+anywheresoftware.b4a.keywords.Common.Bit.And((int) (Double.parseDouble(mostCurrent._etdelay[_i].getText())),63))),0);
 };
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Non-numeric value in Delay "+BA.NumberToString((_i+1))+"-"+BA.NumberToString((_i+2))),anywheresoftware.b4a.keywords.Common.True);
 };
 };
return "";
}
/**
 * Restores skip boxes, delays and spinner positions from XP870.cfg if it exists; it depends on the
 * arrays built in _activity_create.
 */
public static String  _getsettings() throws Exception{
int _i = 0;
if (anywheresoftware.b4a.keywords.Common.File.Exists(mostCurrent._starter._appfolder,"XP870.cfg")) { 
mostCurrent._map1 = anywheresoftware.b4a.keywords.Common.File.ReadMap(mostCurrent._starter._appfolder,"XP870.cfg");
{
final int step5 = 1;
// Walks every stored key; unknown keys are ignored and missing keys leave the fields unchanged.
final int limit5 = (int) (mostCurrent._map1.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit5 ;_i = _i + step5 ) {
// Stored names cbSkip1 to cbSkip6 are one above their array indices 0 to 5.
if ((mostCurrent._map1.GetKeyAt(_i)).equals("cbSkip1")) { 
mostCurrent._cbskip[(int) (0)].setChecked(BA.ObjectToBoolean(mostCurrent._map1.GetValueAt(_i)));};
if ((mostCurrent._map1.GetKeyAt(_i)).equals("cbSkip2")) { 
mostCurrent._cbskip[(int) (1)].setChecked(BA.ObjectToBoolean(mostCurrent._map1.GetValueAt(_i)));};
if ((mostCurrent._map1.GetKeyAt(_i)).equals("cbSkip3")) { 
mostCurrent._cbskip[(int) (2)].setChecked(BA.ObjectToBoolean(mostCurrent._map1.GetValueAt(_i)));};
if ((mostCurrent._map1.GetKeyAt(_i)).equals("cbSkip4")) { 
mostCurrent._cbskip[(int) (3)].setChecked(BA.ObjectToBoolean(mostCurrent._map1.GetValueAt(_i)));};
if ((mostCurrent._map1.GetKeyAt(_i)).equals("cbSkip5")) { 
mostCurrent._cbskip[(int) (4)].setChecked(BA.ObjectToBoolean(mostCurrent._map1.GetValueAt(_i)));};
if ((mostCurrent._map1.GetKeyAt(_i)).equals("cbSkip6")) { 
mostCurrent._cbskip[(int) (5)].setChecked(BA.ObjectToBoolean(mostCurrent._map1.GetValueAt(_i)));};
// etDelay1 to etDelay5 use the same numbers as their array indices.
if ((mostCurrent._map1.GetKeyAt(_i)).equals("etDelay1")) { 
mostCurrent._etdelay[(int) (1)].setText(BA.ObjectToCharSequence(mostCurrent._map1.GetValueAt(_i)));};
if ((mostCurrent._map1.GetKeyAt(_i)).equals("etDelay2")) { 
mostCurrent._etdelay[(int) (2)].setText(BA.ObjectToCharSequence(mostCurrent._map1.GetValueAt(_i)));};
if ((mostCurrent._map1.GetKeyAt(_i)).equals("etDelay3")) { 
mostCurrent._etdelay[(int) (3)].setText(BA.ObjectToCharSequence(mostCurrent._map1.GetValueAt(_i)));};
if ((mostCurrent._map1.GetKeyAt(_i)).equals("etDelay4")) { 
mostCurrent._etdelay[(int) (4)].setText(BA.ObjectToCharSequence(mostCurrent._map1.GetValueAt(_i)));};
if ((mostCurrent._map1.GetKeyAt(_i)).equals("etDelay5")) { 
mostCurrent._etdelay[(int) (5)].setText(BA.ObjectToCharSequence(mostCurrent._map1.GetValueAt(_i)));};
if ((mostCurrent._map1.GetKeyAt(_i)).equals("spnDevice")) { 
// A stored index is used only if it is below the current list size, since the device list can
// shrink between runs.
if (BA.ObjectToNumber(mostCurrent._map1.GetValueAt(_i))<mostCurrent._spndevices.getSize()) { 
mostCurrent._spndevices.setSelectedIndex((int) BA.ObjectToNumber(mostCurrent._map1.GetValueAt(_i)));
// A stored -1 from an empty list is not applied to the current device; a valid index updates it
// through the item-click handler.
if (mostCurrent._spndevices.getSelectedIndex()>=0) { 
_spndevices_itemclick(mostCurrent._spndevices.getSelectedIndex(),(Object)(mostCurrent._spndevices.getSelectedItem()));};
};};
if ((mostCurrent._map1.GetKeyAt(_i)).equals("spnMemory")) { 
// The memory spinner is only selected here; _activity_resume calls its item handler afterwards.
if (BA.ObjectToNumber(mostCurrent._map1.GetValueAt(_i))<mostCurrent._spnmemory.getSize()) { 
mostCurrent._spnmemory.setSelectedIndex((int) BA.ObjectToNumber(mostCurrent._map1.GetValueAt(_i)));};};
 }
};
 };
return "";
}
/**
 * Creates empty wrappers for the activity fields; the layout loaded in _activity_create fills them
 * with real views.
 */
public static String  _globals() throws Exception{
mostCurrent._btnidle = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btnarm = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btnfire = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btnconnect = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btnload = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btnsave = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._lblstate = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblsocketstatus = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lbltictoc = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._spndevices = new anywheresoftware.b4a.objects.SpinnerWrapper();
mostCurrent._progressbar1 = new anywheresoftware.b4a.objects.ProgressBarWrapper();
_pluggedstatus = false;
_chargelevel = 0;
_xp870mode = 0;
mostCurrent._map1 = new anywheresoftware.b4a.objects.collections.Map();
// The real delay array is built in _activity_create once the layout has been loaded.
mostCurrent._etdelay = new anywheresoftware.b4a.objects.EditTextWrapper[(int) (0)];
{
int d0 = mostCurrent._etdelay.length;
for (int i0 = 0;i0 < d0;i0++) {
mostCurrent._etdelay[i0] = new anywheresoftware.b4a.objects.EditTextWrapper();
}
}
;
mostCurrent._etdelay01 = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._etdelay12 = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._etdelay23 = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._etdelay34 = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._etdelay45 = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._etdelay56 = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._cbskip = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper[(int) (6)];
{
int d0 = mostCurrent._cbskip.length;
for (int i0 = 0;i0 < d0;i0++) {
mostCurrent._cbskip[i0] = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
}
}
;
mostCurrent._cbskip1 = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._cbskip2 = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._cbskip3 = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._cbskip4 = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._cbskip5 = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._cbskip6 = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._spnmemory = new anywheresoftware.b4a.objects.SpinnerWrapper();
_lastcmd = "";
return "";
}
/**
 * Ends the 100 ms green heartbeat flash started in _newdata and stops itself.
 */
public static String  _heartbeattimer_tick() throws Exception{
mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
_heartbeattimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Saves settings, opens the Control screen, closes this one and releases the keep-alive.
 */
public static String  _mnucontrol_click() throws Exception{
_savesettings();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._control.getObject()));
mostCurrent._activity.Finish();
_pws.ReleaseKeepAlive();
return "";
}
public static String  _mnudebug_click() throws Exception{
_savesettings();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._debug.getObject()));
mostCurrent._activity.Finish();
_pws.ReleaseKeepAlive();
return "";
}
/**
 * Sends "60" first when connected, then opens the settings screen.
 */
public static String  _mnunvparams_click() throws Exception{
_savesettings();
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
_sendcmd("60");
 };
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._nvparams.getObject()));
mostCurrent._activity.Finish();
_pws.ReleaseKeepAlive();
return "";
}
/**
 * Switches the starter to mode 6 before opening the currents screen.
 */
public static String  _mnuviewcurrents_click() throws Exception{
mostCurrent._starter._appmode = 6;
_savesettings();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("ViewCurrents"));
_pws.ReleaseKeepAlive();
mostCurrent._activity.Finish();
return "";
}
/**
 * Handles one reply from the device: flashes the heartbeat, restarts polling, rejects short or
 * malformed replies, then reads the rest by _xp870mode.
 */
public static String  _newdata(String _newdata) throws Exception{
String _newdata_tr = "";
String _headercmd = "";
String _thiscmd = "";
String _payload = "";
int _i = 0;
String _delaytext = "";
double _tot = 0;
// Surrounding whitespace is removed before any position is read.
_newdata_tr = _newdata.trim();
// The heartbeat label flashes green for 100 ms on each reply when the starter enables the blinker.
if (mostCurrent._starter._keepaliveblinker==anywheresoftware.b4a.keywords.Common.True) { 
mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
_heartbeattimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
// Each reply restarts the poll that _sendcmd stopped, giving one request at a time.
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// first character is the header (% or &), third one the command being answered
_headercmd = "";
if (_newdata_tr.length()>0) { 
_headercmd = _newdata_tr.substring((int) (0),(int) (1));};
_thiscmd = "";
if (_newdata_tr.length()>2) { 
_thiscmd = _newdata_tr.substring((int) (2),(int) (3));};
// Status replies must have at least 20 characters; other replies need at least 4.
if (_thiscmd.equals("Z")==anywheresoftware.b4a.keywords.Common.True && _newdata_tr.length()<20) { 
_dolog("Response to cmd Z too short: "+_newdata_tr);
if (mostCurrent._starter._debugflag) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Short response to Z"),anywheresoftware.b4a.keywords.Common.False);};
 }else if(_newdata_tr.length()<4) { 
_dolog("Response to cmd "+mostCurrent._starter._lastcmd+" too short: "+_newdata_tr);
if (mostCurrent._starter._debugflag) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Short response to "+mostCurrent._starter._lastcmd),anywheresoftware.b4a.keywords.Common.False);};
 }else if(_newdata_tr.substring((int) (0),(int) (1)).equals("%")==anywheresoftware.b4a.keywords.Common.False && _newdata_tr.substring((int) (0),(int) (1)).equals("&")==anywheresoftware.b4a.keywords.Common.False && _newdata_tr.indexOf("$")<_newdata_tr.length()) { 
_dolog("Response to cmd "+mostCurrent._starter._lastcmd+" wrong format: "+_newdata_tr);
if (mostCurrent._starter._debugflag) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("wrong format response to "+mostCurrent._starter._lastcmd),anywheresoftware.b4a.keywords.Common.False);};
 }else { //normal response
// A reply starting with & is a not-acknowledge; it is still handled below.
if ((_headercmd).equals("&")) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Received Not-Acknowledge"),anywheresoftware.b4a.keywords.Common.False);};
_payload = "";
// The payload drops the first three characters and the last one; a reply of 11 characters gives a
// 7-character payload from index 3 to 9, and a 4-character reply gives none.
if (_newdata_tr.length()>4) { 
_payload = _newdata_tr.substring((int) (3),_newdata_tr.length()-1);};
// Mode 0 stores the ID from a reply to "0" and shows it, then moves on to status polling whatever
// the reply was.
if (_xp870mode==0) { 
if (_thiscmd.equals("0")==anywheresoftware.b4a.keywords.Common.True && _payload.length()>0) { 
mostCurrent._starter._idquery = _payload;
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("  "+_payload));
_dolog("ID Query received "+_payload);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
_xp870mode = 1;
 }else if(_xp870mode==1) { 
// When the starter's last command was "S" and the screen shows a link, the Connect handler is run,
// which disconnects unless the link is already disconnected.
if (mostCurrent._starter._lastcmd.equals("S")==anywheresoftware.b4a.keywords.Common.True) { 
if (mostCurrent._btnconnect.getText().equals("Disconnect")) { 
_btnconnect_click();};
 }else {
// Otherwise a NAK is logged and a reply over 19 characters goes to _dostatusquery.
if ((_headercmd).equals("&")) { 
_dolog("NAK "+_newdata_tr);
 }else if(_newdata_tr.length()>19) { 
_dostatusquery(_newdata_tr);
 };
 };
 }else if(_xp870mode==2) { 
if (_thiscmd.equals("#")==anywheresoftware.b4a.keywords.Common.True && (_headercmd).equals("&")) { 
_dolog("NAK "+_newdata_tr);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
 }else if(_xp870mode==3) { 
// After an idle, arm or fire command the reply only restarts polling.
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 }else if(_xp870mode!=4) { 
// Mode 5 updates the ID display like mode 0, without changing the mode; modes 4 and 7 ignore the
// reply.
if (_xp870mode==5) { 
if (_thiscmd.equals("0")) { 
mostCurrent._starter._idquery = _payload;
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence(" "+_payload));
 };
 }else if(_xp870mode!=7) { 
if (_xp870mode==8) { 
// six fields of four characters, "  -1" marks a skipped step
if (_payload.length()==24) { 
for (_i = 0 ; _i <= 5 ; _i = _i + 1 ) {
_delaytext = _payload.substring(_i*4,_i*4+4);
if ((_delaytext).equals("  -1")) { 
mostCurrent._cbskip[_i].setChecked(anywheresoftware.b4a.keywords.Common.True);
 }else {
mostCurrent._cbskip[_i].setChecked(anywheresoftware.b4a.keywords.Common.False);
if (_i>0) { 
try {
// Stored values are running totals, so each delay is the difference from the previous unskipped
// total: "0100", "0300", "  -1", "0350" give 100, 200, a skipped step, then 50.
mostCurrent._etdelay[_i].setText(BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.NumberFormat2(Double.parseDouble(_delaytext)-_tot,(int) (1),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False)));
_tot = Double.parseDouble(_delaytext);
 } 
       catch (Exception e) {
			processBA.setLastException(e);
// A field that does not parse is shown as 0 and the total keeps its previous value.
mostCurrent._etdelay[_i].setText(BA.ObjectToCharSequence("0"));
 };
 };
 };
 }
 }else {
// Any payload length other than 24 is only logged; the fields stay unchanged.
anywheresoftware.b4a.keywords.Common.LogImpl("222085756","data too short in Load Settings: "+_payload,0);
 };
 };
 };
 };
 };
return "";
}
/**
 * With the charger unplugged and a level below 50 the screen is kept on but allowed to dim;
 * otherwise it is kept bright.
 */
public static String  _phoneevent_batterychanged(int _level,int _scale,boolean _plugged,anywheresoftware.b4a.objects.IntentWrapper _intent) throws Exception{
_pluggedstatus = _plugged;
_chargelevel = _level;
if (anywheresoftware.b4a.keywords.Common.Not(_pluggedstatus) && _chargelevel<50) { 
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.False);
 }else {
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Creates the shared timers and phone objects once per process, before any activity global is set.
 */
public static String  _process_globals() throws Exception{
_statusquerytimer = new anywheresoftware.b4a.objects.Timer();
_heartbeattimer = new anywheresoftware.b4a.objects.Timer();
_tictoctimer = new anywheresoftware.b4a.objects.Timer();
_connecttimer = new anywheresoftware.b4a.objects.Timer();
_pws = new anywheresoftware.b4a.phone.Phone.PhoneWakeState();
_ph = new anywheresoftware.b4a.phone.Phone();
return "";
}
public static String  _savesettings() throws Exception{
// Only the five delays that are sent (array indices 1 to 5) are stored, and spinner positions are
// stored as indices. The key names must match those read in _getsettings.
mostCurrent._map1.Clear();
// A spinner with no selection is stored as -1, which _getsettings does not apply to the device.
mostCurrent._map1.Put((Object)("spnDevice"),(Object)(mostCurrent._spndevices.getSelectedIndex()));
mostCurrent._map1.Put((Object)("spnMemory"),(Object)(mostCurrent._spnmemory.getSelectedIndex()));
mostCurrent._map1.Put((Object)("etDelay1"),(Object)(mostCurrent._etdelay[(int) (1)].getText()));
mostCurrent._map1.Put((Object)("etDelay2"),(Object)(mostCurrent._etdelay[(int) (2)].getText()));
mostCurrent._map1.Put((Object)("etDelay3"),(Object)(mostCurrent._etdelay[(int) (3)].getText()));
mostCurrent._map1.Put((Object)("etDelay4"),(Object)(mostCurrent._etdelay[(int) (4)].getText()));
mostCurrent._map1.Put((Object)("etDelay5"),(Object)(mostCurrent._etdelay[(int) (5)].getText()));
mostCurrent._map1.Put((Object)("cbSkip1"),(Object)(mostCurrent._cbskip[(int) (0)].getChecked()));
mostCurrent._map1.Put((Object)("cbSkip2"),(Object)(mostCurrent._cbskip[(int) (1)].getChecked()));
mostCurrent._map1.Put((Object)("cbSkip3"),(Object)(mostCurrent._cbskip[(int) (2)].getChecked()));
mostCurrent._map1.Put((Object)("cbSkip4"),(Object)(mostCurrent._cbskip[(int) (3)].getChecked()));
mostCurrent._map1.Put((Object)("cbSkip5"),(Object)(mostCurrent._cbskip[(int) (4)].getChecked()));
mostCurrent._map1.Put((Object)("cbSkip6"),(Object)(mostCurrent._cbskip[(int) (5)].getChecked()));
anywheresoftware.b4a.keywords.Common.File.WriteMap(mostCurrent._starter._appfolder,"XP870.cfg",mostCurrent._map1);
return "";
}
/**
 * Every command goes through here: it records the command, stops the status poll and hands the
 * string to the starter.
 */
public static String  _sendcmd(String _cmd) throws Exception{
_lastcmd = _cmd;
// Polling stays off until a reply reaches _newdata, or a caller or _timeout turns it back on.
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._starter.getObject()),"SendCmd",(Object)(_cmd));
return "";
}
public static String  _spndevices_itemclick(int _position,Object _value) throws Exception{
String _s = "";
_s = BA.ObjectToString(_value);
anywheresoftware.b4a.keywords.Common.LogImpl("221692420",BA.ObjectToString(_value),0);
// The device number is the text before the first space of the entry, e.g. "3 name" gives device 3.
mostCurrent._starter._xp870currentdevice = (int) (Double.parseDouble(_s.substring((int) (0),_s.indexOf(" "))));
return "";
}
public static String  _spnmemory_itemclick(int _position,Object _value) throws Exception{
// Choosing a memory shows Load and Save and requests that memory from the device; "none" hides
// both.
if (_position!=0) { 
_btnload_click();
mostCurrent._btnsave.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._btnload.setVisible(anywheresoftware.b4a.keywords.Common.True);
 }else {
mostCurrent._btnsave.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._btnload.setVisible(anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Every 500 ms sends a command queued in the starter, or "Z" to ask for status, and returns to
 * polling mode.
 */
public static String  _statusquerytimer_tick() throws Exception{
String _tosend = "";
_tosend = "";
if (mostCurrent._starter._delaysendcmd.length()>0) { 
_tosend = mostCurrent._starter._delaysendcmd;
 }else {
_tosend = "Z";
 };
// The queued command is cleared before sending so it goes out only once.
mostCurrent._starter._controlmode = 1;
mostCurrent._starter._delaysendcmd = "";
// Mode 1 replaces any command mode, so a reply arriving after this tick is read as a status reply.
_xp870mode = 1;
_sendcmd(_tosend);
return "";
}
public static String  _test() throws Exception{
anywheresoftware.b4a.objects.collections.List _tst = null;
int[] _x = null;
_tst = new anywheresoftware.b4a.objects.collections.List();
_tst.Initialize();
_tst.Add((Object)(new int[]{(int) (1),(int) (2)}));
_tst.Add((Object)(new int[]{(int) (3),(int) (4)}));
_x = (int[]) (_tst.Get((int) (0)));
anywheresoftware.b4a.keywords.Common.LogImpl("221495823",BA.NumberToString(_x[(int) (0)])+","+BA.NumberToString(_x[(int) (1)]),0);
_x = (int[]) (_tst.Get((int) (1)));
anywheresoftware.b4a.keywords.Common.LogImpl("221495825",BA.NumberToString(_x[(int) (0)])+","+BA.NumberToString(_x[(int) (1)]),0);
_x[(int) (0)] = (int) (5);
_x[(int) (1)] = (int) (6);
_x = (int[]) (_tst.Get((int) (1)));
anywheresoftware.b4a.keywords.Common.LogImpl("221495830",BA.NumberToString(_x[(int) (0)])+","+BA.NumberToString(_x[(int) (1)]),0);
return "";
}
/**
 * Once a second, drops the screen to the disconnected state when the starter no longer reports a
 * link.
 */
public static String  _tictoctimer_tick() throws Exception{
if (mostCurrent._starter._sercom1.STATE!=mostCurrent._starter._state_connected) { 
_disconnected();
 };
return "";
}
/**
 * Restarts the status poll that _sendcmd stopped, so polling resumes even without a reply.
 */
public static String  _timeout() throws Exception{
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
}
