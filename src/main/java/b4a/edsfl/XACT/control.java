/*
 * Runs the unit control screen: an Android activity that hosts the BA runtime, builds one row of
 * labels, arm and fire buttons per unit, and turns device replies into row states. Lifecycle
 * callbacks create processBA once per process, wait for the first layout, then raise globals,
 * activity_create and activity_resume; later resumes are posted through ResumeMessage. The static
 * subs share mostCurrent, the static timers and the starter module's fields. Commands go out
 * through _sendcmd, and each reply arrives in _newdata, which routes it by starter._controlmode.
 * The status query timer sets mode 1 and polls, while the connect, ID, fault and scan flows switch
 * the mode and the timers in turn.
 */
package b4a.edsfl.XACT;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class control extends Activity implements B4AActivity{
	/**
	 * The instance whose callbacks are live. It is set in onCreate and onResume and cleared in
	 * onPause unless dontPause is set. Every static sub reaches its views through
	 * control.mostCurrent, so those subs assume an instance is current.
	 */
	public static control mostCurrent;
	/**
	 * Set once WaitForLayout has seen a nonzero width and handed off to afterFirstLayout. It is
	 * reset in each onCreate and stops a second pending poll from running the create sequence
	 * twice.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create of the process has run. It is passed as that event's
	 * first-time argument and cleared right after.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Process-wide runtime shared by all instances. It is built in the first onCreate and kept for
	 * the life of the process, while activityBA is rebuilt for each instance.
	 */
	public static BA processBA;
	BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;
    /**
     * Set in onPause to an instance that is not finishing. The next onCreate finishes it if it is
     * still alive and is not the new instance, and onDestroy clears it.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but leaves the runtime unpaused and
     * mostCurrent set.
     */
    public static boolean dontPause;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // mostCurrent is taken before anything else so static code and the layout poll see the new
        // instance.
        mostCurrent = this;
		// Only the first creation in a process builds processBA, loads the sub table and records
		// the display density. Later creations reuse it and instead finish a still-live earlier
		// instance.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "b4a.edsfl.XACT", "b4a.edsfl.XACT.control");
			processBA.loadHtSubs(this.getClass());
	        BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (control).");
				p.finish();
			}
		}
        // Stays marked as paused until afterFirstLayout has raised activity_create; it is unpaused
        // just before activity_resume.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // Drops the old activity runtime reference; afterFirstLayout installs the new one for this
        // instance.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		// Reset so the WaitForLayout posted below performs the first-layout step for this
		// instance.
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The first-layout poll is posted here, 5 ms later, only when the starter helper returns
        // true.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);
	}
    /**
     * Polls the static mostCurrent every 5 ms until its layout has a width, then pins the layout
     * params to the measured size and runs afterFirstLayout. It does nothing if the step already
     * ran or no instance is current.
     */
    static class WaitForLayout implements Runnable {
        
		public void run() {
			if (afterFirstLayout || mostCurrent == null)
				return;
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5);
                return;
            }
			// Copies the measured height and width into the layout params so later layout passes
			// keep this size.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
            
		}
	}
    /**
     * Runs the create sequence once the layout has a size: a new activity runtime, process and
     * activity globals, activity_create, then activity_resume. It quits at once for a stale
     * instance, and it raises resume only if this instance is still current after activity_create
     * returns.
     */
    private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "b4a.edsfl.XACT", "b4a.edsfl.XACT.control");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
		anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
		_activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // In shell mode the SHELL and CREATE events are raised and the activity wrapper is
        // reinitialized before the normal create sequence.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "b4a.edsfl.XACT.control", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        // Process globals come first, then the per-instance globals event, so _globals has
        // allocated the wrappers before activity_create uses them.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (control) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		// Cleared after the first create so recreated instances pass false and skip one-time setup
		// such as the phone events init.
		isFirst = false;
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (control) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // On SDK 11 and up the options menu is rebuilt through reflection so items added during
        // activity_create appear; a failure is only printed.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
	/**
	 * Collects menu items in registration order. The list is created on the first add and read by
	 * onCreateOptionsMenu.
	 */
	@Override
	 public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	/**
	 * Builds the menu from menuItems. A hook that returns true takes over; no items means false
	 * and no menu. Each item gets a listener that raises its lowercased event name plus _click, so
	 * the item registered as mnuMap reaches _mnumap_click.
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        boolean result = false;
        try {
        // The action bar home button is enabled only when an activity_actionbarhomeclick sub
        // exists. Reflection is used for both the class and the call, and any failure is only
        // printed.
        if (processBA.subExists("activity_actionbarhomeclick")) {
        	Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
        			getClass().getMethod("getActionBar").invoke(this), true);
        }
        } catch (Exception e) {
			e.printStackTrace();
		}
     
		if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;        
        if (menuItems == null)
			return result;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    // Items flagged addToBar are shown in the action bar when there is room.
                    if (bmi.addToBar) {
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        result = true;
       
        return result;
	}
 /**
  * Only the home button is handled here; other items are dispatched by their own click listeners.
  */
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
        processBA.raiseEvent(null, "activity_actionbarhomeclick");
        return true;
    }
    else
        return super.onOptionsItemSelected(item); 
}
/**
 * The hook runs first, and the method returns true so the menu is shown whatever the hook did.
 */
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
    /**
     * The focus event is raised only when a handler sub exists.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	/**
	 * Raises the item's event from the UI thread with the menu item title as sender, and always
	 * reports the click as handled.
	 */
	private class B4AMenuItemsClickListener implements android.view.MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(android.view.MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    public static Class<?> getObject() {
		return control.class;
	}
	/**
	 * Null until the first key event, then caches whether the key sub exists so the lookup happens
	 * once per instance.
	 */
	private Boolean onKeySubExist = null;
	private Boolean onKeyUpSubExist = null;
	/**
	 * A hook returning true consumes the key first. With an activity_keypress sub, Back on SDK 18
	 * and up is consumed at once and handled on a later handler message. Other keys are handled
	 * inline and fall through to the default only when the sub returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
			return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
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
	 * Raises activity_keypress and applies its result: null or true consumes the key, false on
	 * Back finishes the activity, and false on any other key returns false. _activity_keypress
	 * here always returns true, so Back never finishes the activity through this path.
	 */
	private class HandleKeyDelayed implements Runnable {
		int kc;
		@Override
		public void run() {
			runDirectly(kc);
		}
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
    /**
     * Same pattern as onKeyDown for activity_keyup, without the Back special case; a null result
     * also counts as consumed.
     */
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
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
	/**
	 * Replaces the stored intent so later getIntent calls see the new one.
	 */
	@Override
	public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    /**
     * Does nothing before activity_create has run or for a stale instance. Open message boxes are
     * dismissed and activity_pause gets isFinishing as its UserClosed flag. Unless dontPause is
     * set, the runtime is paused and mostCurrent is cleared. An instance that is not finishing is
     * remembered in previousOne for the next onCreate.
     */
    @Override 
	public void onPause() {
		super.onPause();
        if (_activity == null)
            return;
		if (this != mostCurrent)
			return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        if (!dontPause) {
            BA.LogInfo("** Activity (control) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
            
        }
        else {
            BA.LogInfo("** Activity (control) Pause event (activity is not paused). **");
            if (mostCurrent != null)
                processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        }
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	/**
	 * Forgets the previous instance so a later onCreate has nothing to finish.
	 */
	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
    }
    @SuppressWarnings("UnusedParameters")
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        // permissions and grantResults are read pairwise by index. A granted result
        // is passed as true. Each pair is raised as its own
        // activity_permissionresult event.
        for (int i = 0;i < permissions.length;i++) {
            Object[] o = new Object[] {permissions[i], grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
            
        }
        
    }
	/**
	 * Makes this instance current at once. activity_resume itself is posted through ResumeMessage,
	 * except while creation still waits for the layout, when afterFirstLayout raises it instead.
	 */
	@Override
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Holds the instance weakly. When run, it unpauses and raises activity_resume only if that
     * instance is still mostCurrent, so a pause between the post and the run cancels it.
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
            BA.LogInfo("** Activity (control) Resume **");
            if (mostCurrent != null)
                processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	/**
	 * Lets the runtime deliver the result first. The hook receives only the request and result
	 * codes, not the data intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    android.content.Intent data) {
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	/**
	 * Raises the globals sub, _globals here, which resets the per-instance fields.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
    }

public Common __c = null;
public anywheresoftware.b4a.phone.Phone.PhoneVibrate _pv = null;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public adr.stringfunctions.stringfunctions _sf = null;
public anywheresoftware.b4a.objects.IME _ime = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblsocketstatus = null;
public anywheresoftware.b4a.objects.ProgressBarWrapper _progressbar1 = null;
public anywheresoftware.b4a.audio.Beeper _beep = null;
/**
 * The timers are static, so every instance shares the same timer objects. They are created in
 * _process_globals and given their intervals and event names in _activity_create.
 */
public static anywheresoftware.b4a.objects.Timer _statusquerytimer = null;
public static anywheresoftware.b4a.objects.Timer _searchtimer = null;
public static anywheresoftware.b4a.objects.Timer _tictoctimer = null;
public static anywheresoftware.b4a.objects.Timer _heartbeattimer = null;
public static anywheresoftware.b4a.objects.Timer _connecttimer = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnconnect = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnscanall = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblpage1 = null;
public anywheresoftware.b4a.objects.LabelWrapper _lbltictoc = null;
public anywheresoftware.b4a.objects.LabelWrapper _lbleditnames = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblconnectiontype = null;
public anywheresoftware.b4a.objects.LabelWrapper _lbltargetdevice = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblresponsep1 = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblip = null;
public anywheresoftware.b4a.objects.ListViewWrapper _lvpobfault = null;
public static anywheresoftware.b4a.objects.Timer _scantimer = null;
/**
 * One entry per unit row, sized to starter._numunits by _populatecontrolpage. Index i holds the
 * widgets of unit i, and the ID, state, arm and fire widgets carry i as their tag.
 */
public anywheresoftware.b4a.objects.LabelWrapper[] _indexlbl = null;
public anywheresoftware.b4a.objects.LabelWrapper[] _idlbl = null;
public anywheresoftware.b4a.objects.LabelWrapper[] _statelbl = null;
public anywheresoftware.b4a.objects.ButtonWrapper[] _armbtn = null;
public anywheresoftware.b4a.objects.ButtonWrapper[] _firebtn = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblhidden = null;
/**
 * Three rows of 256 ints, with 256 matching timestamps in _adctime, allocated in _process_globals.
 */
public static int[][] _adcval = null;
public static int _adcndx = 0;
public static int _adccount = 0;
public static long[] _adctime = null;
public static long _stoptime = 0L;
public static boolean _recording = false;
public static anywheresoftware.b4a.phone.PhoneEvents _pe = null;
public static anywheresoftware.b4a.phone.Phone.PhoneWakeState _pws = null;
public static int _width = 0;
public static int _width2 = 0;
public static int _left = 0;
public static int _left2 = 0;
public static int _pnlwidth = 0;
/**
 * Latest battery values from _phoneevent_batterychanged; they decide which keep-awake flag is
 * passed.
 */
public static boolean _pluggedstatus = false;
public static int _chargelevel = 0;
/**
 * Guards _populatecontrolpage so the rows are built once; _depopulatecontrolpage clears it.
 */
public static boolean _controlpageloaded = false;
/**
 * Counts connect timer ticks from 0. The progress bar shows it, and 100 means the attempt has
 * failed.
 */
public static int _connectprogress = 0;
/**
 * When true, tapping a unit's ID label opens the name dialog in _id_click.
 */
public static boolean _editnames = false;
/**
 * Per-unit IDs from the last reply to Y, split on commas; an empty entry means no ID at that
 * index.
 */
public static String[] _devid = null;
/**
 * Set by create and resume and cleared at the end of each complete _dostatus pass. While set, a
 * unit found FIRING does not beep or vibrate.
 */
public static boolean _skipone = false;
public b4a.edsfl.XACT.main _main = null;
public b4a.edsfl.XACT.starter _starter = null;
public b4a.edsfl.XACT.nvparams _nvparams = null;
public b4a.edsfl.XACT.debug _debug = null;
public b4a.edsfl.XACT.viewcurrents _viewcurrents = null;
public b4a.edsfl.XACT.xcal_test _xcal_test = null;
public b4a.edsfl.XACT.map _map = null;
public b4a.edsfl.XACT.selectbluetooth _selectbluetooth = null;
public b4a.edsfl.XACT.xp870 _xp870 = null;
public b4a.edsfl.XACT.preferences _preferences = null;
public b4a.edsfl.XACT.repeater _repeater = null;
public b4a.edsfl.XACT.script _script = null;
public b4a.edsfl.XACT.selectwifi _selectwifi = null;
public b4a.edsfl.XACT.usersguide _usersguide = null;

/**
 * Calls main's initializeProcessGlobals through reflection on the application package name. Any
 * failure, including a missing class or method, is rethrown unchecked and aborts the create
 * sequence.
 */
public static void initializeProcessGlobals() {
             try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
    
       
    }
public static String  _activity_create(boolean _firsttime) throws Exception{
control.mostCurrent._activity.LoadLayout("Control",mostCurrent.activityBA);
control.mostCurrent._activity.setTitle(BA.ObjectToCharSequence(control.mostCurrent._starter._appname));
// Phone events are set up once per process, under the PhoneEvent prefix that routes battery
// changes to _phoneevent_batterychanged.
if (_firsttime) { 
_pe.Initialize(processBA,"PhoneEvent");
 };
// Portrait uses the full width and landscape half of it, then 4% is trimmed: a 1080 px wide
// portrait screen gives 1080 * 0.96 = 1036.
if (Common.PerYToCurrent((float) (100),mostCurrent.activityBA)>Common.PerXToCurrent((float) (100),mostCurrent.activityBA)) { 
_pnlwidth = Common.PerXToCurrent((float) (100),mostCurrent.activityBA);
 }else {
_pnlwidth = Common.PerXToCurrent((float) (50),mostCurrent.activityBA);
 };
_pnlwidth = (int) (_pnlwidth*0.96);
control.mostCurrent._starter._appmode = (int) (1);
// Suppresses the firing alert on the first status pass after create.
_skipone = anywheresoftware.b4a.keywords.Common.True;
// Each event name, lowercased with _click appended, selects the handler sub, so mnuNVParams
// reaches _mnunvparams_click. Debug is offered only in debug mode.
control.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Map View"),"mnuMap");
control.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Settings"),"mnuNVParams");
if (control.mostCurrent._starter._enabledebugmode) { 
control.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Debug"),"mnuDebug");
 };
control.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("View Currents"),"mnuViewCurrents");
control.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("XP870 Sequencer"),"mnXP870Sequencer");
control.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("X-RPT Repeater"),"mnRepeater");
control.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Show Names/IDs"),"mnuShowNameID");
control.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Edit Names On/Off"),"mnuEditName");
control.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Run Script"),"mnuRunScript");
control.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("10/16 Units"),"mnu1016Units");
control.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Preferences"),"mnuPreferences");
control.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Bluetooth Setup"),"mnuBluetooth");
control.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("WiFi Setup"),"mnuWiFi");
control.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("User's Guide"),"mnuUsersGuide");
control.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("XCAL Test"),"mnuXCalTest");
control.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("About"),"mnuAbout");
control.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Exit"),"mnuExit");
control.mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
control.mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
// Keeps the device awake while the page is shown; activity_pause releases this and activity_resume
// takes it again.
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
control.mostCurrent._starter._tmocount = (int) (0);
control.mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
control.mostCurrent._starter._controlmode = (int) (0);
control.mostCurrent._beep.Initialize(300,500);
// Intervals in ms: search 50, status query 500, tick check 1000, heartbeat 100, connect 125, scan
// 75. None of the timers is enabled here.
_searchtimer.Initialize(processBA,"SearchTimer",(long) (50));
_statusquerytimer.Initialize(processBA,"StatusQueryTimer",(long) (500));
_tictoctimer.Initialize(processBA,"TicTocTimer",(long) (1000));
_heartbeattimer.Initialize(processBA,"HeartBeatTimer",(long) (100));
_connecttimer.Initialize(processBA,"ConnectTimer",(long) (125));
_scantimer.Initialize(processBA,"ScanTimer",(long) (75));
control.mostCurrent._ime.Initialize("IME");
control.mostCurrent._sf._initialize(processBA);
_editnames = anywheresoftware.b4a.keywords.Common.False;
// The fault list uses 50 dip rows; _dopobfaultquery and _state_click size the list height from
// this item height.
control.mostCurrent._lvpobfault.getSingleLineLayout().setItemHeight(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (50)));
control.mostCurrent._lvpobfault.getSingleLineLayout().Label.setTextSize((float) (24));
return "";
}
/**
 * Back closes the fault list if it is open and otherwise asks to quit through _doexit. Volume up
 * and down step the music volume by one.
 */
public static boolean  _activity_keypress(int _keycode) throws Exception{
anywheresoftware.b4a.phone.Phone _ph = null;
int _v = 0;
int _maxvolume = 0;
_ph = control.mostCurrent._starter._ph;
if (_keycode==anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_BACK) { 
if (control.mostCurrent._lvpobfault.getVisible()) { 
control.mostCurrent._lvpobfault.setVisible(anywheresoftware.b4a.keywords.Common.False);
 }else {
_doexit();
 };
 }else if(_keycode==anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_VOLUME_UP) { 
// Music volume is stepped and clamped to the range 0..max. The last argument of SetVolume
// shows the system volume UI.
_maxvolume = _ph.GetMaxVolume(android.media.AudioManager.STREAM_MUSIC);
// At 15 of a maximum of 15, up gives 16, which is clamped back to 15.
_v = (int) (_ph.GetVolume(android.media.AudioManager.STREAM_MUSIC)+1);
if (_v>_maxvolume) { 
_v = _maxvolume;};
_ph.SetVolume(android.media.AudioManager.STREAM_MUSIC,_v,anywheresoftware.b4a.keywords.Common.True);
 }else if(_keycode==anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_VOLUME_DOWN) { 
_v = (int) (_ph.GetVolume(android.media.AudioManager.STREAM_MUSIC)-1);
if (_v<0) { 
_v = (int) (0);};
_ph.SetVolume(android.media.AudioManager.STREAM_MUSIC,_v,anywheresoftware.b4a.keywords.Common.True);
 };
// the key is always consumed
return anywheresoftware.b4a.keywords.Common.True;
}
/**
 * Releases the keep-awake taken in create and resume.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
_pws.ReleaseKeepAlive();
return "";
}
/**
 * Rebuilds the unit rows on every resume, since _depopulatecontrolpage clears the loaded flag. It
 * then shows the link type and target and syncs the status label and timers with the connection
 * state.
 */
public static String  _activity_resume() throws Exception{
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
_depopulatecontrolpage();
_populatecontrolpage();
if (control.mostCurrent._starter._radiomode==control.mostCurrent._starter._bt_mode) { 
control.mostCurrent._lblconnectiontype.setText(BA.ObjectToCharSequence("Bluetooth"));
// Names that do not contain HC05- get their MAC address appended after a dash; names that contain
// it are shown alone.
if (control.mostCurrent._starter._connecteddevice.Name.indexOf("HC05-")==-1) { 
control.mostCurrent._lbltargetdevice.setText(BA.ObjectToCharSequence(control.mostCurrent._starter._connecteddevice.Name+" - "+control.mostCurrent._starter._connecteddevice.MAC));
 }else {
control.mostCurrent._lbltargetdevice.setText(BA.ObjectToCharSequence(control.mostCurrent._starter._connecteddevice.Name));
 };
control.mostCurrent._btnconnect.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 }else {
// An IP with no dot is treated as having no Wi-Fi access point: the user is told and Connect is
// disabled.
if (control.mostCurrent._starter._myip.indexOf(".")==-1) { 
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence("No WiFi Access Point"),BA.ObjectToCharSequence(control.mostCurrent._starter._appname),processBA);
control.mostCurrent._btnconnect.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
if (control.mostCurrent._starter._radiomode==control.mostCurrent._starter._wifi_tcp_mode) { 
control.mostCurrent._lblconnectiontype.setText(BA.ObjectToCharSequence("Target IP (TCP):"));
 }else {
control.mostCurrent._lblconnectiontype.setText(BA.ObjectToCharSequence("Target IP (UDP):"));
 };
control.mostCurrent._lbltargetdevice.setText(BA.ObjectToCharSequence(control.mostCurrent._starter._targetip));
 };
control.mostCurrent._lbltargetdevice.setVisible(anywheresoftware.b4a.keywords.Common.True);
// When connected, polling restarts and the status shows the stored ID reply if there is one. In
// any other state the starter is asked to disconnect.
if (control.mostCurrent._starter._sercom1.STATE==control.mostCurrent._starter._state_connected) { 
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
if (control.mostCurrent._starter._idquery.length()>0) { 
control.mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence(control.mostCurrent._starter._idquery));
 }else {
control.mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("Connected"));
 };
control.mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
control.mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
control.mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
 }else {
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.mostCurrent._starter.getObject()),"Disconnect");
 };
// Names are shown only in debug mode with display names on; in every other case the IDs are shown.
if (control.mostCurrent._starter._enabledebugmode) { 
if (control.mostCurrent._starter._displaynames) { 
_shownames();
 }else {
_showid();
 };
 }else {
_showid();
 };
// Starts the once-a-second connection check.
_tictoctimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_skipone = anywheresoftware.b4a.keywords.Common.True;
return "";
}
/**
 * Toggles the sender's row. A button reading ARM sends 3, anything else sends 2, followed by the
 * character at '0' plus the row tag. Row 3 gives 33 or 23, and row 12 gives '0' + 12 = '<', so 3<.
 * Mode 1 makes _newdata read the reply as a status reply.
 */
public static String  _arm_click() throws Exception{
anywheresoftware.b4a.objects.ButtonWrapper _armb = null;
int _bn = 0;
String _abl = "";
if (control.mostCurrent._starter._sercom1.STATE==control.mostCurrent._starter._state_connected) { 
_armb = new anywheresoftware.b4a.objects.ButtonWrapper();
_armb.setObject((android.widget.Button)(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA)));
_bn = 0;
_bn = (int) (BA.ObjectToNumber(_armb.getTag()));
_abl = "";
if (_armb.getText().equals("ARM")) { 
_abl = "3";
_dolog("Arming #"+BA.NumberToString(_bn));
 }else {
_abl = "2";
_dolog("Idling #"+BA.NumberToString(_bn));
 };
_sendcmd(_abl+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (_bn+anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("0"))))));
control.mostCurrent._starter._controlmode = (int) (1);
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * The message box is used only when ETIMEDOUT appears after the first character; other errors are
 * toasted. Either way the error is logged and the starter disconnects.
 */
public static String  _astreamerror(String _error) throws Exception{
if (_error.indexOf("ETIMEDOUT")>0) { 
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence("Disconnected from Access Point"),BA.ObjectToCharSequence(control.mostCurrent._starter._appname),processBA);
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(_error),anywheresoftware.b4a.keywords.Common.False);
 };
_dolog(_error);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.mostCurrent._starter.getObject()),"Disconnect");
return "";
}
/**
 * For both Wi-Fi modes the target IP is taken from the label text first. Polling and the tick
 * check stop. A disconnected link starts the progress bar and connect timer and asks the starter
 * to connect; any other state asks it to disconnect.
 */
public static String  _btnconnect_click() throws Exception{
if (control.mostCurrent._starter._radiomode==control.mostCurrent._starter._wifi_tcp_mode) { 
control.mostCurrent._starter._targetip = control.mostCurrent._lbltargetdevice.getText();
 }else if(control.mostCurrent._starter._radiomode==control.mostCurrent._starter._wifi_udp_mode) { 
control.mostCurrent._starter._targetip = control.mostCurrent._lbltargetdevice.getText();
 };
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_tictoctimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
control.mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
if (control.mostCurrent._starter._sercom1.STATE==control.mostCurrent._starter._state_disconnected) { 
control.mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Connecting..."));
control.mostCurrent._progressbar1.setVisible(anywheresoftware.b4a.keywords.Common.True);
control.mostCurrent._progressbar1.setProgress((int) (0));
_connectprogress = (int) (0);
_connecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.mostCurrent._starter.getObject()),"Connect");
 }else {
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.mostCurrent._starter.getObject()),"Disconnect");
 };
return "";
}
/**
 * Sends @# only when connected, setting mode 6 and starting the starter's timeout timer.
 */
public static String  _btnreboot_click() throws Exception{
if (control.mostCurrent._starter._sercom1.STATE==control.mostCurrent._starter._state_connected) { 
_sendcmd("@#");
control.mostCurrent._starter._controlmode = (int) (6);
control.mostCurrent._starter._timeouttimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_dolog("Sending REBOOT Cmd");
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Clears the starter's ID and parameter lists and resets every row to its name or Off, even when
 * not connected. Rows 0 to numunits-1 are touched, so the arrays must already hold numunits
 * entries.
 */
public static String  _btnscanall_click() throws Exception{
int _i = 0;
control.mostCurrent._starter._controlmode = (int) (1);
control.mostCurrent._starter._nvpdevicename = "Select Device";
control.mostCurrent._starter._lstnvparams.Clear();
control.mostCurrent._starter._lstnvparamshidden.Clear();
control.mostCurrent._starter._lstmin.Clear();
control.mostCurrent._starter._lstmax.Clear();
control.mostCurrent._starter._nvparamdef = "";
control.mostCurrent._starter._lstid.Clear();
{
final int step6 = 1;
final int limit6 = (int) (control.mostCurrent._starter._numunits-1);
_i = (int) (0) ;
for (;_i <= limit6 ;_i = _i + step6 ) {
if (control.mostCurrent._starter._displaynames) { 
control.mostCurrent._idlbl[_i].setText(BA.ObjectToCharSequence(control.mostCurrent._starter._names[_i]));
 }else {
control.mostCurrent._idlbl[_i].setText(BA.ObjectToCharSequence("Off"));
 };
control.mostCurrent._statelbl[_i].setText(BA.ObjectToCharSequence(""));
control.mostCurrent._statelbl[_i].setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
 }
};
// While the scan runs, the scan timer fills the progress bar. A reply in mode 1 with last command
// S takes _newdata's scan branch.
if (control.mostCurrent._starter._sercom1.STATE==control.mostCurrent._starter._state_connected) { 
_sendcmd("S");
_dolog("Scanning All Remotes");
control.mostCurrent._progressbar1.setProgress((int) (0));
control.mostCurrent._progressbar1.setVisible(anywheresoftware.b4a.keywords.Common.True);
control.mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("Scanning"));
control.mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Yellow);
control.mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
_scantimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Scanning"),anywheresoftware.b4a.keywords.Common.True);
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Parses through double and truncates toward zero: 12.7 gives 12 and -3.9 gives -3. Empty text
 * gives 0, and other non-numeric text throws NumberFormatException.
 */
public static int  _cint(String _s) throws Exception{
if (_s.length()==0) { 
return (int) (0);};
return (int) (0+(double)(Double.parseDouble(_s)));
}
/**
 * Same as _cint for long, but empty text throws instead of giving 0.
 */
public static long  _clng(String _s) throws Exception{
return (long) (0+(double)(Double.parseDouble(_s)));
}
/**
 * Marks the link as up and starts the ID handshake with mode 0 and command 0. _newdata turns that
 * reply into the Y query. The connect timer and progress bar stop, and the tick check starts.
 */
public static String  _connected() throws Exception{
control.mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("  Connected"));
control.mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
control.mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
control.mostCurrent._starter._controlmode = (int) (0);
_sendcmd("0");
_dolog("Sending ID Query");
control.mostCurrent._starter._lastcmd = "0";
control.mostCurrent._starter._keepalivetimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
control.mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
_connecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
control.mostCurrent._progressbar1.setVisible(anywheresoftware.b4a.keywords.Common.False);
_tictoctimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Adds one per 125 ms tick, so 100 is reached after 12.5 s. At exactly 100 the attempt is reported
 * as failed and the starter disconnects.
 */
public static String  _connecttimer_tick() throws Exception{
_connectprogress = (int) (_connectprogress+1);
control.mostCurrent._progressbar1.setProgress(_connectprogress);
if (_connectprogress==100) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Connection failed"),anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.mostCurrent._starter.getObject()),"Disconnect");
 };
return "";
}
public static String  _cstr(Object _a) throws Exception{
return ""+BA.ObjectToString(_a);
}
/**
 * Removes the current unit rows from the activity and marks the page for rebuilding.
 */
public static String  _depopulatecontrolpage() throws Exception{
int _i = 0;
// Arrays of length 0, as allocated by _globals, mean no rows exist yet. Only indices below both
// numunits and idlbl.length are removed, so this must run while numunits still matches the arrays.
if (control.mostCurrent._indexlbl.length>0) { 
{
final int step2 = 1;
final int limit2 = (int) (control.mostCurrent._starter._numunits-1);
_i = (int) (0) ;
for (;_i <= limit2 ;_i = _i + step2 ) {
if (_i<control.mostCurrent._idlbl.length) { 
control.mostCurrent._indexlbl[_i].RemoveView();
control.mostCurrent._idlbl[_i].RemoveView();
control.mostCurrent._statelbl[_i].RemoveView();
control.mostCurrent._armbtn[_i].RemoveView();
control.mostCurrent._firebtn[_i].RemoveView();
 };
 }
};
 };
_controlpageloaded = anywheresoftware.b4a.keywords.Common.False;
return "";
}
/**
 * Resets the UI to disconnected. While the progress bar is visible, the status label is left
 * alone, so a connect attempt that is still running keeps its text. Polling, the tick check and
 * the connect timer stop, and the stored ID reply and timeout count are cleared.
 */
public static String  _disconnected() throws Exception{
if (control.mostCurrent._progressbar1.getVisible()) { 
 }else {
control.mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("Disconnected"));
control.mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
control.mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
 };
_connecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
control.mostCurrent._progressbar1.setVisible(anywheresoftware.b4a.keywords.Common.False);
_dolog("Disconnect");
control.mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Connect"));
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_tictoctimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
control.mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
control.mostCurrent._starter._tmocount = (int) (0);
control.mostCurrent._starter._idquery = "";
return "";
}
/**
 * Starts the quit dialog as a resumable sub. Control returns at once and the answer is handled
 * when the dialog result arrives.
 */
public static void  _doexit() throws Exception{
ResumableSub_DoExit rsub = new ResumableSub_DoExit(null);
rsub.resume(processBA, null);
}
/**
 * State machine: 0 shows Yes/No and waits for msgbox_result, 5 stores the answer, 1 branches on
 * it, 3 clears debug mode and exits the application, and 4 and -1 end. Any answer other than Yes
 * just ends it.
 */
public static class ResumableSub_DoExit extends BA.ResumableSub {
public ResumableSub_DoExit(b4a.edsfl.XACT.control parent) {
this.parent = parent;
}
b4a.edsfl.XACT.control parent;
int _result = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
anywheresoftware.b4a.keywords.Common.Msgbox2Async(BA.ObjectToCharSequence("QUIT ?"),BA.ObjectToCharSequence("E X I T"),"Yes","","No",(anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper(), (android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null)),processBA,anywheresoftware.b4a.keywords.Common.False);
// wait for the dialog answer before continuing
anywheresoftware.b4a.keywords.Common.WaitFor("msgbox_result", processBA, this, null);
this.state = 5;
return;
case 5:
this.state = 1;
_result = (Integer) result[0];
;
break;

case 1:
this.state = 4;
if (_result==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
this.state = 3;
}
break;

case 3:
this.state = 4;
// parent is null here, but mostCurrent is static, so Java reads control.mostCurrent without
// dereferencing parent.
parent.mostCurrent._starter._enabledebugmode = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.ExitApplication();
break;

case 4:
this.state = -1;
;
break;

            }
        }
    }
}
public static void  _msgbox_result(int _result) throws Exception{
}
/**
 * Every log line goes through the starter's DoLog.
 */
public static String  _dolog(String _ltxt) throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(control.mostCurrent._starter.getObject()),"DoLog",(Object)(_ltxt));
return "";
}
/**
 * Handles one fault-code reply in mode 2. Replies over 5 characters lose their first three and
 * last two characters; a 9-character reply keeps characters 3 to 6. A new code is added, the list
 * grows to fit, and the next code is requested. A repeated code or a short reply ends the walk and
 * returns to mode 1 and polling.
 */
public static String  _dopobfaultquery(String _newdata) throws Exception{
String _cleandata = "";
int _i = 0;
if (_newdata.length()>5) { 
_cleandata = "";
_cleandata = _newdata.substring((int) (3),(int) (_newdata.length()-2));
_i = 0;
{
final int step4 = 1;
final int limit4 = (int) (control.mostCurrent._lvpobfault.getSize()-1);
_i = (int) (0) ;
// The loop breaks with _i at the match, so _i equals the size only when no entry matched. With the
// two fixed entries and a new code, _i ends at 2, which equals the size.
for (;_i <= limit4 ;_i = _i + step4 ) {
if (_cleandata.equals(BA.ObjectToString(control.mostCurrent._lvpobfault.GetItem(_i)))) { 
break;};
 }
};
// fault code not listed yet: add it and ask for the next one
if (_i==control.mostCurrent._lvpobfault.getSize()) { 
control.mostCurrent._lvpobfault.AddSingleLine(BA.ObjectToCharSequence(_cleandata));
// Height is entries times item height: three entries at 50 dip give 150 dip.
control.mostCurrent._lvpobfault.setHeight((int) (control.mostCurrent._lvpobfault.getSize()*control.mostCurrent._lvpobfault.getSingleLineLayout().getItemHeight()));
control.mostCurrent._starter._controlmode = (int) (2);
_sendcmd("#"+BA.NumberToString(control.mostCurrent._starter._currentpobfaultunit)+",791");
_dolog("Query Next POBFault #"+BA.NumberToString(control.mostCurrent._starter._currentpobfaultunit));
 }else {
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
control.mostCurrent._starter._controlmode = (int) (1);
 };
 }else {
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
control.mostCurrent._starter._controlmode = (int) (1);
 };
return "";
}
/**
 * Reads one state character per unit into the row's state label, arm caption, fire enable and ID
 * label. Each recognized character, or an empty string, is added to the starter's
 * lstcontrolconnected. If the data runs out before numunits, the method returns early: later rows
 * keep their old state and _skipone stays set.
 */
public static String  _dostatus(String _newdata) throws Exception{
int _i = 0;
boolean _foundpair = false;
String _instate = "";
control.mostCurrent._starter._lstcontrolconnected.Clear();
control.mostCurrent._starter._laststatusresponse = _newdata;
_i = 0;
_foundpair = false;
_instate = "";
{
final int step5 = 1;
final int limit5 = (int) (control.mostCurrent._starter._numunits-1);
_i = (int) (0) ;
for (;_i <= limit5 ;_i = _i + step5 ) {
// one state character per unit
if (_newdata.length()>=_i+1) { 
_instate = _newdata.substring(_i,(int) (_i+1));
 }else {
return "";
 };
control.mostCurrent._statelbl[_i].setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
_foundpair = anywheresoftware.b4a.keywords.Common.True;
// B and T swap the arm button caption so it offers the opposite action. An idle unit shows ARM and
// an armed unit shows IDLE, and _arm_click reads this caption to pick its command.
if (_instate.equals("B")) { 
control.mostCurrent._statelbl[_i].setText(BA.ObjectToCharSequence("IDLE"));
if (control.mostCurrent._armbtn[_i].getText().equals("IDLE")) { 
control.mostCurrent._armbtn[_i].setText(BA.ObjectToCharSequence("ARM"));
 };
 }else if(_instate.equals("D")) { 
control.mostCurrent._statelbl[_i].setText(BA.ObjectToCharSequence("PURGING"));
 }else if(_instate.equals("t")) { 
control.mostCurrent._statelbl[_i].setText(BA.ObjectToCharSequence("ARMING DELAY"));
 }else if(_instate.equals("T")) { 
control.mostCurrent._statelbl[_i].setText(BA.ObjectToCharSequence("ARMED"));
if (control.mostCurrent._armbtn[_i].getText().equals("ARM")) { 
control.mostCurrent._armbtn[_i].setText(BA.ObjectToCharSequence("IDLE"));
 };
 }else if(_instate.equals("X")) { 
// The beep and vibration happen only on the change into FIRING. They never happen on the first
// pass after create or resume, while _skipone is set; the label shows FIRING all the same.
if (control.mostCurrent._statelbl[_i].getText().equals("FIRING")==anywheresoftware.b4a.keywords.Common.False) { 
if (control.mostCurrent._starter._beepwhenfiring && _skipone==anywheresoftware.b4a.keywords.Common.False) { 
control.mostCurrent._beep.Beep();
control.mostCurrent._pv.Vibrate(processBA,(long) (500));
 };
control.mostCurrent._statelbl[_i].setText(BA.ObjectToCharSequence("FIRING"));
 };
 }else if(_instate.equals("x")) { 
control.mostCurrent._statelbl[_i].setText(BA.ObjectToCharSequence("FIRING DELAY"));
 }else if(_instate.equals("A")) { 
control.mostCurrent._statelbl[_i].setText(BA.ObjectToCharSequence("FAULT"));
control.mostCurrent._statelbl[_i].setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
 }else {
// An unknown character clears the row: no state, fire disabled, ID Off.
_foundpair = anywheresoftware.b4a.keywords.Common.False;
_instate = "";
 };
control.mostCurrent._starter._lstcontrolconnected.Add((Object)(_instate));
if (_foundpair) { 
// Fire is disabled for IDLE and FAULT and enabled for every other recognized state.
if (control.mostCurrent._statelbl[_i].getText().equals("IDLE") || control.mostCurrent._statelbl[_i].getText().equals("FAULT")) { 
control.mostCurrent._firebtn[_i].setEnabled(anywheresoftware.b4a.keywords.Common.False);
 }else {
control.mostCurrent._firebtn[_i].setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
// With IDs displayed, a blank or Off label gets the unit's ID from _devid, or On Line if it has
// none; a label that already shows text is kept. Without IDs, the label is set to On Line.
if (control.mostCurrent._starter._displayid) { 
if (control.mostCurrent._idlbl[_i].getText().trim().equals("") || control.mostCurrent._idlbl[_i].getText().trim().equals("Off")) { 
if (_devid.length>_i) { 
if (anywheresoftware.b4a.keywords.Common.Not(_devid[_i].equals(""))) { 
control.mostCurrent._idlbl[_i].setText(BA.ObjectToCharSequence(_devid[_i]));
 }else {
control.mostCurrent._idlbl[_i].setText(BA.ObjectToCharSequence("On Line"));
 };
 }else {
control.mostCurrent._idlbl[_i].setText(BA.ObjectToCharSequence("On Line"));
 };
 };
 }else {
if (anywheresoftware.b4a.keywords.Common.Not(control.mostCurrent._idlbl[_i].getText().equals("On Line"))) { 
control.mostCurrent._idlbl[_i].setText(BA.ObjectToCharSequence("On Line"));
 };
 };
 }else {
control.mostCurrent._statelbl[_i].setText(BA.ObjectToCharSequence(""));
if (control.mostCurrent._firebtn[_i].getEnabled()) { 
control.mostCurrent._firebtn[_i].setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
if (anywheresoftware.b4a.keywords.Common.Not(control.mostCurrent._idlbl[_i].getText().equals("Off"))) { 
control.mostCurrent._idlbl[_i].setText(BA.ObjectToCharSequence("Off"));
 };
 };
 }
};
_skipone = anywheresoftware.b4a.keywords.Common.False;
return "";
}
/**
 * Takes replies of at least 20 characters. The third character is the echoed command, and the
 * payload runs from the fourth character to the one before the last. A Z reply with a payload over
 * 18 characters updates the rows, and in debug mode the text between the first % and the next $ is
 * shown.
 */
public static String  _dostatusquery(String _newdata) throws Exception{
String _cmdchar = "";
String _cdata = "";
int _ndx = 0;
String _debugdata = "";
if (_newdata.length()>=20) { 
_cmdchar = "";
_cmdchar = _newdata.substring((int) (2),(int) (3));
_cdata = "";
_cdata = _newdata.substring((int) (3),(int) (_newdata.length()-1));
if (_cmdchar.equals("Z") && _cdata.length()>18) { 
_dostatus(_cdata);
if (control.mostCurrent._starter._debugflag) { 
_ndx = 0;
_ndx = _newdata.indexOf("%");
if (_ndx>=0) { 
// For %1ZBBTX$ the text from % on is %1ZBBTX$, and cutting from index 1 up to $ gives 1ZBBTX.
_debugdata = _newdata.substring(_ndx);
_ndx = _debugdata.indexOf("$");
if (_ndx>0) { 
_debugdata = _debugdata.substring((int) (1),_ndx);
control.mostCurrent._lblresponsep1.setText(BA.ObjectToCharSequence(_debugdata));
 };
 };
 };
 };
// Other echoes are logged, except 0; an empty payload logs ACK.
if (_cmdchar.equals("Z")==anywheresoftware.b4a.keywords.Common.False) { 
if (_cdata.length()>0) { 
if (_cmdchar.equals("0")==anywheresoftware.b4a.keywords.Common.False) { 
_dolog(_cdata);};
 }else {
_dolog("ACK");
 };
 };
 };
return "";
}
/**
 * Sends 4 followed by the character at '0' plus the row tag, so row 5 sends 45. It is sent only
 * when connected, and mode 1 routes the reply.
 */
public static String  _fire_click() throws Exception{
anywheresoftware.b4a.objects.ButtonWrapper _fireb = null;
int _bn = 0;
if (control.mostCurrent._starter._sercom1.STATE==control.mostCurrent._starter._state_connected) { 
_fireb = new anywheresoftware.b4a.objects.ButtonWrapper();
_fireb.setObject((android.widget.Button)(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA)));
_bn = 0;
_bn = (int) (BA.ObjectToNumber(_fireb.getTag()));
_sendcmd("4"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("0"))+_bn))));
_dolog("Firing #"+BA.NumberToString(_bn));
control.mostCurrent._starter._controlmode = (int) (1);
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Resets the per-instance fields before activity_create. The unit arrays and _devid start empty,
 * so _depopulatecontrolpage skips removal until _populatecontrolpage sizes them.
 */
public static String  _globals() throws Exception{
control.mostCurrent._pv = new anywheresoftware.b4a.phone.Phone.PhoneVibrate();
control.mostCurrent._sf = new adr.stringfunctions.stringfunctions();
control.mostCurrent._ime = new anywheresoftware.b4a.objects.IME();
control.mostCurrent._progressbar1 = new anywheresoftware.b4a.objects.ProgressBarWrapper();
control.mostCurrent._beep = new anywheresoftware.b4a.audio.Beeper();
control.mostCurrent._btnconnect = new anywheresoftware.b4a.objects.ButtonWrapper();
control.mostCurrent._btnscanall = new anywheresoftware.b4a.objects.ButtonWrapper();
control.mostCurrent._lblpage1 = new anywheresoftware.b4a.objects.LabelWrapper();
control.mostCurrent._lbltictoc = new anywheresoftware.b4a.objects.LabelWrapper();
control.mostCurrent._lbleditnames = new anywheresoftware.b4a.objects.LabelWrapper();
control.mostCurrent._lblconnectiontype = new anywheresoftware.b4a.objects.LabelWrapper();
control.mostCurrent._lbltargetdevice = new anywheresoftware.b4a.objects.LabelWrapper();
control.mostCurrent._btnconnect = new anywheresoftware.b4a.objects.ButtonWrapper();
control.mostCurrent._lblsocketstatus = new anywheresoftware.b4a.objects.LabelWrapper();
control.mostCurrent._lblresponsep1 = new anywheresoftware.b4a.objects.LabelWrapper();
control.mostCurrent._lblip = new anywheresoftware.b4a.objects.LabelWrapper();
control.mostCurrent._lvpobfault = new anywheresoftware.b4a.objects.ListViewWrapper();
control.mostCurrent._indexlbl = new anywheresoftware.b4a.objects.LabelWrapper[(int) (0)];
{
int d0 = control.mostCurrent._indexlbl.length;
for (int i0 = 0;i0 < d0;i0++) {
control.mostCurrent._indexlbl[i0] = new anywheresoftware.b4a.objects.LabelWrapper();
}
}
;
control.mostCurrent._idlbl = new anywheresoftware.b4a.objects.LabelWrapper[(int) (0)];
{
int d0 = control.mostCurrent._idlbl.length;
for (int i0 = 0;i0 < d0;i0++) {
control.mostCurrent._idlbl[i0] = new anywheresoftware.b4a.objects.LabelWrapper();
}
}
;
control.mostCurrent._statelbl = new anywheresoftware.b4a.objects.LabelWrapper[(int) (0)];
{
int d0 = control.mostCurrent._statelbl.length;
for (int i0 = 0;i0 < d0;i0++) {
control.mostCurrent._statelbl[i0] = new anywheresoftware.b4a.objects.LabelWrapper();
}
}
;
control.mostCurrent._armbtn = new anywheresoftware.b4a.objects.ButtonWrapper[(int) (0)];
{
int d0 = control.mostCurrent._armbtn.length;
for (int i0 = 0;i0 < d0;i0++) {
control.mostCurrent._armbtn[i0] = new anywheresoftware.b4a.objects.ButtonWrapper();
}
}
;
control.mostCurrent._firebtn = new anywheresoftware.b4a.objects.ButtonWrapper[(int) (0)];
{
int d0 = control.mostCurrent._firebtn.length;
for (int i0 = 0;i0 < d0;i0++) {
control.mostCurrent._firebtn[i0] = new anywheresoftware.b4a.objects.ButtonWrapper();
}
}
;
control.mostCurrent._lblhidden = new anywheresoftware.b4a.objects.LabelWrapper();
_width = 0;
_width2 = 0;
_left = 0;
_left2 = 0;
_pnlwidth = 0;
_pluggedstatus = false;
_chargelevel = 0;
_controlpageloaded = false;
_connectprogress = 0;
_editnames = false;
_devid = new String[(int) (0)];
java.util.Arrays.fill(_devid,"");
_skipone = false;
return "";
}
/**
 * One-shot blink. _newdata turns the tick label green and enables this 100 ms timer, which
 * restores transparency and disables itself, so each reply gives one short blink.
 */
public static String  _heartbeattimer_tick() throws Exception{
control.mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
_heartbeattimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Works only in name-edit mode. The sender's tag selects the unit, and the dialog blocks until
 * answered. OK stores the name in the starter and shows it on the label.
 */
public static String  _id_click() throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _idb = null;
int _unitid = 0;
anywheresoftware.b4a.agraham.dialogs.InputDialog _dialog = null;
int _result = 0;
_idb = new anywheresoftware.b4a.objects.LabelWrapper();
_unitid = 0;
_dialog = new anywheresoftware.b4a.agraham.dialogs.InputDialog();
if (_editnames) { 
_idb.setObject((android.widget.TextView)(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA)));
_unitid = (int) (BA.ObjectToNumber(_idb.getTag()));
_dialog.setHint("Enter name");
_dialog.setInput(control.mostCurrent._starter._names[_unitid]);
_result = 0;
_result = _dialog.Show("Enter Name:",control.mostCurrent._starter._appname,"OK","","CANCEL",mostCurrent.activityBA,(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null));
if (_result==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
control.mostCurrent._starter._names[_unitid] = _dialog.getInput();
control.mostCurrent._idlbl[_unitid].setText(BA.ObjectToCharSequence(control.mostCurrent._starter._names[_unitid]));
 };
 };
return "";
}
/**
 * In debug mode only, toggles the starter's debug flag. The flag gates the debug text in
 * _dostatusquery and the short-reply toasts in _newdata, and turning it off clears the text.
 */
public static String  _lblresponsep1_click() throws Exception{
if (control.mostCurrent._starter._enabledebugmode) { 
if (control.mostCurrent._starter._debugflag) { 
control.mostCurrent._starter._debugflag = anywheresoftware.b4a.keywords.Common.False;
control.mostCurrent._lblresponsep1.setText(BA.ObjectToCharSequence(""));
 }else {
control.mostCurrent._starter._debugflag = anywheresoftware.b4a.keywords.Common.True;
 };
 };
return "";
}
/**
 * Any tap closes and empties the list. Position 1 also sends the clear command for the selected
 * unit in mode 3, whose reply restarts polling.
 */
public static String  _lvpobfault_itemclick(int _position,Object _value) throws Exception{
control.mostCurrent._lvpobfault.Clear();
control.mostCurrent._lvpobfault.setVisible(anywheresoftware.b4a.keywords.Common.False);
// second entry is "Clear Fault(s)"
if (_position==1) { 
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
control.mostCurrent._starter._controlmode = (int) (3);
_sendcmd("#"+BA.NumberToString(control.mostCurrent._starter._currentpobfaultunit)+",9");
_dolog("Clearing Faults #"+BA.NumberToString(control.mostCurrent._starter._currentpobfaultunit));
 };
return "";
}
/**
 * Saves the settings, starts the Repeater page and finishes this one.
 */
public static String  _mnrepeater_click() throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.mostCurrent._starter.getObject()),"SaveSettings");
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("Repeater"));
control.mostCurrent._activity.Finish();
return "";
}
public static String  _mnu1016units_click() throws Exception{
_depopulatecontrolpage();
// Toggles between 16 and 10 units; any other count becomes 16. The rows are removed first, while
// numunits still matches the arrays, and are rebuilt by calling _activity_resume.
if (control.mostCurrent._starter._numunits==16) { 
control.mostCurrent._starter._numunits = (int) (10);
 }else {
control.mostCurrent._starter._numunits = (int) (16);
 };
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.mostCurrent._starter.getObject()),"SaveSettings");
_activity_resume();
return "";
}
public static String  _mnuabout_click() throws Exception{
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(" Version "+control.mostCurrent._starter._version),BA.ObjectToCharSequence(control.mostCurrent._activity.getTitle()),processBA);
return "";
}
/**
 * Disconnects first if the link is in any state other than disconnected, then switches to the
 * Bluetooth selection page and finishes this one.
 */
public static String  _mnubluetooth_click() throws Exception{
if (control.mostCurrent._starter._sercom1.STATE!=control.mostCurrent._starter._state_disconnected) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.mostCurrent._starter.getObject()),"Disconnect");
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Disconnected"),anywheresoftware.b4a.keywords.Common.False);
 };
control.mostCurrent._starter._appmode = (int) (1);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("SelectBluetooth"));
control.mostCurrent._activity.Finish();
return "";
}
public static String  _mnudebug_click() throws Exception{
control.mostCurrent._starter._appmode = (int) (3);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.mostCurrent._starter.getObject()),"SaveSettings");
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("Debug"));
_pws.ReleaseKeepAlive();
control.mostCurrent._activity.Finish();
return "";
}
/**
 * Forces display names off, so _mnushownameid_click flips them back on and shows names. Edit mode
 * therefore always starts from names. The hint label is then toggled and pinned to the bottom of
 * the screen.
 */
public static String  _mnueditname_click() throws Exception{
control.mostCurrent._starter._displaynames = anywheresoftware.b4a.keywords.Common.False;
_mnushownameid_click();
if (_editnames==anywheresoftware.b4a.keywords.Common.False) { 
_editnames = anywheresoftware.b4a.keywords.Common.True;
control.mostCurrent._lbleditnames.setTop((int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-control.mostCurrent._lbleditnames.getHeight()));
control.mostCurrent._lbleditnames.setVisible(anywheresoftware.b4a.keywords.Common.True);
control.mostCurrent._lblresponsep1.setVisible(anywheresoftware.b4a.keywords.Common.False);
 }else {
_editnames = anywheresoftware.b4a.keywords.Common.False;
control.mostCurrent._lbleditnames.setTop((int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-control.mostCurrent._lbleditnames.getHeight()));
control.mostCurrent._lbleditnames.setVisible(anywheresoftware.b4a.keywords.Common.False);
control.mostCurrent._lblhidden.setVisible(anywheresoftware.b4a.keywords.Common.False);
control.mostCurrent._lblresponsep1.setVisible(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Stops the timers, disconnects unless already disconnected, lets the starter terminate and save,
 * and finishes the activity.
 */
public static String  _mnuexit_click() throws Exception{
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_tictoctimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_connecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
if (anywheresoftware.b4a.keywords.Common.Not(control.mostCurrent._starter._sercom1.STATE==control.mostCurrent._starter._state_disconnected)) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.mostCurrent._starter.getObject()),"Disconnect");
 };
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.mostCurrent._starter.getObject()),"Starter_Terminate");
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.mostCurrent._starter.getObject()),"SaveSettings");
control.mostCurrent._activity.Finish();
return "";
}
public static String  _mnumap_click() throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.mostCurrent._starter.getObject()),"SaveSettings");
control.mostCurrent._starter._appmode = (int) (5);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("Map"));
control.mostCurrent._activity.Finish();
return "";
}
/**
 * When connected, sends 60 before switching to the settings page.
 */
public static String  _mnunvparams_click() throws Exception{
if (control.mostCurrent._starter._sercom1.STATE==control.mostCurrent._starter._state_connected) { 
_sendcmd("60");
 };
control.mostCurrent._starter._appmode = (int) (2);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.mostCurrent._starter.getObject()),"SaveSettings");
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("NVParams"));
_pws.ReleaseKeepAlive();
control.mostCurrent._activity.Finish();
return "";
}
public static String  _mnupreferences_click() throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.mostCurrent._starter.getObject()),"SaveSettings");
control.mostCurrent._starter._appmode = (int) (1);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("Preferences"));
control.mostCurrent._activity.Finish();
return "";
}
public static String  _mnurunscript_click() throws Exception{
control.mostCurrent._starter._appmode = (int) (4);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.mostCurrent._starter.getObject()),"SaveSettings");
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("Script"));
_pws.ReleaseKeepAlive();
control.mostCurrent._activity.Finish();
return "";
}
/**
 * Flips the starter's display-names flag and redraws the labels to match; the edit hint is hidden
 * either way.
 */
public static String  _mnushownameid_click() throws Exception{
if (control.mostCurrent._starter._displaynames) { 
control.mostCurrent._starter._displaynames = anywheresoftware.b4a.keywords.Common.False;
_showid();
 }else {
control.mostCurrent._starter._displaynames = anywheresoftware.b4a.keywords.Common.True;
_shownames();
 };
control.mostCurrent._lbleditnames.setVisible(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Unlike the other page switches, this one keeps the control page open.
 */
public static String  _mnuusersguide_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(control.mostCurrent._usersguide.getObject()));
return "";
}
public static String  _mnuviewcurrents_click() throws Exception{
control.mostCurrent._starter._appmode = (int) (6);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.mostCurrent._starter.getObject()),"SaveSettings");
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("ViewCurrents"));
_pws.ReleaseKeepAlive();
control.mostCurrent._activity.Finish();
return "";
}
public static String  _mnuwifi_click() throws Exception{
if (control.mostCurrent._starter._sercom1.STATE!=control.mostCurrent._starter._state_disconnected) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.mostCurrent._starter.getObject()),"Disconnect");
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Disconnected"),anywheresoftware.b4a.keywords.Common.False);
 };
control.mostCurrent._starter._appmode = (int) (1);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("SelectWiFi"));
control.mostCurrent._activity.Finish();
return "";
}
public static String  _mnuxcaltest_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("XCAL_Test"));
control.mostCurrent._activity.Finish();
return "";
}
public static String  _mnxp870sequencer_click() throws Exception{
control.mostCurrent._starter._appmode = (int) (8);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("XP870"));
control.mostCurrent._activity.Finish();
return "";
}
/**
 * Entry point for each reply line. After trimming and the optional heartbeat blink, it takes the
 * first character as the marker and the third as the echoed command. Short or badly marked replies
 * are only logged; others are dispatched on starter._controlmode. Example: %10ABC$ gives marker %,
 * echo 0 and payload ABC.
 */
public static String  _newdata(String _newdata) throws Exception{
String _cdata = "";
String _marker = "";
String _cmdchar = "";
int _i = 0;
_newdata = _newdata.trim();
if (control.mostCurrent._starter._keepaliveblinker) { 
control.mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
_heartbeattimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
// first character marks the response type, third character echoes the command
if (_newdata.length()>=1) { 
_marker = _newdata.substring((int) (0),(int) (1));
 };
if (_newdata.length()>=3) { 
_cmdchar = _newdata.substring((int) (2),(int) (3));
 };
// Z replies need at least 22 characters; other replies need at least 4.
if (_cmdchar.equals("Z") && _newdata.length()<22) { 
_dolog("Response to cmd Z too short: "+_newdata);
if (control.mostCurrent._starter._debugflag) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Short response to Z"),anywheresoftware.b4a.keywords.Common.False);
 };
 }else if(_newdata.length()<4) { 
_dolog("Response to cmd "+control.mostCurrent._starter._lastcmd+" too short: "+_newdata);
if (control.mostCurrent._starter._debugflag) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Short response to "+control.mostCurrent._starter._lastcmd),anywheresoftware.b4a.keywords.Common.False);
 };
 }else if((_newdata.substring((int) (0),(int) (1)).equals("%")) == anywheresoftware.b4a.keywords.Common.False && (_newdata.substring((int) (0),(int) (1)).equals("&")) == anywheresoftware.b4a.keywords.Common.False && _newdata.indexOf("$")<_newdata.length()) { 
_dolog("Response to cmd "+control.mostCurrent._starter._lastcmd+" wrong format: "+_newdata);
if (control.mostCurrent._starter._debugflag) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("wrong format response to "+control.mostCurrent._starter._lastcmd),anywheresoftware.b4a.keywords.Common.False);
 };
 }else {
// A reply of exactly 4 characters leaves the payload empty.
if (_newdata.length()>4) { 
_cdata = _newdata.substring((int) (3),(int) (_newdata.length()-1));
 };
// Mode 0 is the ID reply: a 0 echo with a payload stores it and shows it. Any reply in mode 0 then
// moves on to mode 6 and the Y query.
if (control.mostCurrent._starter._controlmode==0) { 
if (_cmdchar.equals("0") && _cdata.length()>0) { 
control.mostCurrent._starter._idquery = _cdata;
control.mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("  "+_cdata));
control.mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
control.mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
control.mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
_dolog("ID Query received "+_cdata);
 };
control.mostCurrent._starter._controlmode = (int) (6);
_sendcmd("Y");
_dolog("Sending Remote IDs Query");
 }else if(control.mostCurrent._starter._controlmode==1) { 
// After a scan command, any reply calls _btnconnect_click while the button reads Disconnect, and
// that asks the starter to disconnect. Otherwise NAKs are logged, and replies over 22 characters
// are status replies.
if (control.mostCurrent._starter._lastcmd.equals("S")) { 
if (control.mostCurrent._btnconnect.getText().equals("Disconnect")) { 
_btnconnect_click();
 };
 }else if(_marker.equals("&")) { 
_dolog("NAK "+_newdata);
 }else if(_newdata.length()>22) { 
_dostatusquery(_newdata);
 };
 }else if(control.mostCurrent._starter._controlmode==2) { 
// Only # echoes count in mode 2. A NAK while the list holds just its two fixed entries gives
// Function not supported; with codes listed it gives Done.
if (_cmdchar.equals("#")) { 
if (_marker.equals("&")) { 
_dolog("NAK "+_newdata);
if (control.mostCurrent._lvpobfault.getSize()<3) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Function not supported"),anywheresoftware.b4a.keywords.Common.False);
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Done"),anywheresoftware.b4a.keywords.Common.False);
 };
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 }else if(_newdata.length()>4) { 
_dopobfaultquery(_newdata);
 };
 };
 }else if(control.mostCurrent._starter._controlmode==3) { 
// After a clear command, any reply restarts polling.
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 }else if(control.mostCurrent._starter._controlmode==5) { 
if (_cmdchar.equals("0")) { 
control.mostCurrent._starter._idquery = _cdata;
control.mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence(" "+_cdata));
control.mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
control.mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
control.mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
 };
 }else if(control.mostCurrent._starter._controlmode==6) { 
// The reply to Y lists IDs by index. For A1,,C3 the starter list gets 0 A1 and 2 C3, and index 1
// is skipped. Only indices below the row count are used, and polling starts afterwards.
if (control.mostCurrent._starter._lastcmd.equals("Y")) { 
_dolog(_cdata);
_devid = anywheresoftware.b4a.keywords.Common.Regex.Split("\\,",_cdata);
control.mostCurrent._starter._lstid.Clear();
_i = 0;
{
final int step42 = 1;
final int limit42 = (int) (_devid.length-1);
_i = (int) (0) ;
for (;_i <= limit42 ;_i = _i + step42 ) {
if (_devid[_i].trim().length()>0) { 
if (_i<control.mostCurrent._idlbl.length) { 
if (control.mostCurrent._starter._displayid) { 
control.mostCurrent._idlbl[_i].setText(BA.ObjectToCharSequence(" "+_devid[_i]));
 };
control.mostCurrent._starter._lstid.Add((Object)(BA.NumberToString(_i)+" "+_devid[_i]));
 };
 };
 }
};
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
 };
 };
return "";
}
/**
 * Keeps the device awake, passing true when plugged in or when the level is at least 50 and false
 * otherwise; level 40 unplugged passes false. The level is compared raw, without the scale.
 */
public static String  _phoneevent_batterychanged(int _level,int _scale,boolean _plugged,anywheresoftware.b4a.objects.IntentWrapper _intent) throws Exception{
_pluggedstatus = _plugged;
_chargelevel = _level;
if (_pluggedstatus || _chargelevel>=50) { 
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
 }else {
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Builds one row per unit unless already loaded. It computes column geometry from the orientation,
 * reallocates the five arrays to numunits and places the header views. Then each row gets index,
 * ID, state, arm and fire views with the row index as tag.
 */
public static String  _populatecontrolpage() throws Exception{
int _i = 0;
anywheresoftware.b4a.objects.LabelWrapper _index = null;
anywheresoftware.b4a.objects.LabelWrapper _id = null;
anywheresoftware.b4a.objects.LabelWrapper _state = null;
anywheresoftware.b4a.objects.ButtonWrapper _arm = null;
anywheresoftware.b4a.objects.ButtonWrapper _fire = null;
int _rowspacer = 0;
int _textsize = 0;
int _rowheight = 0;
int _top = 0;
if (_controlpageloaded==anywheresoftware.b4a.keywords.Common.False) { 
// portrait mode
if (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)>anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)) { 
_width = anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA);
_width2 = _width;
_left = (int) (0);
_left2 = (int) (0);
control.mostCurrent._lvpobfault.setTop(anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (25),mostCurrent.activityBA));
 }else {
// Landscape splits the screen: the left column spans 0 to 50%x, the right starts at 50%x, and
// _width2 is the right screen edge.
_left = (int) (0);
_width = anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (50),mostCurrent.activityBA);
_left2 = anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (50),mostCurrent.activityBA);
_width2 = anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA);
control.mostCurrent._lvpobfault.setTop(anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (10),mostCurrent.activityBA));
 };
// narrow screens get a slightly larger row spacer and smaller text
if (_width<2.5*anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (160))) { 
// The cutoff is 2.5 times 160 dip, which is 400 dip of column width.
_rowspacer = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (6));
_textsize = (int) (12);
 }else {
_rowspacer = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (5));
_textsize = (int) (18);
 };
// Fresh arrays replace the old ones, so the old views must already have been removed by
// _depopulatecontrolpage.
control.mostCurrent._indexlbl = new anywheresoftware.b4a.objects.LabelWrapper[control.mostCurrent._starter._numunits];
{
int d0 = control.mostCurrent._indexlbl.length;
for (int i0 = 0;i0 < d0;i0++) {
control.mostCurrent._indexlbl[i0] = new anywheresoftware.b4a.objects.LabelWrapper();
}
}
;
control.mostCurrent._idlbl = new anywheresoftware.b4a.objects.LabelWrapper[control.mostCurrent._starter._numunits];
{
int d0 = control.mostCurrent._idlbl.length;
for (int i0 = 0;i0 < d0;i0++) {
control.mostCurrent._idlbl[i0] = new anywheresoftware.b4a.objects.LabelWrapper();
}
}
;
control.mostCurrent._statelbl = new anywheresoftware.b4a.objects.LabelWrapper[control.mostCurrent._starter._numunits];
{
int d0 = control.mostCurrent._statelbl.length;
for (int i0 = 0;i0 < d0;i0++) {
control.mostCurrent._statelbl[i0] = new anywheresoftware.b4a.objects.LabelWrapper();
}
}
;
control.mostCurrent._armbtn = new anywheresoftware.b4a.objects.ButtonWrapper[control.mostCurrent._starter._numunits];
{
int d0 = control.mostCurrent._armbtn.length;
for (int i0 = 0;i0 < d0;i0++) {
control.mostCurrent._armbtn[i0] = new anywheresoftware.b4a.objects.ButtonWrapper();
}
}
;
control.mostCurrent._firebtn = new anywheresoftware.b4a.objects.ButtonWrapper[control.mostCurrent._starter._numunits];
{
int d0 = control.mostCurrent._firebtn.length;
for (int i0 = 0;i0 < d0;i0++) {
control.mostCurrent._firebtn[i0] = new anywheresoftware.b4a.objects.ButtonWrapper();
}
}
;
control.mostCurrent._lblip.setVisible(anywheresoftware.b4a.keywords.Common.True);
control.mostCurrent._lblip.BringToFront();
control.mostCurrent._lblip.setEnabled(anywheresoftware.b4a.keywords.Common.True);
control.mostCurrent._lblresponsep1.setTop((int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-control.mostCurrent._lblresponsep1.getHeight()));
// landscape mode
if (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)<anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)) { 
control.mostCurrent._btnconnect.setTop(control.mostCurrent._lblconnectiontype.getTop());
control.mostCurrent._btnconnect.setLeft(_left2);
control.mostCurrent._btnscanall.setTop(control.mostCurrent._btnconnect.getTop());
control.mostCurrent._btnscanall.setLeft(_width2-control.mostCurrent._btnscanall.getWidth());
control.mostCurrent._lblsocketstatus.setTop((int) (control.mostCurrent._btnconnect.getTop()+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (5))));
control.mostCurrent._lblsocketstatus.setLeft((int) (control.mostCurrent._btnconnect.getLeft()+control.mostCurrent._btnconnect.getWidth()));
control.mostCurrent._lblsocketstatus.setWidth((int) (_width2-control.mostCurrent._btnscanall.getWidth()-control.mostCurrent._lblsocketstatus.getLeft()));
control.mostCurrent._lvpobfault.setLeft((int) ((anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-control.mostCurrent._lvpobfault.getWidth())/(double)2));
control.mostCurrent._lblpage1.setLeft(_left);
control.mostCurrent._lblpage1.setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA));
control.mostCurrent._lblconnectiontype.setLeft(_left);
control.mostCurrent._lblconnectiontype.setWidth((int) (_width*.3));
control.mostCurrent._lbltargetdevice.setTop(control.mostCurrent._lblconnectiontype.getTop());
control.mostCurrent._lbltargetdevice.setLeft((int) (control.mostCurrent._lblconnectiontype.getLeft()+control.mostCurrent._lblconnectiontype.getWidth()));
control.mostCurrent._lbltargetdevice.setWidth((int) (_width/(double)2));
// two columns of units
_rowheight = (int) ((anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-control.mostCurrent._lblconnectiontype.getTop()-control.mostCurrent._lblconnectiontype.getHeight()-control.mostCurrent._lblresponsep1.getHeight())/(double)(control.mostCurrent._starter._numunits/(double)2));
_top = (int) (control.mostCurrent._lblconnectiontype.getTop()+control.mostCurrent._lblconnectiontype.getHeight()+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (8)));
 }else {
control.mostCurrent._lblpage1.setLeft(_left);
control.mostCurrent._lblpage1.setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA));
control.mostCurrent._lblconnectiontype.setLeft(_left);
control.mostCurrent._lblconnectiontype.setWidth((int) (_width*.3));
control.mostCurrent._lblconnectiontype.setTop(control.mostCurrent._lblpage1.getHeight());
control.mostCurrent._lbltargetdevice.setLeft((int) (control.mostCurrent._lblconnectiontype.getLeft()+control.mostCurrent._lblconnectiontype.getWidth()));
control.mostCurrent._lbltargetdevice.setWidth((int) (_width/(double)2));
control.mostCurrent._lbltargetdevice.setTop(control.mostCurrent._lblconnectiontype.getTop());
control.mostCurrent._btnconnect.setTop((int) (control.mostCurrent._lblconnectiontype.getTop()+control.mostCurrent._lblconnectiontype.getHeight()));
control.mostCurrent._btnconnect.setLeft(_left);
control.mostCurrent._btnscanall.setTop(control.mostCurrent._btnconnect.getTop());
control.mostCurrent._btnscanall.setLeft(_width2-control.mostCurrent._btnscanall.getWidth());
control.mostCurrent._lblsocketstatus.setTop((int) (control.mostCurrent._btnconnect.getTop()+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (5))));
control.mostCurrent._lblsocketstatus.setWidth((int) (control.mostCurrent._btnscanall.getLeft()-control.mostCurrent._btnconnect.getLeft()-control.mostCurrent._btnconnect.getWidth()));
control.mostCurrent._lblsocketstatus.setLeft((int) (control.mostCurrent._btnconnect.getLeft()+control.mostCurrent._btnconnect.getWidth()));
control.mostCurrent._lvpobfault.setLeft((int) ((anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-control.mostCurrent._lvpobfault.getWidth())/(double)2));
// Portrait puts all units in one column, so the space is divided by numunits.
_rowheight = (int) ((anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-control.mostCurrent._btnconnect.getTop()-control.mostCurrent._btnconnect.getHeight()-control.mostCurrent._lblresponsep1.getHeight())/(double)(control.mostCurrent._starter._numunits));
_top = (int) (control.mostCurrent._btnconnect.getTop()+control.mostCurrent._btnconnect.getHeight());
 };
{
final int step58 = 1;
final int limit58 = (int) (control.mostCurrent._starter._numunits-1);
_i = (int) (0) ;
for (;_i <= limit58 ;_i = _i + step58 ) {
// in landscape the second half of the units goes into the right column
if (_i==control.mostCurrent._starter._numunits/(double)2) { 
if (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)>anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)) { 
// numunits/2 is a double, so with 16 units the switch happens at i = 8 and with 10 units at i = 5.
// The top moves up by half the rows, so row 8 lands at the height of row 0. With an odd count no
// index matches, and all rows stay in one column.
_top = (int) (_top-_rowheight*control.mostCurrent._starter._numunits/(double)2);
_left = _left2;
 };
 };
_index = new anywheresoftware.b4a.objects.LabelWrapper();
_id = new anywheresoftware.b4a.objects.LabelWrapper();
_state = new anywheresoftware.b4a.objects.LabelWrapper();
_arm = new anywheresoftware.b4a.objects.ButtonWrapper();
_fire = new anywheresoftware.b4a.objects.ButtonWrapper();
_index.Initialize(mostCurrent.activityBA,"Index");
_id.Initialize(mostCurrent.activityBA,"ID");
_arm.Initialize(mostCurrent.activityBA,"Arm");
_state.Initialize(mostCurrent.activityBA,"State");
_fire.Initialize(mostCurrent.activityBA,"Fire");
// The index label starts 1%x in, at 10% of the column width and then narrowed to 5%. Labels sit
// _rowspacer lower than the buttons, which are 5 dip taller than a row.
control.mostCurrent._activity.AddView((android.view.View)(_index.getObject()),(int) (_left+anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (1),mostCurrent.activityBA)),(int) (_rowheight*_i+_top+_rowspacer),(int) (0.1*_width),_rowheight);
control.mostCurrent._indexlbl[_i] = _index;
control.mostCurrent._indexlbl[_i].setText(BA.ObjectToCharSequence(_i));
control.mostCurrent._indexlbl[_i].setTextSize((float) (_textsize));
control.mostCurrent._indexlbl[_i].setWidth((int) (_width*0.05));
control.mostCurrent._indexlbl[_i].setGravity(anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL);
control.mostCurrent._activity.AddView((android.view.View)(_id.getObject()),(int) (control.mostCurrent._indexlbl[_i].getLeft()+anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (2),mostCurrent.activityBA)+control.mostCurrent._indexlbl[_i].getWidth()),(int) (_rowheight*_i+_top+_rowspacer),(int) (0.15*_width),_rowheight);
control.mostCurrent._idlbl[_i] = _id;
control.mostCurrent._idlbl[_i].setText(BA.ObjectToCharSequence("Off"));
control.mostCurrent._idlbl[_i].setTextSize((float) (_textsize));
control.mostCurrent._idlbl[_i].setWidth((int) (_width*0.275));
control.mostCurrent._idlbl[_i].setGravity(anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL);
// _id_click reads this tag to find the unit to rename.
control.mostCurrent._idlbl[_i].setTag((Object)(_i));
control.mostCurrent._activity.AddView((android.view.View)(_state.getObject()),(int) (control.mostCurrent._idlbl[_i].getLeft()+control.mostCurrent._idlbl[_i].getWidth()),(int) (_rowheight*_i+_top+_rowspacer),(int) (0.3*_width),_rowheight);
control.mostCurrent._statelbl[_i] = _state;
control.mostCurrent._statelbl[_i].setText(BA.ObjectToCharSequence(""));
control.mostCurrent._statelbl[_i].setTextSize((float) (_textsize));
control.mostCurrent._statelbl[_i].setWidth((int) (_width*0.21));
control.mostCurrent._statelbl[_i].setGravity(anywheresoftware.b4a.keywords.Common.Gravity.CENTER);
// _state_click reads this tag as the unit for the fault query.
control.mostCurrent._statelbl[_i].setTag((Object)(_i));
control.mostCurrent._activity.AddView((android.view.View)(_arm.getObject()),(int) (control.mostCurrent._statelbl[_i].getLeft()+control.mostCurrent._statelbl[_i].getWidth()),(int) (_top+_rowheight*_i),(int) (0.2*_width),(int) (_rowheight+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (5))));
control.mostCurrent._armbtn[_i] = _arm;
control.mostCurrent._armbtn[_i].setText(BA.ObjectToCharSequence("IDLE"));
control.mostCurrent._armbtn[_i].setTag((Object)(_i));
control.mostCurrent._armbtn[_i].setWidth((int) (_width*0.2));
control.mostCurrent._armbtn[_i].setTextSize((float) (_textsize));
control.mostCurrent._activity.AddView((android.view.View)(_fire.getObject()),(int) (control.mostCurrent._armbtn[_i].getLeft()+control.mostCurrent._armbtn[_i].getWidth()),(int) (_top+_rowheight*_i),(int) (0.2*_width),(int) (_rowheight+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (5))));
control.mostCurrent._firebtn[_i] = _fire;
control.mostCurrent._firebtn[_i].setText(BA.ObjectToCharSequence("FIRE"));
control.mostCurrent._firebtn[_i].setTag((Object)(_i));
control.mostCurrent._firebtn[_i].setTextSize((float) (_textsize));
control.mostCurrent._firebtn[_i].setWidth((int) (_width*0.2));
 }
};
// Scan All lines up with the fire button of row numunits/2, the first row of the right column in
// landscape. The status label is then stretched up to it.
control.mostCurrent._btnscanall.setLeft(control.mostCurrent._firebtn[(int) (control.mostCurrent._starter._numunits/(double)2)].getLeft());
control.mostCurrent._btnscanall.setWidth(control.mostCurrent._firebtn[(int) (control.mostCurrent._starter._numunits/(double)2)].getWidth());
control.mostCurrent._lblsocketstatus.setWidth((int) (control.mostCurrent._btnscanall.getLeft()-control.mostCurrent._lblsocketstatus.getLeft()));
_controlpageloaded = anywheresoftware.b4a.keywords.Common.True;
 };
return "";
}
/**
 * Allocates the process-wide objects: six timers, the 3 by 256 sample buffer with 256 timestamps,
 * phone events and wake state. _activity_create gives them their settings.
 */
public static String  _process_globals() throws Exception{
_statusquerytimer = new anywheresoftware.b4a.objects.Timer();
_searchtimer = new anywheresoftware.b4a.objects.Timer();
_tictoctimer = new anywheresoftware.b4a.objects.Timer();
_heartbeattimer = new anywheresoftware.b4a.objects.Timer();
_connecttimer = new anywheresoftware.b4a.objects.Timer();
_scantimer = new anywheresoftware.b4a.objects.Timer();
_adcval = new int[3][];
{
int d0 = _adcval.length;
for (int i0 = 0;i0 < d0;i0++) {
_adcval[i0] = new int[256];
}
}
;
_adcndx = 0;
_adccount = 0;
_adctime = new long[256];
_stoptime = 0L;
_recording = false;
_pe = new anywheresoftware.b4a.phone.PhoneEvents();
_pws = new anywheresoftware.b4a.phone.Phone.PhoneWakeState();
return "";
}
/**
 * Advances the bar by one step per 75 ms tick; from 0, 99 is reached after about 7.4 s. Then the
 * status shows Disconnected. If the link is not connected, _btnconnect_click runs, and it connects
 * from the disconnected state. The bar and the timer then stop.
 */
public static String  _scantimer_tick() throws Exception{
control.mostCurrent._progressbar1.setProgress((int) (control.mostCurrent._progressbar1.getProgress()+1));
control.mostCurrent._progressbar1.setVisible(anywheresoftware.b4a.keywords.Common.True);
if (control.mostCurrent._progressbar1.getProgress()>=99) { 
control.mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("Disconnected"));
control.mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
control.mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
if (control.mostCurrent._starter._sercom1.STATE!=control.mostCurrent._starter._state_connected) { 
_btnconnect_click();};
_scantimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
control.mostCurrent._progressbar1.setVisible(anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * All outgoing commands go through the starter's SendCmd.
 */
public static String  _sendcmd(String _cmd) throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(control.mostCurrent._starter.getObject()),"SendCmd",(Object)(_cmd));
return "";
}
/**
 * Entries of lstid read index, a space, then the ID, from the Y reply. For 3 A1B2, row 3 shows the
 * text from the space on, so the leading space is kept. Only as many entries as rows are read, and
 * indices past the rows are skipped. An empty list sets every row to Off.
 */
public static String  _showid() throws Exception{
String _ls = "";
int _ndx = 0;
int _i = 0;
if (control.mostCurrent._starter._lstid.getSize()>0) { 
_ls = "";
_ndx = 0;
{
final int step3 = 1;
final int limit3 = (int) (control.mostCurrent._idlbl.length-1);
_i = (int) (0) ;
for (;_i <= limit3 ;_i = _i + step3 ) {
if (_i<control.mostCurrent._starter._lstid.getSize()) { 
// entries are "<unit index> <id>"
_ls = BA.ObjectToString(control.mostCurrent._starter._lstid.Get(_i));
_ndx = _ls.indexOf(" ");
// The index before the space is parsed through double and truncated, as in _cint.
int _ndx2 = (int) (0+(double)(Double.parseDouble(_ls.substring((int) (0),_ndx))));
if (_ndx2<control.mostCurrent._idlbl.length) { 
control.mostCurrent._idlbl[_ndx2].setText(BA.ObjectToCharSequence(_ls.substring(_ndx)));
 };
 };
 }
};
 }else {
{
final int step15 = 1;
final int limit15 = (int) (control.mostCurrent._idlbl.length-1);
_i = (int) (0) ;
for (;_i <= limit15 ;_i = _i + step15 ) {
control.mostCurrent._idlbl[_i].setText(BA.ObjectToCharSequence("Off"));
 }
};
 };
return "";
}
/**
 * Same parse as _showid, but each listed row shows the starter's name for that index. With no IDs
 * every row shows its name, so starter._names must cover every row index.
 */
public static String  _shownames() throws Exception{
String _ls = "";
int _ndx = 0;
int _ndx2 = 0;
int _i = 0;
if (control.mostCurrent._starter._lstid.getSize()>0) { 
_ls = "";
_ndx = 0;
_ndx2 = 0;
{
final int step3 = 1;
final int limit3 = (int) (control.mostCurrent._starter._lstid.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit3 ;_i = _i + step3 ) {
_ls = BA.ObjectToString(control.mostCurrent._starter._lstid.Get(_i));
_ndx = _ls.indexOf(" ");
_ndx2 = (int) (0+(double)(Double.parseDouble(_ls.substring((int) (0),_ndx))));
if (_ndx2<control.mostCurrent._idlbl.length) { 
control.mostCurrent._idlbl[_ndx2].setText(BA.ObjectToCharSequence(control.mostCurrent._starter._names[_ndx2]));
 };
 }
};
 }else {
{
final int step10 = 1;
final int limit10 = (int) (control.mostCurrent._idlbl.length-1);
_i = (int) (0) ;
for (;_i <= limit10 ;_i = _i + step10 ) {
control.mostCurrent._idlbl[_i].setText(BA.ObjectToCharSequence(control.mostCurrent._starter._names[_i]));
 }
};
 };
return "";
}
/**
 * Only a label reading FAULT reacts. When connected, it records the unit, opens the fault list
 * with its two fixed entries, pauses polling and asks for the first fault code in mode 2. Replies
 * then go through _dopobfaultquery.
 */
public static String  _state_click() throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _statelb = null;
_statelb = new anywheresoftware.b4a.objects.LabelWrapper();
_statelb.setObject((android.widget.TextView)(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA)));
if (_statelb.getText().equals("FAULT")) { 
if (control.mostCurrent._starter._sercom1.STATE==control.mostCurrent._starter._state_connected) { 
control.mostCurrent._starter._currentpobfaultunit = (int) (BA.ObjectToNumber(_statelb.getTag()));
control.mostCurrent._lvpobfault.setVisible(anywheresoftware.b4a.keywords.Common.True);
control.mostCurrent._lvpobfault.BringToFront();
control.mostCurrent._lvpobfault.Clear();
control.mostCurrent._lvpobfault.AddSingleLine(BA.ObjectToCharSequence("==> Close"));
control.mostCurrent._lvpobfault.AddSingleLine(BA.ObjectToCharSequence("==> Clear Fault(s)"));
control.mostCurrent._lvpobfault.setHeight((int) (control.mostCurrent._lvpobfault.getSize()*control.mostCurrent._lvpobfault.getSingleLineLayout().getItemHeight()));
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
control.mostCurrent._starter._controlmode = (int) (2);
_sendcmd("#"+BA.NumberToString(control.mostCurrent._starter._currentpobfaultunit)+",790");
_dolog("Query First POBFault #"+BA.NumberToString(control.mostCurrent._starter._currentpobfaultunit));
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
 };
return "";
}
/**
 * Every 500 ms sends the queued command once, or Z. Mode 1 is set so the reply is read as a status
 * reply, and the queue is emptied.
 */
public static String  _statusquerytimer_tick() throws Exception{
String _cmd = "";
_cmd = "";
// a queued command takes precedence over the status query
if (control.mostCurrent._starter._delaysendcmd.length()>0) { 
_cmd = control.mostCurrent._starter._delaysendcmd;
 }else {
_cmd = "Z";
 };
control.mostCurrent._starter._controlmode = (int) (1);
control.mostCurrent._starter._delaysendcmd = "";
_sendcmd(_cmd);
return "";
}
/**
 * Once a second, a link that is no longer connected resets the UI through _disconnected, which
 * also stops this timer.
 */
public static String  _tictoctimer_tick() throws Exception{
if (control.mostCurrent._starter._sercom1.STATE!=control.mostCurrent._starter._state_connected) { 
_disconnected();
 };
return "";
}
}
