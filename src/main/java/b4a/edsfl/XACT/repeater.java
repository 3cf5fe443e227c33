/*
 * Drives one screen that sends short text commands, each a '#' plus the current device number plus
 * a code, to a device reached through subs in the starter module, and shows that device's reported
 * state. Android lifecycle callbacks go into a shared static processBA, which raises the
 * underscore-named static subs such as _activity_create, _activity_resume and the timer ticks.
 * Those subs reach the live instance's views only through the static mostCurrent. Every outgoing
 * command passes through _sendcmd, which stops status polling, and replies are handled by
 * _newdata, which turns polling back on and reads the reply according to the static _mode that the
 * sending sub set. The three numeric fields and two spinner positions are saved to Repeater.cfg in
 * the starter's application folder when leaving, and read back on resume.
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

/**
 * Implements B4AActivity so the BA runtime can call back into it. Per-instance fields hold the
 * layout, the BAs and the view wrappers, while static fields hold what must outlive a recreated
 * instance: processBA, the timers, the wake state and _mode.
 */
public class repeater extends Activity implements B4AActivity{
	/**
	 * Set in onCreate and onResume, and cleared in onPause unless dontPause is set. Every static
	 * sub below reaches its views through this field, so those subs should only run while an
	 * instance is current.
	 */
	public static repeater mostCurrent;
	/**
	 * Reset on each onCreate and set by WaitForLayout, so the create sequence in afterFirstLayout
	 * runs once per instance.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create of the process has been raised; the value is passed to
	 * _activity_create as its first-time flag.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	public static BA processBA;
	BA activityBA;
	ActivityWrapper _activity;
	java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;
    /**
     * Weak reference to an instance that paused without finishing. A later onCreate finishes it if
     * it is still alive and is not the new instance, and onDestroy clears it.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but leaves processBA unpaused and mostCurrent
     * set.
     */
    public static boolean dontPause;
    /**
     * Null means the lookup has not happened yet; the first key press caches whether an
     * activity_keypress sub exists, and later presses reuse the answer.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
		// processBA is static, so only the first instance in the process builds it, loads the sub
		// table for this class and records the display density as the device scale.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "b4a.edsfl.XACT", "b4a.edsfl.XACT.repeater");
			processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
            
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (repeater).");
				p.finish();
			}
		}
        // Kept paused until afterFirstLayout has raised activity_create and unpauses it.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
		
        // The old activity BA link is dropped here, and afterFirstLayout installs the new one.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The wait is posted here, 5 ms out, only when startFromActivity returns true. The same
        // runnable is also handed to that call.
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Polls every 5 ms until the layout reports a non-zero width, then fixes the layout parameters
	 * to the measured size and runs afterFirstLayout. It returns quietly if the flag is already
	 * set or if no instance is current.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
            
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			// Copies the measured height and width into the layout parameters, so the layout keeps
			// the size it had at its first measurement.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	private void afterFirstLayout() {
        // Another instance may have been created while the wait was pending; only the current one
        // goes on.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "b4a.edsfl.XACT", "b4a.edsfl.XACT.repeater");
        
        
		// The process-level BA gets only a weak reference, so it can reach this activity's BA
		// without keeping the activity alive.
		processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // Restarts view id numbering for the views this instance creates.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "b4a.edsfl.XACT.repeater", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Runs main's initializeProcessGlobals and then this class's globals sub, both before
        // activity_create, so the fields that _activity_create uses are already set.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (repeater) Create, isFirst = " + isFirst + " **");
        // This raises _activity_create, which loads the layout, adds the menu items and
        // initializes the timers.
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		// Cleared only after the event, so _activity_create sees true exactly once per process.
		isFirst = false;
		// Code in activity_create can start another activity and make this one no longer current;
		// in that case the resume steps are skipped.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (repeater) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // invalidateOptionsMenu exists only from API 11, so it is reached by reflection. It
        // rebuilds the menu so that items added during activity_create show up.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			} 
        }
    }
	/**
	 * The list is created on first use. Items keep the order in which they were added and become
	 * real menu entries in onCreateOptionsMenu.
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
            // The action-bar home button is enabled, by reflection, only when a handler sub for
            // its click exists. A failure is printed and ignored.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);   
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
        // A hook that reports true takes over building the menu.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;		
		// With no items, false is returned, which tells Android not to show a menu.
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);			
            if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    if (bmi.addToBar) {
				        // The item shows in the action bar when there is room. It is
				        // called through reflection because the method exists only from API 11.
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
			// Event names are lowercased with the BA locale, so the item added as mnuControl
			// raises mnucontrol_click, which matches _mnucontrol_click below.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}	 
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    // Only the action-bar home id is handled here; other ids go to the base class.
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
    public void onWindowFocusChanged(final boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);       
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	/**
	 * Raises the item's event from the UI with the item title as the sender, and always reports
	 * the click as handled.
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
		return repeater.class;
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A hook that reports true consumes the key before the activity_keypress sub is asked.
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		// Back on API 18 and later is run through a posted runnable and reported as consumed at
		// once. Other keys, and Back on older versions, run the sub immediately and fall through
		// to the default handling only when runDirectly returns false.
		if (onKeySubExist) {
            if (keyCode == KeyEvent.KEYCODE_BACK &&
				android.os.Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hkd = new HandleKeyDelayed();
				hkd.kc = keyCode;
				BA.handler.post(hkd);
				return true;
			}
			else {
				if (new HandleKeyDelayed().runDirectly(keyCode))
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
    /**
     * Runs the activity_keypress sub either posted, for Back, or directly, and turns its result
     * into the handled flag.
     */
    private class HandleKeyDelayed implements Runnable {
        int kc;
        public void run() {
            runDirectly(kc);
        }
        public boolean runDirectly(int keyCode) {
            Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
            // A null or true result means the sub consumed the key. A false result on Back
            // finishes the activity, and a false result on any other key returns false.
            if (res == null || res == true)
                return true;
            else if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
            return false;
        }
    }
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
		// Cached the same way as onKeySubExist, but for the activity_keyup sub.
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
		// Stores the new intent so that later getIntent calls return it instead of the one that
		// started the activity.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // Before afterFirstLayout has built _activity, there is nothing to pause.
        if (_activity == null)
            return;
		if (this != mostCurrent)
			return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (repeater) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (repeater) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());        
		// With dontPause set, the activity stays current and unpaused, so events keep reaching it.
		if (!dontPause) {
            processBA.setActivityPaused(true);
		    mostCurrent = null;
        }

        // Only a pause that is not part of finishing remembers this instance, so that a later
        // onCreate can finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// The resume event is posted rather than raised directly, so it runs after onResume
        	// returns. ResumeMessage drops it if a different instance has become current by then.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Holds the activity weakly, so a queued message does not keep a destroyed activity alive.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			// Skips the resume when no instance is current or when the current one is not the
			// activity this message was made for.
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (repeater) Resume **");
		    if (mostCurrent != null)
                processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
     @Override
	 protected void onActivityResult(int requestCode, int resultCode, 
	      android.content.Intent data) {
         // processBA gets the request code, result code and data; the hook gets only the two
         // codes.
         processBA.onActivityResult(requestCode, resultCode, data);
         processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	 }
    private static void initializeGlobals() {
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
    }
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        // The two arrays are walked together, so grantResults must be at least as long as
        // permissions. Each event carries the permission name and whether it was granted.
        for (int i = 0;i < permissions.length;i++) {
            // One event is raised for each permission.
            Object[] o = new Object[] {permissions[i], grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
            
        }
            
    }
    /**
     * The class name is built from the package name plus ".main". Any reflection failure is
     * rethrown as a RuntimeException, so startup stops instead of running on without process
     * globals.
     */
    public static void initializeProcessGlobals() {
        try {
            Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * The four timers are static, so they outlive activity recreation. _activity_create sets their
 * intervals: status query 500 ms, heartbeat 100 ms, tic-toc 1000 ms, connect 50 ms.
 */
public static anywheresoftware.b4a.objects.Timer _statusquerytimer = null;
public static anywheresoftware.b4a.objects.Timer _heartbeattimer = null;
public static anywheresoftware.b4a.objects.Timer _tictoctimer = null;
public static anywheresoftware.b4a.objects.Timer _connecttimer = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnidle = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnarm = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnfire = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnconnect = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnload = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnsave = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblstate = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblsocketstatus = null;
public anywheresoftware.b4a.objects.LabelWrapper _lbltictoc = null;
/**
 * Wake state that keeps the screen on while the screen is in use. It is released on pause and when
 * leaving through the menu.
 */
public static anywheresoftware.b4a.phone.Phone.PhoneWakeState _pws = null;
public static anywheresoftware.b4a.phone.Phone _ph = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _spndevices = null;
public anywheresoftware.b4a.objects.ProgressBarWrapper _progressbar1 = null;
/**
 * Updated by _phoneevent_batterychanged and used there to choose the keep-alive argument.
 */
public static boolean _pluggedstatus = false;
public static int _chargelevel = 0;
/**
 * Tells _newdata how to read the next reply. It is set to 0 by _connected for the ID query, to 1
 * for polling, to 3 by Idle, Arm and Fire, to 7 by Save and to 8 by Load.
 */
public static int _mode = 0;
/**
 * Scratch map that _getsettings reads into and _savesettings clears, fills and writes out.
 */
public anywheresoftware.b4a.objects.collections.Map _map1 = null;
public anywheresoftware.b4a.objects.EditTextWrapper _etfirerate = null;
public anywheresoftware.b4a.objects.EditTextWrapper _etshotspersequence = null;
public anywheresoftware.b4a.objects.EditTextWrapper _etinterval = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _spnmemory = null;
/**
 * Last command passed to _sendcmd.
 */
public static String _lastcmd = "";
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public b4a.edsfl.XACT.main _main = null;
public b4a.edsfl.XACT.starter _starter = null;
public b4a.edsfl.XACT.control _control = null;
public b4a.edsfl.XACT.nvparams _nvparams = null;
public b4a.edsfl.XACT.debug _debug = null;
public b4a.edsfl.XACT.viewcurrents _viewcurrents = null;
public b4a.edsfl.XACT.xcal_test _xcal_test = null;
public b4a.edsfl.XACT.map _map = null;
public b4a.edsfl.XACT.selectbluetooth _selectbluetooth = null;
public b4a.edsfl.XACT.xp870 _xp870 = null;
public b4a.edsfl.XACT.preferences _preferences = null;
public b4a.edsfl.XACT.script _script = null;
public b4a.edsfl.XACT.selectwifi _selectwifi = null;
public b4a.edsfl.XACT.usersguide _usersguide = null;
/**
 * Builds the screen: layout, title, four menu items whose event names lead to the _mnu..._click
 * subs, timer setup, the starter's app mode set to 9, this screen's _mode set to 1, keep-awake,
 * and the memory spinner contents.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("Repeater",mostCurrent.activityBA);
mostCurrent._activity.setTitle(BA.ObjectToCharSequence("X-RPT Repeater"));
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Control"),"mnuControl");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Settings"),"mnuNVParams");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("View Currents"),"mnuViewCurrents");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Debug"),"mnuDebug");
_statusquerytimer.Initialize(processBA,"StatusQueryTimer",(long) (500));
_heartbeattimer.Initialize(processBA,"HeartBeatTimer",(long) (100));
_tictoctimer.Initialize(processBA,"TicTocTimer",(long) (1000));
_connecttimer.Initialize(processBA,"ConnectTimer",(long) (50));
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._starter._appmode = (int) (9);
_mode = (int) (1);
// ARGB with zero alpha is fully transparent, so the tic-toc label shows nothing until a reply
// turns it green.
mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.ARGB((int) (0),(int) (0),(int) (0),(int) (0)));
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
mostCurrent._map1.Initialize();
mostCurrent._spnmemory.Clear();
// Index 0 is "none". The loop then adds "1" to "9" at indexes 1 to 9, so a spinner index equals
// its memory slot number, and the command subs rely on that.
mostCurrent._spnmemory.Add("none");
{
final int step13 = 1;
final int limit13 = 9;
for (int _i = (int) (1) ; (step13 > 0 && _i <= limit13) || (step13 < 0 && _i >= limit13); _i = ((int)(0 + _i + step13)) ) {
mostCurrent._spnmemory.Add(BA.NumberToString(_i));
 }
};
// Locks the screen to portrait.
_ph.SetScreenOrientation(processBA,android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
return "";
}
/**
 * Back saves the settings, opens the Control screen and finishes this one. True is returned for
 * every key code, so runDirectly reports every key as consumed.
 */
public static boolean  _activity_keypress(int _keycode) throws Exception{
if (_keycode==anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_BACK) { 
_savesettings();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"Control");
mostCurrent._activity.Finish();
 };
return anywheresoftware.b4a.keywords.Common.True;
}
/**
 * Releases the screen keep-alive taken in create and resume.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
_pws.ReleaseKeepAlive();
return "";
}
/**
 * After positioning the buttons, rebuilds the device spinner from the starter's list and restores
 * the saved settings. It then matches the connection label, connect button and timers to the
 * starter's connection state.
 */
public static String  _activity_resume() throws Exception{
String _s = "";
double _sn = 0;
// W is the full width and each button is W/4 wide. Arm is centred, with its left at 3W/8. Idle is
// centred in the left gap and Fire in the right gap, with their lefts at W/16 and 11W/16. For
// W = 800, the lefts are 50, 300 and 550, and the widths are 200.
mostCurrent._btnidle.setWidth((int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)/(double)4));
mostCurrent._btnarm.setWidth(mostCurrent._btnidle.getWidth());
mostCurrent._btnfire.setWidth(mostCurrent._btnidle.getWidth());
mostCurrent._btnarm.setLeft((int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (50),mostCurrent.activityBA)-mostCurrent._btnarm.getWidth()/(double)2));
mostCurrent._btnidle.setLeft((int) ((mostCurrent._btnarm.getLeft()-mostCurrent._btnidle.getWidth())/(double)2));
mostCurrent._btnfire.setLeft((int) ((mostCurrent._btnarm.getLeft()+mostCurrent._btnarm.getWidth()+anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._btnfire.getWidth())/(double)2));
// Idle, Arm and Fire sit 5 dip above the bottom edge. Load and Save sit another 5 dip above that
// row, aligned left with Idle and Fire.
mostCurrent._btnidle.setTop((int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._btnidle.getHeight()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (5))));
mostCurrent._btnarm.setTop(mostCurrent._btnidle.getTop());
mostCurrent._btnfire.setTop(mostCurrent._btnidle.getTop());
mostCurrent._btnload.setLeft(mostCurrent._btnidle.getLeft());
mostCurrent._btnload.setTop((int) (mostCurrent._btnidle.getTop()-mostCurrent._btnload.getHeight()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (5))));
mostCurrent._btnsave.setLeft(mostCurrent._btnfire.getLeft());
mostCurrent._btnsave.setTop(mostCurrent._btnload.getTop());
// The spinner is rebuilt only when the starter holds at least one device; otherwise a toast points
// the user to the Control screen.
if (mostCurrent._starter._lstid.getSize()>0) { 
mostCurrent._spndevices.Clear();
{
final int step47 = 1;
final int limit47 = (int) (mostCurrent._starter._lstid.getSize()-1);
for (int _i = (int) (0) ; (step47 > 0 && _i <= limit47) || (step47 < 0 && _i >= limit47); _i = ((int)(0 + _i + step47)) ) {
_s = BA.ObjectToString(mostCurrent._starter._lstid.Get(_i));
mostCurrent._spndevices.Add(_s);
// Each entry starts with the device number, followed by a space
_sn = Double.parseDouble(_s.substring((int) (0),(int) (_s.indexOf(" "))));
// The entry whose number equals the starter's current device becomes the selection. If none
// matches, the spinner keeps its default selection.
if (_sn==mostCurrent._starter._repeatercurrentdevice) { 
mostCurrent._spndevices.setSelectedIndex(_i);
 };
 }
};
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("No devices, got to Control and Scan"),anywheresoftware.b4a.keywords.Common.False);
 };
// Settings are read after the device spinner is filled, because a saved spnDevice index is checked
// against the spinner's item count.
_getsettings();
// Re-applying the memory selection shows or hides Load and Save. For a non-zero slot it also calls
// _btnload_click, which sends a load request when connected.
_spnmemory_itemclick(mostCurrent._spnmemory.getSelectedIndex(),anywheresoftware.b4a.keywords.Common.Null);
// An address without a dot is treated as no WiFi connection: a message is shown and the Connect
// button is disabled.
if (mostCurrent._starter._myip.indexOf(".")==-1) { 
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence("No WiFi Access Point"),BA.ObjectToCharSequence(mostCurrent._starter._appname),processBA);
mostCurrent._btnconnect.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
// If the link is already up, the label turns green, the connect timer stops and status polling
// starts. Otherwise the starter's Disconnect sub is called.
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
_connecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// A stored ID string from an earlier query is shown in place of the plain "Connected".
if (mostCurrent._starter._idquery.length()>0) { 
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence(mostCurrent._starter._idquery));
 }else {
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("Connected"));
 };
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
 }else {
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"Disconnect");
 };
_tictoctimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Reports the stream error as a toast and in the log, then resets the screen to its disconnected
 * state.
 */
public static String  _astreamerror(String _msg) throws Exception{
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(_msg),anywheresoftware.b4a.keywords.Common.False);
_dolog(_msg);
_disconnected();
return "";
}
/**
 * Sends '#' + device + ',3'; for device 4 that is '#4,3'. _mode 3 makes _newdata only turn polling
 * back on when the reply arrives.
 */
public static String  _btnarm_click() throws Exception{
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
_mode = (int) (3);
_sendcmd("#"+BA.NumberToString(mostCurrent._starter._repeatercurrentdevice)+",3");
_dolog("Arming #"+BA.NumberToString(mostCurrent._starter._repeatercurrentdevice));
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Both polling and the tic-toc check stop first. From the disconnected state, the progress bar
 * restarts at 0, the 50 ms connect timer runs and the starter's Connect sub is called. In any
 * other state the starter's Disconnect sub is called.
 */
public static String  _btnconnect_click() throws Exception{
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_tictoctimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.ARGB((int) (0),(int) (0),(int) (0),(int) (0)));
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
 * Builds '#' + device + ',43' + memory digit + fire rate in four digits + shots in two + interval
 * in two. Each field must pass IsNumber and its upper limit, or a toast names the field and
 * nothing is sent. Example: device 2, slot 3, rate 250, shots 5 and interval 10 give
 * '#2,43302500510'.
 */
public static String  _btnfire_click() throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _s = null;
String _cmd = "";
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
_s = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_s.Initialize();
// Chr(Asc("0") + index) turns spinner index 0 to 9 into the digit '0' to '9'.
_s.Append("#").Append(BA.NumberToString(mostCurrent._starter._repeatercurrentdevice)).Append(",43").Append(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (anywheresoftware.b4a.keywords.Common.Asc(("0").charAt(0))+mostCurrent._spnmemory.getSelectedIndex()))));
if (anywheresoftware.b4a.keywords.Common.IsNumber(mostCurrent._etfirerate.getText())) { 
if ((double)(Double.parseDouble(mostCurrent._etfirerate.getText()))>9999) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Fire Rate too big > 9999"),anywheresoftware.b4a.keywords.Common.True);
 }else {
// NumberFormat2 with at least 4 integer digits, no fraction digits and no grouping pads 250 to
// "0250"; the two-digit fields below pad 5 to "05".
_s.Append(anywheresoftware.b4a.keywords.Common.NumberFormat2((double)(Double.parseDouble(mostCurrent._etfirerate.getText())),(int) (4),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False));
if (anywheresoftware.b4a.keywords.Common.IsNumber(mostCurrent._etshotspersequence.getText())) { 
if ((double)(Double.parseDouble(mostCurrent._etshotspersequence.getText()))>99) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Shots Per Sequence too big > 99"),anywheresoftware.b4a.keywords.Common.True);
 }else {
_s.Append(anywheresoftware.b4a.keywords.Common.NumberFormat2((double)(Double.parseDouble(mostCurrent._etshotspersequence.getText())),(int) (2),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False));
if (anywheresoftware.b4a.keywords.Common.IsNumber(mostCurrent._etinterval.getText())) { 
if ((double)(Double.parseDouble(mostCurrent._etinterval.getText()))>99) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Interval too big > 99"),anywheresoftware.b4a.keywords.Common.True);
 }else {
_s.Append(anywheresoftware.b4a.keywords.Common.NumberFormat2((double)(Double.parseDouble(mostCurrent._etinterval.getText())),(int) (2),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False));
_cmd = _s.ToString();
anywheresoftware.b4a.keywords.Common.LogImpl("224182832","Repeater Fire command = "+_cmd,0);
// Polling is paused around the send and turned back on straight after it.
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_mode = (int) (3);
_sendcmd(_cmd);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_dolog("Firing #"+BA.NumberToString(mostCurrent._starter._repeatercurrentdevice));
 };
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Non-numeric value in Interval"),anywheresoftware.b4a.keywords.Common.True);
 };
 };
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Non-numeric value in Shots Per Sequence"),anywheresoftware.b4a.keywords.Common.True);
 };
 };
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Non-numeric value in Fire Rate"),anywheresoftware.b4a.keywords.Common.True);
 };
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Sends '#' + device + ',2' with _mode 3, so the reply only turns polling back on.
 */
public static String  _btnidle_click() throws Exception{
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
_mode = (int) (3);
_sendcmd("#"+BA.NumberToString(mostCurrent._starter._repeatercurrentdevice)+",2");
_dolog("Idling #"+BA.NumberToString(mostCurrent._starter._repeatercurrentdevice));
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Slot 0 is the "none" entry and cannot be loaded. Otherwise it sends '#' + device + ',?4' + slot
 * digit, for example '#2,?43' for slot 3, with _mode 8, so _newdata unpacks the reply into the
 * three fields.
 */
public static String  _btnload_click() throws Exception{
if (mostCurrent._spnmemory.getSelectedIndex()==0) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Cannot load memory 0"),anywheresoftware.b4a.keywords.Common.False);
 }else {
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
_mode = (int) (8);
_sendcmd("#"+BA.NumberToString(mostCurrent._starter._repeatercurrentdevice)+",?4"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (anywheresoftware.b4a.keywords.Common.Asc(("0").charAt(0))+mostCurrent._spnmemory.getSelectedIndex()))));
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
 };
return "";
}
/**
 * Refuses slot 0. It checks and encodes the fields exactly as _btnfire_click does and sends with
 * _mode 7, whose reply _newdata accepts without further action.
 */
public static String  _btnsave_click() throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _s = null;
String _cmd = "";
if (mostCurrent._spnmemory.getSelectedIndex()==0) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Cannot save Memory 0"),anywheresoftware.b4a.keywords.Common.False);
 }else {
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
_s = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_s.Initialize();
_s.Append("#").Append(BA.NumberToString(mostCurrent._starter._repeatercurrentdevice)).Append(",43").Append(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (anywheresoftware.b4a.keywords.Common.Asc(("0").charAt(0))+mostCurrent._spnmemory.getSelectedIndex()))));
if (anywheresoftware.b4a.keywords.Common.IsNumber(mostCurrent._etfirerate.getText())) { 
if ((double)(Double.parseDouble(mostCurrent._etfirerate.getText()))>9999) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Fire Rate too big > 9999"),anywheresoftware.b4a.keywords.Common.True);
 }else {
_s.Append(anywheresoftware.b4a.keywords.Common.NumberFormat2((double)(Double.parseDouble(mostCurrent._etfirerate.getText())),(int) (4),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False));
if (anywheresoftware.b4a.keywords.Common.IsNumber(mostCurrent._etshotspersequence.getText())) { 
if ((double)(Double.parseDouble(mostCurrent._etshotspersequence.getText()))>99) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Shots Per Sequence too big > 99"),anywheresoftware.b4a.keywords.Common.True);
 }else {
_s.Append(anywheresoftware.b4a.keywords.Common.NumberFormat2((double)(Double.parseDouble(mostCurrent._etshotspersequence.getText())),(int) (2),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False));
if (anywheresoftware.b4a.keywords.Common.IsNumber(mostCurrent._etinterval.getText())) { 
if ((double)(Double.parseDouble(mostCurrent._etinterval.getText()))>99) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Interval too big > 99"),anywheresoftware.b4a.keywords.Common.True);
 }else {
_s.Append(anywheresoftware.b4a.keywords.Common.NumberFormat2((double)(Double.parseDouble(mostCurrent._etinterval.getText())),(int) (2),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False));
_cmd = _s.ToString();
anywheresoftware.b4a.keywords.Common.LogImpl("224313908","Repeater Save command = "+_cmd,0);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_mode = (int) (7);
_sendcmd(_cmd);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Non-numeric value in Interval"),anywheresoftware.b4a.keywords.Common.True);
 };
 };
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Non-numeric value in Shots Per Sequence"),anywheresoftware.b4a.keywords.Common.True);
 };
 };
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Non-numeric value in Fire Rate"),anywheresoftware.b4a.keywords.Common.True);
 };
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
 };
return "";
}
/**
 * Shows the connected state. With no stored ID, it sends '0' under _mode 0, so _newdata case 0
 * stores the reply as the ID and moves to polling; in that branch the starter's keep-alive timer
 * is also switched off.
 */
public static String  _connected() throws Exception{
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("  Connected"));
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
_connecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._progressbar1.setVisible(anywheresoftware.b4a.keywords.Common.False);
if (mostCurrent._starter._idquery.length()>0) { 
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence(mostCurrent._starter._idquery));
 }else {
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("Connected"));
_mode = (int) (0);
_sendcmd("0");
_dolog("Sending ID Query");
mostCurrent._starter._lastcmd = "0";
mostCurrent._starter._keepalivetimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
_tictoctimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Each 50 ms tick adds 1. Progress reaches exactly 100 after 100 ticks, about 5 seconds after
 * _btnconnect_click reset it to 0, and that counts as a failed connection.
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
 * Resets the label and button, stops the connect, status and tic-toc timers, and clears the
 * starter's tmocount and idquery. With idquery cleared, the next _connected sends a fresh ID
 * query.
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
mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.ARGB((int) (0),(int) (0),(int) (0),(int) (0)));
mostCurrent._starter._tmocount = (int) (0);
mostCurrent._starter._idquery = "";
return "";
}
/**
 * All log lines go through the starter's DoLog sub.
 */
public static String  _dolog(String _logentry) throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._starter.getObject()),"DoLog",(Object)(_logentry));
return "";
}
/**
 * Each device has one status character, at the index equal to the device number. For device 2 and
 * data "BBTx", the character is 'T' and the label reads ARMED. The starter's lstcontrolconnected
 * is cleared first and ends with at most this one entry.
 */
public static String  _dostatus(String _statusquerydata) throws Exception{
String _s = "";
mostCurrent._starter._lstcontrolconnected.Clear();
mostCurrent._starter._laststatusresponse = _statusquerydata;
// Data shorter than device + 1 characters would put the index out of range; the label and list are
// then left as they are.
if (_statusquerydata.length()>=mostCurrent._starter._repeatercurrentdevice+1) { 
_s = _statusquerydata.substring(mostCurrent._starter._repeatercurrentdevice,(int) (mostCurrent._starter._repeatercurrentdevice+1));
// The background returns to transparent on every update; only the FAULT case sets it to red.
mostCurrent._lblstate.setColor(anywheresoftware.b4a.keywords.Common.Colors.ARGB((int) (0),(int) (0),(int) (0),(int) (0)));
if (_s.equals("B")) { 
mostCurrent._lblstate.setText(BA.ObjectToCharSequence("IDLE"));
 }else if(_s.equals("t")) { 
mostCurrent._lblstate.setText(BA.ObjectToCharSequence("ARMING DELAY"));
 }else if(_s.equals("T")) { 
mostCurrent._lblstate.setText(BA.ObjectToCharSequence("ARMED"));
 }else if(_s.equals("X")) { 
// Sets FIRING only when the label does not already show it.
if (anywheresoftware.b4a.keywords.Common.Not(mostCurrent._lblstate.getText().equals("FIRING"))) { 
mostCurrent._lblstate.setText(BA.ObjectToCharSequence("FIRING"));};
 }else if(_s.equals("x")) { 
mostCurrent._lblstate.setText(BA.ObjectToCharSequence("FIRING DELAY"));
 }else if(_s.equals("A")) { 
mostCurrent._lblstate.setText(BA.ObjectToCharSequence("FAULT"));
mostCurrent._lblstate.setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
 }else {
_s = "";
mostCurrent._lblstate.setText(BA.ObjectToCharSequence("Disconnected"));
 };
mostCurrent._starter._lstcontrolconnected.Add((Object)(_s));
 };
return "";
}
/**
 * Accepts only replies of 20 or more characters. Index 2 is the command character, and the data
 * runs from index 3 up to but not including the last character. A Z reply with more than 10 data
 * characters goes to _dostatus. Other commands log their data, except command '0', which logs
 * nothing, and an empty data part logs ACK.
 */
public static String  _dostatusquery(String _statusdata) throws Exception{
String _cmd = "";
String _dat = "";
if (_statusdata.length()>=20) { 
_cmd = _statusdata.substring((int) (2),(int) (3));
_dat = _statusdata.substring((int) (3),(int) (_statusdata.length()-1));
if (_cmd.equals("Z") && _dat.length()>10) { 
_dostatus(_dat);};
if (anywheresoftware.b4a.keywords.Common.Not(_cmd.equals("Z"))) { 
if (_dat.length()>0) { 
if (anywheresoftware.b4a.keywords.Common.Not(_cmd.equals("0"))) { 
_dolog(_dat);};
 }else {
_dolog("ACK");
 };
 };
 };
return "";
}
/**
 * Runs only when focus leaves a non-empty field. The toast warns about a value above 9999 or
 * non-numeric text, but the text stays as typed; _btnfire_click and _btnsave_click repeat the
 * check before sending.
 */
public static String  _etfirerate_focuschanged(boolean _hasfocus) throws Exception{
anywheresoftware.b4a.objects.EditTextWrapper _e = null;
_e = new anywheresoftware.b4a.objects.EditTextWrapper();
_e = mostCurrent._etfirerate;
if (anywheresoftware.b4a.keywords.Common.Not(_hasfocus)) { 
if (_e.getText().length()>0) { 
if (anywheresoftware.b4a.keywords.Common.IsNumber(_e.getText())) { 
if ((double)(Double.parseDouble(_e.getText()))>9999) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Change Fire Rate < 10000"),anywheresoftware.b4a.keywords.Common.True);};
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Non-numeric value in Fire Rate"),anywheresoftware.b4a.keywords.Common.True);
 };
 };
 };
return "";
}
/**
 * Same check on focus loss as the fire-rate field, with a limit of 99.
 */
public static String  _etinterval_focuschanged(boolean _hasfocus) throws Exception{
anywheresoftware.b4a.objects.EditTextWrapper _e = null;
_e = new anywheresoftware.b4a.objects.EditTextWrapper();
_e = mostCurrent._etinterval;
if (anywheresoftware.b4a.keywords.Common.Not(_hasfocus)) { 
if (_e.getText().length()>0) { 
if (anywheresoftware.b4a.keywords.Common.IsNumber(_e.getText())) { 
if ((double)(Double.parseDouble(_e.getText()))>99) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Change Interval < 100"),anywheresoftware.b4a.keywords.Common.True);};
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Non-numeric value in Interval"),anywheresoftware.b4a.keywords.Common.True);
 };
 };
 };
return "";
}
/**
 * Same check on focus loss, with a limit of 99 for shots per sequence.
 */
public static String  _etshotspersequence_focuschanged(boolean _hasfocus) throws Exception{
anywheresoftware.b4a.objects.EditTextWrapper _e = null;
_e = new anywheresoftware.b4a.objects.EditTextWrapper();
_e = mostCurrent._etshotspersequence;
if (anywheresoftware.b4a.keywords.Common.Not(_hasfocus)) { 
if (_e.getText().length()>0) { 
if (anywheresoftware.b4a.keywords.Common.IsNumber(_e.getText())) { 
if ((double)(Double.parseDouble(_e.getText()))>99) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Change Shots Per Sequence < 100"),anywheresoftware.b4a.keywords.Common.True);};
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Non-numeric value in Shots Per Sequence"),anywheresoftware.b4a.keywords.Common.True);
 };
 };
 };
return "";
}
/**
 * When Repeater.cfg exists, _map1 is replaced by its contents and walked by index, matching the
 * five keys that _savesettings writes; other keys are ignored. Spinner indexes are applied only
 * when they are below the spinner's item count.
 */
public static String  _getsettings() throws Exception{
if (anywheresoftware.b4a.keywords.Common.File.Exists(mostCurrent._starter._appfolder,"Repeater.cfg")) { 
mostCurrent._map1 = anywheresoftware.b4a.keywords.Common.File.ReadMap(mostCurrent._starter._appfolder,"Repeater.cfg");
{
final int step8 = 1;
final int limit8 = (int) (mostCurrent._map1.getSize()-1);
for (int _i = (int) (0) ; (step8 > 0 && _i <= limit8) || (step8 < 0 && _i >= limit8); _i = ((int)(0 + _i + step8)) ) {
if ((mostCurrent._map1.GetKeyAt(_i)).equals((Object)("etFireRate"))) { 
mostCurrent._etfirerate.setText(BA.ObjectToCharSequence(mostCurrent._map1.GetValueAt(_i)));};
if ((mostCurrent._map1.GetKeyAt(_i)).equals((Object)("etShotsPerSequence"))) { 
mostCurrent._etshotspersequence.setText(BA.ObjectToCharSequence(mostCurrent._map1.GetValueAt(_i)));};
if ((mostCurrent._map1.GetKeyAt(_i)).equals((Object)("etInterval"))) { 
mostCurrent._etinterval.setText(BA.ObjectToCharSequence(mostCurrent._map1.GetValueAt(_i)));};
if ((mostCurrent._map1.GetKeyAt(_i)).equals((Object)("spnDevice"))) { 
if (BA.ObjectToNumber(mostCurrent._map1.GetValueAt(_i))<mostCurrent._spndevices.getSize()) { 
mostCurrent._spndevices.setSelectedIndex((int) (BA.ObjectToNumber(mostCurrent._map1.GetValueAt(_i))));
if (mostCurrent._spndevices.getSelectedIndex()>=0) { 
// _spndevices_itemclick is called directly so that the starter's current device follows the
// restored selection.
_spndevices_itemclick(mostCurrent._spndevices.getSelectedIndex(),(Object)(mostCurrent._spndevices.getSelectedItem()));};
};
 };
if ((mostCurrent._map1.GetKeyAt(_i)).equals((Object)("spnMemory"))) { 
if (BA.ObjectToNumber(mostCurrent._map1.GetValueAt(_i))<mostCurrent._spnmemory.getSize()) { 
mostCurrent._spnmemory.setSelectedIndex((int) (BA.ObjectToNumber(mostCurrent._map1.GetValueAt(_i))));};
 };
 }
};
 };
return "";
}
/**
 * Gives each new instance fresh wrapper objects and resets _mode, the battery fields and _lastcmd.
 * It runs from initializeGlobals, before activity_create.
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
_pluggedstatus = anywheresoftware.b4a.keywords.Common.False;
_chargelevel = (int) (0);
_mode = (int) (0);
mostCurrent._map1 = new anywheresoftware.b4a.objects.collections.Map();
mostCurrent._etfirerate = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._etshotspersequence = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._etinterval = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._spnmemory = new anywheresoftware.b4a.objects.SpinnerWrapper();
_lastcmd = "";
return "";
}
/**
 * One-shot: it clears the green blink that _newdata started and disables itself, so the blink
 * lasts about one 100 ms interval.
 */
public static String  _heartbeattimer_tick() throws Exception{
mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.ARGB((int) (0),(int) (0),(int) (0),(int) (0)));
_heartbeattimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Each menu handler saves the settings, starts its target screen, finishes this one and releases
 * the keep-alive.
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
 * When connected, it also sends '60' before switching to the settings screen.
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
public static String  _mnuviewcurrents_click() throws Exception{
_savesettings();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"ViewCurrents");
_pws.ReleaseKeepAlive();
mostCurrent._activity.Finish();
return "";
}
/**
 * Any reply re-enables polling and, if the starter's keepaliveblinker is set, blinks the tic-toc
 * label. Replies that are too short, or whose first character is neither '%' nor '&', are logged,
 * shown as a toast in debug mode and dropped. The rest are split into first character, command
 * character and data, and handled according to _mode.
 */
public static String  _newdata(String _buffer) throws Exception{
String _cmd = "";
String _dat = "";
String _s = "";
_buffer = _buffer.trim();
if (mostCurrent._starter._keepaliveblinker) { 
mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
_heartbeattimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// The first character; '&' is reported below as a not-acknowledge.
_s = _buffer.substring((int) (0),(int) (1));
if (_buffer.length()>2) { 
_cmd = _buffer.substring((int) (2),(int) (3));};
// A Z reply needs 20 characters to hold the status data, so shorter ones are rejected before the
// general 4-character minimum.
if (_cmd.equals("Z") && _buffer.length()<20) { 
_dolog("Response to cmd Z too short: "+_buffer);
if (mostCurrent._starter._debugflag) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Short response to Z"),anywheresoftware.b4a.keywords.Common.False);};
 }else 
if (_buffer.length()<4) { 
_dolog("Response to cmd "+mostCurrent._starter._lastcmd+" too short: "+_buffer);
if (mostCurrent._starter._debugflag) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Short response to "+mostCurrent._starter._lastcmd),anywheresoftware.b4a.keywords.Common.False);};
 }else 
if (anywheresoftware.b4a.keywords.Common.Not(_buffer.substring((int) (0),(int) (1)).equals("%")) && anywheresoftware.b4a.keywords.Common.Not(_buffer.substring((int) (0),(int) (1)).equals("&")) && _buffer.indexOf("$")<_buffer.length()) { 
_dolog("Response to cmd "+mostCurrent._starter._lastcmd+" wrong format: "+_buffer);
if (mostCurrent._starter._debugflag) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("wrong format response to "+mostCurrent._starter._lastcmd),anywheresoftware.b4a.keywords.Common.False);};
 }else {
// The toast is shown, but the reply is still handled by the mode switch below.
if (_s.equals("&")) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Received Not-Acknowledge"),anywheresoftware.b4a.keywords.Common.False);};
_dat = "";
// Data is taken only from replies longer than 4 characters. For "%a0XYZq", _s is "%", _cmd is "0"
// and _dat is "XYZ".
if (_buffer.length()>4) { 
_dat = _buffer.substring((int) (3),(int) (_buffer.length()-1));};
// switchObjectToInt returns the position of _mode in the list, so mode 7 is case 6 and mode 8 is case 7
switch (BA.switchObjectToInt(_mode,(int) (0),(int) (1),(int) (2),(int) (3),(int) (4),(int) (5),(int) (7),(int) (8))) {
// ID query reply: a '0' reply with data is stored in the starter as the ID, shown in green,
// logged, and polling restarts. _mode then moves to 1 whatever the reply was.
case 0: {
if (_cmd.equals("0")) { 
if (_dat.length()>0) { 
mostCurrent._starter._idquery = _dat;
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("  "+_dat));
_dolog("ID Query received "+_dat);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
 };
_mode = (int) (1);
 break; }
// Polling reply. If the starter's last command was 'S' and the button reads Disconnect,
// _btnconnect_click runs, which calls the starter's Disconnect unless the link is already
// disconnected. A '&' reply is logged as NAK, and a reply longer than 19 characters goes to
// _dostatusquery.
case 1: {
if (mostCurrent._starter._lastcmd.equals("S")) { 
if (mostCurrent._btnconnect.getText().equals("Disconnect")) { 
_btnconnect_click();};
}else {
if (_s.equals("&")) { 
_dolog("NAK "+_buffer);
 }else {
if (_buffer.length()>19) { 
_dostatusquery(_buffer);
 };
 };
 };
 break; }
// For a reply whose command character is '#' and whose first character is '&', logs NAK and turns
// polling back on.
case 2: {
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.Not(_cmd.equals("#")))) { 
if (_s.equals("&")) { 
_dolog("NAK "+_buffer);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
 };
 break; }
// Reply to Idle, Arm or Fire: only turns polling back on.
case 3: {
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 break; }
case 4: {
 break; }
// A '0' reply stores and shows the ID, like case 0, but leaves _mode unchanged.
case 5: {
if (_cmd.equals("0")) { 
mostCurrent._starter._idquery = _dat;
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence(" "+_dat));
 };
 break; }
// Reply to Save, in _mode 7: nothing to do.
case 6: {
 break; }
// Reply to Load, in _mode 8: exactly 8 data characters in the layout of the save command's tail, 4
// for fire rate, 2 for shots and 2 for interval. "02500510" fills the fields with 250, 5 and 10. A
// field that fails to parse gets "0" and its exception is recorded. Any other length is only
// logged.
case 7: {
if (_dat.length()==8) { 
_s = _dat.substring((int) (0),(int) (4));
try {
// Formatting with at least 1 integer digit drops the padding zeros, so "0250" shows as "250".
mostCurrent._etfirerate.setText(BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.NumberFormat2(Double.parseDouble(_s),(int) (1),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False)));
 } 
       catch (Exception e) {
			processBA.setLastException(e);
mostCurrent._etfirerate.setText(BA.ObjectToCharSequence("0"));
 };
_s = _dat.substring((int) (4),(int) (6));
try {
mostCurrent._etshotspersequence.setText(BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.NumberFormat(Double.parseDouble(_s),(int) (1),(int) (0))));
 } 
       catch (Exception e) {
			processBA.setLastException(e);
mostCurrent._etshotspersequence.setText(BA.ObjectToCharSequence("0"));
 };
_s = _dat.substring((int) (6),(int) (8));
try {
mostCurrent._etinterval.setText(BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.NumberFormat(Double.parseDouble(_s),(int) (1),(int) (0))));
 } 
       catch (Exception e) {
			processBA.setLastException(e);
mostCurrent._etinterval.setText(BA.ObjectToCharSequence("0"));
 };
 }else {
anywheresoftware.b4a.keywords.Common.LogImpl("225100418","data too short in Load Settings: "+_dat,0);
 };
 break; }
}
;
 };
return "";
}
/**
 * Keep-alive is called with False only when the phone is unplugged and the level is below 50, and
 * with True otherwise. For example, 40 unplugged gives False, while 40 plugged or 50 unplugged
 * give True.
 */
public static String  _phoneevent_batterychanged(int _level,int _scale,boolean _plugged,anywheresoftware.b4a.objects.IntentWrapper _intent) throws Exception{
_pluggedstatus = _plugged;
_chargelevel = _level;
if (_pluggedstatus==anywheresoftware.b4a.keywords.Common.False && _chargelevel<50) { 
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.False);
 }else {
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Creates the static timers and phone objects. _activity_create initializes the timers with their
 * intervals.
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
/**
 * Saves both spinner indexes and the raw text of the three fields under the keys that _getsettings
 * looks for.
 */
public static String  _savesettings() throws Exception{
mostCurrent._map1.Clear();
mostCurrent._map1.Put((Object)("spnDevice"),(Object)(mostCurrent._spndevices.getSelectedIndex()));
mostCurrent._map1.Put((Object)("spnMemory"),(Object)(mostCurrent._spnmemory.getSelectedIndex()));
mostCurrent._map1.Put((Object)("etFireRate"),(Object)(mostCurrent._etfirerate.getText()));
mostCurrent._map1.Put((Object)("etShotsPerSequence"),(Object)(mostCurrent._etshotspersequence.getText()));
mostCurrent._map1.Put((Object)("etInterval"),(Object)(mostCurrent._etinterval.getText()));
anywheresoftware.b4a.keywords.Common.File.WriteMap(mostCurrent._starter._appfolder,"Repeater.cfg",mostCurrent._map1);
return "";
}
/**
 * Records the command, stops status polling until _newdata or _timeout turns it back on, and hands
 * the string to the starter's SendCmd sub.
 */
public static String  _sendcmd(String _cmd) throws Exception{
_lastcmd = _cmd;
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._starter.getObject()),"SendCmd",(Object)(_cmd));
return "";
}
/**
 * Takes the number before the first space of the chosen entry, so "12 abc" makes device 12 the
 * starter's current device.
 */
public static String  _spndevices_itemclick(int _position,Object _value) throws Exception{
String _s = BA.ObjectToString(_value);
anywheresoftware.b4a.keywords.Common.LogImpl("224707076",BA.ObjectToString(_value),0);
mostCurrent._starter._repeatercurrentdevice = (int) (Double.parseDouble(_s.substring((int) (0),(int) (_s.indexOf(" ")))));
return "";
}
/**
 * Slot 0, "none", hides Load and Save. Any other slot shows them and immediately requests that
 * slot's contents through _btnload_click.
 */
public static String  _spnmemory_itemclick(int _position,Object _value) throws Exception{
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
 * Sends the starter's waiting delayed command if there is one, otherwise 'Z', and clears the
 * waiting command so it goes out once. _mode 1 marks the reply as polling. Because _sendcmd
 * disables this timer, the next tick waits for a reply or _timeout to re-enable it.
 */
public static String  _statusquerytimer_tick() throws Exception{
String _cmd = "";
_cmd = "";
if (mostCurrent._starter._delaysendcmd.length()>0) { 
_cmd = mostCurrent._starter._delaysendcmd;}
else {
_cmd = "Z";};
mostCurrent._starter._controlmode = (int) (1);
mostCurrent._starter._delaysendcmd = "";
_mode = (int) (1);
_sendcmd(_cmd);
return "";
}
/**
 * Puts two int pairs in a list, logs the pair at index 0 and the pair at index 1, writes 5 and 6
 * into the array read from index 1, and reads index 1 again into _z and logs it.
 */
public static String  _test() throws Exception{
anywheresoftware.b4a.objects.collections.List _lst = null;
int[] _x = null;
int[] _y = null;
int[] _z = null;
_lst = new anywheresoftware.b4a.objects.collections.List();
_lst.Initialize();
_lst.Add((Object)(new int[]{(int) (1),(int) (2)}));
_lst.Add((Object)(new int[]{(int) (3),(int) (4)}));
_x = (int[])(_lst.Get((int) (0)));
anywheresoftware.b4a.keywords.Common.LogImpl("224379407",BA.NumberToString(_x[(int) (0)])+","+BA.NumberToString(_x[(int) (1)]),0);
_y = (int[])(_lst.Get((int) (1)));
anywheresoftware.b4a.keywords.Common.LogImpl("224379409",BA.NumberToString(_y[(int) (0)])+","+BA.NumberToString(_y[(int) (1)]),0);
_y[(int) (0)] = (int) (5);
_y[(int) (1)] = (int) (6);
_z = (int[])(_lst.Get((int) (1)));
anywheresoftware.b4a.keywords.Common.LogImpl("224379414",BA.NumberToString(_z[(int) (0)])+","+BA.NumberToString(_z[(int) (1)]),0);
return "";
}
/**
 * Once a second, falls back to the disconnected screen state whenever the starter reports the link
 * is not connected.
 */
public static String  _tictoctimer_tick() throws Exception{
if (mostCurrent._starter._sercom1.STATE!=mostCurrent._starter._state_connected) { 
_disconnected();
 };
return "";
}
/**
 * Turns status polling back on without waiting for a reply, since _sendcmd leaves it off until one
 * arrives.
 */
public static String  _timeout() throws Exception{
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
}
