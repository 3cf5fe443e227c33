/*
 * Runs a test screen that sends Idle, Arm and Fire commands to one selected device and shows that
 * device's reported state. The connection itself belongs to the starter module, and this code only
 * calls its Connect, Disconnect, SendCmd and DoLog subs. The Android lifecycle methods in the
 * upper half pass each callback on by name through processBA; for example, raising
 * "activity_create" reaches the static _activity_create, which loadHtSubs found on this class.
 * Creation runs in a fixed order: onCreate, then WaitForLayout polling until the layout has a
 * width, then afterFirstLayout, which sets up globals and raises activity_create followed by
 * activity_resume. The static mostCurrent instance, the four static timers and _xcalmode are
 * shared by every event sub, and _xcalmode decides how _newdata reads each incoming reply.
 */
package b4a.edsfl.XACT;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.EditTextWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.ProgressBarWrapper;
import anywheresoftware.b4a.objects.SpinnerWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.samples.httputils2.httputils2service;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements B4AActivity so that ActivityWrapper.AddMenuItem, called from _activity_create, can
 * hand its items to addMenuItem before the options menu is built.
 */
public class xcal_test extends Activity implements B4AActivity{
	/**
	 * The instance whose views are live. Every static event sub reaches its UI wrappers through
	 * this field, so those subs assume it is set. onPause clears it (unless dontPause is set) and
	 * onResume sets it again.
	 */
	public static xcal_test mostCurrent;
	/**
	 * Becomes true once WaitForLayout has seen a nonzero width. onCreate resets it so that the
	 * polling repeats for each new instance.
	 */
	static boolean afterFirstLayout;
	/**
	 * True only until the first activity_create in this process has been raised; that value is
	 * passed as the firstTime argument.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Process-wide BA, built from the application context on the first onCreate and reused by
	 * later instances. Every event and hook is raised through it.
	 */
	public static BA processBA;
    /**
     * Per-instance BA built in afterFirstLayout. It stays null until then, and onResume uses that
     * null to tell a create still in progress from a real resume.
     */
    BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;
    /**
     * Weak reference to an instance that paused without finishing, so that the next onCreate can
     * finish it without keeping it alive.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but neither marks the process paused nor
     * clears mostCurrent.
     */
    public static boolean dontPause;
    /**
     * Filled in on the first key press and reused afterwards. Null means the lookup has not been
     * done yet.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;

public Common __c = null;
/**
 * Empty wrappers are created in _globals; LoadLayout("XCAL_Test") in _activity_create then
 * attaches them to the views of that layout.
 */
public ButtonWrapper _btnidle = null;
public ButtonWrapper _btnarm = null;
public ButtonWrapper _btnfire = null;
public ButtonWrapper _btnconnect = null;
public LabelWrapper _statelbl = null;
public LabelWrapper _lblsocketstatus = null;
public LabelWrapper _lbltictoc = null;
public LabelWrapper _lblresponsep1 = null;
public EditTextWrapper _etoxygen = null;
public EditTextWrapper _etpropane = null;
public EditTextWrapper _etsparkdelay = null;
public EditTextWrapper _etsparkduration = null;
public SpinnerWrapper _spndevices = null;
public SpinnerWrapper _spnfirerate = null;
public SpinnerWrapper _spnshots = null;
/**
 * Process-wide timers created in _process_globals and given their event names and intervals in
 * _activity_create; they fire _statusquerytimer_tick, _heartbeattimer_tick, _tictoctimer_tick and
 * _connecttimer_tick.
 */
public static Timer _statusquerytimer = null;
public static Timer _heartbeattimer = null;
public static Timer _tictoctimer = null;
public static Timer _connecttimer = null;
public ProgressBarWrapper _progressbar1 = null;
/**
 * Wake state taken in _activity_create, _activity_resume and _connected and released on pause and
 * by most menu exits. The battery event switches its bright flag.
 */
public static Phone.PhoneWakeState _pws = null;
public static Phone _ph = null;
/**
 * Last values reported by _phoneevent_batterychanged.
 */
public static boolean _pluggedstatus = false;
public static int _chargelevel = 0;
/**
 * Decides how _newdata reads a reply. _activity_create sets it to 1, _connected sets it to 0 while
 * waiting for the ID reply, and the first reply in mode 0 moves it back to 1.
 */
public static int _xcalmode = 0;
/**
 * Holds the settings read from and written to XCAL_Test.cfg in the starter's app folder.
 */
public Map _map1 = null;
/**
 * References to the program's other modules. The fields of _starter act as shared state here:
 * connection state, current device, last command, ID string and device list.
 */
public httputils2service _httputils2service = null;
public main _main = null;
public starter _starter = null;
public control _control = null;
public nvparams _nvparams = null;
public debug _debug = null;
public viewcurrents _viewcurrents = null;
public map _map = null;
public selectbluetooth _selectbluetooth = null;
public xp870 _xp870 = null;
public preferences _preferences = null;
public repeater _repeater = null;
public script _script = null;
public selectwifi _selectwifi = null;
public usersguide _usersguide = null;

@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mostCurrent = this;
		// Only the first creation in the process builds processBA. Any later creation instead
		// finishes the instance remembered in previousOne, provided it is still alive and is not
		// this one.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "b4a.edsfl.XACT", "b4a.edsfl.XACT.xcal_test");
			processBA.loadHtSubs(this.getClass());
	        // The screen density given to BALayout decides how layout sizes are scaled on this
	        // device.
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
            
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (xcal_test).");
				p.finish();
			}
		}
        // The process stays marked as paused until afterFirstLayout clears the flag after
        // activity_create.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // Drops the reference to the previous instance's activity BA until afterFirstLayout stores
        // the new one.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		// Reset so that WaitForLayout runs the setup again for this instance rather than returning
		// at once.
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The wait object is handed to the starter helper. Only when the helper returns true is
        // the 5 ms layout polling started from here.
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	private void afterFirstLayout() {
        // A newer instance may have become current during the layout wait; the old one then stops
        // without building any state.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "b4a.edsfl.XACT", "b4a.edsfl.XACT.xcal_test");
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        // Resets the view id counter so that views created for this instance are numbered from
        // zero.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
            processBA.raiseEvent2(null, true, "CREATE", true, "b4a.edsfl.XACT.xcal_test", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        // Process globals (through main's initializeProcessGlobals) come before globals, so that
        // the static timers exist before _activity_create initializes them.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (xcal_test) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// Checked again because the event code run by activity_create may have replaced the
		// current instance.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (xcal_test) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // invalidateOptionsMenu is called through reflection on API 11 and up, so that the menu
        // items added in activity_create appear. Older levels skip the call.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    @Override
    public void addMenuItem(B4AMenuItem item) {
        if (menuItems == null)
            menuItems = new ArrayList<B4AMenuItem>();
        menuItems.add(item);
    }
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // The action bar home button is enabled only when an activity_actionbarhomeclick sub
            // exists. A reflection failure is logged and ignored.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
        // A hook that returns true takes over building the menu entirely.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
        // With no items collected, false is returned, so no menu is shown.
        if (menuItems == null)
			return false;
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
            // The event name is lower-cased, so the item added as "mnuControl" raises
            // "mnucontrol_click" and reaches _mnucontrol_click.
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
        }
        
		return true;
	}   
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    // The action bar home button raises its own event; other items fall through to the listeners
    // set in onCreateOptionsMenu.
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
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       // The focus event is raised only when a handler sub exists.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	/**
	 * Each menu item gets its own listener holding its event name. A click always counts as
	 * handled.
	 */
	private class B4AMenuItemsClickListener implements android.view.MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(android.view.MenuItem item) {
			// The item title is passed as the event sender.
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    /**
     * StartActivity can target this activity through the class returned here.
     */
    public static Class<?> getObject() {
		return xcal_test.class;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		// The sub lookup runs once and its result is cached for later key presses.
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On API 18 and up the Back key is consumed at once and the keypress sub runs later
			// from the handler. Any other key runs the sub directly, and the sub's result decides
			// whether the key is consumed.
			if (keyCode == KeyEvent.KEYCODE_BACK && android.os.Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				return true;
			}
			else {
				boolean res = new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Runs the activity_keypress sub for one key code, either posted to the handler or called
	 * directly.
	 */
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			// A null or true result consumes the key. A false result for Back finishes the
			// activity, and false for any other key passes it to the default handling. Here
			// _activity_keypress returns True for every key, so each key is consumed.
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
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
		// Cached the same way as onKeySubExist. The key is consumed when the keyup sub returns
		// null or true.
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
		// Stores the new intent so that later getIntent calls return it instead of the launch
		// intent.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // A null _activity means afterFirstLayout never ran, so there is no pause event to raise.
        if (_activity == null)
            return;
        // An instance that is no longer current does nothing here. The current one dismisses any
        // open message box before raising the event.
        if (this != mostCurrent)
			return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (xcal_test) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (xcal_test) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // An instance paused without finishing is remembered, so that the next onCreate can finish
        // it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		// Clears the remembered instance so that no later onCreate tries to finish it.
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// Posting the resume defers activity_resume until the handler's queue reaches it;
        	// ResumeMessage then checks that this instance is still current.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Keeps only a weak reference, so a pending resume never holds a destroyed activity in memory.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			// The resume is dropped when another instance has become current since the message was
			// posted, or when no instance is current.
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
            processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (xcal_test) Resume **");
		    if (mostCurrent != null)
                processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    android.content.Intent data) {
		// Results go to processBA first; the hook receives only the request and result codes, not
		// the data intent.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	/**
	 * Raises "globals", which reaches _globals and creates fresh UI wrappers for this instance.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}

public void onRequestPermissionsResult(int requestCode,
    String permissions[], int[] grantResults) {
    for (int i = 0;i < permissions.length;i++) {
        // One event is raised per permission, in request order.
        Object[] o = new Object[] {permissions[i], grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED};
        // Each event carries the permission name and a flag that is true only for
        // PERMISSION_GRANTED.
        processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
    }
        
}
/**
 * Calls initializeProcessGlobals on the main class of the app package through reflection. Any
 * failure is rethrown as a RuntimeException, which stops creation.
 */
public static void initializeProcessGlobals() {
             try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").
                    getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
    }

    /**
     * Polls every 5 ms until the root layout has a nonzero width. It then pins the layout params
     * to the measured size and runs afterFirstLayout once.
     */
    static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
			// A zero width means the first layout pass has not finished yet, so it checks again
			// after another 5 ms.
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}

/**
 * Builds the screen on every creation: it loads the layout, adds the five menu items and
 * initializes the timers with intervals of 500, 100, 1000 and 50 ms. No timer is enabled here;
 * _activity_resume and the connect handlers start them.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("XCAL_Test",mostCurrent.activityBA);
mostCurrent._activity.setTitle(BA.ObjectToCharSequence("X-CAL Test"));
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Control"),"mnuControl");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Settings"),"mnuNVParams");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("View Currents"),"mnuViewCurrents");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("XP870 Sequencer"),"mnXP870Sequencer");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Debug"),"mnuDebug");
_statusquerytimer.Initialize(processBA,"StatusQueryTimer",(long) (500));
_heartbeattimer.Initialize(processBA,"HeartBeatTimer",(long) (100));
_tictoctimer.Initialize(processBA,"TicTocTimer",(long) (1000));
_connecttimer.Initialize(processBA,"ConnectTimer",(long) (50));
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
// Writes 7 to the starter's _appmode. The View Currents and XP870 menu handlers write 6 and 8
// before leaving.
mostCurrent._starter._appmode = 7;
_xcalmode = (int) (1);
mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
// The screen is kept on and bright while this activity is shown. _activity_pause releases it and
// _activity_resume takes it again.
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
mostCurrent._map1.Initialize();
_ph.SetScreenOrientation(processBA,android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
return "";
}
public static boolean  _activity_keypress(int _keycode) throws Exception{
// Back saves the settings, starts the Control activity by name and finishes this one. Any other
// key falls through, and the True result consumes it as well.
if (_keycode==anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_BACK) { 
_savesettings();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("Control"));
mostCurrent._activity.Finish();
 };
return anywheresoftware.b4a.keywords.Common.True;
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
_pws.ReleaseKeepAlive();
return "";
}
/**
 * Lays out the buttons, refills the spinners, restores settings and syncs the UI with the
 * starter's connection state. Example on a 1080 px wide screen: each button is 270 wide, Arm's
 * left edge is 540-135=405, Idle's is 405/2-135=67 and Fire's is (405+270+1080)/2-135=742. Idle
 * and Fire are thus centered in the gaps on either side of Arm.
 */
public static String  _activity_resume() throws Exception{
mostCurrent._btnidle.setWidth((int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)/(double)4));
mostCurrent._btnarm.setWidth(mostCurrent._btnidle.getWidth());
mostCurrent._btnfire.setWidth(mostCurrent._btnidle.getWidth());
mostCurrent._btnarm.setLeft((int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (50),mostCurrent.activityBA)-mostCurrent._btnarm.getWidth()/(double)2));
mostCurrent._btnidle.setLeft((int) ((mostCurrent._btnarm.getLeft()/(double)2)-mostCurrent._btnidle.getWidth()/(double)2));
mostCurrent._btnfire.setLeft((int) (((mostCurrent._btnarm.getLeft()+mostCurrent._btnarm.getWidth()+anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA))/(double)2)-mostCurrent._btnfire.getWidth()/(double)2));
// Each entry in the starter's device list is added to the spinner. The entry whose leading number
// equals the starter's current device becomes the selected one.
if (mostCurrent._starter._lstid.getSize()>0) { 
mostCurrent._spndevices.Clear();
{
final int step9 = 1;
final int limit9 = (int) (mostCurrent._starter._lstid.getSize()-1);
for (int _i = (int) (0) ; (step9 > 0 && _i <= limit9) || (step9 < 0 && _i >= limit9); _i = ((int)(0 + _i + step9)) ) {
// An entry with no space makes indexOf return -1, and the substring call below then throws.
String _s = BA.ObjectToString(mostCurrent._starter._lstid.Get(_i));
mostCurrent._spndevices.Add(_s);
// entries start with the device number followed by a space
double _sn = Double.parseDouble(_s.substring((int) (0),(int) (_s.indexOf(" "))));
if (_sn==mostCurrent._starter._xcalcurrentdevice) { 
mostCurrent._spndevices.setSelectedIndex(_i);
 };
 }
};
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("No devices, got to Control and Scan"),anywheresoftware.b4a.keywords.Common.False);
 };
// Zero stored values for shots and rate are replaced with 4 before the spinners are filled.
if (mostCurrent._starter._xcal_shots==0) { 
mostCurrent._starter._xcal_shots = (int) (4);
 };
if (mostCurrent._starter._xcal_rate==0) { 
mostCurrent._starter._xcal_rate = (int) (4);
 };
mostCurrent._spnfirerate.Clear();
mostCurrent._spnshots.Clear();
{
// Both spinners hold "1" to "10", so each item's index is one less than its value.
final int step23 = 1;
final int limit23 = 9;
for (int _i = (int) (0) ; (step23 > 0 && _i <= limit23) || (step23 < 0 && _i >= limit23); _i = ((int)(0 + _i + step23)) ) {
mostCurrent._spnfirerate.Add(BA.NumberToString(_i+1));
mostCurrent._spnshots.Add(BA.NumberToString(_i+1));
 }
};
// Settings are read only after the spinners are filled, so that saved indices can be checked
// against the spinner sizes. Defaults below apply only to fields the file left empty or
// unselected.
_getsettings();
if ((mostCurrent._etoxygen.getText()).equals("")) { 
mostCurrent._etoxygen.setText(BA.ObjectToCharSequence(25));
 };
if ((mostCurrent._etpropane.getText()).equals("")) { 
mostCurrent._etpropane.setText(BA.ObjectToCharSequence(25));
 };
if ((mostCurrent._etsparkdelay.getText()).equals("")) { 
mostCurrent._etsparkdelay.setText(BA.ObjectToCharSequence(10));
 };
if ((mostCurrent._etsparkduration.getText()).equals("")) { 
mostCurrent._etsparkduration.setText(BA.ObjectToCharSequence(10));
 };
// Index 5 selects the item "6" in both spinners.
if (mostCurrent._spnfirerate.getSelectedIndex()==-1) { 
mostCurrent._spnfirerate.setSelectedIndex((int) (5));
 };
if (mostCurrent._spnshots.getSelectedIndex()==-1) { 
mostCurrent._spnshots.setSelectedIndex((int) (5));
 };
// An IP string with no dot is taken as no WiFi, and the Connect button is disabled.
if (mostCurrent._starter._myip.indexOf(".")==-1) { 
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence("No WiFi Access Point"),BA.ObjectToCharSequence(mostCurrent._starter._appname),processBA);
mostCurrent._btnconnect.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
// If the starter is already connected, the label turns green, polling starts and the label shows
// the stored ID when one exists. Otherwise the starter is asked to disconnect so that both sides
// agree.
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
if (mostCurrent._starter._idquery.length()>0) { 
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence(mostCurrent._starter._idquery));
 }else {
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("Connected"));
 };
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
 }else {
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"Disconnect");
 };
// The one-second watchdog is started in both cases; it calls _disconnected once the starter's
// state is no longer connected.
_tictoctimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * A stream error is shown, logged, and then handled like a disconnect so that the UI and timers
 * are reset.
 */
public static String  _astreamerror(String _message) throws Exception{
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(_message),anywheresoftware.b4a.keywords.Common.False);
_dolog(_message);
_disconnected();
return "";
}
public static String  _btnarm_click() throws Exception{
// Sends "3" followed by one character for the device number, worked out as '0' plus the number;
// device 2 gives "32". Nothing is sent unless the starter reports connected.
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
_sendcmd("3"+anywheresoftware.b4a.keywords.Common.Chr(anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("0"))+mostCurrent._starter._xcalcurrentdevice));
_dolog("Arming #"+BA.NumberToString(mostCurrent._starter._xcalcurrentdevice));
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Acts as a toggle. Polling and the watchdog are stopped first in both cases. From the
 * disconnected state it shows the progress bar, starts the 50 ms connect timer and asks the
 * starter to Connect; from any other state it asks the starter to Disconnect.
 */
public static String  _btnconnect_click() throws Exception{
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_tictoctimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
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
 * Checks the entered times against the chosen fire rate, then builds and sends the fire command.
 * Stored values are updated only when the command is actually sent.
 */
public static String  _btnfire_click() throws Exception{
double _max = 0;
double _f = 0;
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
String _s = "";
_max = 0;
// Any field that is not a number stops the method here with a toast, and nothing is sent.
try {
// longer valve time plus spark delay, spark duration and a margin of 10
_max = (double) ((Double.parseDouble(mostCurrent._etoxygen.getText())>Double.parseDouble(mostCurrent._etpropane.getText())) ? Double.parseDouble(mostCurrent._etoxygen.getText()) : Double.parseDouble(mostCurrent._etpropane.getText()));
_max = _max+Double.parseDouble(mostCurrent._etsparkdelay.getText())+Double.parseDouble(mostCurrent._etsparkduration.getText())+10;
 } 
       catch (Exception e4) {
			processBA.setLastException(e4);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Enter valid Oxygen, Propane and Spark values"),anywheresoftware.b4a.keywords.Common.False);
return "";
 };
try {
_f = Double.parseDouble(mostCurrent._spnfirerate.getSelectedItem());
 } 
       catch (Exception e9) {
			processBA.setLastException(e9);
anywheresoftware.b4a.keywords.Common.LogImpl("215990797",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA)),0);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Select valid Fire Rate"),anywheresoftware.b4a.keywords.Common.False);
return "";
 };
// The total time must fit in one firing period of 1000/rate. Example: 25, 25, 10 and 10 give
// 25+10+10+10=55, which fits within 1000/6=166 at rate 6. A total of 200 fails, and the message
// gives 1000/200=5.0 as the highest rate.
if (_max>(1000.0/(int) _f)) { 
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence("Fire Rate too fast for valve and spark times, \n"+"Max Fire Rate: "+anywheresoftware.b4a.keywords.Common.NumberFormat(1000/(double)_max,(int) (2),(int) (1))),BA.ObjectToCharSequence("E R R O R"),processBA);
 }else {
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
// Command layout: "#", the device number, ",43", a rate character and a shots character (each '0'
// plus the value), then four two-digit fields. Device 2, rate 6, shots 6 and values 25, 25, 10, 10
// give "#2,436625251010"; a value of 5 becomes "05" and a rate of 10 becomes ':'.
_sb.Append("#").Append(BA.NumberToString(mostCurrent._starter._xcalcurrentdevice)).Append(",43");
_sb.Append(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("0"))+Double.parseDouble(mostCurrent._spnfirerate.getSelectedItem())))));
try {
// only checks that the selected shot count is a number
Double.parseDouble(mostCurrent._spnshots.getSelectedItem());
 } 
       catch (Exception e24) {
			processBA.setLastException(e24);
anywheresoftware.b4a.keywords.Common.LogImpl("215990823",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA)),0);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Select valid number of shots"),anywheresoftware.b4a.keywords.Common.False);
return "";
 };
_sb.Append(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("0"))+Double.parseDouble(mostCurrent._spnshots.getSelectedItem())))));
// Each field is checked in turn. The first one above 99 shows a toast and stops the build, so no
// partial command is ever sent.
if (Double.parseDouble(mostCurrent._etoxygen.getText())>99) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Oxygen value > 99, too big"),anywheresoftware.b4a.keywords.Common.False);
 }else {
_sb.Append(anywheresoftware.b4a.keywords.Common.NumberFormat(Double.parseDouble(mostCurrent._etoxygen.getText()),(int) (2),(int) (0)));
if (Double.parseDouble(mostCurrent._etpropane.getText())>99) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Propane value > 99, too big"),anywheresoftware.b4a.keywords.Common.False);
 }else {
_sb.Append(anywheresoftware.b4a.keywords.Common.NumberFormat(Double.parseDouble(mostCurrent._etpropane.getText()),(int) (2),(int) (0)));
if (Double.parseDouble(mostCurrent._etsparkdelay.getText())>99) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Spark Delay value > 99, too big"),anywheresoftware.b4a.keywords.Common.False);
 }else {
_sb.Append(anywheresoftware.b4a.keywords.Common.NumberFormat(Double.parseDouble(mostCurrent._etsparkdelay.getText()),(int) (2),(int) (0)));
if (Double.parseDouble(mostCurrent._etsparkduration.getText())>99) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Spark Duration value > 99, too big"),anywheresoftware.b4a.keywords.Common.False);
 }else {
_sb.Append(anywheresoftware.b4a.keywords.Common.NumberFormat(Double.parseDouble(mostCurrent._etsparkduration.getText()),(int) (2),(int) (0)));
_s = _sb.ToString();
anywheresoftware.b4a.keywords.Common.LogImpl("215990853","XCAL Test Fire command = "+_s,0);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_sendcmd(_s);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_dolog("Firing #"+BA.NumberToString(mostCurrent._starter._xcalcurrentdevice));
// The values are stored in the starter as ints, so a decimal entry such as 12.7 is kept as 12.
mostCurrent._starter._xcal_o2 = (int) (Double.parseDouble(mostCurrent._etoxygen.getText()));
mostCurrent._starter._xcal_propane = (int) (Double.parseDouble(mostCurrent._etpropane.getText()));
mostCurrent._starter._xcal_delay = (int) (Double.parseDouble(mostCurrent._etsparkdelay.getText()));
mostCurrent._starter._xcal_duration = (int) (Double.parseDouble(mostCurrent._etsparkduration.getText()));
mostCurrent._starter._xcal_shots = (int) (Double.parseDouble(mostCurrent._spnshots.getSelectedItem()));
mostCurrent._starter._xcal_rate = (int) (Double.parseDouble(mostCurrent._spnfirerate.getSelectedItem()));
 };
 };
 };
 };
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
 };
return "";
}
public static String  _btnidle_click() throws Exception{
// Sends "2" followed by the device character built as in _btnarm_click; device 2 gives "22".
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
_sendcmd("2"+anywheresoftware.b4a.keywords.Common.Chr(anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("0"))+mostCurrent._starter._xcalcurrentdevice));
_dolog("Idling #"+BA.NumberToString(mostCurrent._starter._xcalcurrentdevice));
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Called when the starter's connection comes up. It stops the connect progress and, if the starter
 * already holds an ID, shows it. Otherwise it sets mode 0, sends the "0" query and records "0" as
 * the last command, so that _newdata takes the next reply as the ID.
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
_xcalmode = (int) (0);
_sendcmd("0");
_dolog("Sending ID Query");
mostCurrent._starter._lastcmd = "0";
// The starter's keep-alive timer is disabled while the ID query is outstanding.
mostCurrent._starter._keepalivetimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
_tictoctimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
return "";
}
public static String  _connecttimer_tick() throws Exception{
// Progress rises by 1 every 50 ms, so it reaches 100 after about 5 seconds. At that point a
// failure toast is shown and the starter is asked to disconnect.
mostCurrent._progressbar1.setProgress((int) (1+mostCurrent._progressbar1.getProgress()));
if (mostCurrent._progressbar1.getProgress()==100) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Connection failed"),anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"Disconnect");
 };
return "";
}
/**
 * Resets the UI to the disconnected look and stops all three timers that run during a connection.
 * It also clears the starter's timeout count and ID, so the next connection sends a fresh ID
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
mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
mostCurrent._starter._tmocount = (int) (0);
mostCurrent._starter._idquery = "";
return "";
}
public static String  _dolog(String _msg) throws Exception{
// Forwards the message to the starter's DoLog sub, which keeps all logging in one place.
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._starter.getObject()),"DoLog",(Object)(_msg));
return "";
}
/**
 * Translates the current device's status character into the state label and records it in the
 * starter's connected list. B, t, T, X, x and A each map to a state, and any other character shows
 * "Disconnected" and records an empty string.
 */
public static String  _dostatus(String _statusquerydata) throws Exception{
String _stat = "";
mostCurrent._starter._lstcontrolconnected.Clear();
mostCurrent._starter._laststatusresponse = _statusquerydata;
// Example: with current device 3 and data "BBBTB", the character at index 3 is "T", so ARMED is
// shown. If the data is shorter than device+1, the label is left unchanged and the list stays
// empty.
_stat = "";
// one status character per device, indexed by device number
if (_statusquerydata.length()>=mostCurrent._starter._xcalcurrentdevice+1) { 
_stat = _statusquerydata.substring(mostCurrent._starter._xcalcurrentdevice,(int) (mostCurrent._starter._xcalcurrentdevice+1));
mostCurrent._statelbl.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
if (_stat.equals("B")) { 
mostCurrent._statelbl.setText(BA.ObjectToCharSequence("IDLE"));
 }else if(_stat.equals("t")) { 
mostCurrent._statelbl.setText(BA.ObjectToCharSequence("ARMING DELAY"));
 }else if(_stat.equals("T")) { 
mostCurrent._statelbl.setText(BA.ObjectToCharSequence("ARMED"));
 }else if(_stat.equals("X")) { 
// The FIRING text is set only when it is not already shown, so repeated X reports do not rewrite
// the label.
if ((mostCurrent._statelbl.getText()).equals("FIRING") == false) { 
mostCurrent._statelbl.setText(BA.ObjectToCharSequence("FIRING"));
 };
 }else if(_stat.equals("x")) { 
mostCurrent._statelbl.setText(BA.ObjectToCharSequence("FIRING DELAY"));
 }else if(_stat.equals("A")) { 
mostCurrent._statelbl.setText(BA.ObjectToCharSequence("FAULT"));
mostCurrent._statelbl.setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
 }else {
_stat = "";
mostCurrent._statelbl.setText(BA.ObjectToCharSequence("Disconnected"));
 };
mostCurrent._starter._lstcontrolconnected.Add((Object)(_stat));
 };
return "";
}
/**
 * Handles replies of 20 or more characters. The command echo is at index 2 and the payload runs
 * from index 3 up to, but not including, the last character. A "Z" reply with a payload longer
 * than 10 characters is treated as a status report.
 */
public static String  _dostatusquery(String _response) throws Exception{
String _cmd = "";
String _sresponse = "";
String _s2 = "";
int _i = 0;
_cmd = "";
_sresponse = "";
if (_response.length()>=20) { 
_cmd = _response.substring((int) (2),(int) (3));
_sresponse = _response.substring((int) (3),(int) (_response.length()-1));
if (_cmd.equals("Z") && _sresponse.length()>10) { 
_dostatus(_sresponse);
if (mostCurrent._starter._debugflag==anywheresoftware.b4a.keywords.Common.True) { 
// In debug mode, the text between the first "%" and the next "$" after it is shown in the response
// label.
_i = _response.indexOf("%");
if (_i>=0) { 
_s2 = _response.substring(_i);
_i = _s2.indexOf("$");
if (_i>0) { 
_s2 = _s2.substring((int) (1),(int) (_i));
mostCurrent._lblresponsep1.setText(BA.ObjectToCharSequence(_s2));
 };
 };
 };
 };
// For any echo other than Z, the payload is logged unless the echo is "0"; an empty payload is
// logged as "ACK".
if (_cmd.equals("Z")==anywheresoftware.b4a.keywords.Common.False) { 
if (_sresponse.length()>0) { 
if (_cmd.equals("0")==anywheresoftware.b4a.keywords.Common.False) { 
_dolog(_sresponse);};
 }else {
_dolog("ACK");
 };
 };
 };
return "";
}
/**
 * Reads XCAL_Test.cfg when it exists and applies each known key. Spinner indices are applied only
 * when they are below the spinner's size. A missing file or key leaves the field as it is for
 * _activity_resume to fill with a default.
 */
public static String  _getsettings() throws Exception{
int _i = 0;
_i = 0;
if (anywheresoftware.b4a.keywords.Common.File.Exists(mostCurrent._starter._appfolder,"XCAL_Test.cfg")) { 
mostCurrent._map1 = anywheresoftware.b4a.keywords.Common.File.ReadMap(mostCurrent._starter._appfolder,"XCAL_Test.cfg");
{
final int step3 = 1;
final int limit3 = (int) (mostCurrent._map1.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit3 ;_i = _i + step3 ) {
if (mostCurrent._map1.GetKeyAt(_i).equals((Object)("FireRate"))) { 
if (BA.ObjectToNumber(mostCurrent._map1.GetValueAt(_i))<mostCurrent._spnfirerate.getSize()) { 
mostCurrent._spnfirerate.setSelectedIndex((int) (BA.ObjectToNumber(mostCurrent._map1.GetValueAt(_i))));
 };
 };
if (mostCurrent._map1.GetKeyAt(_i).equals((Object)("Oxygen"))) { 
mostCurrent._etoxygen.setText(BA.ObjectToCharSequence(mostCurrent._map1.GetValueAt(_i)));};
if (mostCurrent._map1.GetKeyAt(_i).equals((Object)("Propane"))) { 
mostCurrent._etpropane.setText(BA.ObjectToCharSequence(mostCurrent._map1.GetValueAt(_i)));};
if (mostCurrent._map1.GetKeyAt(_i).equals((Object)("SparkDelay"))) { 
mostCurrent._etsparkdelay.setText(BA.ObjectToCharSequence(mostCurrent._map1.GetValueAt(_i)));};
if (mostCurrent._map1.GetKeyAt(_i).equals((Object)("SparkDuration"))) { 
mostCurrent._etsparkduration.setText(BA.ObjectToCharSequence(mostCurrent._map1.GetValueAt(_i)));};
if (mostCurrent._map1.GetKeyAt(_i).equals((Object)("Shots"))) { 
if (BA.ObjectToNumber(mostCurrent._map1.GetValueAt(_i))<mostCurrent._spnshots.getSize()) { 
mostCurrent._spnshots.setSelectedIndex((int) (BA.ObjectToNumber(mostCurrent._map1.GetValueAt(_i))));
 };
 };
// Restoring the device index also runs the item-click handler, so that the starter's current
// device follows the restored selection.
if (mostCurrent._map1.GetKeyAt(_i).equals((Object)("SelectedDevice"))) { 
if (BA.ObjectToNumber(mostCurrent._map1.GetValueAt(_i))<mostCurrent._spndevices.getSize()) { 
mostCurrent._spndevices.setSelectedIndex((int) (BA.ObjectToNumber(mostCurrent._map1.GetValueAt(_i))));
if (mostCurrent._spndevices.getSelectedIndex()>=0) { 
_spndevices_itemclick(mostCurrent._spndevices.getSelectedIndex(),(Object)(mostCurrent._spndevices.getSelectedItem()));};
 };
 };
 }
};
 };
return "";
}
/**
 * Creates fresh wrappers for this activity instance and resets the mode and battery fields.
 * _activity_create then sets _xcalmode to 1.
 */
public static String  _globals() throws Exception{
mostCurrent._btnidle = new ButtonWrapper();
mostCurrent._btnarm = new ButtonWrapper();
mostCurrent._btnfire = new ButtonWrapper();
mostCurrent._btnconnect = new ButtonWrapper();
mostCurrent._statelbl = new LabelWrapper();
mostCurrent._lblsocketstatus = new LabelWrapper();
mostCurrent._lbltictoc = new LabelWrapper();
mostCurrent._lblresponsep1 = new LabelWrapper();
mostCurrent._etoxygen = new EditTextWrapper();
mostCurrent._etpropane = new EditTextWrapper();
mostCurrent._etsparkdelay = new EditTextWrapper();
mostCurrent._etsparkduration = new EditTextWrapper();
mostCurrent._spndevices = new SpinnerWrapper();
mostCurrent._spnfirerate = new SpinnerWrapper();
mostCurrent._spnshots = new SpinnerWrapper();
mostCurrent._progressbar1 = new ProgressBarWrapper();
_pluggedstatus = false;
_chargelevel = 0;
_xcalmode = 0;
mostCurrent._map1 = new Map();
return "";
}
/**
 * Ends one blink: _newdata turns the tick label green and starts this 100 ms timer, which clears
 * the color and stops itself.
 */
public static String  _heartbeattimer_tick() throws Exception{
mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
_heartbeattimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Saves the settings, opens the Control activity, finishes this one and releases the wake lock.
 */
public static String  _mnucontrol_click() throws Exception{
_savesettings();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._control.getObject()));
mostCurrent._activity.Finish();
_pws.ReleaseKeepAlive();
return "";
}
/**
 * Same steps as the Control item, but opens the Debug activity.
 */
public static String  _mnudebug_click() throws Exception{
_savesettings();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._debug.getObject()));
mostCurrent._activity.Finish();
_pws.ReleaseKeepAlive();
return "";
}
/**
 * Same exit steps. When connected, it also sends "60" before opening the settings activity.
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
// Writes 6 to the starter's _appmode before saving and opening View Currents by name.
mostCurrent._starter._appmode = 6;
_savesettings();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("ViewCurrents"));
_pws.ReleaseKeepAlive();
mostCurrent._activity.Finish();
return "";
}
public static String  _mnxp870sequencer_click() throws Exception{
// Writes 8 to the starter's _appmode before saving and opening XP870 by name; this exit does not
// release the wake lock.
mostCurrent._starter._appmode = 8;
_savesettings();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("XP870"));
mostCurrent._activity.Finish();
return "";
}
/**
 * Checks one received reply and acts on it according to _xcalmode. The first character is the ACK
 * or NAK mark and the third is the command echo. Any reply blinks the tick label when the
 * starter's blinker flag is set.
 */
public static String  _newdata(String _buffer) throws Exception{
String _buffer2 = "";
String _xchr = "";
String _cmd = "";
_buffer = _buffer.trim();
if (mostCurrent._starter._keepaliveblinker) { 
mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
_heartbeattimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
// first character marks ACK ("%") or NAK ("&"), the third one is the command echo
_xchr = _buffer.substring((int) (0),(int) (1));
if (_buffer.length()>2) { 
_cmd = _buffer.substring((int) (2),(int) (3));};
// Replies are rejected and logged, with a toast in debug mode, when a Z reply has fewer than 20
// characters or any reply has fewer than 4. An empty reply throws at the first substring call
// above.
if (_cmd.equals("Z")==anywheresoftware.b4a.keywords.Common.True && _buffer.length()<20) { 
_dolog("Response to cmd Z too short: "+_buffer);
if (mostCurrent._starter._debugflag==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Short response to Z"),anywheresoftware.b4a.keywords.Common.False);
 };
 }else if(_buffer.length()<4) { 
_dolog("Response to cmd "+mostCurrent._starter._lastcmd+" too short: "+_buffer);
if (mostCurrent._starter._debugflag==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Short response to "+mostCurrent._starter._lastcmd),anywheresoftware.b4a.keywords.Common.False);
 };
}else if(_buffer.substring((int) (0),(int) (1)).equals("%")==anywheresoftware.b4a.keywords.Common.False && _buffer.substring((int) (0),(int) (1)).equals("&")==anywheresoftware.b4a.keywords.Common.False && _buffer.indexOf("$")<_buffer.length()) { 
_dolog("Response to cmd "+mostCurrent._starter._lastcmd+" wrong format: "+_buffer);
if (mostCurrent._starter._debugflag) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("wrong format response to "+mostCurrent._starter._lastcmd),anywheresoftware.b4a.keywords.Common.False);
 };
 }else {
if (_xchr.equals("&")) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Received Not-Acknowledge"),anywheresoftware.b4a.keywords.Common.False);
 };
// Payload example: "%a0ID12$" gives the mark "%", the echo "0" and the payload "ID12". A reply of
// exactly 4 characters leaves the payload empty.
if (_buffer.length()>4) { 
_buffer2 = _buffer.substring((int) (3),(int) (_buffer.length()-1));
 };
// In mode 0, a "0" reply with a payload is the ID: it is stored in the starter, shown in the
// label, and polling starts. Any reply in mode 0 moves on to mode 1.
if (_xcalmode==0) { 
if ((_cmd.equals("0")) && (_buffer2.length()>0)) { 
mostCurrent._starter._idquery = _buffer2;
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("  "+_buffer2));
_dolog("ID Query received "+_buffer2);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
_xcalmode = (int) (1);
 }else if(_xcalmode==1) { 
// In mode 1, a reply whose last command was "S" toggles the connection off through
// _btnconnect_click if the button reads Disconnect. A NAK is logged, and replies of 20 or more
// characters go to _dostatusquery.
if (mostCurrent._starter._lastcmd.equals("S")) { 
if (mostCurrent._btnconnect.getText().equals("Disconnect")) { 
_btnconnect_click();};
 }else if(_xchr.equals("&")) { 
_dolog("NAK "+_buffer);
 }else {
if (_buffer.length()>19) { 
_dostatusquery(_buffer);
 };
 };
 }else if(_xcalmode==2) { 
// In mode 2, only a NAK to a "#" command is handled; it is logged and polling resumes. Mode 3
// resumes polling on any reply, and modes 4 and 7 ignore replies.
if (_cmd.equals("#")) { 
if (_xchr.equals("&")) { 
_dolog("NAK "+_buffer);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
 };
 }else if(_xcalmode==3) { 
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 }else if(_xcalmode==4) { 
 }else if(_xcalmode==5) { 
// Mode 5 takes a "0" reply as the ID, like mode 0, but does not start polling or change mode.
if (_cmd.equals("0")==anywheresoftware.b4a.keywords.Common.True) { 
mostCurrent._starter._idquery = _buffer2;
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence(" "+_buffer2));
 };
 }else if(_xcalmode==7) { 
 };
 };
return "";
}
/**
 * When unplugged with a level below 50, the wake lock is kept without brightness; otherwise it is
 * kept bright. The level is compared with 50 directly, and _scale is not used. Example: level 40,
 * unplugged, gives KeepAlive(false).
 */
public static String  _phoneevent_batterychanged(int _level,int _scale,boolean _plugged,anywheresoftware.b4a.objects.IntentWrapper _intent) throws Exception{
_pluggedstatus = _plugged;
_chargelevel = _level;
if (anywheresoftware.b4a.keywords.Common.Not(_pluggedstatus) && (_chargelevel<50)) { 
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.False);
 }else {
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Creates the timers and phone objects as static fields, so they persist across activity
 * instances.
 */
public static String  _process_globals() throws Exception{
_statusquerytimer = new Timer();
_heartbeattimer = new Timer();
_tictoctimer = new Timer();
_connecttimer = new Timer();
_pws = new Phone.PhoneWakeState();
_ph = new Phone();
return "";
}
/**
 * Clears the map and then writes seven keys, so the file holds only these. Spinners are saved by
 * index, not by value; a rate of "6" is saved as 5. Text fields are saved as typed.
 */
public static String  _savesettings() throws Exception{
mostCurrent._map1.Clear();
mostCurrent._map1.Put((Object)("SelectedDevice"),(Object)(mostCurrent._spndevices.getSelectedIndex()));
mostCurrent._map1.Put((Object)("FireRate"),(Object)(mostCurrent._spnfirerate.getSelectedIndex()));
mostCurrent._map1.Put((Object)("Oxygen"),(Object)(mostCurrent._etoxygen.getText()));
mostCurrent._map1.Put((Object)("Propane"),(Object)(mostCurrent._etpropane.getText()));
mostCurrent._map1.Put((Object)("SparkDelay"),(Object)(mostCurrent._etsparkdelay.getText()));
mostCurrent._map1.Put((Object)("SparkDuration"),(Object)(mostCurrent._etsparkduration.getText()));
mostCurrent._map1.Put((Object)("Shots"),(Object)(mostCurrent._spnshots.getSelectedIndex()));
anywheresoftware.b4a.keywords.Common.File.WriteMap(mostCurrent._starter._appfolder,"XCAL_Test.cfg",mostCurrent._map1);
return "";
}
public static String  _sendcmd(String _commandtext) throws Exception{
// All commands go through the starter's SendCmd sub, which owns the connection.
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._starter.getObject()),"SendCmd",(Object)(_commandtext));
return "";
}
public static String  _spndevices_itemclick(int _position,Object _value) throws Exception{
String _s = "";
_s = BA.ObjectToString(_value);
anywheresoftware.b4a.keywords.Common.LogImpl("216056324",BA.ObjectToString(_value),0);
// The device number is the text before the first space of the entry; "12 abc" gives 12. An entry
// with no space makes substring throw.
mostCurrent._starter._xcalcurrentdevice = (int) (Double.parseDouble(_s.substring((int) (0),(int) (_s.indexOf(" ")))));
return "";
}
/**
 * Every 500 ms, a delayed command waiting in the starter is sent once in place of the "Z" status
 * query and then cleared. Otherwise "Z" is sent.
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
_sendcmd(_cmd);
return "";
}
public static String  _tictoctimer_tick() throws Exception{
// Once a second, the starter's state is checked. Anything other than connected resets the UI
// through _disconnected, which also stops this timer.
if (mostCurrent._starter._sercom1.STATE!=mostCurrent._starter._state_connected) { 
_disconnected();
 };
return "";
}
}
