/*
 * Drives one screen of a current-waveform viewer: it asks a connected device for a capture,
 * decodes the reply into a sample buffer, plots it and lets the user read values with a touch
 * cursor. Commands go out through the starter's SendCmd, replies are handed to _newdata, which
 * parses the header, fills starter._current through _createcurrentarray and calls _plot; _plot
 * draws point by point with _plotsegment and then parks the cursor on the peak. The sample buffer,
 * its counts and the raw reply string live in the starter, so they outlast this activity and are
 * shared by the save, load and point-count handlers. _initgrid must run before any plotting
 * because it sets the grid size and creates the canvases, and _activity_resume calls it on every
 * resume. The Android lifecycle methods at the top forward each callback to the BA runtime, which
 * raises it by name on the static underscore-prefixed subs below.
 */
package b4a.edsfl.XACT;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.streams.File;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Activity that plots one current waveform fetched from a device, or loaded from a saved .wfm
 * file, on a 10 by 8 grid. The wrapper fields below are rebuilt per activity by _globals. The
 * static ones survive activity recreation and are reset by _process_globals; _globals also
 * resets the screenshot names, the file extension, the plot's last point and the maximum current.
 */
public class viewcurrents extends Activity implements B4AActivity{
	/**
	 * The instance that receives events; every static sub below reaches its views through it.
	 * onPause sets it to null unless dontPause is set, and onCreate and onResume set it back.
	 */
	public static viewcurrents mostCurrent;
	/**
	 * Guards WaitForLayout so the first-layout setup runs once per onCreate; onCreate clears it
	 * and WaitForLayout sets it just before calling afterFirstLayout.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create in this process has been raised, and passed to that sub
	 * as its first-time flag.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	public static BA processBA;
	BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
    /**
     * Cached results of subExists for the key subs; null means the lookup has not been done yet,
     * so it runs on the first key press only.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;
    /**
     * Weak link to a paused, not-finishing instance, so that a later onCreate can finish it if it
     * is still alive.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When set, onPause still raises activity_pause but leaves the activity marked active and
     * keeps mostCurrent.
     */
    public static boolean dontPause;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
		// A null processBA means this is the first creation in the process: the runtime is built,
		// the subs of this class are loaded and the display density is recorded once.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "b4a.edsfl.XACT", "b4a.edsfl.XACT.viewcurrents");
			processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
		}
        else if (previousOne != null) {
			// On a later creation an older instance kept in previousOne is finished, so only one
			// copy of this screen stays open.
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (viewcurrents).");
				p.finish();
			}
		}
        // Events stay blocked as paused until afterFirstLayout marks the activity active.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // The activity BA is not created until the layout has a size, so the shared link to it is
        // cleared for now.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        // If startFromActivity returns true the layout wait is posted here after 5 ms; otherwise
        // it was handed to the helper and is not posted by this method.
        WaitForLayout wl = new WaitForLayout();
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Polls every 5 ms until the root layout has a non-zero width, then fixes its size in the
	 * layout params and runs the deferred setup once.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
            if (mostCurrent == null)
                return;
            
			// Width 0 means the first layout pass has not happened yet, so the check is posted
			// again.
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
	 * Builds the activity BA and wrapper, runs the global initializers and raises activity_create
	 * and then activity_resume; this is where the first resume event comes from, while onResume
	 * only posts one when activityBA already exists.
	 */
	private void afterFirstLayout() {
        // Another instance may have become current while the layout wait was pending; a stale one
        // does nothing.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "b4a.edsfl.XACT", "b4a.edsfl.XACT.viewcurrents");
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // In shell mode the runtime is told about the new activity before the subs run, and the
        // wrapper is then set up again for shell use.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "b4a.edsfl.XACT.viewcurrents", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals run before per-activity globals, so _globals can rely on the static
        // state from _process_globals.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (viewcurrents) Create, isFirst = " + isFirst + " **");
        // activity_create receives isFirst, and isFirst is cleared only after the event returns.
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// activity_create can finish this instance or start another, so the current-instance check
		// repeats before resuming.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (viewcurrents) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // invalidateOptionsMenu exists only from API 11, so it is reached by reflection and any
        // failure is only printed.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Collects the items added during activity_create; onCreateOptionsMenu turns them into Android
	 * menu entries later.
	 */
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	/**
	 * A hook that returns true takes over the menu entirely; otherwise each collected item becomes
	 * a menu entry with its icon and click listener, and false is returned when there are none so
	 * no menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // The action bar home button is enabled by reflection only when a home-click sub
            // exists to handle it.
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
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    if (bmi.addToBar) {
				    // Only items flagged addToBar go to the action bar.
				    android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The event name is lowercased with the runtime culture, so an item added as
			// "mnuControl" raises "mnucontrol_click", which reaches _mnucontrol_click.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}   
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
   // android.R.id.home is the action bar home button. It is routed to
   // activity_actionbarhomeclick.
   if (item.getItemId() == android.R.id.home) {
   	processBA.raiseEvent(null, "activity_actionbarhomeclick");
   	return true;
   }
   else
       return super.onOptionsItemSelected(item); 
}
/**
 * Always returns true so the menu can be shown; the only extra work is the hook.
 */
@Override
 public boolean onPrepareOptionsMenu(android.view.Menu menu) {
    super.onPrepareOptionsMenu(menu);
    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
    return true;
    
 }
 /**
  * onStart and onStop only pass the lifecycle step to registered hooks.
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
     * The focus event is raised only when a handler sub exists.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	/**
	 * Raises "<event>_click" with the item title as sender when a menu entry is tapped, and always
	 * reports the click as handled.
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
    /**
     * Lets other modules name this activity, for example when starting it.
     */
    public static Class<?> getObject() {
		return viewcurrents.class;
	}
	/**
	 * A hook that returns true takes the key first; otherwise, if activity_keypress exists, it
	 * decides whether the key is consumed, and the framework handles it only when neither does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On API 18 and later the back key is reported as consumed at once and the event is
			// raised on a later handler pass.
			if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hkd = new HandleKeyDelayed();
				hkd.kc = keyCode;
				BA.handler.post(hkd);
				return true;
			}
			else {
				// Other keys are raised at once, and the framework sees the key only when the sub
				// returns false.
				boolean handled = new HandleKeyDelayed().runDirectly(keyCode);
				if (handled)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Raises activity_keypress for one key code, either at once through runDirectly or later
	 * through run with the stored code kc.
	 */
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		public boolean runDirectly(int keyCode) {
			// A null result counts as consumed as well as true; only an explicit false lets the
			// key through.
			Boolean res = (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			if (res == null || res == true)
				return true;
			else if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK) {
				// When the sub returns false for back, the activity is finished here instead of
				// passing the key on.
				finish();
				return true;
			}
			return false;
		}
	}
	/**
	 * Same order as onKeyDown: hook first, then activity_keyup if it exists, then the framework; a
	 * null or true result consumes the key.
	 */
	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res = (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
					return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * setIntent makes getIntent return the newest intent, not the one that first created the
	 * activity.
	 */
	@Override
	public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    /**
     * Raises activity_pause with whether the activity is finishing, then marks it paused and
     * clears mostCurrent unless dontPause is set.
     */
    @Override 
	public void onPause() {
		super.onPause();
        // Before afterFirstLayout has run, or for an instance that is no longer current, there is
        // nothing to pause.
        if (_activity == null || this != mostCurrent)
            return;
		// Open message boxes are dismissed before the pause event.
		anywheresoftware.b4a.Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (viewcurrents) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (viewcurrents) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // A non-finishing instance is remembered so that the next onCreate can finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	/**
	 * Clears the stale-instance link so a later onCreate has nothing to finish.
	 */
	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    /**
     * Makes this instance current again and, once the first-layout setup has created activityBA,
     * posts the resume event instead of raising it inside onResume.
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
      * Raises activity_resume on a later handler pass for one instance, held weakly so a queued
      * message does not keep a destroyed activity alive.
      */
     private static class ResumeMessage implements Runnable {
    	 private final WeakReference<Activity> activity;
    	 public ResumeMessage(Activity activity) {
    		 this.activity = new WeakReference<Activity>(activity);
    	 }
		public void run() {
            // If another instance became current, or none is, before the message ran, the resume
            // is dropped.
            if (mostCurrent == null || mostCurrent != activity.get())
                return;
            processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (viewcurrents) Resume **");
		    if (mostCurrent != null)
                processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	/**
	 * Results are handed to the runtime first, then to hooks with only the request and result
	 * codes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    android.content.Intent data) {
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	/**
	 * Raises "globals", which runs _globals to create fresh view wrappers for this activity
	 * instance.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    /**
     * Raises one activity_permissionresult per requested permission, pairing each name with
     * whether the grant at the same index equals PERMISSION_GRANTED.
     */
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        for (int i = 0;i < permissions.length;i++) {
            Object[] o;
            if (grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED)
                o = new Object[] {permissions[i], true};
            else
                o = new Object[] {permissions[i], false};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
        }
            
    }
    /**
     * Calls the static initializeProcessGlobals of the package's main class by reflection; any
     * failure, including a missing class or method, is rethrown as a RuntimeException.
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
 * Scope screen rectangle in pixels, set by _initgrid: x0 and y0 are 0, and x1 and y1 are the
 * origin plus width and height.
 */
public static int _screenx0 = 0;
public static int _screenx1 = 0;
public static int _screeny0 = 0;
public static int _screeny1 = 0;
public static int _screenw = 0;
public static int _screenh = 0;
public static int _border = 0;
/**
 * Plot grid inside the screen, inset by _border and with width and height rounded down to whole
 * divisions; the graph and cursor panels use this rectangle.
 */
public static int _gridx0 = 0;
public static int _gridx1 = 0;
public static int _gridy0 = 0;
public static int _gridy1 = 0;
public static int _gridw = 0;
public static int _gridh = 0;
/**
 * Pixel size of one grid division, from the grid size divided by the division counts.
 */
public static int _divx = 0;
public static int _divy = 0;
/**
 * Division counts, set by _initgrid to 10 across and 8 down.
 */
public static int _nbdivx = 0;
public static int _nbdivy = 0;
public static int _screencol = 0;
public static int _gridlinecol = 0;
/**
 * X of the cursor line in grid pixels, kept so the old line can be painted over before the next
 * one is drawn.
 */
public static float _cx = 0f;
public anywheresoftware.b4a.objects.IME _ime = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlocilloscope = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlscreen = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlgraph = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlcursor = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlcurvetools = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnldispvalues = null;
public anywheresoftware.b4a.objects.drawable.CanvasWrapper _cvsscreen = null;
public anywheresoftware.b4a.objects.drawable.CanvasWrapper _cvsgraph = null;
public anywheresoftware.b4a.objects.drawable.CanvasWrapper _cvscursor = null;
public anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _rectscreen = null;
public anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _rectgrid = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblvalue0 = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblvalue1 = null;
public anywheresoftware.b4a.objects.ListViewWrapper _lvwaveforms = null;
public anywheresoftware.b4a.objects.LabelWrapper _label1 = null;
public anywheresoftware.b4a.objects.LabelWrapper _label2 = null;
public anywheresoftware.b4a.objects.LabelWrapper _label3 = null;
/**
 * Three curve styles created in _process_globals; the plotting code reads only entry 0, while the
 * Draw flags are set on all three.
 */
public static b4a.edsfl.XACT.viewcurrents._curves[] _curve = null;
/**
 * Keep-alive refreshes the status label every 300 ms; the fetch timer fires once, 1.5 s after a
 * valve test, and then disables itself.
 */
public static anywheresoftware.b4a.objects.Timer _keepalivetimer = null;
public static anywheresoftware.b4a.objects.Timer _fetchtimer = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblsocketstatus = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblwaveform = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblchannel = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btncursoroff = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnfetchcurrent = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnchecko2 = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btncheckpropane = null;
/**
 * Set by _takescreenshot and read by _mnuscreenshot_click to build the attachment path.
 */
public static String _screenshotfolder = "";
public static String _screenshotfile = "";
public static String _fileext = "";
/**
 * Last plotted point in grid pixels, carried from one _plotsegment call to the next; only _oldy[0]
 * is used.
 */
public static float _oldx = 0f;
public static float[] _oldy = null;
/**
 * Scale exponent from a reply header or a file header; _dispvalues multiplies samples by a power
 * of two derived from it to show mA.
 */
public static int _maxscale = 0;
/**
 * Mode letter from the reply header; 41 and 42 select the Oxygen and Propane labels, and loading a
 * file resets it to 0.
 */
public static int _valvetestmode = 0;
public anywheresoftware.b4a.objects.SpinnerWrapper _spnchannel = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _spndevices = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _spncount = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblpointscount = null;
/**
 * Largest buffer value met while plotting and its x pixel, where _plot places the cursor.
 */
public static int _maxcurrent = 0;
public static int _maxcurrentxaxis = 0;
/**
 * Milliseconds per division shown on the graph; it stays 0 after a file load so no scale text is
 * drawn.
 */
public static int _timescale = 0;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public b4a.edsfl.XACT.main _main = null;
public b4a.edsfl.XACT.starter _starter = null;
public b4a.edsfl.XACT.control _control = null;
public b4a.edsfl.XACT.nvparams _nvparams = null;
public b4a.edsfl.XACT.debug _debug = null;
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
 * Loads the layout, builds the menu and initializes both timers without starting them; the
 * keep-alive timer starts in _activity_resume and the fetch timer in the valve-test handlers.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("ViewCurrents",mostCurrent.activityBA);
mostCurrent._activity.setTitle(BA.ObjectToCharSequence(mostCurrent._starter._appname));
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Control"),"mnuControl");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Map View"),"mnuMap");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Settings"),"mnuNVParams");
// The Debug entry is added only when the starter has debug mode on.
if (mostCurrent._starter._enabledebugmode) { 
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Debug"),"mnuDebug");
 };
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("XP870 Sequencer"),"mnXP870Sequencer");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Email Screenshot"),"mnuScreenShot");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Save Waveform Data"),"mnuSaveWaveformData");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Run Script"),"mnuRunScript");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Open Waveform"),"mnuOpenWaveform");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("WiFi Setup"),"mnuWiFi");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Bluetooth Setup"),"mnuBluetooth");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("About"),"mnuAbout");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Exit"),"mnuExit");
// Timer ticks raise KeepAliveTimer_Tick and FetchTimer_Tick on this module.
_keepalivetimer.Initialize(processBA,"KeepAliveTimer",(long)(300));
_fetchtimer.Initialize(processBA,"FetchTimer",(long)(1500));
mostCurrent._ime.Initialize("IME");
// _globals clears the extension, so it is set again here on every creation; _listfoldercontent
// filters by it and the save handler appends it.
mostCurrent._fileext = ".wfm";
return "";
}
/**
 * Back goes to the Control activity and closes this one; true is always returned, so the runtime
 * never finishes the activity a second time.
 */
public static boolean  _activity_keypress(int _keycode) throws Exception{
if (_keycode==anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_BACK) { 
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("Control"));
mostCurrent._activity.Finish();
 };
if (true) return anywheresoftware.b4a.keywords.Common.True;
return false;
}
/**
 * Stops the status refresh while the screen is not shown; a pending fetch timer is left as it is.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
_keepalivetimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Rebuilds the whole screen on each resume: grid, spinners, control positions, then the last
 * waveform if the starter still holds one.
 */
public static String  _activity_resume() throws Exception{
int _i = 0;
// Tells the starter which screen is active through its app mode.
mostCurrent._starter._appmode = (int) (6);
_keepalivetimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// The file list is hidden until Open Waveform fills it.
mostCurrent._lvwaveforms.setVisible(anywheresoftware.b4a.keywords.Common.False);
// In portrait (width below height) the side controls start at the left edge; otherwise they start
// at 51% of the width, just right of the half-width scope.
if (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)<anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)) { 
mostCurrent._label2.setLeft((int) (0));
 }else {
mostCurrent._label2.setLeft(anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (51),mostCurrent.activityBA));
 };
// Must run before any plotting, since it sets the grid size and creates the panels and canvases
// that _plot and _plotsegment draw on.
_initgrid();
{
final int step18 = 1;
final int limit18 = (int) (2);
// The loop runs from 0 to 2 inclusive, so all three curves are marked for drawing; _dispvalues
// reads entry 0's flag.
for (_i = (int) (0) ; (step18 > 0 && _i <= limit18) || (step18 < 0 && _i >= limit18); _i = ((int)(0 + _i + step18)) ) {
_curve[_i].Draw = anywheresoftware.b4a.keywords.Common.True;
 }
};
// The device list comes from the starter; the "No Device" placeholder is the text the fetch and
// test handlers check for before sending.
mostCurrent._spndevices.Clear();
if (mostCurrent._starter._lstid.getSize()>0) { 
{
final int step25 = 1;
final int limit25 = (int) (mostCurrent._starter._lstid.getSize()-1);
for (_i = (int) (0) ; (step25 > 0 && _i <= limit25) || (step25 < 0 && _i >= limit25); _i = ((int)(0 + _i + step25)) ) {
mostCurrent._spndevices.Add(BA.ObjectToString(mostCurrent._starter._lstid.Get(_i)));
 }
};
 }else {
mostCurrent._spndevices.Add("No Device");
 };
mostCurrent._spncount.Clear();
// Fixed point counts. "All" is matched by text in _plot, _plotsegment, _dispvalues and
// _createcurrentarray, so these strings must stay in step.
mostCurrent._spncount.Add("50");
mostCurrent._spncount.Add("100");
mostCurrent._spncount.Add("All");
mostCurrent._spncount.setSelectedIndex((int) (0));
// The right-hand controls share label2's left edge; the next three split the remaining width into
// thirds, so with a width of 1000 and a left of 510 each is 163 pixels wide.
mostCurrent._label3.setLeft(mostCurrent._label2.getLeft());
mostCurrent._label3.setWidth((int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._label3.getLeft()));
mostCurrent._label1.setLeft(mostCurrent._label2.getLeft());
mostCurrent._lblwaveform.setLeft(mostCurrent._label2.getLeft());
mostCurrent._lblwaveform.setWidth((int) ((anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._label2.getLeft())/(double)3));
mostCurrent._lblchannel.setWidth((int) ((anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._label2.getLeft())/(double)3));
mostCurrent._lblchannel.setLeft(mostCurrent._lblwaveform.getLeft()+mostCurrent._lblwaveform.getWidth());
mostCurrent._btncursoroff.setWidth((int) ((anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._label2.getLeft())/(double)3));
mostCurrent._btncursoroff.setLeft(mostCurrent._lblchannel.getLeft()+mostCurrent._lblchannel.getWidth());
mostCurrent._btnchecko2.setLeft(mostCurrent._label2.getLeft());
mostCurrent._btnchecko2.setWidth((int) ((anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._btnchecko2.getLeft())/(double)2));
mostCurrent._btncheckpropane.setLeft(mostCurrent._btnchecko2.getLeft()+mostCurrent._btnchecko2.getWidth());
mostCurrent._btncheckpropane.setWidth((int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._btncheckpropane.getLeft()));
// Landscape: the two spinners are stretched up to the status label and the fetch button; in
// portrait the channel spinner takes the device spinner's width.
if (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)>anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)) { 
mostCurrent._label2.setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (8),mostCurrent.activityBA));
mostCurrent._label1.setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (8),mostCurrent.activityBA));
mostCurrent._spndevices.setLeft(mostCurrent._label2.getLeft()+mostCurrent._label2.getWidth());
mostCurrent._spnchannel.setLeft(mostCurrent._label1.getLeft()+mostCurrent._label1.getWidth());
mostCurrent._spndevices.setWidth((int) (mostCurrent._lblsocketstatus.getLeft()-mostCurrent._spndevices.getLeft()));
mostCurrent._spnchannel.setWidth((int) (mostCurrent._btnfetchcurrent.getLeft()-mostCurrent._spnchannel.getLeft()));
 }else {
mostCurrent._spndevices.setLeft(mostCurrent._label2.getLeft()+mostCurrent._label2.getWidth());
mostCurrent._spnchannel.setLeft(mostCurrent._label1.getLeft()+mostCurrent._label1.getWidth());
mostCurrent._spndevices.setWidth((int) (mostCurrent._lblsocketstatus.getLeft()-mostCurrent._spndevices.getLeft()));
mostCurrent._spnchannel.setWidth(mostCurrent._spndevices.getWidth());
 };
// The point-count spinner sits just above the cursor-off button, with its caption to its left and
// visible only when the spinner is.
mostCurrent._spncount.setTop((int) (mostCurrent._btncursoroff.getTop()-mostCurrent._spncount.getHeight()));
mostCurrent._lblpointscount.setLeft((int) (mostCurrent._spncount.getLeft()-mostCurrent._lblpointscount.getWidth()));
mostCurrent._lblpointscount.setTop(mostCurrent._spncount.getTop());
if (mostCurrent._spncount.getVisible()) { 
mostCurrent._lblpointscount.setVisible(anywheresoftware.b4a.keywords.Common.True);}
else {
mostCurrent._lblpointscount.setVisible(anywheresoftware.b4a.keywords.Common.False);};
// In landscape the value panel moves under label1 and the cursor-off button takes the rest of the
// row.
if (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)>anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)) { 
mostCurrent._pnldispvalues.setLeft(mostCurrent._label2.getLeft());
mostCurrent._pnldispvalues.setTop(mostCurrent._label1.getTop()+mostCurrent._label1.getHeight());
mostCurrent._lblchannel.setLeft(mostCurrent._lblwaveform.getLeft()+mostCurrent._lblwaveform.getWidth());
mostCurrent._btncursoroff.setLeft(mostCurrent._lblchannel.getLeft()+mostCurrent._lblchannel.getWidth());
mostCurrent._btncursoroff.setWidth((int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._btncursoroff.getLeft()));
 };
// The channel list is refilled before restoring the selection, since _initspnchannel clears it.
_initspnchannel();
// The channel chosen for the last fetch is restored; if that index is rejected, the first channel
// is used.
try {
mostCurrent._spnchannel.setSelectedIndex(mostCurrent._starter._currentndx);
 } 
       catch (Exception e89) {
			processBA.setLastException(e89);
mostCurrent._spnchannel.setSelectedIndex((int) (0));
 };
// A buffer with at least one entry is replotted, and the label is taken from the stored valve mode
// or, failing that, from the channel.
if (mostCurrent._starter._current.length>0) { 
_plot();
if (_valvetestmode==41) { 
mostCurrent._lblchannel.setText(BA.ObjectToCharSequence("Oxygen"));
 }else if(_valvetestmode==42) { 
mostCurrent._lblchannel.setText(BA.ObjectToCharSequence("Propane"));
 }else {
mostCurrent._lblchannel.setText(BA.ObjectToCharSequence(mostCurrent._spnchannel.getSelectedItem()));
 };
 };
// Row style for the waveform file list, applied on every resume.
mostCurrent._lvwaveforms.getSingleLineLayout().setItemHeight(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (35)));
mostCurrent._lvwaveforms.getSingleLineLayout().Label.setTextSize((float) (16));
mostCurrent._lvwaveforms.getSingleLineLayout().Label.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
return "";
}
/**
 * Called with an error text: shows and logs it and marks the status Disconnected, the text the
 * send handlers test before sending.
 */
public static String  _astreamerror(String _error) throws Exception{
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(_error),anywheresoftware.b4a.keywords.Common.False);
_dolog(_error);
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("Disconnected"));
return "";
}
/**
 * Starts an oxygen valve test: the starter buffer is resized to one entry, channel 0 is selected,
 * and a fetch follows 1.5 s later through the fetch timer.
 */
public static String  _btnchecko2_click() throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,starter.getObject(),"RedimCurrent",(Object)(1));
mostCurrent._spnchannel.setSelectedIndex((int) (0));
// Sends only when the status label does not read "Disconnected" and the device list is not the
// placeholder; both checks go by displayed text.
if ((mostCurrent._lblsocketstatus.getText().equals("Disconnected")) == false && (mostCurrent._spndevices.GetItem((int) (0)).equals("No Device")) == false) { 
anywheresoftware.b4a.keywords.Common.LogImpl("213893640","=====> Sending Test O2 Valve command",0);
// Command 41 is sent to the device number of the selected entry, as the fetch does.
_sendcmd("#"+BA.NumberToString((int) (Double.parseDouble(anywheresoftware.b4a.keywords.Common.Regex.Split(" ",mostCurrent._spndevices.getSelectedItem())[(int) (0)])))+",41");
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected or No Device"),anywheresoftware.b4a.keywords.Common.False);
 };
// Painting the grid rectangle with Colors.Transparent wipes the old trace from the graph overlay.
mostCurrent._cvsgraph.DrawRect((android.graphics.Rect)(mostCurrent._rectgrid.getObject()),anywheresoftware.b4a.keywords.Common.Colors.Transparent,anywheresoftware.b4a.keywords.Common.True,(float) (1));
// Removes the cursor line and the value panel so they do not describe the wiped trace.
_btncursoroff_click();
mostCurrent._lblchannel.setText(BA.ObjectToCharSequence(""));
mostCurrent._pnlgraph.Invalidate();
// The delayed fetch uses the channel selected above, index 0, so it sends "#<device>,L0".
_fetchtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Same sequence as the oxygen test, with command 42 instead of 41.
 */
public static String  _btncheckpropane_click() throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,starter.getObject(),"RedimCurrent",(Object)(1));
mostCurrent._spnchannel.setSelectedIndex((int) (0));
if ((mostCurrent._lblsocketstatus.getText().equals("Disconnected")) == false && (mostCurrent._spndevices.GetItem((int) (0)).equals("No Device")) == false) { 
anywheresoftware.b4a.keywords.Common.LogImpl("213959176","=====> Sending Test Propane Valve command",0);
_sendcmd("#"+BA.NumberToString((int) (Double.parseDouble(anywheresoftware.b4a.keywords.Common.Regex.Split(" ",mostCurrent._spndevices.getSelectedItem())[(int) (0)])))+",42");
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected or No Device"),anywheresoftware.b4a.keywords.Common.False);
 };
mostCurrent._cvsgraph.DrawRect((android.graphics.Rect)(mostCurrent._rectgrid.getObject()),anywheresoftware.b4a.keywords.Common.Colors.Transparent,anywheresoftware.b4a.keywords.Common.True,(float) (1));
_btncursoroff_click();
mostCurrent._lblchannel.setText(BA.ObjectToCharSequence(""));
mostCurrent._pnlgraph.Invalidate();
_fetchtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Paints the cursor line at _cx with Colors.Transparent and hides the value panel and this button.
 */
public static String  _btncursoroff_click() throws Exception{
mostCurrent._cvscursor.DrawLine(_cx,(float) (0),_cx,(float) (_gridh),anywheresoftware.b4a.keywords.Common.Colors.Transparent,(float) (2));
mostCurrent._pnldispvalues.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._btncursoroff.setVisible(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Asks the selected device for the waveform of the selected channel; the reply arrives later
 * through _newdata.
 */
public static String  _btnfetchcurrent_click() throws Exception{
String _cmd = "";
// Index -1 means no channel is selected.
if (mostCurrent._spnchannel.getSelectedIndex()==-1) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Select a channel"),anywheresoftware.b4a.keywords.Common.False);
 }else {
if ((mostCurrent._lblsocketstatus.getText().equals("Disconnected")) == false && (mostCurrent._spndevices.GetItem((int) (0)).equals("No Device")) == false) { 
// the device number is the first space-separated word of the selected device entry
_cmd = "#"+BA.NumberToString((int) (Double.parseDouble(anywheresoftware.b4a.keywords.Common.Regex.Split(" ",mostCurrent._spndevices.getSelectedItem())[(int) (0)])))+",L"+BA.NumberToString(mostCurrent._spnchannel.getSelectedIndex());
// The channel index is stored in the starter so _activity_resume can restore it. The command built
// above uses that index as its L digit: a device entry starting with "12" and Spark Current (index
// 1) give "#12,L1", and a first word that is not a number makes parseDouble throw.
mostCurrent._starter._currentndx = mostCurrent._spnchannel.getSelectedIndex();
anywheresoftware.b4a.keywords.Common.LogImpl("214221326","======> Fetching "+mostCurrent._spnchannel.getSelectedItem()+", cmd: "+_cmd,0);
_sendcmd(_cmd);
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected or No Device"),anywheresoftware.b4a.keywords.Common.False);
 };
// The old trace and cursor are cleared even when nothing was sent.
mostCurrent._cvsgraph.DrawRect((android.graphics.Rect)(mostCurrent._rectgrid.getObject()),anywheresoftware.b4a.keywords.Common.Colors.Transparent,anywheresoftware.b4a.keywords.Common.True,(float) (1));
_btncursoroff_click();
mostCurrent._lblchannel.setText(BA.ObjectToCharSequence(""));
 };
return "";
}
/**
 * Marks the link connected and sends "0", the ID query; _newdata recognises its reply by a "0" at
 * position 2.
 */
public static String  _connected() throws Exception{
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("  Connected"));
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
_dolog("Connected, Sending ID Query");
_sendcmd("0");
return "";
}
/**
 * Decodes the samples of a stored reply into starter._current for the selected point count, and
 * sets _timescale.
 */
public static String  _createcurrentarray(String _rxdata) throws Exception{
int _n = 0;
int _i = 0;
int _value = 0;
int _scaleconversion = 0;
_n = 0;
// switchObjectToInt gives 0 for "All" and falls to the default branch for a numeric entry.
switch (BA.switchObjectToInt(mostCurrent._spncount.getSelectedItem(),"All")) {
case 0:
// "All" takes every received sample except the last.
_n = (int) (mostCurrent._starter._currentmaxcount-1);
 break;
default:
// A numeric entry takes one sample more than it names: "50" gives 51 and "100" gives 101.
_n = (int) (Double.parseDouble(mostCurrent._spncount.getSelectedItem())+1);
 break;
}
;
// About one tenth of the samples per division, rounded: 51 samples give floor(0.5 + 5.1) = 5
// mS/div, and 299 give floor(0.5 + 29.9) = 30.
_timescale = (int) (anywheresoftware.b4a.keywords.Common.Floor(0.5+_n/(double)10));
// The count is capped at what was received: 51 asked of 200 received keeps 51, 101 asked of 80
// keeps 80. Since _currentmaxcount is the length minus 5, the reads at 5 + i stay inside the
// string.
if (mostCurrent._starter._currentmaxcount>_n) { 
mostCurrent._starter._currentcount = _n;
 }else {
mostCurrent._starter._currentcount = mostCurrent._starter._currentmaxcount;
 };
anywheresoftware.b4a.keywords.Common.LogImpl("214876688","Number of data points to be plotted: "+BA.NumberToString(mostCurrent._starter._currentcount),0);
// The starter resizes _current to exactly the count before it is filled.
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,starter.getObject(),"RedimCurrent",(Object)(mostCurrent._starter._currentcount));
anywheresoftware.b4a.keywords.Common.LogImpl("214876692","Logging: i j, k where i = time (in mS), j = value on a scale of 0-254, k = original value in mA",0);
{
final int step16 = 1;
final int limit16 = (int) (mostCurrent._starter._currentcount-1);
for (_i = (int) (0) ; (step16 > 0 && _i <= limit16) || (step16 < 0 && _i >= limit16); _i = ((int)(0 + _i + step16)) ) {
// samples start at position 5, each encoded as a character offset from '@'
_value = (int) ((anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar(_rxdata.substring((int) (5+_i),(int) (5+_i+1))))-anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("@"))));
// Stored four times the letter offset: 'A' minus '@' is 1, stored as 4, and a value of 63 becomes
// 252, just under the 254 that _plotsegment puts at the grid top.
mostCurrent._starter._current[_i] = (int) (_value*4);
// Only used in the log line below; it gives the value multiplied by 2 to the power of _maxscale.
_scaleconversion = (int) (_value*anywheresoftware.b4a.keywords.Common.Power(2,_maxscale));
// Only the first 20 samples are logged.
if (_i<20) { 
anywheresoftware.b4a.keywords.Common.LogImpl("214876698",BA.NumberToString(_i)+" "+BA.NumberToString(mostCurrent._starter._current[_i])+", "+BA.NumberToString(_scaleconversion),0);};
 }
};
return "";
}
/**
 * Marks the status label Disconnected, the text the send handlers check.
 */
public static String  _disconnected() throws Exception{
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("Disconnected"));
_dolog("Disconnected");
return "";
}
/**
 * Shows the time and interpolated current under cursor pixel x in the value panel, and always
 * makes the panel visible.
 */
public static String  _dispvalues(int _x) throws Exception{
int _n = 0;
float _a = 0f;
int _a1 = 0;
float _y0 = 0f;
float _y1 = 0f;
// A curve that is not flagged for drawing shows "No Waveform" instead of values.
if (_curve[(int) (0)].Draw==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._lblvalue0.setText(BA.ObjectToCharSequence("No Waveform"));
 }else {
if (mostCurrent._starter._currentcount>0) { 
_n = 0;
// The plotted point count: "All" means the whole buffer, a number is capped at the buffer count.
if ((mostCurrent._spncount.getSelectedItem()).equals("All")) { 
_n = mostCurrent._starter._currentcount;
 }else {
_n = (int) (Double.parseDouble(mostCurrent._spncount.getSelectedItem()));
 };
if (_n>mostCurrent._starter._currentcount) { 
_n = mostCurrent._starter._currentcount;};
// With n points, x = 0 maps to sample 0 and x = _gridw to sample n - 1.
_n = (int) (_n-1);
// Fractional sample index, shown as milliseconds: n = 50 gives 49, so x = 245 on a 490-pixel grid
// gives 49 * 245 / 490 = 24.5 mS.
_a = (float) ((_n*_x)/(double)_gridw);
_a1 = (int) (_a);
// Only the displayed time is clamped; _a1 keeps the truncated value.
if (_a<0) { 
_a = 0f;};
mostCurrent._lblvalue0.setText(BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.NumberFormat(_a,(int) (1),(int) (1))+" mS"));
// The next sample must exist for interpolation; at the last sample no current is shown and the
// label keeps its old text.
if (_a1<mostCurrent._starter._current.length-1) { 
// Buffer values are four times the received ones, so multiplying by 2 to the power MaxScale - 2
// gives the received value times 2 to the power MaxScale, the mA conversion the fetch logs.
_y0 = (float) (mostCurrent._starter._current[_a1]*anywheresoftware.b4a.keywords.Common.Power(2,_maxscale-2));
_y1 = (float) (mostCurrent._starter._current[_a1+1]*anywheresoftware.b4a.keywords.Common.Power(2,_maxscale-2));
// A negative interpolated value is logged with its inputs; the label below still shows it.
if (((_y1-_y0)*(_a-_a1)+_y0)<0) { 
anywheresoftware.b4a.keywords.Common.LogImpl("214352406","s="+BA.NumberToString(_y0)+", e="+BA.NumberToString(_y1)+", f="+BA.NumberToString(_a)+", ndx="+BA.NumberToString(_a1),0);};
// Linear interpolation between the two samples: at 24.5 with samples 100 and 120 mA the label
// reads 110 mA.
mostCurrent._lblvalue1.setText(BA.ObjectToCharSequence(mostCurrent._spnchannel.getSelectedItem()+": "+anywheresoftware.b4a.keywords.Common.NumberFormat(((_y1-_y0)*(_a-_a1)+_y0),(int) (1),(int) (0))+" mA"));
 };
 }else {
mostCurrent._lblvalue0.setText(BA.ObjectToCharSequence("No Waveform"));
 };
 };
mostCurrent._pnldispvalues.setVisible(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Hands the text to the starter's DoLog sub.
 */
public static String  _dolog(String _s) throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,starter.getObject(),"DoLog",(Object)(_s));
return "";
}
/**
 * Paints the previous line at _cx with Colors.Transparent, then draws a 2-pixel magenta line at x
 * over the full grid height and stores x as the new _cx.
 */
public static String  _drawcursor(float _x) throws Exception{
mostCurrent._cvscursor.DrawLine(_cx,(float) (0),_cx,(float) (_gridh),anywheresoftware.b4a.keywords.Common.Colors.Transparent,(float) (2));
_cx = _x;
mostCurrent._cvscursor.DrawLine(_cx,(float) (0),_cx,(float) (_gridh),anywheresoftware.b4a.keywords.Common.Colors.Magenta,(float) (2));
mostCurrent._pnlcursor.Invalidate();
return "";
}
/**
 * Paints the grid rectangle of the graph overlay with Colors.Transparent; the gridlines are on a
 * different canvas and stay.
 */
public static String  _erasecurves() throws Exception{
mostCurrent._cvsgraph.DrawRect((android.graphics.Rect)(mostCurrent._rectgrid.getObject()),anywheresoftware.b4a.keywords.Common.Colors.Transparent,anywheresoftware.b4a.keywords.Common.True,(float) (1));
return "";
}
/**
 * One fetch per arming: the tick runs the fetch handler and then disables the timer, so a valve
 * test yields one fetch.
 */
public static String  _fetchtimer_tick() throws Exception{
_btnfetchcurrent_click();
_fetchtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Creates fresh wrappers for this activity instance and resets the per-screen values; the static
 * grid fields and curves keep what _process_globals and _initgrid set.
 */
public static String  _globals() throws Exception{
mostCurrent._ime = new anywheresoftware.b4a.objects.IME();
mostCurrent._pnlocilloscope = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._pnlscreen = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._pnlgraph = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._pnlcursor = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._pnlcurvetools = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._pnldispvalues = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._cvsscreen = new anywheresoftware.b4a.objects.drawable.CanvasWrapper();
mostCurrent._cvsgraph = new anywheresoftware.b4a.objects.drawable.CanvasWrapper();
mostCurrent._cvscursor = new anywheresoftware.b4a.objects.drawable.CanvasWrapper();
mostCurrent._rectscreen = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
mostCurrent._rectgrid = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
mostCurrent._lblvalue0 = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblvalue1 = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lvwaveforms = new anywheresoftware.b4a.objects.ListViewWrapper();
mostCurrent._label1 = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._label2 = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._label3 = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblsocketstatus = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblwaveform = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblchannel = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._btncursoroff = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btnfetchcurrent = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btnchecko2 = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btncheckpropane = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._screenshotfolder = "";
mostCurrent._screenshotfile = "";
mostCurrent._fileext = "";
_oldx = 0f;
// Three slots, one per curve, though only slot 0 is written by _plotsegment.
_oldy = new float[(int) (3)];
mostCurrent._spnchannel = new anywheresoftware.b4a.objects.SpinnerWrapper();
mostCurrent._spndevices = new anywheresoftware.b4a.objects.SpinnerWrapper();
mostCurrent._spncount = new anywheresoftware.b4a.objects.SpinnerWrapper();
mostCurrent._lblpointscount = new anywheresoftware.b4a.objects.LabelWrapper();
_maxcurrent = 0;
_maxcurrentxaxis = 0;
return "";
}
/**
 * Sets colour, a 2 dip width and the Draw flag on each of the three curves; _initgrid calls it
 * before the value labels take curve 0's colour.
 */
public static String  _initcurves() throws Exception{
_curve[(int) (0)].Color = anywheresoftware.b4a.keywords.Common.Colors.DarkGray;
_curve[(int) (1)].Color = anywheresoftware.b4a.keywords.Common.Colors.Blue;
_curve[(int) (2)].Color = anywheresoftware.b4a.keywords.Common.Colors.Red;
_curve[(int) (0)].Width = (float) (anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2)));
_curve[(int) (1)].Width = (float) (anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2)));
_curve[(int) (2)].Width = (float) (anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2)));
_curve[(int) (0)].Draw = anywheresoftware.b4a.keywords.Common.True;
_curve[(int) (1)].Draw = anywheresoftware.b4a.keywords.Common.True;
_curve[(int) (2)].Draw = anywheresoftware.b4a.keywords.Common.True;
return "";
}
/**
 * Computes the scope geometry for the current orientation, builds the scope panels and canvases,
 * draws the white screen with its grid, and prepares the hidden value panel.
 */
public static String  _initgrid() throws Exception{
int _rows = 0;
float _y = 0f;
int _columns = 0;
float _x = 0f;
int _top = 0;
float _w = 0f;
anywheresoftware.b4a.objects.drawable.ColorDrawable _cd = null;
_nbdivx = (int) (10);
_nbdivy = (int) (8);
_screenx0 = (int) (0);
_screeny0 = (int) (0);
// Landscape gives the scope the left half of the width at full height; portrait gives it the full
// width and the top half.
if (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)>anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)) { 
_screenw = anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (50),mostCurrent.activityBA);
_screenh = anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA);
 }else {
_screenw = anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA);
_screenh = anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (50),mostCurrent.activityBA);
 };
_screenx1 = (int) (_screenx0+_screenw);
_screeny1 = (int) (_screeny0+_screenh);
// The border is 6 dip, so 12 pixels at density 2.
_border = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (6));
_gridx0 = (int) (_screenx0+_border);
// Rounded down to whole divisions: a 500-pixel screen with a 12-pixel border gives floor(476 / 10)
// * 10 = 470 pixels, with 47-pixel divisions.
_gridw = (int) (anywheresoftware.b4a.keywords.Common.Floor((_screenw-_border*2)/(double)_nbdivx)*_nbdivx);
_gridx1 = (int) (_gridx0+_gridw);
// Same rounding with 8 divisions: 400 pixels give floor(376 / 8) * 8 = 376, with 47-pixel
// divisions.
_gridh = (int) (anywheresoftware.b4a.keywords.Common.Floor((_screenh-_border*2)/(double)_nbdivy)*_nbdivy);
_gridy0 = (int) (_screeny0+_border);
_gridy1 = (int) (_gridy0+_gridh);
// Because the width and height are exact multiples, the division size is a whole pixel count and
// the last gridline lands on _gridx1 and _gridy1.
_divx = (int) (anywheresoftware.b4a.keywords.Common.Floor(_gridw/(double)_nbdivx));
_divy = (int) (anywheresoftware.b4a.keywords.Common.Floor(_gridh/(double)_nbdivy));
// Both rectangles start at 0,0 because each canvas draws in its own panel's coordinates.
mostCurrent._rectscreen.Initialize((int) (0),(int) (0),_screenw,_screenh);
mostCurrent._rectgrid.Initialize((int) (0),(int) (0),_gridw,_gridh);
_screencol = anywheresoftware.b4a.keywords.Common.Colors.White;
_gridlinecol = anywheresoftware.b4a.keywords.Common.Colors.Gray;
_top = 0;
// In portrait the scope starts below label1; in landscape it starts at the top.
if (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)>anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)) { 
_top = (int) (0);
 }else {
_top = (int) (mostCurrent._label1.getTop()+mostCurrent._label1.getHeight());
 };
// The scope panel spans the full activity width and height from _top; the screen, graph and cursor
// panels are placed inside it.
mostCurrent._pnlocilloscope.Initialize(mostCurrent.activityBA,"");
mostCurrent._activity.AddView((android.view.View)(mostCurrent._pnlocilloscope.getObject()),(int) (0),_top,anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA));
mostCurrent._pnlscreen.Initialize(mostCurrent.activityBA,"");
mostCurrent._pnlocilloscope.AddView((android.view.View)(mostCurrent._pnlscreen.getObject()),_screenx0,_screeny0,_screenw,_screenh);
mostCurrent._cvsscreen.Initialize(mostCurrent._pnlscreen.getObject());
mostCurrent._pnlgraph.Initialize(mostCurrent.activityBA,"");
mostCurrent._pnlocilloscope.AddView((android.view.View)(mostCurrent._pnlgraph.getObject()),_gridx0,_gridy0,_gridw,_gridh);
mostCurrent._cvsgraph.Initialize(mostCurrent._pnlgraph.getObject());
// Only the cursor panel has an event name, so touches on the grid raise pnlCursor_Touch; it is
// added after the graph panel and therefore lies above it.
mostCurrent._pnlcursor.Initialize(mostCurrent.activityBA,"pnlCursor");
mostCurrent._pnlocilloscope.AddView((android.view.View)(mostCurrent._pnlcursor.getObject()),_gridx0,_gridy0,_gridw,_gridh);
mostCurrent._cvscursor.Initialize(mostCurrent._pnlcursor.getObject());
mostCurrent._pnlcurvetools.Initialize(mostCurrent.activityBA,"");
// The tools panel goes right of the scope in landscape and below it in portrait, 60 dip high.
if (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)>anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)) { 
mostCurrent._pnlocilloscope.AddView((android.view.View)(mostCurrent._pnlcurvetools.getObject()),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (50),mostCurrent.activityBA),_screeny0,anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (50),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (60)));
 }else {
mostCurrent._pnlocilloscope.AddView((android.view.View)(mostCurrent._pnlcurvetools.getObject()),(int) (0),_screeny1,_screenx1,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (60)));
 };
_initcurves();
mostCurrent._pnldispvalues.Initialize(mostCurrent.activityBA,"");
// The value panel, 45 dip high, goes right of the scope in landscape, or below it in portrait and
// narrower by the point-count spinner's width.
if (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)>anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)) { 
mostCurrent._pnlocilloscope.AddView((android.view.View)(mostCurrent._pnldispvalues.getObject()),_screenx1,(int) (0),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-_screenx1,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (45)));
 }else {
mostCurrent._pnlocilloscope.AddView((android.view.View)(mostCurrent._pnldispvalues.getObject()),(int) (0),_screeny0+_screenh,anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._spncount.getWidth(),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (45)));
 };
mostCurrent._pnlscreen.Invalidate();
_cd = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
_cd.Initialize(anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (255),(int) (236),(int) (153)),(int) (0));
mostCurrent._pnldispvalues.setBackground(_cd.getObject());
mostCurrent._pnldispvalues.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._btncursoroff.setVisible(anywheresoftware.b4a.keywords.Common.False);
// The time label takes the left third of the value panel and the current label the remaining two
// thirds.
_w = (float) ((mostCurrent._pnldispvalues.getWidth()/(double)3));
mostCurrent._lblvalue0.Initialize(mostCurrent.activityBA,"");
mostCurrent._pnldispvalues.AddView((android.view.View)(mostCurrent._lblvalue0.getObject()),(int) (0),(int) (0),(int) (_w),mostCurrent._pnldispvalues.getHeight());
mostCurrent._lblvalue0.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
mostCurrent._lblvalue0.setGravity(anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Gravity.CENTER_HORIZONTAL,anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL));
mostCurrent._lblvalue1.Initialize(mostCurrent.activityBA,"");
mostCurrent._pnldispvalues.AddView((android.view.View)(mostCurrent._lblvalue1.getObject()),(int) (_w),(int) (0),(int) (_w*2),mostCurrent._pnldispvalues.getHeight());
// The current label uses curve 0's colour, so _initcurves must run first.
mostCurrent._lblvalue1.setTextColor(_curve[(int) (0)].Color);
mostCurrent._lblvalue1.setGravity(anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Gravity.CENTER_HORIZONTAL,anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL));
// The screen is filled white and the gridlines are drawn on it in gray, separate from the graph
// and cursor overlays.
mostCurrent._cvsscreen.DrawRect((android.graphics.Rect)(mostCurrent._rectscreen.getObject()),_screencol,anywheresoftware.b4a.keywords.Common.True,(float) (1));
mostCurrent._pnlscreen.Invalidate();
{
// Runs from 0 to _nbdivy inclusive, giving 9 horizontal lines for 8 divisions.
final int step69 = 1;
final int limit69 = _nbdivy;
for (_rows = (int) (0) ; (step69 > 0 && _rows <= limit69) || (step69 < 0 && _rows >= limit69); _rows = ((int)(0 + _rows + step69)) ) {
_y = (float) (_gridy0+_divy*_rows);
mostCurrent._cvsscreen.DrawLine((float) (_gridx0),_y,(float) (_gridx1),_y,_gridlinecol,(float) (anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (1))));
 }
};
mostCurrent._pnlscreen.Invalidate();
{
// Runs from 0 to _nbdivx inclusive, giving 11 vertical lines for 10 divisions.
final int step72 = 1;
final int limit72 = _nbdivx;
for (_columns = (int) (0) ; (step72 > 0 && _columns <= limit72) || (step72 < 0 && _columns >= limit72); _columns = ((int)(0 + _columns + step72)) ) {
_x = (float) (_gridx0+_divx*_columns);
mostCurrent._cvsscreen.DrawLine(_x,(float) (_gridy0),_x,(float) (_gridy1),_gridlinecol,(float) (anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (1))));
 }
};
// Both overlays start out transparent, so only the grid shows until a waveform is plotted.
mostCurrent._cvsgraph.DrawRect((android.graphics.Rect)(mostCurrent._rectgrid.getObject()),anywheresoftware.b4a.keywords.Common.Colors.Transparent,anywheresoftware.b4a.keywords.Common.True,(float) (1));
mostCurrent._cvscursor.DrawRect((android.graphics.Rect)(mostCurrent._rectgrid.getObject()),anywheresoftware.b4a.keywords.Common.Colors.Transparent,anywheresoftware.b4a.keywords.Common.True,(float) (1));
mostCurrent._pnlcurvetools.setVisible(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * The item order is the channel number in the fetch command: Valve Current sends L0, Spark Current
 * L1, Acc. Current L2.
 */
public static String  _initspnchannel() throws Exception{
mostCurrent._spnchannel.Clear();
mostCurrent._spnchannel.Add("Valve Current");
mostCurrent._spnchannel.Add("Spark Current");
mostCurrent._spnchannel.Add("Acc. Current");
return "";
}
/**
 * Refreshes the status label from the starter's connection state every 300 ms while the screen is
 * active.
 */
public static String  _keepalivetimer_tick() throws Exception{
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected /*int*/ ) { 
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
// When connected, the label shows the stored ID reply, or "Connected" if none has arrived.
if (mostCurrent._starter._idquery.length()>0) { 
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence(mostCurrent._starter._idquery));
 }else {
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("Connected"));
 };
 }else {
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("Disconnected"));
 };
return "";
}
/**
 * Tapping the status label connects when the link is disconnected and disconnects in any other
 * state.
 */
public static String  _lblsocketstatus_click() throws Exception{
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_disconnected /*int*/ ) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"Connect");
 }else {
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"Disconnect");
 };
return "";
}
/**
 * Fills the file list with the names in folder that end in the waveform extension, sorted
 * ascending, after a first "Close" row.
 */
public static String  _listfoldercontent(String _folder) throws Exception{
anywheresoftware.b4a.objects.collections.List _contents = null;
String _currentfile = "";
int _nfiles = 0;
int _i = 0;
_contents = new anywheresoftware.b4a.objects.collections.List();
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("dd-MMM-yyyy HH:mm:ss");
// The list of names in folder is sorted in ascending order before filtering.
_contents = anywheresoftware.b4a.keywords.Common.File.ListFiles(_folder);
_contents.Sort(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lvwaveforms.Clear();
mostCurrent._lvwaveforms.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lvwaveforms.setFastScrollEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lvwaveforms.BringToFront();
// Row 0 is the close entry, so _lvwaveforms_itemclick treats position 0 as closing the list.
mostCurrent._lvwaveforms.AddSingleLine(BA.ObjectToCharSequence("======> Close <======"));
_nfiles = (int) (0);
{
final int step12 = 1;
final int limit12 = (int) (_contents.getSize()-1);
for (_i = (int) (0) ; (step12 > 0 && _i <= limit12) || (step12 < 0 && _i >= limit12); _i = ((int)(0 + _i + step12)) ) {
_currentfile = BA.ObjectToString(_contents.Get(_i));
if (_currentfile.endsWith(mostCurrent._fileext)) { 
mostCurrent._lvwaveforms.AddSingleLine(BA.ObjectToCharSequence(_currentfile));
_nfiles = (int) (_nfiles+1);
 };
 }
};
// The list is sized to fit its rows, close row included, or clipped at the screen bottom: top 100
// with 6 rows of 70 pixels fits in a 1200-pixel screen at 420 pixels high.
if (mostCurrent._lvwaveforms.getTop()+mostCurrent._lvwaveforms.getSize()*mostCurrent._lvwaveforms.getSingleLineLayout().getItemHeight()<anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)) { 
mostCurrent._lvwaveforms.setHeight((int) (mostCurrent._lvwaveforms.getSize()*mostCurrent._lvwaveforms.getSingleLineLayout().getItemHeight()));
 }else {
mostCurrent._lvwaveforms.setHeight((int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._lvwaveforms.getTop()));
 };
// Centred horizontally on the screen.
mostCurrent._lvwaveforms.setLeft((int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (50),mostCurrent.activityBA)-mostCurrent._lvwaveforms.getWidth()/(double)2));
// With no matching file the list is hidden again and a toast reports it.
if (_nfiles==0) { 
mostCurrent._lvwaveforms.setVisible(anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("No "+mostCurrent._fileext+" file(s) found"),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * A tap in the record list only removes the cursor.
 */
public static String  _lvrecords_itemclick(int _position,Object _value) throws Exception{
_btncursoroff_click();
return "";
}
/**
 * Loads a saved waveform file into the starter buffer and plots it; value is the file name shown
 * in the row.
 */
public static String  _lvwaveforms_itemclick(int _position,Object _value) throws Exception{
anywheresoftware.b4a.objects.collections.List _l = null;
String _device = "";
int _i = 0;
_l = new anywheresoftware.b4a.objects.collections.List();
// The list closes and the old trace is wiped before any result, including the close row.
mostCurrent._lvwaveforms.setVisible(anywheresoftware.b4a.keywords.Common.False);
_erasecurves();
// the first entry is the close item
if (_position==0) { 
if (true) return "";};
// Files are read one entry per line from the starter's download path; a read failure ends the load
// with a toast.
try {
_l = anywheresoftware.b4a.keywords.Common.File.ReadList(mostCurrent._starter._downloadpath,BA.ObjectToString(_value));
 } 
       catch (Exception e7) {
			processBA.setLastException(e7);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Cannot open record file"),anywheresoftware.b4a.keywords.Common.False);
if (true) return "";
 };
// header: device, MaxScale, channel label; samples follow from index 3
try {
// A header that is missing or has a MaxScale line that is not a number ends the load.
_device = BA.ObjectToString(_l.Get((int) (0)));
_maxscale = (int) (BA.ObjectToNumber(_l.Get((int) (1))));
mostCurrent._lblchannel.setText(BA.ObjectToCharSequence(_l.Get((int) (2))));
 } 
       catch (Exception e15) {
			processBA.setLastException(e15);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Waveform file corrupted or incorrect (header)"),anywheresoftware.b4a.keywords.Common.False);
if (true) return "";
 };
// The toast counts all lines, header included.
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(BA.NumberToString(_l.getSize())+" record"),anywheresoftware.b4a.keywords.Common.False);
// Three header lines precede the samples, so a 53-line file holds 50 samples.
mostCurrent._starter._currentcount = (int) ((_l.getSize()-3));
// The buffer holds the samples, as after a fetch, so a save writes them back as they were read.
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,starter.getObject(),"RedimCurrent",(Object)(mostCurrent._starter._currentcount));
try {
{
final int step25 = 1;
final int limit25 = (int) (mostCurrent._starter._currentcount-1);
for (_i = (int) (0) ; (step25 > 0 && _i <= limit25) || (step25 < 0 && _i >= limit25); _i = ((int)(0 + _i + step25)) ) {
mostCurrent._starter._current[_i] = (int) (BA.ObjectToNumber(_l.Get((int) (_i+3))));
 }
};
 } 
       catch (Exception e38) {
			processBA.setLastException(e38);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Waveform file corrupted or incorrect (data)"),anywheresoftware.b4a.keywords.Common.False);
if (true) return "";
 };
// The device spinner now lists only the device named in the file.
mostCurrent._spndevices.Clear();
mostCurrent._spndevices.Add(_device);
// What belongs to the live capture is cleared, so a new point count replots the file.
mostCurrent._starter._currentstring = "";
_timescale = (int) (0);
_valvetestmode = (int) (0);
// _plot uses the point-count spinner as for a live capture and draws no scale text because
// _timescale is 0.
_plot();
return "";
}
/**
 * Shows the starter's version in a non-blocking dialog titled with the activity title.
 */
public static String  _mnuabout_click() throws Exception{
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(" Version "+mostCurrent._starter._version),mostCurrent._activity.getTitle(),processBA);
return "";
}
/**
 * Drops any open link, since the link is being set up again, then opens the Bluetooth selection
 * screen and closes this one.
 */
public static String  _mnubluetooth_click() throws Exception{
// Any state other than disconnected counts as open here.
if (mostCurrent._starter._sercom1.STATE!=mostCurrent._starter._state_disconnected /*int*/ ) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"Disconnect");
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Disconnected"),anywheresoftware.b4a.keywords.Common.False);
 };
mostCurrent._starter._appmode = (int) (1);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("SelectBluetooth"));
mostCurrent._activity.Finish();
return "";
}
/**
 * Sets the starter's app mode and switches to the Control screen, closing this one.
 */
public static String  _mnucontrol_click() throws Exception{
mostCurrent._starter._appmode = (int) (1);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("Control"));
mostCurrent._activity.Finish();
return "";
}
/**
 * Settings are saved through the starter before leaving for the Debug screen.
 */
public static String  _mnudebug_click() throws Exception{
mostCurrent._starter._appmode = (int) (3);
_savesettings();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("Debug"));
mostCurrent._activity.Finish();
return "";
}
/**
 * Captures the whole activity as a PNG named by the current time in the download folder and offers
 * to email it as an attachment.
 */
public static String  _mnuemailwaveformscreenshot_click() throws Exception{
anywheresoftware.b4a.agraham.dialogs.InputDialog _dialog = null;
anywheresoftware.b4a.phone.Phone.Email _e = null;
anywheresoftware.b4a.agraham.reflection.Reflection _act = null;
anywheresoftware.b4a.agraham.reflection.Reflection _canvas = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper _cvs = null;
String _currentdate = "";
File.OutputStreamWrapper _out = null;
int _answer = 0;
String _email = "";
int _result = 0;
String _message = "";
String _attachment = "";
anywheresoftware.b4a.objects.collections.List _attl = null;
_dialog = new anywheresoftware.b4a.agraham.dialogs.InputDialog();
_e = new anywheresoftware.b4a.phone.Phone.Email();
_act = new anywheresoftware.b4a.agraham.reflection.Reflection();
_canvas = new anywheresoftware.b4a.agraham.reflection.Reflection();
_bmp = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_cvs = new anywheresoftware.b4a.objects.drawable.CanvasWrapper();
// The file name fields are reset first; this handler writes its own PNG name and attaches that.
_screenshotfile = "";
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("dd-MMM-yyyy HH:mm:ss");
_currentdate = anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
// A black background so the area behind the views is not transparent in the image.
mostCurrent._activity.setColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
// draw the activity's root view onto a bitmap-backed canvas
_act.Target = _act.GetActivityBA(processBA);
_act.Target = _act.GetField("vg");
// The bitmap matches the activity size, and the canvas wrapper's inner Android canvas, read by
// reflection, draws into it.
_bmp.InitializeMutable(mostCurrent._activity.getWidth(),mostCurrent._activity.getHeight());
_cvs.Initialize2((android.graphics.Bitmap)(_bmp.getObject()));
_canvas.Target = _cvs;
_canvas.Target = _canvas.GetField("canvas");
// Calling draw on the activity's root view renders the current view tree into the bitmap.
_act.RunMethod4("draw",new Object[]{(Object)(_canvas.Target)},new String[]{"android.graphics.Canvas"});
_out = new File.OutputStreamWrapper();
_screenshotfile = mostCurrent._lblchannel.getText()+"-"+_currentdate+_fileext;
// The PNG is written to the download folder, replacing any file with the same name.
_out = anywheresoftware.b4a.keywords.Common.File.OpenOutput(mostCurrent._starter._downloadpath,_currentdate+".png",anywheresoftware.b4a.keywords.Common.False);
_bmp.WriteToStream((java.io.OutputStream)(_out.getObject()),(int) (100),BA.getEnumFromString(android.graphics.Bitmap.CompressFormat.class,"PNG"));
_out.Close();
_dialog.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
_dialog.setInput(mostCurrent._starter._exportemail);
_dialog.setHint("somebody@mail.com");
_dialog.setHintColor(anywheresoftware.b4a.keywords.Common.Colors.ARGB((int) (196),(int) (255),(int) (140),(int) (0)));
// The dialog blocks until answered and returns which button was pressed.
_answer = _dialog.Show("Enter email address",mostCurrent._starter._appname,"Yes","No","",mostCurrent.activityBA,(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null));
_dialog.getInput();
// Only Yes with a non-empty address continues; the address is kept in the starter for the next
// dialog.
if (_answer==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
if ((_dialog.getInput()).equals("")) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("No email, cancelled"),anywheresoftware.b4a.keywords.Common.True);}
else {
_email = _dialog.getInput();
mostCurrent._starter._exportemail = _email;
_dialog.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
_dialog.setInput("");
_dialog.setHint("message");
_dialog.setHintColor(anywheresoftware.b4a.keywords.Common.Colors.ARGB((int) (196),(int) (255),(int) (140),(int) (0)));
_result = _dialog.Show("Enter message",mostCurrent._starter._appname,"Yes","No","",mostCurrent.activityBA,(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null));
_message = _dialog.getInput();
// An empty message after Yes only shows a toast; the email is still composed.
if (_result==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE && (_dialog.getInput()).equals("")) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("No message"),anywheresoftware.b4a.keywords.Common.True);};
_attachment = mostCurrent._starter._downloadpath+"/"+_currentdate+".png";
_attl = new anywheresoftware.b4a.objects.collections.List();
_attl.Initialize();
_attl.Add((Object)(_attachment));
// If no app can take the email intent, the failure is caught and a toast says so.
try {
_e.To.Add((Object)(_email));
_e.Body = _message+"\nSceenshot is attached";
_e.Subject = "X-ACT Current screenshot";
_e.Attachments.Add((Object)(_attachment));
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_e.GetIntent()));
 } 
       catch (Exception e34) {
			processBA.setLastException(e34);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("No mail apps"),anywheresoftware.b4a.keywords.Common.True);
 };
mostCurrent._ime.HideKeyboard(mostCurrent.activityBA);
 };
 };
return "";
}
/**
 * Disconnects only a connected link, saves the settings, then closes the activity.
 */
public static String  _mnuexit_click() throws Exception{
if (mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected /*int*/ ) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"Disconnect");};
_savesettings();
mostCurrent._activity.Finish();
return "";
}
/**
 * Saves settings through the starter directly, sets its app mode and opens the Map screen.
 */
public static String  _mnumap_click() throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"SaveSettings");
mostCurrent._starter._appmode = (int) (5);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("Map"));
mostCurrent._activity.Finish();
return "";
}
/**
 * Saves the settings first, then opens the settings screen.
 */
public static String  _mnunvparams_click() throws Exception{
mostCurrent._starter._appmode = (int) (2);
_savesettings();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("NVParams"));
mostCurrent._activity.Finish();
return "";
}
/**
 * Lists the waveform files in the download folder; picking one continues in
 * _lvwaveforms_itemclick.
 */
public static String  _mnuopenwaveform_click() throws Exception{
_listfoldercontent(mostCurrent._starter._downloadpath);
return "";
}
/**
 * Saves the settings first, then opens the script screen.
 */
public static String  _mnurunscript_click() throws Exception{
mostCurrent._starter._appmode = (int) (4);
_savesettings();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("Script"));
mostCurrent._activity.Finish();
return "";
}
/**
 * Writes the buffer as a file that _lvwaveforms_itemclick can read back: device, MaxScale and
 * channel label on the first three lines, then one line per sample.
 */
public static String  _mnusavewaveformdata_click() throws Exception{
anywheresoftware.b4a.objects.collections.List _l = null;
String _currentdate = "";
String _waveformfile = "";
int _i = 0;
_l = new anywheresoftware.b4a.objects.collections.List();
_l.Initialize();
// A count of 0 means no waveform has been fetched or loaded.
if (mostCurrent._starter._currentcount>0) { 
_l.Add((Object)(mostCurrent._spndevices.getSelectedItem()));
_l.Add((Object)(_maxscale));
_l.Add((Object)(mostCurrent._lblchannel.getText()));
{
final int step15 = 1;
// Every entry of the buffer is written, so the file holds as many samples as _current has after
// the last RedimCurrent.
final int limit15 = (int) (mostCurrent._starter._current.length-1);
for (_i = (int) (0) ; (step15 > 0 && _i <= limit15) || (step15 < 0 && _i >= limit15); _i = ((int)(0 + _i + step15)) ) {
_l.Add((Object)(mostCurrent._starter._current[_i]));
 }
};
anywheresoftware.b4a.keywords.Common.LogImpl("212845070","Saved "+BA.NumberToString(mostCurrent._starter._current.length)+" records",0);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("dd-MMM-yyyy HH:mm:ss");
_currentdate = anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
// The name is the channel label, a dash, the formatted time and the waveform extension.
_waveformfile = mostCurrent._lblchannel.getText()+"-"+_currentdate+mostCurrent._fileext;
anywheresoftware.b4a.keywords.Common.File.WriteList(mostCurrent._starter._downloadpath,_waveformfile,_l);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(BA.NumberToString(mostCurrent._starter._current.length)+" records saved to \n"+_waveformfile),anywheresoftware.b4a.keywords.Common.False);
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("No waveform in memory"),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Saves a screenshot first, then asks for an address and emails the file that _takescreenshot just
 * wrote.
 */
public static String  _mnuscreenshot_click() throws Exception{
anywheresoftware.b4a.agraham.dialogs.InputDialog _dialog = null;
anywheresoftware.b4a.phone.Phone.Email _e = null;
int _answer = 0;
_dialog = new anywheresoftware.b4a.agraham.dialogs.InputDialog();
_e = new anywheresoftware.b4a.phone.Phone.Email();
_takescreenshot();
_dialog.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
// The last used address is offered as the default input.
_dialog.setInput(mostCurrent._starter._exportemail);
_dialog.setHint("somebody@mail.com");
_dialog.setHintColor(anywheresoftware.b4a.keywords.Common.Colors.ARGB((int) (196),(int) (255),(int) (140),(int) (0)));
_answer = _dialog.Show("Enter email address",mostCurrent._starter._appname,"Yes","No","",mostCurrent.activityBA,(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null));
_dialog.getInput();
if (_answer==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
if ((_dialog.getInput()).equals("")) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("No email, cancelled"),anywheresoftware.b4a.keywords.Common.True);}
else {
mostCurrent._starter._exportemail = _dialog.getInput();
try {
_e.To.Add((Object)(_dialog.getInput()));
_e.Body = mostCurrent._lblchannel.getText()+" valve(s) screenshot "+","+_screenshotfile+" is attached.";
_e.Subject = mostCurrent._lblchannel.getText()+" valve(s) screenshot";
// The attachment path comes from the folder and name set by _takescreenshot.
_e.Attachments.Add((Object)(anywheresoftware.b4a.keywords.Common.File.Combine(_screenshotfolder,_screenshotfile)));
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_e.GetIntent()));
 } 
       catch (Exception e18) {
			processBA.setLastException(e18);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("No mail apps"),anywheresoftware.b4a.keywords.Common.True);
 };
mostCurrent._ime.HideKeyboard(mostCurrent.activityBA);
 };
 };
return "";
}
/**
 * Drops any open link, then opens the WiFi selection screen and closes this one.
 */
public static String  _mnuwifi_click() throws Exception{
if (mostCurrent._starter._sercom1.STATE!=mostCurrent._starter._state_disconnected /*int*/ ) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"Disconnect");
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Disconnected"),anywheresoftware.b4a.keywords.Common.False);
 };
mostCurrent._starter._appmode = (int) (1);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("SelectWiFi"));
mostCurrent._activity.Finish();
return "";
}
/**
 * Opens the XCAL test screen and closes this one, without saving settings.
 */
public static String  _mnuxcaltest_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("XCAL_Test"));
mostCurrent._activity.Finish();
return "";
}
/**
 * Opens the XP870 screen and closes this one, without saving settings or setting the app mode.
 */
public static String  _mnxp870sequencer_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("XP870"));
mostCurrent._activity.Finish();
return "";
}
/**
 * Parses one text reply: a NAK, an ID reply or a waveform, which is decoded and plotted; anything
 * else is ignored.
 */
public static String  _newdata(String _rxdata) throws Exception{
String _t = "";
String _mt = "";
int _fullscale = 0;
_t = "";
_mt = "";
_fullscale = 0;
// A reply that starts with "&" and has no "%" is a NAK, and the pending fetch is cancelled.
if ((_rxdata.indexOf("%"))==-1 && (_rxdata.indexOf("&")==0)) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("NAK Received"),anywheresoftware.b4a.keywords.Common.False);
_fetchtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 }else if((_rxdata.indexOf("$")==-1) || _rxdata.length()<50) { 
if (true) return "";
 }else {
// Trimming first keeps the fixed header positions and _currentmaxcount free of leading or trailing
// spaces.
_rxdata = _rxdata.trim();
// response type at position 2, MaxScale at 3, ValveTestMode at 4, samples from 5
_t = _rxdata.substring((int) (2),(int) (3));
// The text from position 3 up to the last character, which is dropped.
if (_rxdata.length()>4) { 
_mt = _rxdata.substring((int) (3),(int) (_rxdata.length()-1));};
// Type "0" is the ID reply; its text is stored in the starter and shown by the keep-alive refresh
// too.
if ((_t).equals("0") && _mt.length()>0) { 
mostCurrent._starter._idquery = _mt;
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("  "+_mt));
anywheresoftware.b4a.keywords.Common.LogImpl("214811179","ID Query received "+_mt,0);
 }else {
// Every character from position 5 on is a sample, so a 305-character reply carries 300.
mostCurrent._starter._currentmaxcount = (int) (_rxdata.length()-5);
mostCurrent._starter._currentstring = _rxdata;
anywheresoftware.b4a.keywords.Common.LogImpl("214811187","ViewCurrents->NewData(): Number of data points received: "+BA.NumberToString(mostCurrent._starter._currentmaxcount),0);
try {
// The letter at position 3 minus '@' gives the exponent: 'C' is 67 - 64 = 3, so samples are
// multiplied by 8.
_maxscale = (int) (anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar(_rxdata.substring((int) (3),(int) (4))))-anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("@")));
 } 
       catch (Exception e20) {
			processBA.setLastException(e20);
anywheresoftware.b4a.keywords.Common.LogImpl("214811201","Error in data, cannot read MaxScale",0);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Error in data, cannot read MaxScale"),anywheresoftware.b4a.keywords.Common.False);
if (true) return "";
 };
_fullscale = (int) (anywheresoftware.b4a.keywords.Common.Power(2,_maxscale)*64);
anywheresoftware.b4a.keywords.Common.LogImpl("214811207","MaxScale = "+BA.NumberToString(_maxscale)+" => 6 bit data needs to be multiplied by "+BA.NumberToString(anywheresoftware.b4a.keywords.Common.Power(2,_maxscale))+" to be mA",0);
try {
// Read the same way from position 4; a reply too short to reach it is reported and dropped.
_valvetestmode = (int) (anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar(_rxdata.substring((int) (4),(int) (5))))-anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("@")));
 } 
       catch (Exception e36) {
			processBA.setLastException(e36);
anywheresoftware.b4a.keywords.Common.LogImpl("214811215","Error in data, cannot read ValveTestMode",0);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Error in data, cannot read ValveTestMode"),anywheresoftware.b4a.keywords.Common.False);
if (true) return "";
 };
anywheresoftware.b4a.keywords.Common.LogImpl("214811219","ValveTestMode = "+BA.NumberToString(_valvetestmode)+" (41 = Oxygen, 42 = Propane)",0);
// The label shows the valve test type for modes 41 and 42, and otherwise the selected channel.
if (_valvetestmode==41) { 
mostCurrent._lblchannel.setText(BA.ObjectToCharSequence("Oxygen"));
 }else if(_valvetestmode==42) { 
mostCurrent._lblchannel.setText(BA.ObjectToCharSequence("Propane"));
 }else {
mostCurrent._lblchannel.setText(BA.ObjectToCharSequence(mostCurrent._spnchannel.getSelectedItem()));
 };
// Decoding needs _maxscale and the label already set, and _plot needs the buffer that
// _createcurrentarray fills.
_createcurrentarray(_rxdata);
_plot();
 };
 };
return "";
}
/**
 * Draws the first n buffer entries as one trace, then puts the cursor on the peak and draws the
 * time scale after a live fetch.
 */
public static String  _plot() throws Exception{
android.graphics.Typeface _scalefont = null;
int _n = 0;
int _i = 0;
// _plotsegment raises these as it goes, so they must start at 0 for each trace.
_maxcurrent = (int) (0);
_maxcurrentxaxis = (int) (0);
// The number of points: "All" uses the whole buffer, and a number below the buffer count uses that
// number, so "50" with 51 samples draws 50.
_n = mostCurrent._starter._currentcount;
if ((mostCurrent._spncount.getSelectedItem()).equals("All")) { 
_n = mostCurrent._starter._currentcount;
 }else {
if ((double)(Double.parseDouble(mostCurrent._spncount.getSelectedItem()))<mostCurrent._starter._currentcount) { 
_n = (int) (Double.parseDouble(mostCurrent._spncount.getSelectedItem()));
 };
 };
{
final int step15 = 1;
final int limit15 = (int) (_n-1);
// Index 0 clears the graph and sets the starting point, and each later index draws one line from
// the previous point.
for (_i = (int) (0) ; (step15 > 0 && _i <= limit15) || (step15 < 0 && _i >= limit15); _i = ((int)(0 + _i + step15)) ) {
_plotsegment(_i);
 }
};
anywheresoftware.b4a.keywords.Common.LogImpl("213500431","Max Current: "+BA.NumberToString(_maxcurrent)+", Max Current X Axis: "+BA.NumberToString(_maxcurrentxaxis),0);
// move the cursor to the peak once plotting is complete
_pnlcursor_touch((int) (0),(float) (_maxcurrentxaxis),(float) (0));
// The scale text is drawn only after a live fetch has set _timescale. Loading a file clears it.
if (_timescale>0) { 
// Both orientations draw the text at the same relative spot, mid-width and 92.5% down the graph.
_scalefont = anywheresoftware.b4a.keywords.Common.Typeface.CreateNew(anywheresoftware.b4a.keywords.Common.Typeface.DEFAULT,anywheresoftware.b4a.keywords.Common.Typeface.STYLE_NORMAL);
if (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)<anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)) { 
mostCurrent._cvsgraph.DrawText(mostCurrent.activityBA,"Horiz: "+BA.NumberToString(_timescale)+"mS/div",(float) (mostCurrent._pnlgraph.getWidth()*0.5),(float) (mostCurrent._pnlgraph.getHeight()*0.925),_scalefont,(float) (14),anywheresoftware.b4a.keywords.Common.Colors.Black,BA.getEnumFromString(android.graphics.Paint.Align.class,"LEFT"));
 }else {
mostCurrent._cvsgraph.DrawText(mostCurrent.activityBA,"Horiz: "+BA.NumberToString(_timescale)+"mS/div",(float) (mostCurrent._pnlgraph.getWidth()*0.5),(float) (mostCurrent._pnlgraph.getHeight()*0.925),_scalefont,(float) (14),anywheresoftware.b4a.keywords.Common.Colors.Black,BA.getEnumFromString(android.graphics.Paint.Align.class,"LEFT"));
 };
 };
return "";
}
/**
 * Plots buffer entry ndx: index 0 wipes the graph and sets the pen, each later index draws one
 * line from the previous point and updates the peak.
 */
public static String  _plotsegment(int _ndx) throws Exception{
int _h = 0;
float[] _y = null;
float _x = 0f;
int _n = 0;
_h = 0;
// Only slot 0 of this array is used.
_y = new float[(int) (5)];
_x = 0f;
_n = 0;
_h = _gridh;
// With only one point, index 0 is the only call, so the divisions by n - 1 below are never reached
// with n = 1.
if (_ndx==0) { 
_oldx = 0f;
// Values run from 254 at the top to 0 at the bottom: 127 on a 376-pixel grid gives y = 188.
_oldy[(int) (0)] = (float) (_h*(254-mostCurrent._starter._current[(int) (0)])/(double)254);
mostCurrent._cvsgraph.DrawRect((android.graphics.Rect)(mostCurrent._rectgrid.getObject()),anywheresoftware.b4a.keywords.Common.Colors.Transparent,anywheresoftware.b4a.keywords.Common.True,(float) (1));
 }else {
// The point count is derived as in _plot, so the last point lands on the right edge.
if ((mostCurrent._spncount.getSelectedItem()).equals("All")) { 
_n = mostCurrent._starter._currentcount;
 }else {
if ((double)(Double.parseDouble(mostCurrent._spncount.getSelectedItem()))<=mostCurrent._starter._currentcount) { 
_n = (int) (Double.parseDouble(mostCurrent._spncount.getSelectedItem()));
 }else {
_n = mostCurrent._starter._currentcount;
 };
 };
if (_n<=mostCurrent._starter._currentcount) { 
// Points are spread evenly: a 470-pixel grid and 50 points put index 1 at 9.59 and index 49 at
// 470.
_x = (float) ((_gridw*_ndx)/(double)(_n-1));
 }else {
_x = (float) ((_gridw*_ndx)/(double)(mostCurrent._starter._currentcount-1));
 };
// An index past the end of the buffer throws; the exception is stored and nothing is drawn for
// that index.
try {
// A strict comparison keeps the first of several equal peaks.
if (_maxcurrent<mostCurrent._starter._current[_ndx]) { 
_maxcurrent = mostCurrent._starter._current[_ndx];
_maxcurrentxaxis = (int) (_x);
 };
 } 
       catch (Exception e26) {
			processBA.setLastException(e26);
if (true) return "";
 };
_y[(int) (0)] = (float) ((254-mostCurrent._starter._current[_ndx])*_h/(double)254);
mostCurrent._cvsgraph.DrawLine(_oldx,_oldy[(int) (0)],_x,_y[(int) (0)],_curve[(int) (0)].Color,_curve[(int) (0)].Width);
// The end of this line becomes the start of the next.
_oldx = _x;
_oldy[(int) (0)] = _y[(int) (0)];
 };
return "";
}
/**
 * Moves the cursor on a touch and shows the time and current under it; _plot also calls it to
 * place the cursor on the peak.
 */
public static boolean  _pnlcursor_touch(int _action,float _x,float _y) throws Exception{
// Down, move and up map to cases 0, 1 and 2; Android's down action is 0, so _plot's call takes the
// down branch.
switch (BA.switchObjectToInt(_action,mostCurrent._activity.ACTION_DOWN,mostCurrent._activity.ACTION_MOVE,mostCurrent._activity.ACTION_UP)) {
case 0:
// Down clears the old line at the old _cx first, so _cx can then be moved without leaving a trace
// behind.
_btncursoroff_click();
mostCurrent._btncursoroff.setVisible(anywheresoftware.b4a.keywords.Common.True);
_cx = _x;
// Touches outside the grid width move nothing and show no values.
if (_x>=0 && _x<=_gridw) { 
_drawcursor(_x);
_dispvalues((int) (_x));
 };
 break;
// A move repaints the old line through _drawcursor itself.
case 1:
mostCurrent._btncursoroff.setVisible(anywheresoftware.b4a.keywords.Common.True);
if (_x>=0 && _x<=_gridw) { 
_drawcursor(_x);
_dispvalues((int) (_x));
 };
 break;
// Lifting the finger only logs the position.
case 2:
anywheresoftware.b4a.keywords.Common.LogImpl("213828118","pnlCursor_Touch: x="+anywheresoftware.b4a.keywords.Common.NumberFormat(_x,(int) (1),(int) (0))+", y="+BA.NumberToString(_y),0);
 break;
}
;
// Returning true keeps the move and up events coming after the down.
if (true) return anywheresoftware.b4a.keywords.Common.True;
return false;
}
/**
 * Tapping the value panel removes the cursor and hides the panel.
 */
public static String  _pnldispvalues_touch() throws Exception{
_btncursoroff_click();
return "";
}
/**
 * Resets the static state once per process and creates the three curve records and both timers.
 */
public static String  _process_globals() throws Exception{
_screenx0 = 0;
_screenx1 = 0;
_screeny0 = 0;
_screeny1 = 0;
_screenw = 0;
_screenh = 0;
_border = 0;
_gridx0 = 0;
_gridx1 = 0;
_gridy0 = 0;
_gridy1 = 0;
_gridw = 0;
_gridh = 0;
_divx = 0;
_divy = 0;
_nbdivx = 0;
_nbdivy = 0;
_screencol = 0;
_gridlinecol = 0;
_cx = 0f;
_maxscale = 0;
_valvetestmode = 0;
_timescale = 0;
// The curves are created without Initialize, so colour, width and Draw stay at their Java defaults
// until _initcurves sets them.
_curve = new b4a.edsfl.XACT.viewcurrents._curves[(int) (3)];
{
int d0 = _curve.length;
for (int i0 = 0;i0 < d0;i0++) {
_curve[i0] = new b4a.edsfl.XACT.viewcurrents._curves();
}
}
;
// The timers are only created here; _activity_create initializes them with their event names and
// intervals.
_keepalivetimer = new anywheresoftware.b4a.objects.Timer();
_fetchtimer = new anywheresoftware.b4a.objects.Timer();
return "";
}
/**
 * Hands the save to the starter's SaveSettings sub.
 */
public static String  _savesettings() throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"SaveSettings");
return "";
}
/**
 * Every device command goes through the starter's SendCmd sub, which owns the link.
 */
public static String  _sendcmd(String _cmd) throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,starter.getObject(),"SendCmd",(Object)(_cmd));
return "";
}
/**
 * Replots for a new point count: a stored live reply is decoded again for that count, and a loaded
 * file is replotted from its buffer.
 */
public static String  _spncount_itemclick(int _position,Object _value) throws Exception{
// After a file load the stored reply is empty, so this step is skipped and the loaded samples
// stay.
if (mostCurrent._starter._currentstring.length()>49) { 
_createcurrentarray(mostCurrent._starter._currentstring);
 };
// A buffer of 49 entries or fewer, such as the single entry left by a valve test, gives a toast
// instead of a plot.
if (mostCurrent._starter._current.length>49) { 
_plot();
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("No current available"),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Nothing happens on selection; the fetch and test handlers read the selected device when they
 * build a command.
 */
public static String  _spndevices_itemclick(int _position,Object _value) throws Exception{
return "";
}
/**
 * Renders the whole activity into a bitmap and saves it as a PNG named by the current time in the
 * starter's download folder.
 */
public static String  _takescreenshot() throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _act = null;
anywheresoftware.b4a.agraham.reflection.Reflection _canvas = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper _cvs = null;
String _currentdate = "";
File.OutputStreamWrapper _out = null;
anywheresoftware.b4a.keywords.Common.LogImpl("214483457","TakeScreenshot activated",0);
_act = new anywheresoftware.b4a.agraham.reflection.Reflection();
_canvas = new anywheresoftware.b4a.agraham.reflection.Reflection();
_bmp = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_cvs = new anywheresoftware.b4a.objects.drawable.CanvasWrapper();
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("dd-MMM-yyyy HH:mm:ss");
_currentdate = anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
mostCurrent._activity.setColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
// draw the activity's root view onto a bitmap-backed canvas
_act.Target = _act.GetActivityBA(processBA);
// The root view is read from the activity BA's "vg" field and drawn through the canvas wrapper's
// inner Android canvas.
_act.Target = _act.GetField("vg");
_bmp.InitializeMutable(mostCurrent._activity.getWidth(),mostCurrent._activity.getHeight());
_cvs.Initialize2((android.graphics.Bitmap)(_bmp.getObject()));
_canvas.Target = _cvs;
_canvas.Target = _canvas.GetField("canvas");
_act.RunMethod4("draw",new Object[]{(Object)(_canvas.Target)},new String[]{"android.graphics.Canvas"});
_out = new File.OutputStreamWrapper();
// Folder and file are kept in static fields for _mnuscreenshot_click to attach.
mostCurrent._screenshotfolder = mostCurrent._starter._downloadpath;
mostCurrent._screenshotfile = _currentdate+".png";
// Opened without append, so a capture in the same second overwrites the earlier one.
_out = anywheresoftware.b4a.keywords.Common.File.OpenOutput(mostCurrent._screenshotfolder,mostCurrent._screenshotfile,anywheresoftware.b4a.keywords.Common.False);
_bmp.WriteToStream((java.io.OutputStream)(_out.getObject()),(int) (100),BA.getEnumFromString(android.graphics.Bitmap.CompressFormat.class,"PNG"));
_out.Close();
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Screenshot Captured"),anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Style and visibility record for one curve; _curve holds three, and the plotting reads colour and
 * width from entry 0.
 */
public static class _curves{
public boolean IsInitialized;
public String Name;
public int Color;
public float Width;
public boolean Draw;
/**
 * Marks the record initialized and resets each field to empty, zero or false.
 */
public void Initialize() {
IsInitialized = true;
Name = "";
Color = 0;
Width = 0f;
Draw = false;
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
}
