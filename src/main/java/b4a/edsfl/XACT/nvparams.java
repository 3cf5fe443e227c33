/*
 * Reads, edits, saves and resets a connected unit's non-volatile parameters, passing all link
 * traffic to the starter's Connect, Disconnect and SendCmd subs. After the "0" ID reply,
 * _nvparamtimer_tick sends one 71 query per index and disables itself; _newdata passes each reply
 * to _donvparamquery, which appends display, raw, min and max entries and re-enables the timer,
 * until an "&" reply ends the run. Save sends a 77 command, and its reply makes _donvparamupdate
 * rebuild every list. starter._nvpmode decides how each reply is read, and starter fields keep the
 * lists and edit state for activity_resume. Startup runs onCreate, WaitForLayout, then
 * afterFirstLayout, which raises globals, activity_create and activity_resume.
 */
package b4a.edsfl.XACT;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.ActivityWrapper;

import java.lang.ref.WeakReference;

/**
 * The lifecycle overrides below turn Android callbacks into named events such as activity_create
 * and activity_pause. The static underscore methods further down handle those events and reach
 * this instance's views through mostCurrent.
 */
public class nvparams extends Activity implements B4AActivity{
	/**
	 * The instance that currently owns the screen. onCreate and onResume set it, and onPause
	 * clears it unless dontPause is set. Every static handler below dereferences it, so those
	 * handlers depend on a live, unpaused instance.
	 */
	public static nvparams mostCurrent;
	/**
	 * Makes WaitForLayout finish its work once per creation. onCreate resets it to false, and
	 * WaitForLayout sets it once the layout has a real size.
	 */
	static boolean afterFirstLayout;
	/**
	 * Passed to activity_create as the first-time flag. It is cleared after the first create event
	 * in the process, so later instances receive false.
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
    public static boolean dontPause;
    /**
     * Weak reference to an instance that paused without finishing. A later onCreate in the same
     * process finishes that instance, so two copies of the screen do not stay alive together.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Cached result of the activity_keypress lookup. It stays null until the first key press and
     * is then reused for later presses.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Drives the parameter read one query at a time. activity_create gives it a 50 ms interval, each
 * tick disables it after sending, and _newdata enables it again only when a reply has been
 * handled.
 */
public static anywheresoftware.b4a.objects.Timer _nvparamtimer = null;
public static anywheresoftware.b4a.phone.Phone.PhoneWakeState _pws = null;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public adr.stringfunctions.stringfunctions _sf = null;
/**
 * Marks a 5-second window in which taps on Cancel are counted toward opening the hidden debug
 * list.
 */
public static anywheresoftware.b4a.objects.Timer _debugtimer = null;
public anywheresoftware.b4a.objects.IME _ime = null;
public anywheresoftware.b4a.audio.Beeper _beep = null;
/**
 * Ticks once a second to repaint the link status label from the starter's connection state.
 */
public static anywheresoftware.b4a.objects.Timer _keepalivetimer = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnconnect = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnrefresh = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btncancel = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnsave = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnreset = null;
public anywheresoftware.b4a.objects.LabelWrapper _lbltitle = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblsocketstatus = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblnvparamval = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblnvparamdef = null;
public anywheresoftware.b4a.objects.LabelWrapper _lbldevice = null;
public anywheresoftware.b4a.objects.EditTextWrapper _edittxtnvparamval = null;
/**
 * Visible rows in the form "index name: value". Row n is expected to describe parameter n, and
 * _lvnvparam_itemclick checks this.
 */
public anywheresoftware.b4a.objects.ListViewWrapper _lvnvparam = null;
public anywheresoftware.b4a.objects.ListViewWrapper _lvnvparamval = null;
/**
 * Raw comma rows as received, one per parameter, with the same positions as _lvnvparam.
 * _lvnvparam_itemclick reads the type, writable flag, current value and list labels from here.
 */
public anywheresoftware.b4a.objects.ListViewWrapper _lvnvparamhidden = null;
/**
 * Device picker. Row 0 is the local "WiFiBox", and each further row is "n name", where n is the
 * remote address parsed later.
 */
public anywheresoftware.b4a.objects.ListViewWrapper _lvdevices = null;
public anywheresoftware.b4a.objects.ListViewWrapper _lvdebugmode = null;
/**
 * Scratch list that _donvparamupdate fills and then empties during one rebuild.
 */
public anywheresoftware.b4a.objects.collections.List _lstnvparam = null;
/**
 * Number of the parameter being edited. A value of 999 marks "nothing selected" in activity_resume
 * and in the starter fields that Cancel and Refresh reset.
 */
public static float _currentnvp = 0f;
/**
 * Index of the last 71 query sent. _donvparamquery rejects any reply whose index field differs
 * from it.
 */
public static int _nvpindex = 0;
/**
 * Remote device number parsed from the leading digits of the device label, for example "3 X" gives
 * 3. Zero means the local box, and commands then carry no "#n," prefix.
 */
public static int _nvpdeviceaddr = 0;
/**
 * Type code from field 2 of the selected raw row. Save uses it to choose between range-checking
 * the typed text and sending a picked list position.
 */
public static int _currenttype = 0;
/**
 * Value that Save sends. It comes from the typed text for numeric types, and from the row's
 * current value or the picked list position for list types.
 */
public static float _currentval = 0f;
public static int _debugcounter = 0;
public b4a.edsfl.XACT.main _main = null;
public b4a.edsfl.XACT.starter _starter = null;
public b4a.edsfl.XACT.control _control = null;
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
@Override
	public void onCreate(Bundle savedInstanceState) {
        // A process-wide BA is built only on the first creation in the process. A later creation
        // instead finishes any earlier instance that paused without finishing.
        super.onCreate(savedInstanceState);
        mostCurrent = this;
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "b4a.edsfl.XACT", "b4a.edsfl.XACT.nvparams");
			processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (nvparams).");
				p.finish();
			}
		}
        // Events stay marked as paused until afterFirstLayout has built the activity's own BA and
        // raised activity_create.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // Drops the link to the old activity BA, so nothing reaches it while this instance waits
        // for its first layout.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		// Reset so the WaitForLayout run started below does its work for this instance even when
		// an earlier instance already ran it.
		afterFirstLayout = false;
		WaitForLayout wl = new WaitForLayout();
		// wl is handed to the starter helper as well. When the helper returns true, the layout
		// wait is posted here after 5 ms.
		if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Polls every 5 ms until the root layout has a non-zero width. It then freezes the layout size
	 * and calls afterFirstLayout once.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			// Stops when setup has already run or when no instance is current, for example after
			// onPause cleared mostCurrent.
			if (afterFirstLayout || mostCurrent == null)
				return;
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5);
                return;
            }
			// Pins the measured height and width into the layout params, so views loaded later are
			// laid out against a fixed size.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	/**
	 * Builds the activity BA and wrapper, then raises globals, activity_create and activity_resume
	 * in that order. It returns early if another instance became current, either before it starts
	 * or during the create event.
	 */
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "b4a.edsfl.XACT", "b4a.edsfl.XACT.nvparams");
		processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // Resets the view id counter before any view wrapper is created for this instance.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // Extra SHELL and CREATE events are raised only when the runtime reports shell mode. SHELL
        // is raised only on the first creation.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "b4a.edsfl.XACT.nvparams", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals come first, then per-activity globals. activity_create calls methods on
        // the wrappers that _globals allocates, so _globals must run before it.
        initializeProcessGlobals();
        initializeGlobals();
        
        BA.LogInfo("** Activity (nvparams) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        isFirst = false;
		// activity_create can start another activity. If a new instance took over meanwhile, this
		// one must not raise its resume event.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (nvparams) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // On API 11 and later the options menu is rebuilt through reflection, so items added
        // during activity_create appear.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	/**
	 * Collects items that activity_create adds. onCreateOptionsMenu turns them into real menu
	 * entries.
	 */
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new java.util.ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
	    super.onCreateOptionsMenu(menu);
        try {
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(getClass().getMethod("getActionBar").invoke(this), true);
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
            // Items marked addToBar are shown in the action bar when there is room. This is done
            // through reflection on API 11 and later.
            if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    if (bmi.addToBar) {
				android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                } catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Click events are named from the lower-cased event name plus "_click". For example
			// "mnuControl" becomes "mnucontrol_click", which reaches _mnucontrol_click.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}	
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    // The action bar home button has its own event and is not passed to the item click listeners.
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
       // The focus event is raised only when a matching sub exists.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	private class B4AMenuItemsClickListener implements android.view.MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(android.view.MenuItem item) {
			
			// The menu item's title is passed as the event sender.
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
					
			return true;
		}
	}
    /**
     * Gives the class to CallSubDelayed in _newdata, so delayed calls to btnRefresh_Click reach
     * the current instance of this screen.
     */
    public static Class<?> getObject() {
		return nvparams.class;
	}
    /**
     * Raises activity_keypress with the key code. A null or true result counts as handled;
     * otherwise Back finishes the activity and other keys fall through.
     */
    private class HandleKeyDelayed implements Runnable {
        int kc;
        public void run() {
            runDirectly(kc);
        }
        public boolean runDirectly(int keyCode) {
            Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
            // _activity_keypress returns True on every path, so in practice the finish() branch
            // below is not reached from this screen.
            if (res == null || res == true) {
                return true;
            }
            else if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK) {
				finish();
				return true;
			}
            return false;
        }
        
    }
    @Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
            // On API 18 and later, Back is posted to the handler and reported as handled at once.
            // The keypress sub therefore runs after onKeyDown returns.
            if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK &&
                    android.os.Build.VERSION.SDK_INT >= 18) {
                HandleKeyDelayed hk = new HandleKeyDelayed();
                hk.kc = keyCode;
                BA.handler.post(hk);
                return true;
            }
            else {
                // Other keys are raised synchronously. A false result sends them on to the default
                // handling.
                if (new HandleKeyDelayed().runDirectly(keyCode))
                    return true;
		    }
        }
		return super.onKeyDown(keyCode, event);
	}
    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
		// The keyup lookup is cached the same way as the keypress lookup.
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
	public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
		// Stores the new intent, so later getIntent() calls return it instead of the launch
		// intent.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // Pausing before afterFirstLayout has run, or pausing an instance that is no longer
        // current, raises no pause event.
        if (_activity == null)
            return;
		if (this != mostCurrent)
			return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (nvparams) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (nvparams) Pause event (activity is not paused). **");
        // The isFinishing flag is passed as UserClosed, which is true when the activity is
        // finishing rather than only going to the background.
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        // With dontPause set, the pause event is still raised, but events are not marked paused
        // and mostCurrent is kept.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // An instance that is only backgrounded is remembered, so the next onCreate can finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		// Clearing the reference stops a later onCreate from finishing an instance that has
		// already been destroyed.
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        // Reclaims mostCurrent before the resume event is posted, so ResumeMessage sees this
        // instance as current.
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}

    /**
     * Holds the instance weakly and raises activity_resume only if that same instance is still
     * current when the message runs.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			nvparams mc = mostCurrent;
			if (mc == null || mc != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (nvparams) Resume **");
		    // Checked again after logging, so the event is dropped if another instance became
		    // current in between.
		    if (mc != mostCurrent)
                return;
		    processBA.raiseEvent(mc._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    android.content.Intent data) {
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	/**
	 * Raises the "globals" event, which _globals handles by allocating fresh view wrappers and
	 * zeroing this screen's static fields.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}

/**
 * One activity_permissionresult event is raised per permission, carrying the permission name and
 * whether it was granted.
 */
public void onRequestPermissionsResult(int requestCode,
    String permissions[], int[] grantResults) {
    for (int i = 0;i < permissions.length;i++) {
        // Each permission raises its own event.
        Object[] o = new Object[] {permissions[i], grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED};
        processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
    }
        
}

/**
 * Runs main's process-global setup by reflection, using the app's package name. Any failure is
 * wrapped in a RuntimeException.
 */
public static void initializeProcessGlobals() {
    try {
        Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
    } catch (Exception e) {
        throw new RuntimeException(e);
    }
}
/**
 * Loads the "NVParams" layout and builds the menu, with Debug only when the starter's debug mode
 * is on at creation. It styles the lists, hides the value picker and its overlay label,
 * initialises the three timers, IME and beeper, and fills the two debug choices.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("NVParams",mostCurrent.activityBA);
mostCurrent._activity.setTitle(BA.ObjectToCharSequence(mostCurrent._starter._appname));
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Control"),"mnuControl");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Map View"),"mnuMap");
if ((mostCurrent._starter._enabledebugmode)) { 
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Debug"),"mnuDebug");
 };
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("XP870 Sequencer"),"mnXP870Sequencer");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("View Currents"),"mnuViewCurrents");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Save Settings to File"),"mnuSaveSettings");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Run Script"),"mnuRunScript");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("XCAL Test"),"mnuXCalTest");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Bluetooth Setup"),"mnuBluetooth");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("WiFi Setup"),"mnuWiFi");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("User's Guide"),"mnuUsersGuide");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("About"),"mnuAbout");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Exit"),"mnuExit");
// Sets row height and text size per list. The raw list uses smaller 20 dip rows with size 10 text,
// which fits its long comma rows.
mostCurrent._lvnvparam.getSingleLineLayout().setItemHeight(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (36)));
mostCurrent._lvnvparam.getSingleLineLayout().Label.setTextSize((float) (16));
mostCurrent._lvnvparam.setFastScrollEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lvnvparamhidden.getSingleLineLayout().setItemHeight(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20)));
mostCurrent._lvnvparamhidden.getSingleLineLayout().Label.setTextSize((float) (10));
mostCurrent._lvnvparamhidden.setFastScrollEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lvnvparamval.getSingleLineLayout().setItemHeight(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (36)));
mostCurrent._lvnvparamval.getSingleLineLayout().Label.setTextSize((float) (20));
mostCurrent._lvnvparamval.setFastScrollEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lvnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.False);
// The overlay label is given the edit box's exact bounds. _lvnvparam_itemclick shows it over the
// edit box for list-type parameters.
mostCurrent._lblnvparamval.setTop(mostCurrent._edittxtnvparamval.getTop());
mostCurrent._lblnvparamval.setLeft(mostCurrent._edittxtnvparamval.getLeft());
mostCurrent._lblnvparamval.setWidth(mostCurrent._edittxtnvparamval.getWidth());
mostCurrent._lblnvparamval.setHeight(mostCurrent._edittxtnvparamval.getHeight());
mostCurrent._lblnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._lbltitle.setGravity(anywheresoftware.b4a.keywords.Common.Gravity.CENTER);
mostCurrent._lbltitle.setColor(anywheresoftware.b4a.keywords.Common.Colors.ARGB((int) (255),(int) (230),(int) (167),(int) (167)));
mostCurrent._lvdevices.getSingleLineLayout().setItemHeight(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (36)));
mostCurrent._lvdevices.getSingleLineLayout().Label.setTextSize((float) (18));
mostCurrent._lvdevices.setFastScrollEnabled(anywheresoftware.b4a.keywords.Common.True);
// In Bluetooth mode Connect is enabled. Otherwise, a starter IP with no "." shows a message and
// disables Connect. An IP containing a dot leaves the button as the layout set it.
if ((mostCurrent._starter._radiomode==mostCurrent._starter._bt_mode)) { 
mostCurrent._btnconnect.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 }else if((mostCurrent._starter._myip.indexOf(".")==-1)) { 
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence("No WiFi Access Point"),BA.ObjectToCharSequence(mostCurrent._starter._appname),processBA);
mostCurrent._btnconnect.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
mostCurrent._sf._initialize(processBA);
mostCurrent._lstnvparam.Initialize();
// Event prefixes map ticks to handlers below: "NVParamTimer" to _nvparamtimer_tick,
// "KeepAliveTimer" to _keepalivetimer_tick and "DebugTimer" to _debugtimer_tick.
_nvparamtimer.Initialize(processBA,"NVParamTimer",(long) (50));
_keepalivetimer.Initialize(processBA,"KeepAliveTimer",(long) (1000));
mostCurrent._ime.Initialize("IME");
mostCurrent._beep.Initialize((int) (300),(int) (500));
_debugtimer.Initialize(processBA,"DebugTimer",(long) (5000));
_debugcounter = (int) (0);
mostCurrent._lvdebugmode.Clear();
mostCurrent._lvdebugmode.getSingleLineLayout().setItemHeight(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (36)));
mostCurrent._lvdebugmode.getSingleLineLayout().Label.setTextSize((float) (18));
// Row 0 and row 1 match case 0 and case 1 in _lvdebugmode_itemclick.
mostCurrent._lvdebugmode.AddSingleLine(BA.ObjectToCharSequence("Enable Debug Mode"));
mostCurrent._lvdebugmode.AddSingleLine(BA.ObjectToCharSequence("Reset simulator to factory defaults"));
return "";
}
/**
 * Back closes the debug list if it is showing. Otherwise it stops the query timer, sets the
 * starter's appmode to 1, opens Control and finishes. It returns True in every case, so no key
 * reaches the default handling.
 */
public static boolean  _activity_keypress(int _keycode) throws Exception{
if ((_keycode==anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK)) { 
if ((mostCurrent._lvdebugmode.getVisible()==anywheresoftware.b4a.keywords.Common.True)) { 
mostCurrent._lvdebugmode.setVisible(anywheresoftware.b4a.keywords.Common.False);
 }else {
_nvparamtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._starter._appmode = (int) (1);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"Control");
mostCurrent._activity.Finish();
 };
 };
return anywheresoftware.b4a.keywords.Common.True;
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
/**
 * Keeps the screen awake, sets appmode to 2, paints the link status at once, and redraws both
 * parameter lists from the starter's copies. It then restores any edit in progress, relays the
 * layout for landscape, and rebuilds the device picker.
 */
public static String  _activity_resume() throws Exception{
_pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
mostCurrent._starter._appmode = (int) (2);
_keepalivetimer_tick();
mostCurrent._lvnvparam.Clear();
{
final int step179 = 1;
final int limit179 = (int) (mostCurrent._starter._lstnvparams.getSize()-1);
// Iterates from 0 to size-1 inclusive. An empty list gives a limit of -1, so no rows are added.
for (int _i1 = (int) (0); (step179 > 0 && _i1 <= limit179) || (step179 < 0 && _i1 >= limit179); _i1 = ((int)(0 + _i1 + step179)) ) {
mostCurrent._lvnvparam.AddSingleLine(BA.ObjectToCharSequence(BA.ObjectToString(mostCurrent._starter._lstnvparams.Get(_i1))));
 }
};
mostCurrent._lvnvparamhidden.Clear();
{
final int step182 = 1;
final int limit182 = (int) (mostCurrent._starter._lstnvparamshidden.getSize()-1);
for (int _i = (int) (0); (step182 > 0 && _i <= limit182) || (step182 < 0 && _i >= limit182); _i = ((int)(0 + _i + step182)) ) {
mostCurrent._lvnvparamhidden.AddSingleLine(BA.ObjectToCharSequence(BA.ObjectToString(mostCurrent._starter._lstnvparamshidden.Get(_i))));
 }
};
// A non-empty stored definition means an edit was in progress, so the edit box and the type, value
// and parameter number are restored from the starter. Otherwise 999 marks that no parameter is
// selected.
if ((mostCurrent._starter._nvparamdef.length()>0)) { 
mostCurrent._lblnvparamdef.setText(BA.ObjectToCharSequence(mostCurrent._starter._nvparamdef));
mostCurrent._edittxtnvparamval.setText(BA.ObjectToCharSequence(mostCurrent._starter._nvparamval));
mostCurrent._edittxtnvparamval.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_currenttype = mostCurrent._starter._currenttype;
_currentval = mostCurrent._starter._currentval;
_currentnvp = mostCurrent._starter._currentnvp;
 }else {
_currentnvp = (float) (999);
 };
// A screen wider than it is tall gets a landscape layout. The edit box moves right of the
// definition label, the picker and parameter list start below it, Save sits left of Cancel, and
// the list runs to the bottom edge.
if ((anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)>anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA))) { 
mostCurrent._edittxtnvparamval.setLeft((int) (mostCurrent._lblnvparamdef.getLeft()+mostCurrent._lblnvparamdef.getWidth()));
mostCurrent._edittxtnvparamval.setTop(mostCurrent._lblnvparamdef.getTop());
mostCurrent._lblnvparamval.setTop(mostCurrent._edittxtnvparamval.getTop());
mostCurrent._lblnvparamval.setLeft(mostCurrent._edittxtnvparamval.getLeft());
mostCurrent._lblnvparamval.setWidth(mostCurrent._edittxtnvparamval.getWidth());
mostCurrent._lblnvparamval.setHeight(mostCurrent._edittxtnvparamval.getHeight());
mostCurrent._lvnvparamval.setLeft(mostCurrent._edittxtnvparamval.getLeft());
mostCurrent._lvnvparamval.setTop((int) (mostCurrent._edittxtnvparamval.getTop()+mostCurrent._edittxtnvparamval.getHeight()));
mostCurrent._btnsave.setTop(mostCurrent._btncancel.getTop());
mostCurrent._btnsave.setLeft((int) (mostCurrent._btncancel.getLeft()-mostCurrent._btnsave.getWidth()));
mostCurrent._lvnvparam.setTop((int) (mostCurrent._edittxtnvparamval.getTop()+mostCurrent._edittxtnvparamval.getHeight()));
mostCurrent._lvnvparam.setHeight((int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._lvnvparam.getTop()));
mostCurrent._lvdevices.setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (30),mostCurrent.activityBA));
 }else {
mostCurrent._lvdevices.setWidth((int) (mostCurrent._lbldevice.getWidth()+mostCurrent._btncancel.getWidth()));
 };
if ((mostCurrent._starter._enabledebugmode)) { 
mostCurrent._btnreset.setVisible(anywheresoftware.b4a.keywords.Common.True);
 }else {
mostCurrent._btnreset.setVisible(anywheresoftware.b4a.keywords.Common.False);
 };
// The top bar is laid out left to right: Connect at 20% of the width, then the status label and
// the device label at 30% each. The device picker is aligned under the device label.
mostCurrent._btnconnect.setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (20),mostCurrent.activityBA));
mostCurrent._lblsocketstatus.setLeft((int) (mostCurrent._btnconnect.getLeft()+mostCurrent._btnconnect.getWidth()));
mostCurrent._lblsocketstatus.setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (30),mostCurrent.activityBA));
mostCurrent._lbldevice.setLeft((int) (mostCurrent._lblsocketstatus.getLeft()+mostCurrent._lblsocketstatus.getWidth()));
mostCurrent._lbldevice.setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (30),mostCurrent.activityBA));
mostCurrent._lvdevices.setLeft(mostCurrent._lbldevice.getLeft());
mostCurrent._lbldevice.setText(BA.ObjectToCharSequence(mostCurrent._starter._nvpdevicename));
// With known remote IDs the picker gets "WiFiBox" and then each stored "n name" entry. Without
// any, the label and picker fall back to the local "WiFiBox" alone.
if (mostCurrent._starter._lstid.getSize()>0) { 
mostCurrent._lvdevices.Clear();
mostCurrent._lvdevices.AddSingleLine(BA.ObjectToCharSequence("WiFiBox"));
{
final int step232 = 1;
final int limit232 = (int) (mostCurrent._starter._lstid.getSize()-1);
for (int _i = (int) (0); (step232 > 0 && _i <= limit232) || (step232 < 0 && _i >= limit232); _i = ((int)(0 + _i + step232)) ) {
mostCurrent._lvdevices.AddSingleLine(BA.ObjectToCharSequence(BA.ObjectToString(mostCurrent._starter._lstid.Get(_i))));
 }
};
// The address is the text before the first space, and only when that space is past position 0. For
// example "2 X" gives 2, while "WiFiBox" has no space and gives 0.
if ((anywheresoftware.b4a.keywords.Common.Not(mostCurrent._lbldevice.getText().equals("Select Device"))) && mostCurrent._lbldevice.getText().indexOf(" ")>0) { 
_nvpdeviceaddr = (int)(Double.parseDouble(mostCurrent._lbldevice.getText().substring((int) (0),mostCurrent._lbldevice.getText().indexOf(" "))));
 }else {
_nvpdeviceaddr = (int) (0);
 };
 }else {
mostCurrent._lbldevice.setText(BA.ObjectToCharSequence("WiFiBox"));
mostCurrent._lvdevices.Clear();
mostCurrent._lvdevices.AddSingleLine(BA.ObjectToCharSequence("WiFiBox"));
 };
_keepalivetimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// With no device chosen, the query timer stays off, so no parameter read runs in the background.
if ((mostCurrent._lbldevice.getText().equals("Select Device"))) { 
_nvparamtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * An error containing "ETIMEDOUT" after its first character opens a dialog; any other error is
 * shown as a toast. Both cases are logged and the starter is told to disconnect.
 */
public static String  _astreamerror(String _error) throws Exception{
if ((_error.indexOf("ETIMEDOUT")>0)) { 
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence("Disconnected from Access Point"),BA.ObjectToCharSequence(mostCurrent._starter._appname),processBA);
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(_error),anywheresoftware.b4a.keywords.Common.False);
 };
_dolog(_error);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"Disconnect");
return "";
}
/**
 * When the edit box holds text, the edit is abandoned: the picker, overlay and device list are
 * hidden, and the local and starter edit fields are reset, with 999 marking no parameter. Every
 * tap also feeds the hidden debug-menu counter.
 */
public static String  _btncancel_click() throws Exception{
if ((mostCurrent._edittxtnvparamval.getText().equals("")==anywheresoftware.b4a.keywords.Common.False)) { 
mostCurrent._lvnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lvnvparamval.Clear();
mostCurrent._lvnvparam.setEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lblnvparamdef.setText(BA.ObjectToCharSequence(""));
mostCurrent._edittxtnvparamval.setText(BA.ObjectToCharSequence(""));
mostCurrent._edittxtnvparamval.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lblnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._starter._nvparamdef = "";
mostCurrent._starter._nvparamval = "";
mostCurrent._starter._currentnvp = (int) (999);
mostCurrent._starter._currenttype = (int) (0);
mostCurrent._starter._currentval = (float) (0);
mostCurrent._lvdevices.setVisible(anywheresoftware.b4a.keywords.Common.False);
 };
// repeated taps within the debug timer window open the hidden debug menu
if ((_debugtimer.getEnabled()==anywheresoftware.b4a.keywords.Common.True)) { 
// The first tap only starts the 5-second window with the counter at 0. Taps two to seven raise it
// to 6, so the seventh tap within the window opens the debug list.
_debugcounter = (int) (_debugcounter+1);
if ((_debugcounter==6)) { 
mostCurrent._lvdebugmode.setLeft(anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (5),mostCurrent.activityBA));
mostCurrent._lvdebugmode.setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (90),mostCurrent.activityBA));
mostCurrent._lvdebugmode.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lvdebugmode.BringToFront();
// The list is sized to fit its rows exactly, for example 2 rows of 36 dip each.
mostCurrent._lvdebugmode.setHeight((int) (mostCurrent._lvdebugmode.getSize()*mostCurrent._lvdebugmode.getSingleLineLayout().getItemHeight()));
mostCurrent._lvdebugmode.setTop(mostCurrent._btnsave.getTop());
// Turning the timer off and on restarts the 5-second period. _debugtimer_tick then hides the list
// and zeroes the counter when it expires.
_debugtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_debugtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
 }else {
_debugcounter = (int) (0);
_debugtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Long-pressing Cancel drops the device choice and every parameter list, including the starter's
 * min and max lists. The label shows "Select Device" only when remote IDs are known.
 */
public static String  _btncancel_longclick() throws Exception{
if ((mostCurrent._starter._lstid.getSize()==0)) { 
mostCurrent._lbldevice.setText(BA.ObjectToCharSequence("WiFiBox"));
 }else {
mostCurrent._lbldevice.setText(BA.ObjectToCharSequence("Select Device"));
 };
mostCurrent._starter._nvpdevicename = mostCurrent._lbldevice.getText();
mostCurrent._lvnvparam.Clear();
mostCurrent._lvnvparamhidden.Clear();
mostCurrent._starter._lstnvparams.Clear();
mostCurrent._starter._lstnvparamshidden.Clear();
mostCurrent._starter._lstmin.Clear();
mostCurrent._starter._lstmax.Clear();
return "";
}
/**
 * The button's own text holds the link state. Connect first disconnects, then resets the lists and
 * device choice. Disconnect also repaints the status label red.
 */
public static String  _btnconnect_click() throws Exception{
if ((mostCurrent._btnconnect.getText().equals("Connect"))) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"Disconnect");
// Reset before Connect: over UDP, Connected (and its ID query) runs inside the Connect call.
mostCurrent._starter._lstnvparams.Clear();
mostCurrent._starter._lstnvparamshidden.Clear();
mostCurrent._lbldevice.setText(BA.ObjectToCharSequence("Select Device"));
mostCurrent._lvnvparam.Clear();
mostCurrent._starter._nvpdevicename = mostCurrent._lbldevice.getText();
_nvpdeviceaddr = (int) (0);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"Connect");
// The text changes right away; _connected sets it to "Disconnect" again once the link reports.
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
 }else {
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"Disconnect");
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Connect"));
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("Disconnected"));
 };
return "";
}
/**
 * Starts a full read while connected. With "Select Device" showing and remote IDs known, it opens
 * the device picker instead and stops. Otherwise it clears all edit state and lists and sends the
 * 71 query for index 0, either locally in mode 1 or prefixed for a remote device in mode 5.
 */
public static String  _btnrefresh_click() throws Exception{
String _msgtocircuit = "";
if ((mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected)) { 
if ((mostCurrent._lbldevice.getText().equals("Select Device"))) { 
if (mostCurrent._starter._lstid.getSize()>0) { 
_lbldevice_click();
return "";
 };
mostCurrent._lbldevice.setText(BA.ObjectToCharSequence("WiFiBox"));
 };
mostCurrent._starter._nvparamdef = "";
mostCurrent._starter._nvparamval = "";
mostCurrent._starter._currentnvp = (int) (999);
mostCurrent._starter._currenttype = (int) (0);
mostCurrent._starter._currentval = (float) (0);
mostCurrent._lvnvparam.Clear();
mostCurrent._starter._lstnvparams.Clear();
mostCurrent._starter._lstnvparamshidden.Clear();
mostCurrent._starter._lstmin.Clear();
mostCurrent._starter._lstmax.Clear();
mostCurrent._lvnvparamhidden.Clear();
mostCurrent._lvnvparamval.Clear();
mostCurrent._lvnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._starter._tmocount = (int) (0);
_nvpindex = (int) (0);
if ((mostCurrent._lbldevice.getText().equals("WiFiBox"))) { 
// For the local box this sends "710". For label "3 X" it sends "#3,710".
_msgtocircuit = "71"+BA.NumberToString(_nvpindex);
mostCurrent._starter._nvpmode = (int) (1);
 }else {
_nvpdeviceaddr = (int)(Double.parseDouble(mostCurrent._lbldevice.getText().substring((int) (0),mostCurrent._lbldevice.getText().indexOf(" "))));
_msgtocircuit = "#"+BA.NumberToString(_nvpdeviceaddr)+",71"+BA.NumberToString(_nvpindex);
mostCurrent._starter._nvpmode = (int) (5);
 };
_sendcmd(_msgtocircuit);
// _newdata ignores replies while _lastcmd is empty, so it is set as soon as the query goes out.
mostCurrent._starter._lastcmd = _msgtocircuit;
mostCurrent._lblnvparamdef.setText(BA.ObjectToCharSequence(""));
mostCurrent._edittxtnvparamval.setText(BA.ObjectToCharSequence(""));
mostCurrent._edittxtnvparamval.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// The Done key triggers _edittxtnvparamval_enterpressed, which saves.
mostCurrent._edittxtnvparamval.setForceDoneButton(anywheresoftware.b4a.keywords.Common.True);
_dolog("Menu Query "+_msgtocircuit);
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Runs the reset flow as a resumable sub, so the confirmation dialog can wait without blocking the
 * UI thread.
 */
public static void  _btnreset_click() throws Exception{
ResumableSub_btnReset_Click rsub = new ResumableSub_btnReset_Click(null);
rsub.resume(processBA, null);
}
/**
 * State machine for btnReset. State 1 checks the link, state 3 shows the dialog and suspends, and
 * state 17 stores the answer before state 4. Cancel leaves through state 6, and state 13 builds
 * and sends the reset command in mode 7.
 */
public static class ResumableSub_btnReset_Click extends BA.ResumableSub {
String _msg = "";
int _result = 0;
b4a.edsfl.XACT.nvparams parent;

public ResumableSub_btnReset_Click(b4a.edsfl.XACT.nvparams parent) {
this.parent = parent;
}

@Override
public void resume(BA ba, Object[] result) throws Exception{
while (true) {
switch (state) {
case -1:
return;
case 0: {
state = 1;
_msg = "";
continue; }
case 1: {
state = 16;
// States 3 to 13 run only while connected. Otherwise state 15 shows a toast.
if ((mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected)) { 
state = 3;
 }else {
state = 15;
 };
continue; }
case 3: {
state = 4;
anywheresoftware.b4a.keywords.Common.Msgbox2Async(BA.ObjectToCharSequence("This will reset the selected device's settings to their default factory value"),BA.ObjectToCharSequence(mostCurrent._starter._appname),"OK","Cancel","",(anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper(), (android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null)),processBA,anywheresoftware.b4a.keywords.Common.False);
// suspend until msgbox_result arrives
anywheresoftware.b4a.keywords.Common.WaitFor("msgbox_result", processBA, this, null);
// Resumed with the dialog answer, this continues at state 17, which copies result[0] into _result.
state = 17;
return; }
case 4: {
state = 9;
if ((_result==anywheresoftware.b4a.keywords.Common.DialogResponse.CANCEL)) { 
state = 6;
 };
continue; }
case 6: {
state = 9;
return; }
case 9: {
state = 10;
continue; }
case 10: {
state = 13;
// A remote device adds a "#n," prefix built from the current _nvpdeviceaddr, so device 2 gives
// "#2,700". The local box and "Select Device" send plain "700".
if ((anywheresoftware.b4a.keywords.Common.Not(mostCurrent._lbldevice.getText().equals("Select Device")) && anywheresoftware.b4a.keywords.Common.Not(mostCurrent._lbldevice.getText().equals("WiFiBox")))) { 
state = 12;
 };
continue; }
case 12: {
state = 13;
_msg = "#"+BA.NumberToString(_nvpdeviceaddr)+",";
continue; }
case 13: {
state = 16;
_msg = _msg+"700";
// Mode 7 makes _newdata confirm the reset and queue a refresh when the reply is not "&".
mostCurrent._starter._nvpmode = (int) (7);
_sendcmd(_msg);
_dolog("NVP Reset NV Params to default"+_msg);
continue; }
case 15: {
state = 16;
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
continue; }
case 16: {
state = -1;
continue; }
case 17: {
state = 4;
_result = (Integer) result[0];
continue; }
default:
continue;
}
}
}
}
public static void  _msgbox_result(int _result) throws Exception{
}
/**
 * Works only while connected. It copies the definition, text and type to the starter first, skips
 * a blank entry, and range-checks numeric types. It then sends the 77 command in mode 2 and clears
 * both lists, which _donvparamupdate rebuilds from the starter's raw rows when the reply arrives.
 */
public static String  _btnsave_click() throws Exception{
String _msg = "";
float _val = 0f;
float _min = 0f;
float _max = 0f;
if ((mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected)) { 
mostCurrent._starter._nvparamdef = mostCurrent._lblnvparamdef.getText();
mostCurrent._starter._nvparamval = mostCurrent._edittxtnvparamval.getText();
mostCurrent._starter._currenttype = _currenttype;
if ((mostCurrent._starter._sf._vvvvvvv4(mostCurrent._edittxtnvparamval.getText()).length()==0)) { 
return "";
 };
// numeric types are range checked against the device's min and max
if ((_currenttype<2 || _currenttype==9 || _currenttype==11 || _currenttype==12 || _currenttype==13)) { 
_val = (float) (0+Double.parseDouble(mostCurrent._edittxtnvparamval.getText()));
// Min and max are looked up by parameter number, which assumes entry n of _lstmin/_lstmax belongs
// to parameter n. A type that stores no maximum ("", type 1) has no upper bound.
_min = (float)(BA.ObjectToNumber(mostCurrent._starter._lstmin.Get((int) (_currentnvp))));
_max = Float.MAX_VALUE;
if (BA.ObjectToString(mostCurrent._starter._lstmax.Get((int) (_currentnvp))).length()>0) { 
_max = (float)(BA.ObjectToNumber(mostCurrent._starter._lstmax.Get((int) (_currentnvp))));};
// For example, a type 0 row stored with min "0" and max "255" rejects 300 with a toast and a beep,
// and nothing is sent.
if ((_val<_min) || (_val>_max)) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Value too low or too high"),anywheresoftware.b4a.keywords.Common.False);
mostCurrent._beep.Beep();
return "";
 };
// For list types _currentval is the row's value or the position chosen since. It is not parsed
// from the text.
_currentval = _val;
 };
mostCurrent._starter._currentval = _currentval;
if ((anywheresoftware.b4a.keywords.Common.Not(mostCurrent._lbldevice.getText().equals("Select Device")) && anywheresoftware.b4a.keywords.Common.Not(mostCurrent._lbldevice.getText().equals("WiFiBox")))) { 
_msg = "#"+BA.NumberToString(_nvpdeviceaddr)+",";
 };
// The command is "77", then the parameter number, a comma and the value, each passed through
// _vvvvvvv4. For remote device 2, editing parameter 5 to 12.5, it is "#2," followed by the 77
// part.
_msg = _msg+"77"+mostCurrent._starter._sf._vvvvvvv4(BA.NumberToString(_currentnvp))+","+mostCurrent._starter._sf._vvvvvvv4(BA.NumberToString(_currentval));
mostCurrent._starter._nvpmode = (int) (2);
_sendcmd(_msg);
_dolog("NVP Save "+_msg);
mostCurrent._edittxtnvparamval.setEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lvnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lvnvparam.setEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lvnvparam.Clear();
mostCurrent._lvnvparamhidden.Clear();
mostCurrent._lblnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.False);
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * An empty string gives 0, and non-numeric text shows a toast and also gives 0. Numeric text is
 * truncated toward zero, so "12.7" gives 12.
 */
public static int  _cint(String _value) throws Exception{
int _number = 0;
_number = (int) (0);
if (_value.length()==0) { 
return (int) (0);
 };
if (anywheresoftware.b4a.keywords.Common.IsNumber(_value)) { 
_number = (int) (Double.parseDouble(_value));
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Non numeric in CInt()"),anywheresoftware.b4a.keywords.Common.False);
 };
return _number;
}
/**
 * Truncates the parsed double, so "9.9" gives 9. parseDouble throws on text that is not a number.
 */
public static long  _clng(String _value) throws Exception{
long _l = 0L;
_l = (long) (Double.parseDouble(_value));
return _l;
}
/**
 * Marks the link up, selects picker row 0 and copies its text to the device label. It sends the
 * "0" ID query in mode 0, whose reply in _newdata enables the query timer, and stops the starter's
 * keep-alive timer.
 */
public static String  _connected() throws Exception{
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("  Connected"));
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
mostCurrent._starter._nvpmode = (int) (0);
mostCurrent._lvdevices.SetSelection((int) (0));
mostCurrent._lbldevice.setText(BA.ObjectToCharSequence(mostCurrent._lvdevices.GetItem((int) (0))));
_sendcmd("0");
_dolog("Sent ID Query");
mostCurrent._starter._keepalivetimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
return "";
}
public static String  _cstr(Object _value) throws Exception{
return BA.ObjectToString(_value);
}
/**
 * Closes the debug window: the counter drops to 0, the list hides, and the timer stays off until
 * Cancel is tapped again.
 */
public static String  _debugtimer_tick() throws Exception{
_debugtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_debugcounter = (int) (0);
mostCurrent._lvdebugmode.setVisible(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Repaints the status red, clears the timeout count and stored ID text, and hides the value
 * picker.
 */
public static String  _disconnected() throws Exception{
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("Disconnected"));
_dolog("Disconnect");
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Connect"));
mostCurrent._starter._tmocount = (int) (0);
mostCurrent._starter._idquery = "";
mostCurrent._lvnvparamval.Clear();
mostCurrent._lvnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * All logging goes through the starter's DoLog sub.
 */
public static String  _dolog(String _msg) throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._starter.getObject()),"DoLog",(Object)(_msg));
return "";
}
/**
 * Parses one raw reply: field 0 index, 1 name, 2 type, 3 writable flag, 4 value, and optional
 * fields 5 and 6. It appends the raw row, a display row, a min and a max. It returns "" on
 * success, or error text for the caller to show.
 */
public static String  _donvparamquery(String _nvparamdata) throws Exception{
String[] _str = null;
String _msg = "";
String _error = "";
int _i = 0;
int _index = 0;
int _type = 0;
int _wo = 0;
String _min = "";
String _max = "";
int _opt = 0;
_str = Regex.Split("\\,",_nvparamdata);
// A reply with fewer than 5 fields adds only two error rows to the raw list, and nothing to the
// display or min and max lists.
if (_str.length<5) { 
_error = "NVParam query returned insufficient data";
mostCurrent._lvnvparamhidden.AddSingleLine(BA.ObjectToCharSequence(_error+": "));
mostCurrent._lvnvparamhidden.AddSingleLine(BA.ObjectToCharSequence(_nvparamdata));
return _error;
 }else {
_msg = mostCurrent._sf._vvvvvvv4(_str[(int) (1)]);
{
final int step437 = 1;
final int limit437 = (int) (_str.length-1);
for (_i = (int) (2); (step437 > 0 && _i <= limit437) || (step437 < 0 && _i >= limit437); _i = ((int)(0 + _i + step437)) ) {
_msg = _msg+","+mostCurrent._sf._vvvvvvv4(_str[_i]);
 }
};
// The raw row is field 0 followed by fields 1 onward, each passed through _vvvvvvv4. The same text
// goes to the starter's DoLogNVParamsHidden sub.
mostCurrent._lvnvparamhidden.AddSingleLine(BA.ObjectToCharSequence(_str[(int) (0)]+","+_msg));
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._starter.getObject()),"DoLogNVParamsHidden",(Object)(_str[(int) (0)]+","+_msg));
_dolog(_str[(int) (0)]+","+_msg);
mostCurrent._lvnvparamhidden.SetSelection(mostCurrent._lvnvparamhidden.getSize());
// For example, after "713" was sent, _nvpindex is 3, so a row starting "2," is rejected with "got
// 2, expected: 3".
if (0+Double.parseDouble(_str[(int) (0)])!=_nvpindex) { 
_error = "NV Param "+mostCurrent._starter._lastcmd+" has wrong index (got "+_str[(int) (0)]+", expected: "+BA.NumberToString(_nvpindex)+")";
mostCurrent._lvnvparamhidden.AddSingleLine(BA.ObjectToCharSequence(_error+":"));
mostCurrent._lvnvparamhidden.AddSingleLine(BA.ObjectToCharSequence(_nvparamdata));
return _error;
 }else {
if ((anywheresoftware.b4a.keywords.Common.IsNumber(_str[(int) (0)]) && anywheresoftware.b4a.keywords.Common.IsNumber(_str[(int) (2)]) && anywheresoftware.b4a.keywords.Common.IsNumber(_str[(int) (3)]))) { 
_index = (int) (0+Double.parseDouble(_str[(int) (0)]));
_type = (int) (0+Double.parseDouble(_str[(int) (2)]));
_wo = (int) (0+Double.parseDouble(_str[(int) (3)]));
// The option value is read only for types below 5 with a numeric field 4. Types 2 and 3 use it as
// off/on, and type 4 uses it as the position of its label.
if ((_type<5) && anywheresoftware.b4a.keywords.Common.IsNumber(_str[(int) (4)])) { 
_opt = (int) (0+Double.parseDouble(_str[(int) (4)]));
 };
// Every type starts with min "0". Types 1 to 8, 10 and unknown types store an empty max, which
// Save treats as no upper limit.
_min = BA.NumberToString(0);
switch (_type) {
// Type 0 defaults to 0 to 255, overridden by fields 5 and 6 when there are more than 6 fields. For
// example "4,Gain,0,1,12,0,100" displays "12 [0 to 100]".
case 0: {
_max = BA.NumberToString(255);
if (_str.length>6) { 
try {
_min = BA.NumberToString(_cint(_str[(int) (5)]));
_max = BA.NumberToString(_cint(_str[(int) (6)]));
 } 
       catch (Exception e478) {
			processBA.setLastException(e478);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Incorrect value in Min or Max field"),anywheresoftware.b4a.keywords.Common.False);
 };
 };
_msg = anywheresoftware.b4a.keywords.Common.NumberFormat2(Double.parseDouble(_str[(int) (4)]),(int) (1),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False)+" ["+_min+" to "+_max+"]";
 break; }
case 1: {
_msg = _str[(int) (4)];
_max = "";
 break; }
case 2: {
if ((_opt==0)) { 
_msg = "OFF";
 }else {
_msg = "ON";
 };
_max = "";
 break; }
case 3: {
if ((_opt==0)) { 
_msg = "NO";
 }else {
_msg = "YES";
 };
_max = "";
 break; }
// Field 5 holds the label count, and labels start at field 6. For "7,Mode,4,1,1,3,Low,Med,High",
// option 1 picks field 7, "Med".
case 4: {
_msg = _str[(int) (6+_opt)];
_max = "";
 break; }
case 5: {
_msg = _str[(int) (4)];
_max = "";
 break; }
case 6: {
_msg = _str[(int) (4)];
_max = "";
 break; }
case 7: {
_msg = "ASCII on TODO list";
_max = "";
 break; }
case 8: {
_msg = _str[(int) (4)];
_max = "";
 break; }
// Type 9 shows the range only when there are more than 6 fields and field 3 is below 2. Otherwise
// it shows the bare value, while the default max of 65535 is still stored.
case 9: {
_max = BA.NumberToString(65535);
if (_str.length>6 && _wo<2) { 
try {
_min = _str[(int) (5)];
_max = _str[(int) (6)];
 } 
       catch (Exception e512) {
			processBA.setLastException(e512);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Incorrect value in Min or Max field"),anywheresoftware.b4a.keywords.Common.False);
 };
_msg = anywheresoftware.b4a.keywords.Common.NumberFormat2(Double.parseDouble(_str[(int) (4)]),(int) (1),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False)+" ["+_min+" to "+_max+"]";
 }else {
_msg = anywheresoftware.b4a.keywords.Common.NumberFormat2(Double.parseDouble(_str[(int) (4)]),(int) (1),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False);
 };
 break; }
case 10: {
_msg = _str[(int) (4)];
_max = "";
 break; }
// Types 11, 12 and 13 show 1, 2 and 3 fixed decimals, with default maxima 6553.5, 655.35 and
// 65.535. A value of 5 under type 11 displays as "5.0".
case 11: {
_max = BA.NumberToString(6553.5);
if (_str.length>6 && _wo<2) { 
try {
_min = _str[(int) (5)];
_max = _str[(int) (6)];
 } 
       catch (Exception e531) {
			processBA.setLastException(e531);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Incorrect value in Min or Max field"),anywheresoftware.b4a.keywords.Common.False);
 };
_msg = anywheresoftware.b4a.keywords.Common.NumberFormat2(Double.parseDouble(_str[(int) (4)]),(int) (1),(int) (1),(int) (1),anywheresoftware.b4a.keywords.Common.False)+" ["+_min+" to "+_max+"]";
 }else {
_msg = anywheresoftware.b4a.keywords.Common.NumberFormat2(Double.parseDouble(_str[(int) (4)]),(int) (1),(int) (1),(int) (1),anywheresoftware.b4a.keywords.Common.False);
 };
 break; }
case 12: {
_max = BA.NumberToString(655.35);
if (_str.length>6 && _wo<2) { 
try {
_min = _str[(int) (5)];
_max = _str[(int) (6)];
 } 
       catch (Exception e550) {
			processBA.setLastException(e550);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Incorrect value in Min or Max field"),anywheresoftware.b4a.keywords.Common.False);
 };
_msg = anywheresoftware.b4a.keywords.Common.NumberFormat2(Double.parseDouble(_str[(int) (4)]),(int) (1),(int) (2),(int) (2),anywheresoftware.b4a.keywords.Common.False)+" ["+_min+" to "+_max+"]";
 }else {
_msg = anywheresoftware.b4a.keywords.Common.NumberFormat2(Double.parseDouble(_str[(int) (4)]),(int) (1),(int) (2),(int) (2),anywheresoftware.b4a.keywords.Common.False);
 };
 break; }
case 13: {
_max = BA.NumberToString(65.535);
// Type 13 skips the field-3 check used by types 9 to 12. Without fields 5 and 6 it shows an empty
// value.
if (_str.length>6) { 
try {
_min = _str[(int) (5)];
_max = _str[(int) (6)];
 } 
       catch (Exception e569) {
			processBA.setLastException(e569);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Incorrect value in Min or Max field"),anywheresoftware.b4a.keywords.Common.False);
 };
_msg = anywheresoftware.b4a.keywords.Common.NumberFormat2(Double.parseDouble(_str[(int) (4)]),(int) (1),(int) (3),(int) (3),anywheresoftware.b4a.keywords.Common.False)+" ["+_min+" to "+_max+"]";
 }else {
_msg = "";
 };
 break; }
default: {
_msg = "Unknown type > 13";
_max = "";
 break; }
}
;
// For example "4 Gain: 12 [0 to 100]". _lvnvparam_itemclick splits this text on ":" and cuts it at
// "[".
mostCurrent._lvnvparam.AddSingleLine(BA.ObjectToCharSequence(_str[(int) (0)]+" "+_str[(int) (1)]+": "+mostCurrent._sf._vvvvvvv4(_msg)));
mostCurrent._lvnvparam.SetSelection(mostCurrent._lvnvparam.getSize());
mostCurrent._starter._lstmin.Add((Object)(_min));
mostCurrent._starter._lstmax.Add((Object)(_max));
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._starter.getObject()),"DoLogNVParams",(Object)(_str[(int) (0)]+" "+_str[(int) (1)]+": "+mostCurrent._sf._vvvvvvv4(_msg)));
// A display list shorter than index+1 means an earlier row never arrived. For example, index 5
// with only 5 rows shown reports a missing item.
if ((mostCurrent._lvnvparam.getSize()<_index+1)) { 
return "Config Item missing, please refresh";
 }else {
return "";
 }
 }else {
return "Corrupted data, disconnect and retry";
 }
 }
 }
}
/**
 * After a save is acknowledged, it rewrites field 4 of the changed raw row and replays every raw
 * row through _donvparamquery, rebuilding the display, raw, min and max lists. It returns the
 * changed row's position, 0 if none matched, or -1 for a short row.
 */
public static int  _donvparamupdate(String _nvparamdata) throws Exception{
int _comma = 0;
int _comma2 = 0;
int _nvpnum = 0;
float _nvpval = 0f;
String _nvparam = "";
String[] _str = null;
int _index = 0;
int _i = 0;
int _i1 = 0;
String _msg = "";
// the parameter number and new value are taken from the last 77 command sent
_comma = mostCurrent._starter._lastcmd.indexOf(",");
_comma2 = mostCurrent._starter._lastcmd.substring((int) (_comma+1)).indexOf(",");
// Remote "#2,775,12.5" gives comma 2 and comma2 3, so the number is text 5..6, "5", and the value
// is "12.5". Local "775,12.5" takes "5" from text 2..3 and the value from after the comma.
if ((_comma2>0)) { 
_nvpnum = _cint(mostCurrent._starter._lastcmd.substring((int) (_comma+3),(int) (_comma+_comma2+1)));
_nvpval = (float) (Double.parseDouble(mostCurrent._starter._lastcmd.substring((int) (_comma+_comma2+2))));
 }else {
_nvpnum = _cint(mostCurrent._starter._lastcmd.substring((int) (2),_comma));
_nvpval = (float) (Double.parseDouble(mostCurrent._starter._lastcmd.substring((int) (_comma+1))));
 };
mostCurrent._lstnvparam.Clear();
{
final int step302 = 1;
final int limit302 = (int) (mostCurrent._starter._lstnvparamshidden.getSize()-1);
for (_i1 = (int) (0); (step302 > 0 && _i1 <= limit302) || (step302 < 0 && _i1 >= limit302); _i1 = ((int)(0 + _i1 + step302)) ) {
_nvparam = BA.ObjectToString(mostCurrent._starter._lstnvparamshidden.Get(_i1));
// Only the row whose position equals the saved parameter number is rewritten. Its new value
// replaces field 4, and the other rows are copied as they are.
if (_i1==_nvpnum) { 
_str = Regex.Split("\\,",_nvparam);
_nvparam = _str[(int) (0)];
if ((_str.length<5)) { 
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence("Incorrect parameter in Starter.lstNVParamsHidden"),BA.ObjectToCharSequence(""),processBA);
// -1 makes _newdata skip selecting a row.
return (int) (-1);
 };
_str[(int) (4)] = _cstr(_nvpval);
{
final int step317 = 1;
final int limit317 = (int) (_str.length-1);
for (_i = (int) (1); (step317 > 0 && _i <= limit317) || (step317 < 0 && _i >= limit317); _i = ((int)(0 + _i + step317)) ) {
_nvparam = _nvparam+","+_str[_i];
 }
};
mostCurrent._lvnvparam.SetSelection(_i1);
_index = _i1;
 };
mostCurrent._lstnvparam.Add((Object)(_nvparam));
 }
};
// Every list is emptied before the replay, because _donvparamquery appends rather than replaces.
mostCurrent._lvnvparam.Clear();
mostCurrent._lvnvparamhidden.Clear();
mostCurrent._starter._lstnvparams.Clear();
mostCurrent._starter._lstnvparamshidden.Clear();
mostCurrent._starter._lstmin.Clear();
mostCurrent._starter._lstmax.Clear();
{
final int step339 = 1;
final int limit339 = (int) (mostCurrent._lstnvparam.getSize()-1);
for (_i = (int) (0); (step339 > 0 && _i <= limit339) || (step339 < 0 && _i >= limit339); _i = ((int)(0 + _i + step339)) ) {
_nvparam = BA.ObjectToString(mostCurrent._lstnvparam.Get(_i));
// Setting _nvpindex to each position lets _donvparamquery's index check pass for rows that are in
// order.
_nvpindex = _i;
_str = Regex.Split("\\,",_nvparam);
// A row whose own index differs from its position only raises a dialog and a log entry; the replay
// continues.
if ((0+Double.parseDouble(_str[(int) (0)])!=_i)) { 
_msg = "Houston we have a problem";
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(_msg),BA.ObjectToCharSequence(""),processBA);
anywheresoftware.b4a.keywords.Common.LogImpl("28847418",_nvparamdata,0);
 };
_msg = _donvparamquery(BA.ObjectToString(mostCurrent._lstnvparam.Get(_i)));
// The first replay error stops the rebuild, so later rows are not restored.
if ((_msg.length()>0)) { 
_msg = _msg+", Item "+BA.NumberToString(_i);
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(_msg),BA.ObjectToCharSequence(""),processBA);
return _index;
 };
 }
};
mostCurrent._lstnvparam.Clear();
return _index;
}
/**
 * Fault replies are only written to the log.
 */
public static String  _dopobfaultquery(String _pobfaultdata) throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("28912897",_pobfaultdata,0);
return "";
}
/**
 * Enter in the value box saves, like the Save button.
 */
public static String  _edittxtnvparamval_enterpressed() throws Exception{
_btnsave_click();
return "";
}
/**
 * Runs once for each new instance, before activity_create. It gives each view field a fresh
 * wrapper and zeroes this screen's static values, so activity_resume must restore any edit from
 * the starter.
 */
public static String  _globals() throws Exception{
mostCurrent._sf = new adr.stringfunctions.stringfunctions();
mostCurrent._ime = new anywheresoftware.b4a.objects.IME();
mostCurrent._beep = new anywheresoftware.b4a.audio.Beeper();
mostCurrent._btnconnect = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btnrefresh = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btncancel = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btnsave = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btnrefresh = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btnreset = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._lbltitle = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblsocketstatus = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblnvparamval = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblnvparamdef = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lbldevice = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._edittxtnvparamval = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._lvnvparam = new anywheresoftware.b4a.objects.ListViewWrapper();
mostCurrent._lvnvparamval = new anywheresoftware.b4a.objects.ListViewWrapper();
mostCurrent._lvnvparamhidden = new anywheresoftware.b4a.objects.ListViewWrapper();
mostCurrent._lvdevices = new anywheresoftware.b4a.objects.ListViewWrapper();
mostCurrent._lvdebugmode = new anywheresoftware.b4a.objects.ListViewWrapper();
mostCurrent._lstnvparam = new anywheresoftware.b4a.objects.collections.List();
_currentnvp = 0f;
_nvpindex = 0;
_nvpdeviceaddr = 0;
_currenttype = 0;
_currentval = 0f;
_debugcounter = 0;
return "";
}
/**
 * Green status shows the stored ID reply if there is one, otherwise "Connected". Any other link
 * state shows red "Disconnected", and the button reads "Connect".
 */
public static String  _keepalivetimer_tick() throws Exception{
if ((mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected)) { 
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
if ((mostCurrent._starter._idquery.length()>0)) { 
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence(mostCurrent._starter._idquery));
 }else {
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("Connected"));
 };
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Disconnect"));
 }else {
mostCurrent._btnconnect.setText(BA.ObjectToCharSequence("Connect"));
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence("Disconnected"));
 };
return "";
}
/**
 * Toggles the device picker. Closing it drops the device choice and clears the display list.
 * Opening it sends "Y" in mode 4 with the address reset to 0, and _newdata fills and shows the
 * picker from the reply.
 */
public static String  _lbldevice_click() throws Exception{
if ((mostCurrent._lvdevices.getVisible()==anywheresoftware.b4a.keywords.Common.True)) { 
mostCurrent._lvdevices.setVisible(anywheresoftware.b4a.keywords.Common.False);
if (mostCurrent._starter._lstid.getSize()==0) { 
mostCurrent._lbldevice.setText(BA.ObjectToCharSequence("WiFiBox"));
 }else {
mostCurrent._lbldevice.setText(BA.ObjectToCharSequence("Select Device"));
 };
mostCurrent._starter._nvpdevicename = mostCurrent._lbldevice.getText();
mostCurrent._lvnvparam.Clear();
 }else {
mostCurrent._lvdevices.Clear();
_nvpdeviceaddr = (int) (0);
mostCurrent._starter._nvpmode = (int) (4);
_sendcmd("Y");
_dolog("Remote Devices ID Query");
// Row 0 "WiFiBox" is added back at once. The list stays hidden and disabled until the reply to
// "Y" rebuilds it.
mostCurrent._lvdevices.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lvdevices.AddSingleLine(BA.ObjectToCharSequence("WiFiBox"));
 };
return "";
}
public static String  _lblnvparamval_click() throws Exception{
return "";
}
/**
 * Row 0 turns on debug mode and moves to the Debug screen. Row 1, while connected and after a
 * positive answer, sends the 700 reset for the local box or with a "#n," prefix, in mode 3. The
 * list is hidden after either choice.
 */
public static String  _lvdebugmode_itemclick(int _position,Object _value) throws Exception{
int _result = 0;
String _msg = "";
switch (_position) {
case 0: {
mostCurrent._starter._enabledebugmode = anywheresoftware.b4a.keywords.Common.True;
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Debug Mode enabled"),anywheresoftware.b4a.keywords.Common.False);
_mnudebug_click();
 break; }
case 1: {
if ((mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected)) { 
_result = (int) (BA.ObjectToNumber(anywheresoftware.b4a.keywords.Common.Msgbox2Async(BA.ObjectToCharSequence("RESET DEVICE \n"+mostCurrent._lbldevice.getText()+"\n TO FACTORY DEFAULTS?\nTHIS ACTION CANNOT BE UNDONE"),BA.ObjectToCharSequence(mostCurrent._starter._appname),"YES","","NO",(anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper(), (android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null)),processBA,anywheresoftware.b4a.keywords.Common.False)));
if ((_result==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE)) { 
if ((mostCurrent._lbldevice.getText().equals("WiFiBox"))) { 
_msg = "700"+BA.NumberToString(_nvpindex);
mostCurrent._starter._nvpmode = (int) (3);
 }else {
_nvpdeviceaddr = (int)(Double.parseDouble(mostCurrent._lbldevice.getText().substring((int) (0),mostCurrent._lbldevice.getText().indexOf(" "))));
_msg = "#"+BA.NumberToString(_nvpdeviceaddr)+",700"+BA.NumberToString(_nvpindex);
mostCurrent._starter._nvpmode = (int) (3);
 };
_sendcmd(_msg);
anywheresoftware.b4a.keywords.Common.LogImpl("27012375","Reset NV Params to factory for device "+mostCurrent._lbldevice.getText(),0);
 };
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
 break; }
default: {
 break; }
}
;
mostCurrent._lvdebugmode.setVisible(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Row 0 means the local box: the label is set to "WiFiBox" first, so the refresh takes its local
 * branch. Any other row sets the remote address from its leading number, clears the edit state
 * and, if connected, starts a mode 5 read with "#n,710".
 */
public static String  _lvdevices_itemclick(int _position,Object _value) throws Exception{
String _msg = "";
mostCurrent._lbldevice.setText(BA.ObjectToCharSequence(_value));
mostCurrent._starter._nvpdevicename = mostCurrent._lbldevice.getText();
_msg = BA.ObjectToString(_value);
mostCurrent._lvdevices.setVisible(anywheresoftware.b4a.keywords.Common.False);
if (_position==0) { 
_btnrefresh_click();
 }else {
_nvpdeviceaddr = (int)(Double.parseDouble(_msg.substring((int) (0),_msg.indexOf(" "))));
mostCurrent._starter._nvparamdef = "";
mostCurrent._starter._nvparamval = "";
mostCurrent._starter._currentnvp = (int) (999);
mostCurrent._starter._currenttype = (int) (0);
mostCurrent._starter._currentval = (float) (0);
if ((mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected)) { 
mostCurrent._lvnvparam.Clear();
mostCurrent._starter._lstnvparams.Clear();
mostCurrent._starter._lstnvparamshidden.Clear();
mostCurrent._starter._lstmin.Clear();
mostCurrent._starter._lstmax.Clear();
mostCurrent._lvnvparamhidden.Clear();
mostCurrent._lvnvparamval.Clear();
mostCurrent._lvnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._starter._tmocount = (int) (0);
_nvpindex = (int) (0);
_msg = "#"+BA.NumberToString(_nvpdeviceaddr)+",71"+BA.NumberToString(_nvpindex);
mostCurrent._starter._nvpmode = (int) (5);
_sendcmd(_msg);
mostCurrent._starter._lastcmd = _msg;
mostCurrent._lblnvparamdef.setText(BA.ObjectToCharSequence(""));
mostCurrent._edittxtnvparamval.setText(BA.ObjectToCharSequence(""));
mostCurrent._edittxtnvparamval.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._edittxtnvparamval.setForceDoneButton(anywheresoftware.b4a.keywords.Common.True);
_dolog("Remote Device NV Param Query "+_msg);
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not Connected"),anywheresoftware.b4a.keywords.Common.False);
 };
 };
return "";
}
/**
 * Opens the row for editing. It checks that the row's own number matches its position, reads type,
 * writable flag and value from the raw row at that position, and then offers a picker for types 4,
 * 2 and 3, or the keyboard for numeric types.
 */
public static String  _lvnvparam_itemclick(int _position,Object _value) throws Exception{
String[] _lv = null;
String _msg = "";
String _temp = "";
int _temp1 = 0;
int _i = 0;
String[] _str = null;
double _curval = 0;
_lv = Regex.Split(":",BA.ObjectToString(_value));
_temp = _lv[(int) (0)].trim();
// For "4 Gain: 12 [0 to 100]" the part before ":" is "4 Gain", so the parameter number is 4.
_currentnvp = (float) (_cint(_temp.substring((int) (0),_temp.indexOf(" "))));
mostCurrent._starter._currentnvp = (int) (_currentnvp);
if ((_currentnvp!=_position)) { 
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence("NV Param list out of sync"),BA.ObjectToCharSequence(""),processBA);
_nvparamtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 }else {
if (_lv[(int) (1)].indexOf("[")>0) { 
_lv[(int) (1)] = _lv[(int) (1)].substring((int) (0),(int) (_lv[(int) (1)].indexOf("[")-1));
 };
_msg = _lv[(int) (1)];
mostCurrent._lvnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.False);
_str = Regex.Split("\\,",BA.ObjectToString(mostCurrent._lvnvparamhidden.GetItem(_position)));
if ((_str.length<5)) { 
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence("Not enough parameters returned from command 71x"),BA.ObjectToCharSequence(""),processBA);
 }else {
try {
_currenttype = (int) (0+Double.parseDouble(_str[(int) (2)]));
// Only rows whose field 3 is exactly 1 can be edited. Any other value beeps and returns.
if (((int) (0+Double.parseDouble(_str[(int) (3)]))!=1)) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Cannot edit this parameter"),anywheresoftware.b4a.keywords.Common.False);
mostCurrent._beep.Beep();
return "";
 };
_curval = Double.parseDouble(_str[(int) (4)]);
} 
catch (Exception e42) {
processBA.setLastException(e42);
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence("Value error in received NV Param string, operation aborted"),BA.ObjectToCharSequence(mostCurrent._starter._appname),processBA);
_nvparamtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
 };
_temp1 = (int) (_curval);
// A list row starts from its current value, so Save without a pick keeps it.
_currentval = (float) (_curval);
mostCurrent._edittxtnvparamval.setEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._edittxtnvparamval.setText(BA.ObjectToCharSequence(_msg));
mostCurrent._starter._nvparamval = _msg;
mostCurrent._lblnvparamdef.setText(BA.ObjectToCharSequence(_temp));
mostCurrent._starter._nvparamdef = _temp;
mostCurrent._starter._currenttype = _currenttype;
if ((_currenttype==4)) { 
// A current value larger than the field count minus 6 aborts and disconnects, because it points
// past the list labels.
if ((_temp1>_str.length-6)) { 
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence("Internal problem: CurVal beyond end of List"),BA.ObjectToCharSequence(""),processBA);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"Disconnect");
return "";
 };
mostCurrent._lvnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lvnvparam.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lvnvparamval.Clear();
{
final int step98 = 1;
// Field 5 gives the label count. With 3 labels, fields 6 to 8 become picker rows 0 to 2.
final int limit98 = (int) (Double.parseDouble(_str[(int) (5)])-1);
for (_i = (int) (0); (step98 > 0 && _i <= limit98) || (step98 < 0 && _i >= limit98); _i = ((int)(0 + _i + step98)) ) {
mostCurrent._lvnvparamval.AddSingleLine(BA.ObjectToCharSequence(_str[(int) (6+_i)]));
 }
};
// The picker height is the row count times the item height, plus 5 dip, and is cut off at the
// bottom of the screen.
mostCurrent._lvnvparamval.setHeight((int) (Double.parseDouble(_str[(int) (5)])*mostCurrent._lvnvparamval.getSingleLineLayout().getItemHeight()+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (5))));
if (mostCurrent._lvnvparamval.getTop()+mostCurrent._lvnvparamval.getHeight()>anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)) { 
mostCurrent._lvnvparamval.setHeight((int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._lvnvparamval.getTop()));
 };
mostCurrent._lblnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.True);
 }else if((_currenttype==2)) { 
mostCurrent._lvnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lvnvparam.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lvnvparamval.Clear();
mostCurrent._lvnvparamval.AddSingleLine(BA.ObjectToCharSequence("OFF"));
mostCurrent._lvnvparamval.AddSingleLine(BA.ObjectToCharSequence("ON"));
mostCurrent._lvnvparamval.setHeight((int) (2*mostCurrent._lvnvparamval.getSingleLineLayout().getItemHeight()+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (5))));
mostCurrent._lblnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.True);
 }else if((_currenttype==3)) { 
mostCurrent._lvnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lvnvparam.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lvnvparamval.Clear();
mostCurrent._lvnvparamval.AddSingleLine(BA.ObjectToCharSequence("NO"));
mostCurrent._lvnvparamval.AddSingleLine(BA.ObjectToCharSequence("YES"));
mostCurrent._lvnvparamval.setHeight((int) (2*mostCurrent._lvnvparamval.getSingleLineLayout().getItemHeight()+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (5))));
mostCurrent._lblnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.True);
 }else if((_currenttype==0 || _currenttype==1 || (_currenttype>=9 && _currenttype<=13))) { 
mostCurrent._edittxtnvparamval.setEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lvnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lvnvparam.setEnabled(anywheresoftware.b4a.keywords.Common.True);
try {
_currentval = (float) (Double.parseDouble(_msg));
 } 
       catch (Exception e60) {
			processBA.setLastException(e60);
_currentval = (float) (0);
 };
mostCurrent._lblnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._ime.ShowKeyboard(mostCurrent._edittxtnvparamval.getObject());
mostCurrent._lvnvparam.SetSelection(_position);
 };
// Every type gets signed decimal input, with the cursor placed at the end of the text.
mostCurrent._edittxtnvparamval.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL | android.text.InputType.TYPE_NUMBER_FLAG_SIGNED);
mostCurrent._edittxtnvparamval.setSelectionStart(mostCurrent._edittxtnvparamval.getText().length());
 };
 };
return "";
}
/**
 * The picked position becomes the value to save. For example, "ON" for type 2 sends 1, and the
 * third label of a type 4 list sends 2.
 */
public static String  _lvnvparamval_itemclick(int _position,Object _value) throws Exception{
mostCurrent._edittxtnvparamval.setEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._edittxtnvparamval.setText(BA.ObjectToCharSequence(mostCurrent._lvnvparamval.GetItem(_position)));
mostCurrent._starter._nvparamval = mostCurrent._edittxtnvparamval.getText();
_currentval = (float) (_position);
mostCurrent._starter._currentval = (float) (_position);
mostCurrent._lvnvparamval.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lvnvparam.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
public static String  _mnuabout_click() throws Exception{
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(" Version "+mostCurrent._starter._version),mostCurrent._activity.getTitle(),processBA);
return "";
}
/**
 * Disconnects if the link is not down, switches the starter to Bluetooth mode, saves settings, and
 * opens SelectBluetooth. It then runs the Exit handler, which also calls Starter_Terminate.
 */
public static String  _mnubluetooth_click() throws Exception{
if ((mostCurrent._starter._sercom1.STATE!=mostCurrent._starter._state_disconnected)) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"Disconnect");
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Disconnected"),anywheresoftware.b4a.keywords.Common.False);
 };
mostCurrent._starter._radiomode = mostCurrent._starter._bt_mode;
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"SaveSettings");
mostCurrent._starter._appmode = (int) (1);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"SelectBluetooth");
mostCurrent._activity.Finish();
_mnuexit_click();
return "";
}
/**
 * Each screen switch below follows the same order: set the starter's appmode, save settings, start
 * the target, finish this screen. Control uses 1, Debug 3, Run Script 4, Map 5, View Currents 6
 * and XP870 8.
 */
public static String  _mnucontrol_click() throws Exception{
_nvparamtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._starter._appmode = (int) (1);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"SaveSettings");
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"Control");
mostCurrent._activity.Finish();
return "";
}
public static String  _mnudebug_click() throws Exception{
_nvparamtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._starter._appmode = (int) (3);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"SaveSettings");
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"Debug");
mostCurrent._activity.Finish();
return "";
}
/**
 * Stops the query timer and calls Starter_Terminate, disconnects only while connected, then saves
 * settings before finishing.
 */
public static String  _mnuexit_click() throws Exception{
_nvparamtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"Starter_Terminate");
if ((mostCurrent._starter._sercom1.STATE==mostCurrent._starter._state_connected)) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"Disconnect");
 };
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"SaveSettings");
mostCurrent._activity.Finish();
return "";
}
public static String  _mnumap_click() throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"SaveSettings");
mostCurrent._starter._appmode = (int) (5);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"Map");
mostCurrent._activity.Finish();
return "";
}
public static String  _mnurunscript_click() throws Exception{
mostCurrent._starter._appmode = (int) (4);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"SaveSettings");
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"Script");
mostCurrent._activity.Finish();
return "";
}
/**
 * Writes each display row plus CRLF to "<appname>.<timestamp>.settings.txt" in the starter's
 * download path. The message shows the path with "/emulated/0" removed, and nothing is written
 * when the list is empty.
 */
public static String  _mnusavesettings_click() throws Exception{
String _fname = "";
int _i = 0;
String _content = "";
String _t = "";
String _path = "";
if (mostCurrent._lvnvparam.getSize()>0) { 
// This sets the shared DateTime date format, so later DateTime.Date calls anywhere in the process
// use this pattern.
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyyMMMdd_HHmm");
_fname = mostCurrent._starter._appname+"."+anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+".settings.txt";
{
final int step6 = 1;
final int limit6 = (int) (mostCurrent._lvnvparam.getSize()-1);
for (_i = (int) (0); (step6 > 0 && _i <= limit6) || (step6 < 0 && _i >= limit6); _i = ((int)(0 + _i + step6)) ) {
_t = BA.ObjectToString(mostCurrent._lvnvparam.GetItem(_i));
_content = _content+_t+anywheresoftware.b4a.keywords.Common.CRLF;
 }
};
_path = mostCurrent._starter._downloadpath.replace("/emulated/0","");
try {
anywheresoftware.b4a.keywords.Common.File.WriteString(mostCurrent._starter._downloadpath,_fname,_content);
 } 
       catch (Exception e13) {
			processBA.setLastException(e13);
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence("Cannot save to "+_path),BA.ObjectToCharSequence(mostCurrent._starter._appname),processBA);
return "";
 };
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence("Log file saved as:"+anywheresoftware.b4a.keywords.Common.CRLF+_path+"/"+_fname),BA.ObjectToCharSequence(mostCurrent._starter._appname),processBA);
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("No parameters to save"),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
public static String  _mnuusersguide_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._usersguide.getObject()));
return "";
}
public static String  _mnuviewcurrents_click() throws Exception{
mostCurrent._starter._appmode = (int) (6);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"SaveSettings");
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"ViewCurrents");
// View Currents also releases the keep-awake lock taken in activity_resume.
_pws.ReleaseKeepAlive();
mostCurrent._activity.Finish();
return "";
}
public static String  _mnuwifi_click() throws Exception{
if ((mostCurrent._starter._sercom1.STATE!=mostCurrent._starter._state_disconnected)) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"Disconnect");
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Disconnected"),anywheresoftware.b4a.keywords.Common.False);
 };
mostCurrent._starter._appmode = (int) (1);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"SelectWiFi");
mostCurrent._activity.Finish();
return "";
}
public static String  _mnuxcaltest_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"XCAL_Test");
mostCurrent._activity.Finish();
return "";
}
public static String  _mnxp870sequencer_click() throws Exception{
mostCurrent._starter._appmode = (int) (8);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"XP870");
mostCurrent._activity.Finish();
return "";
}
/**
 * Handles one reply from the link, dispatched on starter._nvpmode. The modes handled here are
 * 0 ID query, 1 local read, 2 save, 3 debug factory reset, 4 remote ID list, 5 remote read, 6 POB
 * fault (which no code sets) and 7 reset to defaults.
 */
public static String  _newdata(String _buffer) throws Exception{
String _cmd = "";
String _echo = "";
String _msg = "";
String _str1 = "";
String[] _str = null;
int _i = 0;
// An empty _lastcmd means nothing is awaited, so the reply is dropped. The end of this handler
// empties it, so a duplicate reply is ignored too.
if (mostCurrent._starter._lastcmd.equals("")==anywheresoftware.b4a.keywords.Common.False) { 
if ((mostCurrent._lbldevice.getText().equals("Select Device"))) {
// While no device is chosen, only the remote ID reply of mode 4 is processed. Any other reply
// stops the query timer.
if ((anywheresoftware.b4a.keywords.Common.Not(mostCurrent._starter._nvpmode==4))) { 
_nvparamtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
 };
 };
// For "A,0HELLO*", _cmd is "A", _echo is "0" and _msg is "HELLO"; the last character is dropped.
// A reply of under 3 characters has no _echo.
_buffer = _buffer.trim();
_cmd = _buffer.substring((int) (0),(int) (1));
if (_buffer.length()>2) { 
_echo = _buffer.substring((int) (2),(int) (3));};
if (_buffer.length()>4) { 
_msg = _buffer.substring((int) (3),(int) (_buffer.length()-1));
 }else {
_msg = "";
 };
// In mode 0 any reply enables the query timer, whose next tick starts the read at index 0. Only a
// reply echoing "0" with text is stored as the ID.
if ((mostCurrent._starter._nvpmode==0)) { 
_nvparamtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
if ((_echo.equals("0") && _msg.length()>0)) { 
mostCurrent._starter._idquery = _msg;
mostCurrent._lblsocketstatus.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
mostCurrent._lblsocketstatus.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
mostCurrent._lblsocketstatus.setText(BA.ObjectToCharSequence(mostCurrent._starter._idquery));
_dolog("ID Query received "+mostCurrent._starter._idquery);
 };
 }else if((mostCurrent._starter._nvpmode==1)) { 
// "&" ends the read. The timer is not re-enabled, so no further 71 queries go out.
if (_cmd.equals("&")) { 
mostCurrent._starter._nvpmode = (int) (1);
mostCurrent._starter._keepalivetimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_dolog("Read All NVParams");
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Read all parameters"),anywheresoftware.b4a.keywords.Common.False);
 }else if((_buffer.length()>4)) { 
// A parse error stops the sequence and is shown. Success lets the timer send the next index.
_str1 = _donvparamquery(_msg);
if ((_str1.length()>0)) { 
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(_str1),BA.ObjectToCharSequence(""),processBA);
_dolog(_str1);
_nvparamtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 }else {
// The timer is re-enabled only after a reply has arrived, so one query is outstanding at a time.
_nvparamtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
 }else {
// A reply of 4 characters or fewer is logged in the raw list, and the sequence moves on to the
// next index anyway.
mostCurrent._lvnvparamhidden.AddSingleLine(BA.ObjectToCharSequence("NV Param "+mostCurrent._starter._lastcmd+" too short, "+_buffer));
mostCurrent._lvnvparamhidden.SetSelection(mostCurrent._lvnvparamhidden.getSize());
_nvparamtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
 }else if((mostCurrent._starter._nvpmode==2)) { 
if (_cmd.equals("&")) { 
_dolog("NAK from "+mostCurrent._starter._lastcmd);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Parameter not updated"),anywheresoftware.b4a.keywords.Common.False);
mostCurrent._beep.Beep();
 }else {
_i = _donvparamupdate(_msg);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Parameter saved"),anywheresoftware.b4a.keywords.Common.False);
mostCurrent._ime.HideKeyboard(mostCurrent.activityBA);
if ((_i>-1)) { 
mostCurrent._lvnvparam.SetSelection(_i);
 };
 };
// Mode returns to 0 whether the save was refused or stored.
mostCurrent._starter._nvpmode = (int) (0);
 }else if((mostCurrent._starter._nvpmode==3)) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("NV Param for device "+mostCurrent._lbldevice.getText()+" reset to factory defaults"),anywheresoftware.b4a.keywords.Common.False);
// Queued like mode 7, so the refresh runs after _lastcmd is cleared at the end of this handler.
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,getObject(),"btnRefresh_Click");
 }else if((mostCurrent._starter._nvpmode==4)) { 
// Only a reply to "Y" rebuilds the picker. For "A,0D1,,D3*" the IDs are "0 D1" and "2 D3",
// numbered by field position with empty fields skipped, and that number is the address used later.
if ((mostCurrent._starter._lastcmd.equals("Y"))) { 
if (_cmd.equals("&")) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Function not supported"),anywheresoftware.b4a.keywords.Common.False);
_dolog("Remote ID Query NAK'ed");
 }else {
_dolog(_msg);
_str = Regex.Split("\\,",_msg);
mostCurrent._lvdevices.Clear();
mostCurrent._starter._lstid.Clear();
mostCurrent._lvdevices.AddSingleLine(BA.ObjectToCharSequence("WiFiBox"));
if (_str.length>0) { 
{
final int step189 = 1;
final int limit189 = (int) (_str.length-1);
for (_i = (int) (0); (step189 > 0 && _i <= limit189) || (step189 < 0 && _i >= limit189); _i = ((int)(0 + _i + step189)) ) {
if ((_str[_i].trim().length()>0)) { 
mostCurrent._starter._lstid.Add((Object)(BA.NumberToString(_i)+" "+_str[_i]));
mostCurrent._lvdevices.AddSingleLine(BA.ObjectToCharSequence(BA.NumberToString(_i)+" "+_str[_i]));
mostCurrent._lvdevices.setVisible(anywheresoftware.b4a.keywords.Common.True);
 };
 }
};
mostCurrent._lvdevices.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// The picker is sized to fit its rows and cut off at the bottom of the screen.
mostCurrent._lvdevices.setHeight((int) (mostCurrent._lvdevices.getSingleLineLayout().getItemHeight()*mostCurrent._lvdevices.getSize()));
if (mostCurrent._lvdevices.getTop()+mostCurrent._lvdevices.getHeight()>anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)) { 
mostCurrent._lvdevices.setHeight((int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-mostCurrent._lvdevices.getTop()));
 };
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("No Remote Devices"),anywheresoftware.b4a.keywords.Common.False);
mostCurrent._beep.Beep();
 };
 };
 };
 }else if((mostCurrent._starter._nvpmode==5)) { 
// "&" ends a remote read. If no raw row arrived at all, the remote query is reported as not
// supported.
if (_cmd.equals("&")) { 
mostCurrent._starter._nvpmode = (int) (1);
mostCurrent._starter._keepalivetimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
if (mostCurrent._lvnvparamhidden.getSize()>0) { 
_dolog("Read All NVParams");
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Read all parameters"),anywheresoftware.b4a.keywords.Common.False);
 }else {
_dolog("Remote NV Param Query not supported");
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Function not supported"),anywheresoftware.b4a.keywords.Common.False);
 };
 }else if((_buffer.length()>4)) { 
_str1 = _donvparamquery(_msg);
if ((_str1.length()>0)) { 
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(_str1),BA.ObjectToCharSequence(""),processBA);
_dolog(_str1);
_nvparamtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 }else {
_nvparamtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
 }else {
mostCurrent._lvnvparamhidden.AddSingleLine(BA.ObjectToCharSequence("NV Param "+mostCurrent._starter._lastcmd+" too short, "+_buffer));
mostCurrent._lvnvparamhidden.SetSelection(mostCurrent._lvnvparamhidden.getSize());
_nvparamtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
 }else if((mostCurrent._starter._nvpmode==6)) { 
if (_cmd.equals("&")) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Remote POB Fault not available"),anywheresoftware.b4a.keywords.Common.False);
 }else {
_dopobfaultquery(_msg);
 };
 }else if((mostCurrent._starter._nvpmode==7)) { 
if (_cmd.equals("&")) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Remote Reset NAK'ed"),anywheresoftware.b4a.keywords.Common.False);
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Settings reset to default"),anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,getObject(),"btnRefresh_Click");
 };
 };
// Cleared after any processed reply, so a reply only counts when a new command has set _lastcmd
// again.
mostCurrent._starter._lastcmd = "";
 };
return "";
}
/**
 * Mode 0 clears every list and sends "710", moving to mode 1. Mode 1 sends the next local index,
 * so after row 3 it sends "714". Mode 5 sends "#n,71" with the next index. The timer then disables
 * itself until _newdata handles the reply.
 */
public static String  _nvparamtimer_tick() throws Exception{
String _msg = "";
String _s = "";
if ((mostCurrent._starter._nvpmode==0)) { 
_nvpindex = (int) (0);
mostCurrent._lvnvparam.Clear();
mostCurrent._lvnvparamhidden.Clear();
mostCurrent._starter._lstnvparams.Clear();
mostCurrent._starter._lstnvparamshidden.Clear();
mostCurrent._starter._lstmin.Clear();
mostCurrent._starter._lstmax.Clear();
_s = "NVParam Query Init ";
_msg = "71"+BA.NumberToString(_nvpindex);
mostCurrent._starter._nvpmode = (int) (1);
 }else if((mostCurrent._starter._nvpmode==1)) { 
_nvpindex = (int) (_nvpindex+1);
_msg = "71"+BA.NumberToString(_nvpindex);
_s = "NV Param Query ";
 }else if((mostCurrent._starter._nvpmode==5)) { 
_nvpindex = (int) (_nvpindex+1);
_msg = "#"+BA.NumberToString(_nvpdeviceaddr)+",71"+BA.NumberToString(_nvpindex);
_s = "Remote Device NV Param Query ";
 };
_sendcmd(_msg);
mostCurrent._starter._lastcmd = _msg;
_dolog(_s+_msg);
// wait for the reply before sending the next query
_nvparamtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Timers and the wake lock are created once per process, and each new instance of this screen
 * shares them.
 */
public static String  _process_globals() throws Exception{
_nvparamtimer = new anywheresoftware.b4a.objects.Timer();
_pws = new anywheresoftware.b4a.phone.Phone.PhoneWakeState();
_debugtimer = new anywheresoftware.b4a.objects.Timer();
_keepalivetimer = new anywheresoftware.b4a.objects.Timer();
return "";
}
/**
 * Commands go out only through the starter's SendCmd sub. _lastcmd is set by the callers that need
 * it.
 */
public static String  _sendcmd(String _cmd) throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._starter.getObject()),"SendCmd",(Object)(_cmd));
return "";
}
}
