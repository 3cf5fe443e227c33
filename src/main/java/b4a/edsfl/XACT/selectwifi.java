/*
 * Lets the user pick or type the IP address the starter module targets over WiFi and choose TCP or
 * UDP, inside an Android activity that forwards its lifecycle to B4A subs. onCreate builds
 * processBA once, WaitForLayout polls until the layout is measured, and afterFirstLayout then
 * raises globals, activity_create and activity_resume in that order; later resumes come through
 * ResumeMessage. activity_create fills _lvip from the starter's _lstchooseip and _etip from
 * _targetip, a tapped row only edits _etip, and the TCP and UDP buttons pass their mode to
 * _settarget. _settarget records the IP and mode in the starter, calls ApplySettings and
 * SaveSettings, and returns to Control.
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

/**
 * Activity for the B4A "selectwifi" module. It forwards Android lifecycle, menu and key callbacks to
 * subs looked up by lowercase name on processBA, and it holds this module's views and globals.
 * Only one instance is live at a time; the static subs below reach every view through mostCurrent.
 */
public class selectwifi extends Activity implements B4AActivity{
	/**
	 * Set in onCreate and onResume and cleared in onPause unless dontPause is set. The static subs
	 * dereference it, so they must only run while an instance is current.
	 */
	public static selectwifi mostCurrent;
	/**
	 * Shared with the static WaitForLayout and reset to false in each onCreate, so each new
	 * instance runs its first-layout setup once; a poll still pending from an older instance sees
	 * true and stops.
	 */
	static boolean afterFirstLayout;
	/**
	 * True only until the first activity_create of the process has been raised; that call and the
	 * shell-mode SHELL event see it, then afterFirstLayout sets it false for the rest of the
	 * process.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	/**
	 * Root view set as content view in onCreate; WaitForLayout reads its measured width and
	 * height.
	 */
	BALayout layout;
	/**
	 * Static and created by the first onCreate, so every instance and every static sub raise
	 * events through the same BA.
	 */
	public static BA processBA;
	/**
	 * Per-instance BA tied to layout, null from onCreate until afterFirstLayout; onResume uses
	 * that null to tell the first resume, which afterFirstLayout raises itself, from later ones.
	 */
	BA activityBA;
    /**
     * Sender passed with key, pause and resume events; null until afterFirstLayout, which onPause
     * checks before doing anything.
     */
    ActivityWrapper _activity;
    /**
     * Null until addMenuItem first runs; onCreateOptionsMenu treats null as no menu.
     */
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;
    /**
     * Held weakly so a paused activity can still be collected; set in onPause while not finishing
     * and cleared in onDestroy.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Public and static so it can be set from outside; onPause is its only reader in this class.
     */
    public static boolean dontPause;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mostCurrent = this;
		// processBA lives for the whole process, so it is built only once. Later creations only
		// close the instance recorded in previousOne.
		if (processBA == null) {
			// Built from the application context rather than the activity, so the process BA does
			// not hold on to any one instance.
			processBA = new BA(this.getApplicationContext(), null, null, "b4a.edsfl.XACT", "b4a.edsfl.XACT.selectwifi");
			processBA.loadHtSubs(this.getClass());
	        // The device scale is set once per process from the display density.
	        BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			// A new instance replaces the old one, so the older activity is finished and two
			// copies never drive the same static state.
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (selectwifi).");
				p.finish();
			}
		}
        // Stays marked as paused until afterFirstLayout has raised activity_create; it is unpaused
        // just before activity_resume.
        processBA.setActivityPaused(true);
        // Hooks receive the activity; each lifecycle callback below calls runHook with its own
        // lowercase name.
        processBA.runHook("oncreate", this, null);
        // Drops the previous activity BA before the new one exists.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		// Reset so the next WaitForLayout run handles this instance's layout instead of treating
		// setup as already done.
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // wl is handed to startFromActivity, and it is posted here only when that call returns
        // true.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);
	}
    /**
     * Polls every 5 ms until the layout has a non-zero width, then runs the first-layout setup
     * once.
     */
    static class WaitForLayout implements Runnable {
        
		public void run() {
			// Stops once the first layout has been handled, or when no instance is current.
			if (afterFirstLayout || mostCurrent == null)
				return;
            // A width of 0 means no layout pass has happened yet, so the poll is posted again
            // after 5 ms.
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5);
                return;
            }
			// Pins the layout params to the first measured size.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
            
		}
	}
    /**
     * Builds the activity BA and wrapper, runs globals and activity_create, then the first resume;
     * it is called only from WaitForLayout.
     */
    private void afterFirstLayout() {
        // A newer instance may have become current while the layout wait was pending. In that case
        // the stale one does nothing.
        if (this != mostCurrent)
			return;
		// Created only now, after measuring, and given this activity, its layout and processBA.
		activityBA = new BA(this, layout, processBA, "b4a.edsfl.XACT", "b4a.edsfl.XACT.selectwifi");
        
        // Held weakly in the shared process state so the process BA does not keep a finished
        // activity alive.
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
		// View ids restart at 0 for each new activity BA.
		anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
		_activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // Shell mode path. SHELL is raised only on the first creation in the process.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "b4a.edsfl.XACT.selectwifi", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        // Process globals are initialized first, then activity globals, because activity_create
        // reads both.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (selectwifi) Create, isFirst = " + isFirst + " **");
        // activity_create gets isFirst, so the sub can tell the first creation in the process from
        // any later one.
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		// From here on activity_create receives false.
		isFirst = false;
		// activity_create may have replaced this instance. If so, no resume is raised.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (selectwifi) Resume **");
        // The first resume is raised here directly, because onResume ran while activityBA was
        // still null and posted nothing.
        processBA.raiseEvent(null, "activity_resume");
        // invalidateOptionsMenu exists only from API 11, so it is called through reflection. A
        // failure is only printed.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
	@Override
	 public void addMenuItem(B4AMenuItem item) {
		// Items are collected during activity_create and become real menu entries in
		// onCreateOptionsMenu.
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        // Stays false when there are no items, which tells Android not to show a menu.
        boolean result = false;
        try {
        // The action bar home button is enabled only when the module defines
        // activity_actionbarhomeclick. Reflection keeps this from failing where ActionBar is
        // absent, and any exception is only printed.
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
        // With no items, false is returned and no menu is shown.
        if (menuItems == null)
			return result;
		// Each collected item becomes a menu entry in order, with its icon when one was set.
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
            // Event names are lowercased with BA.cul, so "mnuMap" raises "mnumap_click", which
            // matches _mnumap_click.
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        // Any collected items at all make the menu shown.
        result = true;
       
        return result;
	}
 /**
  * Entries built in onCreateOptionsMenu consume their clicks in their own listener, which returns
  * true, so in practice only the home button reaches this method.
  */
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    // android.R.id.home is the action bar home button.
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
    // The hook's result is ignored and true is always returned, so the menu is always allowed to
    // show.
    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
    return true;
    
 }
 /**
  * onStart and onStop only pass through to their hooks; no B4A event is raised.
  */
 protected void onStart() {
    super.onStart();
    processBA.runHook("onstart", this, null);
}
 protected void onStop() {
    super.onStop();
    processBA.runHook("onstop", this, null);
}
    /**
     * The event is raised only when the module defines the sub.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	/**
	 * Maps a clicked menu item to "<eventname>_click" and passes the item title as the sender.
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
    /**
     * Returns the class object; a module's getObject is what CallSubNew takes as target, as
     * _settarget does with the starter.
     */
    public static Class<?> getObject() {
		return selectwifi.class;
	}
	/**
	 * Cached per instance on first use; null means the sub has not been looked up yet.
	 */
	private Boolean onKeySubExist = null;
	private Boolean onKeyUpSubExist = null;
	/**
	 * Precedence: a hook returning true, then activity_keypress when the module defines it, then
	 * the platform default.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
			return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On API 18 and later, Back is handled in a posted runnable instead of inside
			// onKeyDown, and it is always reported as consumed here.
			if (keyCode == KeyEvent.KEYCODE_BACK && android.os.Build.VERSION.SDK_INT >= 18) {
				// kc carries the key code because the runnable runs after onKeyDown has already
				// returned.
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				return true;
			}
			else {
				// Other keys run the sub synchronously, so its result decides whether the default
				// handling runs.
				boolean res = new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Runs activity_keypress either posted (using kc) or directly (through runDirectly).
	 */
	private class HandleKeyDelayed implements Runnable {
		int kc;
		@Override
		public void run() {
			runDirectly(kc);
		}
		public boolean runDirectly(int keyCode) {
			// The result is cast to Boolean, so activity_keypress must return a Boolean here.
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			// A null or true result means the sub consumed the key. A false result closes this
			// activity on Back and falls through to default handling for other keys.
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
     * Same precedence as onKeyDown, using activity_keyup, with no special case for Back.
     */
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
			return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			// Same rule as for key presses: a null or true result consumes the key.
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
                return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
		// Stores the new intent so that getIntent returns it afterwards.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // _activity is null until afterFirstLayout has run, so a pause during the initial layout
        // wait raises nothing.
        if (_activity == null)
            return;
		// A replaced instance must not raise pause events on behalf of the current one.
		if (this != mostCurrent)
			return;
		// Any open message box is dismissed before the pause event is raised.
		anywheresoftware.b4a.Msgbox.dismiss(true);
        // With dontPause set, activity_pause is still raised, but the activity stays marked as
        // running and mostCurrent is kept.
        if (!dontPause) {
            BA.LogInfo("** Activity (selectwifi) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
            
        }
        else {
            BA.LogInfo("** Activity (selectwifi) Pause event (activity is not paused). **");
            if (mostCurrent != null)
                processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        }
        if (!dontPause) {
            processBA.setActivityPaused(true);
            // Clearing mostCurrent makes pending WaitForLayout and ResumeMessage runs return early
            // until onResume or onCreate sets it again.
            mostCurrent = null;
        }

        // Remembered only when the activity is not finishing, so that the next onCreate can finish
        // it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		// Once this instance is destroyed, the next onCreate has no previous instance to close.
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
    }
    /**
     * Example: permissions {A, B} with grantResults {GRANTED, DENIED} raise
     * activity_permissionresult twice, first with (A, true) and then with (B, false); requestCode
     * is not passed on.
     */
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
	@Override
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// Resume is posted so that it runs after onResume returns. The message holds the
        	// instance only weakly.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Carries a resume onto the handler queue; it raises activity_resume only if its instance is
     * still current when it runs.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			// The message is dropped if another instance became current, or if this one was paused
			// before the message ran.
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (selectwifi) Resume **");
            if (mostCurrent != null)
                processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    android.content.Intent data) {
		// Library handlers run first, then the hook. The hook gets only the two codes, not the
		// data intent.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	/**
	 * Raises the "globals" sub, which creates this instance's view wrappers and resets the
	 * activity-level fields.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
    }

public Common __c = null;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
/**
 * One row per entry of the starter's _lstchooseip: row 0 is "Cancel", the others are target IPs.
 */
public anywheresoftware.b4a.objects.ListViewWrapper _lvip = null;
/**
 * The IP that TCP or UDP applies: the current target on open, then a tapped row or a typed IP.
 */
public anywheresoftware.b4a.objects.EditTextWrapper _etip = null;
public b4a.edsfl.XACT.main _main = null;
/**
 * The subs below read and change the starter module's IP list, target IP and radio mode through
 * _starter.
 */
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
public b4a.edsfl.XACT.repeater _repeater = null;
public b4a.edsfl.XACT.script _script = null;
public b4a.edsfl.XACT.usersguide _usersguide = null;

/**
 * Process globals are initialized through the main module, found by reflection from the package
 * name. Any failure is rethrown unchecked and aborts the creation.
 */
public static void initializeProcessGlobals() {
             try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
    
       
    }
/**
 * Fills the list from the starter's _lstchooseip and shows the current target IP in the edit box.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
// There is no activity_resume here, so the list and the edit box are filled once per creation and
// not refreshed on later resumes.
int _i = 0;
mostCurrent._activity.LoadLayout("SelectWiFi",mostCurrent.activityBA);
mostCurrent._activity.setTitle(BA.ObjectToCharSequence("WiFi Setup"));
// The list is emptied first, so its rows come only from _lstchooseip.
mostCurrent._lvip.Clear();
// Entry 0 of _lstchooseip is "Cancel"; the entries after it are the IPs that SaveSettings stores
// as lvIP(n).
{
final int step5 = 1;
final int limit5 = (int) (mostCurrent._starter._lstchooseip.getSize()-1);
// The step is fixed at 1, so only the first half of the condition applies. Example: _lstchooseip
// holding Cancel, A and B gives limit 2 and rows 0 to 2 in the same order, so a row position
// equals its list index.
for (_i = (int) (0) ; (step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5); _i = ((int)(0 + _i + step5))) {
mostCurrent._lvip.AddSingleLine(BA.ObjectToCharSequence(mostCurrent._starter._lstchooseip.Get(_i)));
 }
};
// _targetip is shown even when it is not one of the listed rows.
mostCurrent._etip.setText(BA.ObjectToCharSequence(mostCurrent._starter._targetip));
return "";
}
/**
 * Back leaves like the Cancel row, without a change. Other keys keep their default handling.
 */
public static boolean  _activity_keypress(int _keycode) throws Exception{
// Returning True makes runDirectly treat the key as consumed, so closing is done by
// _returntocontrol's Finish and not by the finish call in HandleKeyDelayed.
if (_keycode==anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_BACK) { 
_returntocontrol();
return anywheresoftware.b4a.keywords.Common.True;
 };
return anywheresoftware.b4a.keywords.Common.False;
}
public static String  _btntcp_click() throws Exception{
// TCP and UDP share _settarget and differ only in the starter mode constant they pass.
_settarget(mostCurrent._starter._wifi_tcp_mode);
return "";
}
public static String  _btnudp_click() throws Exception{
_settarget(mostCurrent._starter._wifi_udp_mode);
return "";
}
public static String  _globals() throws Exception{
// Both wrappers are created from initializeGlobals before activity_create loads the layout and
// fills them.
mostCurrent._lvip = new anywheresoftware.b4a.objects.ListViewWrapper();
mostCurrent._etip = new anywheresoftware.b4a.objects.EditTextWrapper();
return "";
}
/**
 * Row 0 ("Cancel") goes back to Control with nothing changed. Any other row only copies its IP into
 * the edit box; TCP or UDP then applies it.
 */
public static String  _lvip_itemclick(int _position,Object _value) throws Exception{
if (_position==0) { 
_returntocontrol();
 }else {
// Only the edit box changes; nothing is stored in the starter until TCP or UDP is pressed.
mostCurrent._etip.setText(BA.ObjectToCharSequence(_value));
 };
return "";
}
/**
 * This module declares no process globals of its own.
 */
public static String  _process_globals() throws Exception{
return "";
}
public static String  _returntocontrol() throws Exception{
// Control is started before this activity finishes; Finish goes through mostCurrent, so this must
// run while an instance is current.
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("Control"));
mostCurrent._activity.Finish();
return "";
}
/**
 * Makes the IP in the edit box the target, with the given radio mode. An IP that is not in
 * _lstchooseip yet is added to it. ApplySettings refreshes _myip, SaveSettings writes the cfg file,
 * and Control is opened again. An empty box only shows a toast.
 */
public static String  _settarget(int _mode) throws Exception{
String _newip = "";
int _j = 0;
// Surrounding spaces are removed, so a box holding only spaces counts as empty.
_newip = mostCurrent._etip.getText().trim();
if (_newip.length()==0) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Pick or enter an IP address"),anywheresoftware.b4a.keywords.Common.False);
return "";
 };
// _j reaches the list size only when no entry from index 1 on equals the new IP.
{
final int step7 = 1;
final int limit7 = (int) (mostCurrent._starter._lstchooseip.getSize()-1);
// Index 0 is skipped because it holds Cancel. Example: with the list {Cancel, A}, typing A breaks
// at j = 1, which is below the size 2, so nothing is added; typing B ends the loop with j = 2, so
// B is appended as entry 2.
for (_j = (int) (1) ; (step7 > 0 && _j <= limit7) || (step7 < 0 && _j >= limit7); _j = ((int)(0 + _j + step7))) {
// Each entry is trimmed before the comparison, and equals is case-sensitive, so a differently
// cased IP counts as new.
if (_newip.equals(BA.ObjectToString(mostCurrent._starter._lstchooseip.Get(_j)).trim())) { 
break;
 };
 }
};
// When the list holds only Cancel, the limit is 0 and the loop body never runs, leaving j at 1,
// which equals the size, so the IP is added.
if (_j>=mostCurrent._starter._lstchooseip.getSize()) { 
mostCurrent._starter._lstchooseip.Add((Object)(_newip));
 };
// The list, target and mode are all updated before ApplySettings and SaveSettings run, so both
// calls see the new values.
mostCurrent._starter._targetip = _newip;
mostCurrent._starter._radiomode = _mode;
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"ApplySettings");
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"SaveSettings");
_returntocontrol();
return "";
}
}
