/*
 * An Android screen shows a chosen picture as a map, with one 75-dip label icon per unit placed at
 * positions kept in the starter fields _xoleft and _xotop. A tap on an icon toggles its unit
 * between idle and armed, and a long press fires an armed unit; each action sends a short text
 * command through the starter's SendCmd. _statusquerytimer keeps sending "Z" or a queued command,
 * and replies that reach _newdata pass through _dostatusquery into _dostatus, which redraws each
 * icon from one status character per unit. Lifecycle starts in onCreate, waits in WaitForLayout
 * until the layout has a size, then afterFirstLayout runs _globals, activity_create and
 * activity_resume, in that order. The event names passed to processBA (activity_create,
 * mnucontrol_click and so on) match the lowercased names of the static underscore methods further
 * down. Those methods share the static _state array and timers and reach every view through
 * mostCurrent.
 */
package b4a.edsfl.XACT;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.Timer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class map extends Activity implements B4AActivity{
	/**
	 * Set in onCreate and onResume and cleared in onPause unless dontPause is set. Every static
	 * underscore method reaches its views through it, so they all need a live, non-paused
	 * instance; WaitForLayout, afterFirstLayout and ResumeMessage compare against it to drop work
	 * meant for a replaced instance.
	 */
	public static map mostCurrent;
	/**
	 * When true, onPause still passes activity_pause to processBA but keeps mostCurrent and skips
	 * setActivityPaused(true).
	 */
	public static boolean dontPause;
	/**
	 * Reset to false in each onCreate and set by WaitForLayout once the layout has a width, which
	 * makes any later WaitForLayout run return at once.
	 */
	static boolean afterFirstLayout;
	/**
	 * Static, so it is true only for the first activity_create in the process; afterFirstLayout
	 * passes it as _firsttime and then clears it.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	public static BA processBA;
	BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;
    /**
     * Holds the last instance that paused without finishing; a later onCreate finishes it if it is
     * still alive and is not the new instance. onDestroy clears it.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Cached on the first key press so that subExists is asked only once per instance; null means
     * not yet checked.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mostCurrent = this;
        // processBA is static, so it is built only once per process; later instances reuse it and
        // take the else branch.
        if (processBA == null) {
		    processBA = new BA(this.getApplicationContext(), null, null, "b4a.edsfl.XACT", "b4a.edsfl.XACT.map");
            processBA.loadHtSubs(this.getClass());
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
            BALayout.setDeviceScale(deviceScale);
            
        }
        else if (previousOne != null) {
			// The weak reference may already have been cleared, so get() can return null; the p !=
			// this test keeps an instance from finishing itself.
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (map).");
				p.finish();
			}
		}
        // The activity counts as paused until afterFirstLayout has run activity_create, so nothing
        // is treated as resumed before the views exist.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
		
        // Clears the old instance's activityBA reference; afterFirstLayout stores the new one once
        // the layout is measured.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        // The layout wait is posted from here only when startFromActivity returns true; otherwise
        // this method does not post it.
        WaitForLayout wl = new WaitForLayout();
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Polls every 5 ms until the layout has a nonzero width. It then copies the measured width and
	 * height into the layout params and calls afterFirstLayout exactly once, guarded by the static
	 * afterFirstLayout flag.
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
			// Fixing the params to the measured size keeps later child views laid out against this
			// first size.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	/**
	 * Builds activityBA and the ActivityWrapper, then runs the process globals, _globals,
	 * activity_create and activity_resume in that order. It returns early if another instance has
	 * become mostCurrent in the meantime.
	 */
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "b4a.edsfl.XACT", "b4a.edsfl.XACT.map");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "b4a.edsfl.XACT.map", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Both global setups must come before activity_create: _activity_create uses _beep, _sf,
        // _state and _fileextension, which _globals creates, and the timers from the process
        // globals.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (map) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// activity_create may have let another instance become mostCurrent; in that case this
		// instance is not resumed.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (map) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // On API 11 and later the menu is built before activity_create adds its items, so
        // invalidateOptionsMenu is called by reflection to rebuild it with those items.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	/**
	 * Items are kept in the order added and turned into menu entries by onCreateOptionsMenu. If
	 * none were added, the list stays null and no menu is shown.
	 */
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // The action bar home button is enabled only when a handler named
            // activity_actionbarhomeclick exists; reflection keeps this from failing on older
            // APIs.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);   
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A hook that returns true takes over menu creation completely, and the stored items are
        // not added.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			MenuItem mi = menu.add(bmi.title);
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
			// The event name is lowercased with "_click" appended. For example, the item added as
			// "mnuControl" raises "mnucontrol_click", which matches _mnucontrol_click below.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}   
	 @Override
	 public boolean onOptionsItemSelected(android.view.MenuItem item) {
         // Only the action bar home item is handled here; every other item uses the click listener
         // set in onCreateOptionsMenu.
         if (item.getItemId() == android.R.id.home) {
             processBA.raiseEvent(null, "activity_actionbarhomeclick");
             return true;
         }
         else
            return super.onOptionsItemSelected(item); 
             }
        @Override
     public boolean onPrepareOptionsMenu(Menu menu) {
         super.onPrepareOptionsMenu(menu);
         processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
         return true;
         
     }
 /**
  * Uses the item title as the sender and the stored, already lowercased event name plus "_click".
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
    @Override
    protected void onStart() {
        super.onStart();
        processBA.runHook("onstart", this, null);
    }
    @Override
    protected void onStop() {
        super.onStop();
        processBA.runHook("onstop", this, null);
    }
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }

	public static Class<?> getObject() {
		return map.class;
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A hook returning true consumes the key before any activity_keypress handling.
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
            // On API 18 and later, Back is handled on a later turn of the handler and reported as
            // consumed at once; HandleKeyDelayed then decides whether to finish.
            if (keyCode == KeyEvent.KEYCODE_BACK && android.os.Build.VERSION.SDK_INT >= 18) {
                HandleKeyDelayed hk = new HandleKeyDelayed();
                hk.kc = keyCode;
                BA.handler.post(hk);
                return true;
            }
            else {
			    // Other keys run the handler straight away; when it returns false, the default
			    // Android handling below still runs.
			    if (new HandleKeyDelayed().runDirectly(keyCode))
                    return true;
            }
		}
		return super.onKeyDown(keyCode, event);
	}
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			// A null result (no value returned) or true consumes the key; only an explicit false
			// falls through to the default handling.
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res.booleanValue())
                return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		// _activity is null when the activity pauses before afterFirstLayout has run, and in that
		// case nothing else here applies.
		super.onPause();
        if (_activity == null)
            return;
		if (this != mostCurrent)
			return;
		// Any open message box is dismissed before activity_pause is raised.
		anywheresoftware.b4a.Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (map) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (map) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        // With dontPause set, the instance stays mostCurrent and the process is not marked paused.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // A paused instance that is not finishing is remembered so that the next onCreate can
        // finish it.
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
        // mostCurrent is restored before the resume message runs, because ResumeMessage compares
        // against it.
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Holds the activity only weakly and drops the resume when that activity is gone or is no
     * longer mostCurrent by the time the message runs, for example after a quick pause.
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
            BA.LogInfo("** Activity (map) Resume **");
            if (mostCurrent != null)
                processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	      android.content.Intent data) {
		// The request and result codes go to the hook, but the Intent data goes only to
		// processBA.onActivityResult.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    /**
     * Raises activity_permissionresult once per permission with its name and a granted flag. For
     * example, two permissions with one granted give two events: (first, true) and (second,
     * false).
     */
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        for (int i = 0;i < permissions.length;i++) {
            Object[] o;
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                o = new Object[] {permissions[i], true};
            else
                o = new Object[] {permissions[i], false};
            
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
        }
        
    }

/**
 * Runs activity_keypress either directly or posted to the handler (for Back on API 18 and later).
 * For runDirectly, a null or true result counts as consumed, and a false result on Back finishes
 * the activity.
 */
private class HandleKeyDelayed implements Runnable {
    int kc;
    public void run() {
        runDirectly(kc);
    }
    public boolean runDirectly(int keyCode) {
        Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
        if (res == null || res.booleanValue())
            return true;
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }
    
}
/**
 * The timers, wake state and chooser are static, so they outlive one activity instance and are
 * created by _process_globals rather than _globals.
 */
public static Timer _targettimer = null;
public static Timer _statusquerytimer = null;
public static Timer _tictoctimer = null;
public static Timer _heartbeattimer = null;
public static anywheresoftware.b4a.phone.Phone.PhoneWakeState _pws = null;
public static anywheresoftware.b4a.phone.Phone.ContentChooser _cc = null;
public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.phone.Phone.PhoneVibrate _pv = null;
public anywheresoftware.b4a.audio.Beeper _beep = null;
public adr.stringfunctions.stringfunctions _sf = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _imageview1 = null;
/**
 * -1 is set when move mode starts and -2 when it ends or icons are reset; values of 0 or more
 * select the icon that _panel1_touch drags.
 */
public static int _btnselected = 0;
/**
 * One cached state per unit, compared with the _state_ constants so that images are reloaded only
 * on a change. It holds 16 entries, so the per-unit loops that index it assume numunits is at most
 * 16.
 */
public static int[] _state = null;
/**
 * All six state constants are 0 after _globals and get the values 0 to 5 only in _activity_create.
 */
public static int _state_idle = 0;
public static int _state_arming = 0;
public static int _state_armed = 0;
public static int _state_firing = 0;
public static int _state_firing_delay = 0;
public static int _state_fault = 0;
/**
 * Filled in _activity_create and only read to build the help text in _mnuhelpwithmap_click.
 */
public static String[] _fileextension = null;
public anywheresoftware.b4a.objects.LabelWrapper[] _xo = null;
public anywheresoftware.b4a.objects.ListViewWrapper _lvmaps = null;
public anywheresoftware.b4a.objects.PanelWrapper _panel1 = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblmoveicons = null;
/**
 * Per-unit label text taken from the starter's lstid entries on resume and shown in the firing
 * toast.
 */
public static String[] _idstring = null;
public anywheresoftware.b4a.objects.LabelWrapper _lbltictoc = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblnotconnected = null;
/**
 * Set at the end of _activity_resume and cleared after _dostatus has walked all unit characters.
 */
public static boolean _skipone = false;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public b4a.edsfl.XACT.main _main = null;
public b4a.edsfl.XACT.starter _starter = null;
public b4a.edsfl.XACT.control _control = null;
public b4a.edsfl.XACT.nvparams _nvparams = null;
public b4a.edsfl.XACT.debug _debug = null;
public b4a.edsfl.XACT.viewcurrents _viewcurrents = null;
public b4a.edsfl.XACT.xcal_test _xcal_test = null;
public b4a.edsfl.XACT.selectbluetooth _selectbluetooth = null;
public b4a.edsfl.XACT.xp870 _xp870 = null;
public b4a.edsfl.XACT.preferences _preferences = null;
public b4a.edsfl.XACT.repeater _repeater = null;
public b4a.edsfl.XACT.script _script = null;
public b4a.edsfl.XACT.selectwifi _selectwifi = null;
public b4a.edsfl.XACT.usersguide _usersguide = null;
/**
 * Calls main.initializeProcessGlobals by reflection and wraps any failure in a RuntimeException,
 * so a missing method stops the activity create.
 */
public static void initializeProcessGlobals() {
    try {
        Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
    } catch (Exception e) {
        throw new RuntimeException(e);
    }
}
/**
 * Loads the "map" layout and adds the menu, where the Debug item appears only when
 * _enabledebugmode is set. It then sets up the timers, beeper and map picture, gives the state
 * constants their values, marks every unit idle and fills the file extension list.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
int _i = 0;
mostCurrent._activity.LoadLayout("map",mostCurrent.activityBA);
mostCurrent._activity.setTitle(BA.ObjectToCharSequence(mostCurrent._starter._appname));
mostCurrent._starter._appmode = (int) (5);
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Control"),"mnuControl");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Settings"),"mnuNVParams");
if (mostCurrent._starter._enabledebugmode) { 
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Debug"),"mnuDebug");};
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Pick new map"),"mnuNewMap");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Move Icons"),"mnuMoveIcons");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Save Icons Positions"),"mnuSaveIconsPositions");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Reset Icons"),"mnuResetIcons");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Help with Maps"),"mnuHelpWithMap");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Run Script"),"mnuRunScript");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Preferences"),"mnuPreferences");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("User's Guide"),"mnuUsersGuide");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("About"),"mnuAbout");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Exit"),"mnuExit");
// Intervals are in milliseconds: status query every 500, tic-toc check every 1000, heartbeat blink
// off after 100. The timers are set up here, but only _activity_resume and _newdata enable them.
_targettimer.Initialize(processBA,"TargetTimer",(long) (2000));
_statusquerytimer.Initialize(processBA,"StatusQueryTimer",(long) (500));
_tictoctimer.Initialize(processBA,"TicTocTimer",(long) (1000));
_heartbeattimer.Initialize(processBA,"HeartBeatTimer",(long) (100));
mostCurrent._beep.Initialize(300,500);
mostCurrent._sf._initialize(processBA);
_loadmap();
// Starts outside move mode, so panel touches do nothing until "Move Icons" is chosen.
_btnselected = (int) (-2);
_state_idle = (int) (0);
_state_arming = (int) (1);
_state_armed = (int) (2);
_state_firing = (int) (3);
_state_firing_delay = (int) (4);
_state_fault = (int) (5);
{
// Resets the first numunits states; with numunits 4, entries 0 to 3 become _state_idle (0).
final int step104 = 1;
final int limit104 = (int) (mostCurrent._starter._numunits-1);
_i = (int) (0) ;
for (;_i <= limit104 ;_i = _i + step104 ) {
_state[_i] = _state_idle;
 }
};
mostCurrent._fileextension[(int) (0)] = ".bmp";
mostCurrent._fileextension[(int) (1)] = ".jpg";
mostCurrent._fileextension[(int) (2)] = ".png";
mostCurrent._fileextension[(int) (3)] = ".jpeg";
mostCurrent._lblmoveicons.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
_cc.Initialize("cc");
return "";
}
/**
 * Always returns true, so Back never gets the default handling. Back either closes the map list
 * and redraws the map with all icons, or switches to Control and finishes. Other keys do nothing.
 */
public static boolean  _activity_keypress(int _keycode) throws Exception{
int _i = 0;
if (_keycode==anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_BACK) { 
if (mostCurrent._lvmaps.getVisible()) { 
mostCurrent._lvmaps.setVisible(anywheresoftware.b4a.keywords.Common.False);
_loadmap();
{
final int step116 = 1;
final int limit116 = (int) (mostCurrent._starter._numunits-1);
_i = (int) (0) ;
for (;_i <= limit116 ;_i = _i + step116 ) {
mostCurrent._xo[_i].setVisible(anywheresoftware.b4a.keywords.Common.True);
 }
};
 }else {
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"Control");
mostCurrent._activity.Finish();
 };
 };
return anywheresoftware.b4a.keywords.Common.True;
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
// Releases the wake lock that _activity_resume took, so the screen is not held while the activity
// is away.
_pws.ReleaseKeepAlive();
return "";
}
/**
 * Rebuilds every icon at its stored position and decides from lstid which icons are shown. It then
 * starts polling if connected, or moves the "not connected" label to the bottom edge, and keeps
 * the screen awake.
 */
public static String  _activity_resume() throws Exception{
LabelWrapper _l = null;
int _i = 0;
int _j = 0;
String _s = "";
// The label array is rebuilt on every resume, after the labels of the previous resume are removed.
// The placeholder wrappers created next are replaced in the following loop.
for (_i = 0; _i <= mostCurrent._xo.length-1; _i++) {
mostCurrent._xo[_i].RemoveView();
}
// The array is sized from the starter's current numunits, so a changed unit count takes effect
// here.
mostCurrent._xo = new anywheresoftware.b4a.objects.LabelWrapper[mostCurrent._starter._numunits];
{
final int step205 = 1;
final int limit205 = (int) (mostCurrent._xo.length-1);
for (_i = (int) (0) ; (step205 > 0 && _i <= limit205) || (step205 < 0 && _i >= limit205); _i = ((int)(0 + _i + step205)) ) {
mostCurrent._xo[_i] = new anywheresoftware.b4a.objects.LabelWrapper();
}
};
_l = new anywheresoftware.b4a.objects.LabelWrapper();
_i = 0;
_j = 0;
// Converts 75 dip to pixels for this screen; every icon is a square of that size.
final int _lbl_size = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (75));
{
final int step209 = 1;
final int limit209 = (int) (mostCurrent._starter._numunits-1);
_i = (int) (0) ;
for (;_i <= limit209 ;_i = _i + step209 ) {
_l = new anywheresoftware.b4a.objects.LabelWrapper();
_l.Initialize(mostCurrent.activityBA,"XO");
mostCurrent._activity.AddView((android.view.View)(_l.getObject()),mostCurrent._starter._xoleft[_i],mostCurrent._starter._xotop[_i],_lbl_size,_lbl_size);
mostCurrent._xo[_i] = _l;
// The tag holds the unit index; the click and long click handlers read the unit number from it.
mostCurrent._xo[_i].setTag((Object)(_i));
mostCurrent._xo[_i].setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._xo[_i].setColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._xo[_i].setText(BA.ObjectToCharSequence(_i));
mostCurrent._xo[_i].setGravity(anywheresoftware.b4a.keywords.Common.Gravity.CENTER);
mostCurrent._xo[_i].setTypeface(anywheresoftware.b4a.keywords.Common.Typeface.DEFAULT_BOLD);
mostCurrent._xo[_i].setTextSize((float) (26));
mostCurrent._xo[_i].setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
mostCurrent._xo[_i].SetBackgroundImageNew((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"idle.png").getObject()));
// The new icon shows idle, so its state restarts at idle: the next status sets the picture again.
_state[_i] = _state_idle;
 }
};
{
final int step228 = 1;
final int limit228 = (int) (mostCurrent._starter._numunits-1);
_i = (int) (0) ;
for (;_i <= limit228 ;_i = _i + step228 ) {
// Positions are set again from the starter arrays. A visible icon is hidden when lstid has
// entries, and the loop below shows only the listed units.
mostCurrent._xo[_i].setTop(mostCurrent._starter._xotop[_i]);
mostCurrent._xo[_i].setLeft(mostCurrent._starter._xoleft[_i]);
if (mostCurrent._starter._lstid.getSize()==0) { 
mostCurrent._xo[_i].setVisible(anywheresoftware.b4a.keywords.Common.True);
 }else {
mostCurrent._xo[_i].setVisible(anywheresoftware.b4a.keywords.Common.False);
 };
 }
};
// Each lstid entry is "<unit number> <id text>"; only listed units are shown
if (mostCurrent._starter._lstid.getSize()>0) { 
{
final int step234 = 1;
final int limit234 = (int) (mostCurrent._starter._lstid.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit234 ;_i = _i + step234 ) {
// The loop stops at index numunits, so at most numunits entries are read.
if (_i==mostCurrent._starter._numunits) { 
break;};
_s = BA.ObjectToString(mostCurrent._starter._lstid.Get(_i));
if (_s.trim().length()>0) { 
// The unit number is the text before the first space, and idstring keeps the rest including that
// space. For example, "3 Barn" shows icon 3 and stores " Barn" in _idstring[3].
_j = (int) (Double.parseDouble(_s.substring((int) (0),_s.indexOf(" "))));
if (_j>=0 && _j<=mostCurrent._starter._numunits-1 && _j<mostCurrent._idstring.length) { 
mostCurrent._xo[_j].setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._idstring[_j] = _s.substring(_s.indexOf(" "));
 };
 }
 }
};
 };
// Polling starts only on a live connection. Otherwise the label is placed so that its bottom edge
// meets the bottom of the screen: with a 1920-pixel height and a 60-pixel label, its top is 1860.
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lblnotconnected.setVisible(anywheresoftware.b4a.keywords.Common.False);
 }else {
mostCurrent._lblnotconnected.setTop((int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._lblnotconnected.getHeight()));
mostCurrent._lblnotconnected.setVisible(anywheresoftware.b4a.keywords.Common.True);
 };
_tictoctimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._starter._appmode = (int) (5);
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
// Suppresses the firing alert for the first status after resuming
_skipone = anywheresoftware.b4a.keywords.Common.True;
return "";
}
/**
 * Handles the picture chooser's result. On success it shows the chosen picture, copies it to
 * map_current.png in the app folder and points the saved map settings at that copy. Either way,
 * all icons are made visible again.
 */
public static String  _cc_result(boolean _success,String _dir,String _filename) throws Exception{
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;
int _i = 0;
_bmp = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
if (_success) { 
mostCurrent._imageview1.SetBackgroundImageNew((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null));
mostCurrent._starter._mapdir = _dir;
mostCurrent._starter._mapfile = _filename;
anywheresoftware.b4a.keywords.Common.LogImpl("217760265","FileName = "+_filename,0);
_loadmap();
// Keep a copy of the chosen picture in the app folder
_bmp.Initialize(_dir,_filename);
// The file is opened without append, so an earlier map_current.png is overwritten.
_out = anywheresoftware.b4a.keywords.Common.File.OpenOutput(mostCurrent._starter._appfolder,"map_current.png",anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Saving image to file"),anywheresoftware.b4a.keywords.Common.False);
_bmp.WriteToStream((java.io.OutputStream)(_out.getObject()),(int) (100),BA.getEnumFromString(android.graphics.Bitmap.CompressFormat.class,"PNG"));
_out.Close();
// After the copy, mapfile and mapdir refer to the app folder copy, and _savesettings stores that
// location.
mostCurrent._starter._mapfile = "map_current.png";
mostCurrent._starter._mapdir = mostCurrent._starter._appfolder;
_savesettings();
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Getting filename failed"),anywheresoftware.b4a.keywords.Common.False);
 };
{
final int step69 = 1;
final int limit69 = (int) (mostCurrent._starter._numunits-1);
_i = (int) (0) ;
for (;_i <= limit69 ;_i = _i + step69 ) {
mostCurrent._xo[_i].setVisible(anywheresoftware.b4a.keywords.Common.True);
 }
};
return "";
}
/**
 * Hands the text to the starter's DoLog; logging is done there, not in this activity.
 */
public static String  _dolog(String _s) throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._starter.getObject()),"DoLog",(Object)(_s));
return "";
}
/**
 * Walks one character per unit and updates _state and the icon image. It records each recognized
 * character in the starter's _lstcontrolconnected, and an empty string otherwise. For example,
 * with numunits 3, "B@T" gives unit 0 idle, unit 1 the offline image and unit 2 armed, and the
 * list becomes ["B", "", "T"].
 */
public static String  _dostatus(String _s) throws Exception{
int _i = 0;
String _state1 = "";
// One status character per unit: @ offline, B idle, t arming, T armed, X firing, x firing delay, A fault
mostCurrent._starter._lstcontrolconnected.Clear();
mostCurrent._starter._laststatusresponse = _s;
{
final int step66 = 1;
final int limit66 = (int) (mostCurrent._starter._numunits-1);
_i = (int) (0) ;
for (;_i <= limit66 ;_i = _i + step66 ) {
// A status shorter than numunits ends the walk early, which leaves _lstcontrolconnected partly
// filled and _skipone unchanged.
if (_s.length()<_i+1) { 
return "";};
_state1 = "";
_state1 = _s.substring(_i,(int) (_i+1));
if ((_state1).equals("@")) { 
if (mostCurrent._xo[_i].getVisible()) { 
mostCurrent._xo[_i].SetBackgroundImageNew((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"offline.png").getObject()));
 };
 }else {
// Any character other than "@", including an unknown one, makes the icon visible; "@" changes only
// the image and leaves _state as it was.
mostCurrent._xo[_i].setVisible(anywheresoftware.b4a.keywords.Common.True);
 };
if ((_state1).equals("B")) { 
if (_state[_i]!=_state_idle) { 
_state[_i] = _state_idle;
mostCurrent._xo[_i].SetBackgroundImageNew((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"idle.png").getObject()));
 };
 }else if((_state1).equals("t")) { 
if (_state[_i]!=_state_arming) { 
_state[_i] = _state_arming;
mostCurrent._xo[_i].SetBackgroundImageNew((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"armed.png").getObject()));
 };
 }else if((_state1).equals("T")) { 
if (_state[_i]!=_state_armed) { 
_state[_i] = _state_armed;
mostCurrent._xo[_i].SetBackgroundImageNew((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"armed.png").getObject()));
 };
 }else if((_state1).equals("X")) { 
// The image, the beep and the state change all happen only on the change into firing. While
// _skipone is set (the first status after create or resume) there is no beep.
if (_state[_i]!=_state_firing) { 
if (mostCurrent._starter._beepwhenfiring && _skipone==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._beep.Beep();
mostCurrent._pv.Vibrate(processBA,(long) (500));
 };
_state[_i] = _state_firing;
mostCurrent._xo[_i].SetBackgroundImageNew((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"firing.png").getObject()));
 };
 }else if((_state1).equals("x")) { 
// Firing delay changes only the cached state and keeps whatever image is already shown.
_state[_i] = _state_firing_delay;
 }else if((_state1).equals("A")) { 
// Unlike the other states, fault reloads its image on every status, not only on a change.
_state[_i] = _state_fault;
mostCurrent._xo[_i].SetBackgroundImageNew((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"fault.png").getObject()));
 }else {
_state1 = "";
 };
// "@" and unknown characters have been turned into "" by this point, so only B, t, T, X, x and A
// are stored as themselves.
mostCurrent._starter._lstcontrolconnected.Add((Object)(_state1));
 }
};
_skipone = anywheresoftware.b4a.keywords.Common.False;
return "";
}
/**
 * Works only on replies of 20 or more characters. The command letter is at index 2, and the
 * parameters run from index 3 to just before the last character. For example, "..Z" followed by 16
 * status characters and one final character gives 16 parameter characters, and with numunits 16 or
 * fewer they go to _dostatus. Replies for other commands are logged unless the command is "0".
 */
public static String  _dostatusquery(String _s) throws Exception{
String _cmd = "";
String _params = "";
if (_s.length()>=20) { 
_cmd = _s.substring((int) (2),(int) (3));
_params = _s.substring((int) (3),_s.length()-1);
if ((_cmd).equals("Z")) { 
if (_params.length()>mostCurrent._starter._numunits-1) { 
_dostatus(_params);};
 };
if ((_cmd).equals("Z") == false) { 
if (_params.length()>0) { 
if ((_cmd).equals("0") == false) { 
_dolog(_params);};
 }else {
_dolog("ACK");
 };
 };
 };
return "";
}
/**
 * Resets the per-instance fields before every activity_create, including the wrappers that the
 * loaded layout then fills.
 */
public static String  _globals() throws Exception{
mostCurrent._pv = new anywheresoftware.b4a.phone.Phone.PhoneVibrate();
mostCurrent._beep = new anywheresoftware.b4a.audio.Beeper();
mostCurrent._sf = new adr.stringfunctions.stringfunctions();
mostCurrent._imageview1 = new anywheresoftware.b4a.objects.ImageViewWrapper();
// Starts empty, so the first _activity_resume has no old icons to remove.
mostCurrent._xo = new anywheresoftware.b4a.objects.LabelWrapper[(int) (0)];
{
int d0 = mostCurrent._xo.length;
for (int i0 = 0;i0 < d0;i0++) {
mostCurrent._xo[i0] = new anywheresoftware.b4a.objects.LabelWrapper();
}
}
;
mostCurrent._lvmaps = new anywheresoftware.b4a.objects.ListViewWrapper();
mostCurrent._panel1 = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._lblmoveicons = new anywheresoftware.b4a.objects.LabelWrapper();
_btnselected = 0;
// Sized to 16 units, like _idstring below.
_state = new int[(int) (16)];
;
_state_idle = 0;
_state_arming = 0;
_state_armed = 0;
_state_firing = 0;
_state_firing_delay = 0;
_state_fault = 0;
_fileextension = new String[(int) (4)];
java.util.Arrays.fill(_fileextension,"");
;
_idstring = new String[(int) (16)];
java.util.Arrays.fill(_idstring,"");
;
mostCurrent._lbltictoc = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblnotconnected = new anywheresoftware.b4a.objects.LabelWrapper();
_skipone = false;
return "";
}
/**
 * Turns the green blink from _newdata off after 100 ms and stops itself, giving one short flash
 * per received reply.
 */
public static String  _heartbeattimer_tick() throws Exception{
mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
_heartbeattimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Loads the picture named by the starter's _mapdir and _mapfile. If that fails, it shows a message
 * and leaves the image view as it was. Otherwise it sizes the view to the picture's aspect ratio
 * and centers it on the screen.
 */
public static String  _loadmap() throws Exception{
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp = null;
try {
_bmp = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_bmp.Initialize(mostCurrent._starter._mapdir,mostCurrent._starter._mapfile);
 } 
       catch (Exception e) {
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence("Cannot find background picture "+mostCurrent._starter._mapfile),BA.ObjectToCharSequence(mostCurrent._starter._appname),processBA);
return "";
 };
// Fit the image view to the picture's aspect ratio and center it, from the whole screen (not the
// size an earlier picture left)
mostCurrent._imageview1.setLeft((int) (0));
mostCurrent._imageview1.setTop((int) (0));
mostCurrent._imageview1.setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA));
mostCurrent._imageview1.setHeight(anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA));
// A picture wider in ratio than the screen keeps the full width and is centered vertically. For
// example, a 1080×1920 screen with a 1600×900 picture gives a height of 1080*900/1600 = 607 and a
// top of (1920-607)/2 = 656. A taller ratio keeps the full height and is centered horizontally,
// and an equal ratio fills the screen.
if (((double)(_bmp.getWidth())/_bmp.getHeight())>((double)(mostCurrent._imageview1.getWidth())/mostCurrent._imageview1.getHeight())) { 
mostCurrent._imageview1.setHeight((int) (mostCurrent._imageview1.getWidth()*((double)(_bmp.getHeight())/_bmp.getWidth())));
mostCurrent._imageview1.setTop((int) ((anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._imageview1.getHeight())/(double)2));
 }else if(((double)(_bmp.getWidth())/_bmp.getHeight())<((double)(mostCurrent._imageview1.getWidth())/mostCurrent._imageview1.getHeight())) { 
mostCurrent._imageview1.setWidth((int) (mostCurrent._imageview1.getHeight()*((double)(_bmp.getWidth())/_bmp.getHeight())));
mostCurrent._imageview1.setLeft((int) ((anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._imageview1.getWidth())/(double)2));
 };
mostCurrent._imageview1.SetBackgroundImageNew((android.graphics.Bitmap)(_bmp.getObject()));
mostCurrent._imageview1.setVisible(anywheresoftware.b4a.keywords.Common.True);
return "";
}
public static String  _mnuabout_click() throws Exception{
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(" Version "+mostCurrent._starter._version),BA.ObjectToCharSequence(mostCurrent._starter._appname),processBA);
return "";
}
/**
 * Disconnects if needed, stores the Bluetooth radio mode, saves and exits. The new mode applies on
 * the next connection made elsewhere.
 */
public static String  _mnubluetooth_click() throws Exception{
if (mostCurrent._starter._sercom1.STATE!=mostCurrent._starter._state_disconnected) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"Disconnect");
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Disconnected"),anywheresoftware.b4a.keywords.Common.False);
 };
mostCurrent._starter._radiomode = mostCurrent._starter._bt_mode;
_savesettings();
_pws.ReleaseKeepAlive();
_mnuexit_click();
return "";
}
/**
 * _appmode is set before saving, so the stored mode names the screen being opened. This activity
 * then finishes instead of staying behind Control.
 */
public static String  _mnucontrol_click() throws Exception{
mostCurrent._starter._appmode = (int) (1);
_savesettings();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"Control");
_pws.ReleaseKeepAlive();
mostCurrent._activity.Finish();
return "";
}
public static String  _mnudebug_click() throws Exception{
mostCurrent._starter._appmode = (int) (3);
_savesettings();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"Debug");
_pws.ReleaseKeepAlive();
mostCurrent._activity.Finish();
return "";
}
/**
 * Settings are saved and the wake lock released before finishing, so icon positions and the map
 * choice are kept.
 */
public static String  _mnuexit_click() throws Exception{
_savesettings();
_pws.ReleaseKeepAlive();
mostCurrent._activity.Finish();
return "";
}
/**
 * Joins all extensions but the last with commas and adds "or" before the last, giving ".bmp, .jpg,
 * .png, or .jpeg". The suggested size is the screen height followed by the width, in pixels.
 */
public static String  _mnuhelpwithmap_click() throws Exception{
String _s = "";
String _ss = "";
int _i = 0;
_s = "";
{
final int step42 = 1;
final int limit42 = (int) (mostCurrent._fileextension.length-2);
_i = (int) (0) ;
for (;_i <= limit42 ;_i = _i + step42 ) {
_s = _s+mostCurrent._fileextension[_i]+", ";
 }
};
_ss = _s+"or "+mostCurrent._fileextension[mostCurrent._fileextension.length-1];
// "/emulated/0" is removed from the download path in the displayed text only.
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence("For best screen utilisation on this device, make picture "+BA.NumberToString(anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA))+" x "+BA.NumberToString(anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA))+" pixels, "+anywheresoftware.b4a.keywords.Common.CRLF+"Use file type "+_ss+anywheresoftware.b4a.keywords.Common.CRLF+"Locate picture in "+anywheresoftware.b4a.keywords.Common.CRLF+mostCurrent._starter._downloadpath.replace("/emulated/0","")+anywheresoftware.b4a.keywords.Common.CRLF+"Go to Pick New Map in the menu to select"),BA.ObjectToCharSequence("Maps"),processBA);
return "";
}
/**
 * Move mode is keyed off the visibility of _lblmoveicons. -1 means no icon has been picked yet, so
 * _panel1_touch does not drag until an icon is touched.
 */
public static String  _mnumoveicons_click() throws Exception{
_btnselected = (int) (-1);
mostCurrent._lblmoveicons.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lblmoveicons.setText(BA.ObjectToCharSequence("Move Icons:"+anywheresoftware.b4a.keywords.Common.CRLF+"Touch to select..."));
return "";
}
/**
 * The result comes back through _cc_result, which the chooser was set up to call under the "cc"
 * name in _activity_create.
 */
public static String  _mnunewmap_click() throws Exception{
_cc.Show(processBA,"image/*","Select Image");
return "";
}
public static String  _mnunvparams_click() throws Exception{
mostCurrent._starter._appmode = (int) (2);
_savesettings();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"NVParams");
_pws.ReleaseKeepAlive();
mostCurrent._activity.Finish();
return "";
}
/**
 * Saves through the starter directly and sets _appmode to 1 after that save, so the saved mode is
 * the one from before this call.
 */
public static String  _mnupreferences_click() throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"SaveSettings");
mostCurrent._starter._appmode = (int) (1);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"Preferences");
mostCurrent._activity.Finish();
return "";
}
/**
 * Leaves move mode and spreads the icons evenly, using numunits+1 gaps so that the last icon does
 * not touch the far edge. Positions are written to the starter arrays but only saved by Save Icons
 * Positions or the screen-changing menu items.
 */
public static String  _mnureseticons_click() throws Exception{
int _i = 0;
_btnselected = (int) (-2);
mostCurrent._lblmoveicons.setVisible(anywheresoftware.b4a.keywords.Common.False);
// Portrait: stack icons down the left edge; otherwise line them up along the top
if (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)<anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)) { 
{
final int step151 = 1;
final int limit151 = (int) (mostCurrent._starter._numunits-1);
_i = (int) (0) ;
for (;_i <= limit151 ;_i = _i + step151 ) {
// For example, with a height of 1920 and numunits 4, the tops are 1920*i/5: 0, 384, 768 and 1152.
mostCurrent._starter._xotop[_i] = (int) ((anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)*_i)/(double)(mostCurrent._starter._numunits+1));
mostCurrent._starter._xoleft[_i] = (int) (0);
mostCurrent._xo[_i].setTop(mostCurrent._starter._xotop[_i]);
mostCurrent._xo[_i].setLeft(mostCurrent._starter._xoleft[_i]);
// Hidden icons are shown again only while disconnected; when connected, visibility stays as the
// last status left it.
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_disconnected) { 
mostCurrent._xo[_i].setVisible(anywheresoftware.b4a.keywords.Common.True);
 };
 }
};
 }else {
{
final int step161 = 1;
final int limit161 = (int) (mostCurrent._starter._numunits-1);
_i = (int) (0) ;
for (;_i <= limit161 ;_i = _i + step161 ) {
mostCurrent._starter._xoleft[_i] = (int) ((anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)*_i)/(double)(mostCurrent._starter._numunits+1));
// In landscape, every icon sits just below the height of the "not connected" label, so that label
// does not cover the row.
mostCurrent._starter._xotop[_i] = mostCurrent._lblnotconnected.getHeight();
mostCurrent._xo[_i].setTop(mostCurrent._starter._xotop[_i]);
mostCurrent._xo[_i].setLeft(mostCurrent._starter._xoleft[_i]);
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_disconnected) { 
mostCurrent._xo[_i].setVisible(anywheresoftware.b4a.keywords.Common.True);
 };
 }
};
 };
return "";
}
/**
 * The settings are saved with _appmode already set to 4, so the stored mode is Script.
 */
public static String  _mnurunscript_click() throws Exception{
mostCurrent._starter._appmode = (int) (4);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"SaveSettings");
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"Script");
_pws.ReleaseKeepAlive();
mostCurrent._activity.Finish();
return "";
}
/**
 * Leaves move mode and stores the positions that the touch handler has been writing into the
 * starter arrays.
 */
public static String  _mnusaveiconspositions_click() throws Exception{
_btnselected = (int) (-2);
mostCurrent._lblmoveicons.setVisible(anywheresoftware.b4a.keywords.Common.False);
_savesettings();
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Positions saved"),anywheresoftware.b4a.keywords.Common.False);
return "";
}
public static String  _mnuusersguide_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,usersguide.getObject());
return "";
}
/**
 * Same as the Bluetooth item but stores the Wi-Fi TCP radio mode.
 */
public static String  _mnuwifi_click() throws Exception{
if (mostCurrent._starter._sercom1.STATE!=mostCurrent._starter._state_disconnected) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"Disconnect");
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Disconnected"),anywheresoftware.b4a.keywords.Common.False);
 };
mostCurrent._starter._radiomode = mostCurrent._starter._wifi_tcp_mode;
_savesettings();
_pws.ReleaseKeepAlive();
_mnuexit_click();
return "";
}
/**
 * Handles one trimmed reply. It may flash the heartbeat label, logs a Z reply shorter than 20
 * characters, and in control mode 1 either logs a NAK or passes a long reply on. Except for the
 * short Z case, it re-enables the status query timer.
 */
public static String  _newdata(String _s) throws Exception{
String _f = "";
_s = _s.trim();
if (mostCurrent._starter._keepaliveblinker) { 
mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
_heartbeattimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
// _f is the first character, "&" for a NAK. Index 2, where the reply has one, holds the command
// letter the reply answers.
_f = _s.substring((int) (0),(int) (1));
// A Z reply needs at least 20 characters to carry the status string that _dostatusquery expects; a
// shorter one is logged and does not re-enable the timer.
if (_s.length()>2 && (_s.substring((int) (2),(int) (3))).equals("Z") && _s.length()<20) { 
_dolog("Response to cmd Z too short: "+_s);
if (mostCurrent._starter._debugflag) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Short response to Z"),anywheresoftware.b4a.keywords.Common.False);
 };
 }else {
if (mostCurrent._starter._controlmode==1) { 
// A leading "&" marks a NAK
if ((_f).equals("&")) { 
_dolog("NAK "+_s);}
else if(_s.length()>19) { 
_dostatusquery(_s);};
 };
// Enabling the timer here keeps polling going one reply after another, even when the timer was
// stopped by the tic-toc check.
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Does nothing outside move mode. On touch down it picks the first icon whose bounds strictly
 * contain the point, and on move or up it drags the selected icon and writes its new position into
 * the starter arrays.
 */
public static String  _panel1_touch(int _action,float _x,float _y) throws Exception{
int _i = 0;
if (mostCurrent._lblmoveicons.getVisible()) { 
if (_action==mostCurrent._panel1.TOUCH_ACTION_DOWN) { 
{
final int step195 = 1;
final int limit195 = (int) (mostCurrent._starter._numunits-1);
_i = (int) (0) ;
for (;_i <= limit195 ;_i = _i + step195 ) {
// The edges are excluded, so a touch exactly on an icon's border selects nothing.
if (_x>mostCurrent._xo[_i].getLeft()) { 
if (_x<mostCurrent._xo[_i].getLeft()+mostCurrent._xo[_i].getWidth()) { 
if (_y>mostCurrent._xo[_i].getTop()) { 
if (_y<mostCurrent._xo[_i].getTop()+mostCurrent._xo[_i].getHeight()) { 
_btnselected = _i;
break;
 };
 };
 };
 };
 }
};
 };
// Drag the selected icon so that it is centered on the touch point
if (_btnselected>=0 && (_btnselected<=mostCurrent._starter._numunits-1) && ((_action==mostCurrent._panel1.TOUCH_ACTION_UP) || (_action==mostCurrent._panel1.TOUCH_ACTION_MOVE))) { 
// For example, with a 75-pixel icon and a touch at (100, 200), the top is 200-37.5, cast to 162,
// and the left is 100-37.5, cast to 62.
mostCurrent._xo[_btnselected].setTop((int) (_y-mostCurrent._xo[_btnselected].getHeight()/(double)2));
mostCurrent._starter._xotop[_btnselected] = mostCurrent._xo[_btnselected].getTop();
mostCurrent._xo[_btnselected].setLeft((int) (_x-mostCurrent._xo[_btnselected].getWidth()/(double)2));
mostCurrent._starter._xoleft[_btnselected] = mostCurrent._xo[_btnselected].getLeft();
 };
 };
return "";
}
/**
 * Passes false to KeepAlive only when the battery is not charging and the level is below 50, and
 * true otherwise. The level is compared as given, without dividing by _scale.
 */
public static String  _phoneevent_batterychanged(int _level,int _scale,boolean _charging,anywheresoftware.b4a.objects.IntentWrapper _intent1) throws Exception{
if (_charging==anywheresoftware.b4a.keywords.Common.False && _level<50) { 
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.False);
 }else {
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Creates the static timers, wake state and chooser; _activity_create later sets up the timers
 * with their intervals.
 */
public static String  _process_globals() throws Exception{
_targettimer = new anywheresoftware.b4a.objects.Timer();
_statusquerytimer = new anywheresoftware.b4a.objects.Timer();
_tictoctimer = new anywheresoftware.b4a.objects.Timer();
_heartbeattimer = new anywheresoftware.b4a.objects.Timer();
_pws = new anywheresoftware.b4a.phone.Phone.PhoneWakeState();
_cc = new anywheresoftware.b4a.phone.Phone.ContentChooser();
return "";
}
public static String  _savesettings() throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"SaveSettings");
return "";
}
/**
 * Hands the command to the starter's SendCmd; this activity does not send anything itself.
 */
public static String  _sendcmd(String _s) throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._starter.getObject()),"SendCmd",(Object)(_s));
return "";
}
/**
 * Each tick sends either the queued command or "Z", sets control mode 1 so that _newdata handles
 * the reply, and empties the queue so the command is sent only once.
 */
public static String  _statusquerytimer_tick() throws Exception{
String _cmd = "";
_cmd = "";
// A pending command takes precedence over the status query "Z"
if (mostCurrent._starter._delaysendcmd.length()>0) { 
_cmd = mostCurrent._starter._delaysendcmd;
 }else {
_cmd = "Z";
 };
mostCurrent._starter._controlmode = (int) (1);
mostCurrent._starter._delaysendcmd = "";
_sendcmd(_cmd);
return "";
}
/**
 * Once the connection is no longer in the connected state, polling stops and the heartbeat label
 * is cleared; _activity_resume or _newdata turn polling back on.
 */
public static String  _tictoctimer_tick() throws Exception{
if (mostCurrent._starter._sercom1.STATE!=mostCurrent._starter._state_connected) { 
_statusquerytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lbltictoc.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
 };
return "";
}
/**
 * In move mode, a tap selects the icon for dragging. Otherwise, when connected, a unit in the idle
 * state is sent the arm command and any other state is sent the idle command. The cached state and
 * image change at once, and the next status reply can replace them.
 */
public static String  _xo_click() throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _btn = null;
int _unitnumber = 0;
_btn = new anywheresoftware.b4a.objects.LabelWrapper();
_btn = (anywheresoftware.b4a.objects.LabelWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.LabelWrapper(), (android.widget.TextView)(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA)));
_unitnumber = (int)(BA.ObjectToNumber(_btn.getTag()));
if (mostCurrent._lblmoveicons.getVisible()) { 
_btnselected = (int)(BA.ObjectToNumber(_btn.getTag()));
mostCurrent._lblmoveicons.setText(BA.ObjectToCharSequence("Move Icons:"+anywheresoftware.b4a.keywords.Common.CRLF+"Touch to relocate #"+BA.NumberToString(_unitnumber)));
 }else {
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected) { 
// Command "3" arms and "2" idles the unit given by the following digit
if (_state[_unitnumber]==_state_idle) { 
// The unit digit is the character "0" shifted by the unit number, so unit 3 sends "33" to arm and
// "23" to idle.
_sendcmd("3"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("0"))+_unitnumber)));
_state[_unitnumber] = _state_armed;
_dolog("Arming #"+BA.NumberToString(_unitnumber));
mostCurrent._xo[_unitnumber].SetBackgroundImageNew((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"armed.png").getObject()));
 }else {
_sendcmd("2"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("0"))+_unitnumber)));
_state[_unitnumber] = _state_idle;
_dolog("Idling #"+BA.NumberToString(_unitnumber));
mostCurrent._xo[_unitnumber].SetBackgroundImageNew((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"idle.png").getObject()));
 };
 };
 };
return "";
}
/**
 * Works only when connected and outside move mode. It logs the attempt, then sends "4" plus the
 * unit digit (for example "43" for unit 3) if the cached state is armed, or shows a toast
 * otherwise. A unit still in the arming state ("t") does not count as armed.
 */
public static String  _xo_longclick() throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _btn = null;
int _unitnumber = 0;
_btn = new anywheresoftware.b4a.objects.LabelWrapper();
_btn = (anywheresoftware.b4a.objects.LabelWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.LabelWrapper(), (android.widget.TextView)(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA)));
_unitnumber = (int)(BA.ObjectToNumber(_btn.getTag()));
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected && mostCurrent._lblmoveicons.getVisible()==anywheresoftware.b4a.keywords.Common.False) { 
_dolog("Firing #"+BA.NumberToString(_unitnumber));
// Only an armed unit can be fired; command "4" plus the unit digit
if (_state[_unitnumber]==_state_armed) { 
_sendcmd("4"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("0"))+_unitnumber)));
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Firing "+mostCurrent._idstring[_unitnumber]+", #"+BA.NumberToString(_unitnumber)),anywheresoftware.b4a.keywords.Common.False);
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Cannot fire, unit is in Idle State"),anywheresoftware.b4a.keywords.Common.False);
 };
 };
return "";
}
}
