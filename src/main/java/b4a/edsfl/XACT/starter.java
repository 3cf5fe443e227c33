/*
 * Runs the app's process-wide Android starter service, which owns every shared global and the
 * single link to a remote unit over WiFi TCP, WiFi UDP or a Bluetooth serial port. _service_create
 * sets paths, defaults and the mode and state constants; _getsettings and _savesettings move
 * settings between those globals and a .cfg map file; _applysettings and _connect prepare and open
 * the link chosen by _radiomode. _sendcmd frames and sends a command and arms a 500 ms reply
 * timer, while the receive handlers buffer incoming text in _rxdata, cut it into frames and stop
 * that timer. Each link event is passed by _dispatch or _dispatch2 to the module picked by
 * _appmode, and _sercom1.STATE, compared against the _state_* constants, gates what the handlers
 * forward.
 */
package b4a.edsfl.XACT;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

/**
 * Android Service whose lifecycle callbacks hand off to the B4A runtime: each callback raises a
 * named event (service_create, service_start, service_taskremoved) on processBA, which reaches the
 * matching underscore method further down.
 */
public class starter extends android.app.Service{
	/**
	 * Receiver that starts the service for any broadcast it gets; the broadcast intent travels
	 * with the start request as the extra "b4a_internal_intent".
	 */
	public static class starter_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			BA.LogInfo("** Receiver (starter) OnReceive **");
			android.content.Intent in = new android.content.Intent(context, starter.class);
			// Without an incoming intent the service is started with no extra.
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver
					(context, in, true, BA.class);
		}

	}
    /**
     * Latest instance created by Android; set at the top of onCreate.
     */
    static starter mostCurrent;
    /**
     * Static, so it outlives a destroyed and re-created service; it is created only on the first
     * onCreate of the process. Timers, sockets and streams in this class are initialized against
     * it.
     */
    public static BA processBA;
    /**
     * Rebuilt on every onCreate; handleStart passes it to StarterHelper.handleStartIntent.
     */
    private ServiceHelper _service;

    /**
     * Returns the class itself; _service_create passes it to _job1 so the HTTP job's completion
     * event comes back to _jobdone here.
     */
    public static Class<?> getObject() {
		return starter.class;
	}
	
    @Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // One-time process setup; a later onCreate in the same process skips it and only rebuilds
        // _service and raises the create event again.
        if (processBA == null) {
			processBA = new BA(this, null, null, "b4a.edsfl.XACT", "b4a.edsfl.XACT.starter");
			if (BA.isShellModeRuntimeCheck(processBA))
				processBA.raiseEvent2(null, true, "SHELL", false);
            try {
                // Runs initializeProcessGlobals on the package's main class by reflection before
                // any sub is indexed; any failure is rethrown unchecked, which ends service
                // creation.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Indexes this class's methods by event name; handleStart looks up "service_start" in
            // the resulting htSubs.
            processBA.loadHtSubs(this.getClass());
            anywheresoftware.b4a.objects.ServiceHelper.init();
        }
        _service = new anywheresoftware.b4a.objects.ServiceHelper(this);
        processBA.service = this;
            
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "b4a.edsfl.XACT.starter", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
            
        }
        processBA.setActivityPaused(false);
        BA.LogInfo("*** Service (starter) Create ***");
        // Runs _service_create, which sets paths, defaults and the mode and state constants that
        // the link code below compares against.
        processBA.raiseEvent(null, "service_create");
        processBA.runHook("oncreate", this, null);
        anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.runWaitForLayouts();
    }
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		// Older start entry point; forwards to onStartCommand with flags and startId of 0.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// The helper receives a Runnable that calls handleStart; a true result ends this branch
    	// with no further action here.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
			;
		else {
			// On a false result the start is queued instead; the queued Runnable raises
			// service_create again, so _service_create runs a second time before handleStart, and
			// then removes its wait entry.
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (starter) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
        }
        // The hook runs after either branch with the original arguments.
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// Not sticky: if the system kills the service, Android does not recreate it without a new
		// start request.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Runs _service_taskremoved, which closes a connected TCP link and sends "Finish" to the
        // active module.
        processBA.raiseEvent(null, "service_taskremoved");
    }
    /**
     * Raises service_start only if such a method was indexed; a form that takes parameters gets
     * the intent wrapped by StarterHelper, otherwise the no-argument form is called.
     */
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (starter) Start **");
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
	
	@Override
	public void onDestroy() {
        super.onDestroy();
        // Only logs; the service_destroy event is not raised from here.
        BA.LogInfo("** Service (starter) Destroy (ignored)**");
    }

    @Override
    public android.os.IBinder onBind(android.content.Intent intent) {
        // Returns null, so the service cannot be bound.
        return null;
    }public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Process globals begin here. Each is reset in _process_globals, and many get their working values
 * in _service_create or _getsettings.
 */
public static anywheresoftware.b4a.objects.SocketWrapper _tcpsck1 = null;
public static anywheresoftware.b4a.objects.SocketWrapper.ServerSocketWrapper _serversocket1 = null;
public static anywheresoftware.b4a.objects.SocketWrapper.UDPSocket _udpsck1 = null;
public static anywheresoftware.b4a.randomaccessfile.AsyncStreams _astreams = null;
public static adr.stringfunctions.stringfunctions _sf = null;
public static anywheresoftware.b4a.phone.Phone _ph = null;
public static anywheresoftware.b4a.objects.Serial _serial1 = null;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public static anywheresoftware.b4a.samples.httputils2.httpjob _job1 = null;
public static callsubutils _csu = null;
/**
 * Initialized with a 5000 ms interval; its tick handler does nothing.
 */
public static anywheresoftware.b4a.objects.Timer _connectedtimer = null;
/**
 * Copy of _sercom1.STATE taken at the end of each connect callback.
 */
public static int _connectedstatus = 0;
/**
 * The device's own address, read by _socketinitialize.
 */
public static String _myip = "";
/**
 * Host used for the TCP connect, for UDP packets and for the keep-alive URL; the TargetIP setting
 * can overwrite it.
 */
public static String _targetip = "";
public static String _idquery = "";
public static String _currentcmd = "";
public static String _currentresponse = "";
public static String _astreamstate = "";
/**
 * Picks the module that receives link events: 1 control, 2 nvparams, 3 debug, 4 script, 5 map, 6
 * viewcurrents, 7 xcal_test, 8 xp870, 9 repeater. Any other value drops events. In mode 4, traffic
 * lines are not added to _lstlog.
 */
public static int _appmode = 0;
/**
 * One of _wifi_tcp_mode, _wifi_udp_mode or _bt_mode, which _service_create sets to 1, 2 and 3; it
 * starts as TCP.
 */
public static int _radiomode = 0;
public static int _wifi_tcp_mode = 0;
public static int _wifi_udp_mode = 0;
public static int _bt_mode = 0;
public static int _controlmode = 0;
public static anywheresoftware.b4a.objects.collections.Map _map1 = null;
public static boolean _ischkadc1 = false;
public static boolean _ischkadc2 = false;
public static boolean _ischkadc3 = false;
public static anywheresoftware.b4a.objects.collections.List _lstchooseip = null;
/**
 * Session log lines, each prefixed with a time by _dolog.
 */
public static anywheresoftware.b4a.objects.collections.List _lstlog = null;
public static anywheresoftware.b4a.objects.collections.List _lstnvparams = null;
public static anywheresoftware.b4a.objects.collections.List _lstnvparamshidden = null;
public static anywheresoftware.b4a.objects.collections.List _lstid = null;
/**
 * Interval 2000 ms; enabled by _connect when keep-alive is on and stopped by _starter_terminate.
 */
public static anywheresoftware.b4a.objects.Timer _keepalivetimer = null;
/**
 * One-shot reply timeout of 500 ms: armed by _sendcmd, stopped by any received data, by _connect
 * and by _starter_terminate.
 */
public static anywheresoftware.b4a.objects.Timer _timeouttimer = null;
public static String _version = "";
/**
 * Command body of the latest send, without framing; it is named in NAK log lines.
 */
public static String _lastcmd = "";
public static String _debugedittxtcmd = "";
public static String _delaysendcmd = "";
public static int _tmocount = 0;
public static int _statusquerytime = 0;
public static int _keepalivetime = 0;
public static int _nvpmode = 0;
/**
 * Unit count; 10 by default, and a stored 0 is read back as 10.
 */
public static int _numunits = 0;
public static int _currentpobfaultunit = 0;
public static String _appfolder = "";
public static String _appname = "";
public static String _nvparamdef = "";
public static String _nvparamval = "";
public static String _nvpdevicename = "";
public static String _response = "";
public static float _currentval = 0f;
public static int _currenttype = 0;
public static int _currentnvp = 0;
public static int _currentnvpdevice = 0;
public static anywheresoftware.b4a.objects.collections.List _lstmin = null;
public static anywheresoftware.b4a.objects.collections.List _lstmax = null;
public static anywheresoftware.b4a.objects.collections.List _lstcontrolconnected = null;
public static anywheresoftware.b4a.objects.collections.List _lstscript = null;
public static anywheresoftware.b4a.objects.collections.List _lstscriptlog = null;
public static int _scriptindex = 0;
public static int _scripttime = 0;
public static int _scriptmode = 0;
public static String _apppath = "";
public static String _downloadpath = "";
public static String _camerapath = "";
public static String _screenshotpath = "";
public static String _scriptname = "";
public static boolean _displayid = false;
public static boolean _debugflag = false;
public static boolean _enabledebugmode = false;
/**
 * Remote port for TCP and UDP, and also the local port the UDP socket opens on; 8899 by default.
 */
public static int _port = 0;
public static anywheresoftware.b4a.objects.collections.Map _paireddevices = null;
/**
 * Bluetooth peer; _connect uses its MAC, and settings store Name and MAC as a pair.
 */
public static starter._connecteddevicetype _connecteddevice = null;
/**
 * Sixteen offsets each, saved under keys XOTop0 to XOTop15 and XOLeft0 to XOLeft15.
 */
public static int[] _xotop = null;
public static int[] _xoleft = null;
public static String _mapdir = "";
public static String _mapfile = "";
/**
 * Holds link state; STATE takes the _state_* values and MODE is set on a successful TCP connect.
 */
public static starter._sercomtype _sercom1 = null;
/**
 * Receive buffer: text after the last complete frame waits here for more bytes. _sendcmd empties
 * it before each send.
 */
public static String _rxdata = "";
/**
 * Link states 0 to 3, set by _service_create.
 */
public static int _state_disconnected = 0;
public static int _state_connecting = 0;
public static int _state_connected = 0;
public static int _state_disconnecting = 0;
/**
 * Result text of the last keep-alive request, set by _jobdone.
 */
public static String _keepalivestatus = "";
public static boolean _keepaliveenabled = false;
public static boolean _wifidebug = false;
public static String _wifirouterssid = "";
/**
 * Last frame logged in each direction; an identical frame right after it is not logged again.
 */
public static String _oldrxdata = "";
public static String _oldtxdata = "";
public static boolean _displaynames = false;
/**
 * Sixteen unit names; "Undef" marks an unset name, both at start and when a stored name is empty.
 */
public static String[] _names = null;
/**
 * Three lists, created in _process_globals and initialized in _service_create.
 */
public static anywheresoftware.b4a.objects.collections.List[] _lstcurrent = null;
public static int _currentndx = 0;
/**
 * Sized by _redimcurrent; 64 entries after _service_create.
 */
public static int[] _current = null;
public static int _currentcount = 0;
public static int _currentmaxcount = 0;
public static String _currentstring = "";
public static String _exportemail = "";
public static String _logfilesavedpath = "";
public static String _logfilesavedname = "";
public static String _laststatusresponse = "";
public static boolean _beepwhenfiring = false;
public static boolean _keepaliveblinker = false;
public static int _xcalcurrentdevice = 0;
public static int _xcal_duration = 0;
public static int _xcal_delay = 0;
public static int _xcal_o2 = 0;
public static int _xcal_propane = 0;
public static int _xcal_shots = 0;
public static int _xcal_rate = 0;
public static int _xp870currentdevice = 0;
public static boolean[] _xp870skip = null;
public static int[] _xp870delay = null;
public static int _xp870channel = 0;
public static int _repeatercurrentdevice = 0;
public b4a.edsfl.XACT.main _main = null;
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
public b4a.edsfl.XACT.selectwifi _selectwifi = null;
public b4a.edsfl.XACT.usersguide _usersguide = null;
public static boolean  _application_error(anywheresoftware.b4a.objects.B4AException _error,String _stacktrace) throws Exception{
return true;
}
/**
 * Prepares the radio chosen by _radiomode without opening a link. Bluetooth initializes Serial1
 * and caches the paired devices in _paireddevices; both WiFi modes go to _socketinitialize to
 * learn the local address.
 */
public static String  _applysettings() throws Exception{
if (_radiomode==_bt_mode) { 
_serial1.Initialize("Serial1");
_paireddevices = _serial1.GetPairedDevices();
 }else {
_socketinitialize();
 };
// Only the state value is reset; no socket or stream is closed by this method.
_sercom1.STATE = _state_disconnected;
return "";
}
/**
 * AsyncStreams error handler; the message comes from the last exception recorded on processBA.
 */
public static String  _astreams_error() throws Exception{
String _message = "";
_message = "";
_message = anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage();
anywheresoftware.b4a.keywords.Common.LogImpl("21638403","AStreams_Error: "+_message,0);
// Forwarded as "AStreamError" only while the link is not marked disconnected; _disconnect marks it
// first, so errors after that are only logged.
if (_sercom1.STATE!=_state_disconnected) { 
_dispatch2("AStreamError",_message);
 };
return "";
}
/**
 * AsyncStreams data handler for TCP and Bluetooth. Incoming text is appended to _rxdata, and every
 * complete frame at the front of the buffer goes to the active module as "NewData".
 */
public static String  _astreams_newdata(byte[] _buffer) throws Exception{
String _data = "";
String _scandata = "";
int _ndx = 0;
int _endndx = 0;
// Any data, even a partial frame, cancels the reply timeout.
_timeouttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// While disconnected, incoming bytes are dropped, not buffered.
if (_sercom1.STATE!=_state_disconnected) { 
_data = "";
_scandata = "";
_ndx = 0;
_data = anywheresoftware.b4a.keywords.Common.BytesToString(_buffer,(int) (0),_buffer.length,"UTF8");
_rxdata = _rxdata+_data;
// a frame starts with "%" (or "&" for a NAK) and ends with "$"
_ndx = _rxdata.indexOf("%");
if (_ndx==-1) { 
// A "&" start is searched for only when no "%" is in the buffer at all. Example: "&E$" has no "%",
// so _ndx is 0 and _endndx is 2, and the loop takes "&E$" as one frame.
_ndx = _rxdata.indexOf("&");};
_endndx = _rxdata.indexOf("$");
// Runs only while a start marker sits at index 0 and a "$" lies after it; a frame still missing
// its "$" leaves the loop and waits in _rxdata for the next chunk.
while (_ndx==0 && _endndx>0) { 
// The frame runs through the "$". Example: "%01OK$" gives _endndx 5, then 6, and _scandata
// "%01OK$". The frame is cut off the buffer before it is passed on (a send from the handler
// empties the buffer); the bytes after that "$" stay buffered, and each further whole frame is
// passed on.
_endndx = _endndx+1;
_scandata = _rxdata.substring((int) (0),_endndx);
// A NAK is only logged here; it is still dispatched as "NewData" like any other frame.
if (_scandata.substring((int) (0),(int) (1)).equals("&")) { 
anywheresoftware.b4a.keywords.Common.LogImpl("21572877","NAK received "+_scandata+" LastCmd: "+_lastcmd,0);};
// Repeated identical frames are logged once, but every one is dispatched.
if (anywheresoftware.b4a.keywords.Common.Not(_scandata.equals(_oldrxdata))) { 
anywheresoftware.b4a.keywords.Common.LogImpl("21572880","RxData = "+_scandata,0);
// Mode 4 keeps traffic out of _lstlog.
if (_appmode!=4) { 
_dolog("RxData = "+_scandata);};
_oldrxdata = _scandata;
 };
_rxdata = _rxdata.substring(_endndx);
_dispatch2("NewData",_scandata);
// Rescans what is left, so several frames in one chunk are handed on in order.
_ndx = _rxdata.indexOf("%");
if (_ndx==-1) { 
_ndx = _rxdata.indexOf("&");};
_endndx = _rxdata.indexOf("$");
 };
 };
return "";
}
/**
 * The box ended the link: it is closed, regardless of the current STATE, so the next Connect opens
 * a new one.
 */
public static String  _astreams_terminated() throws Exception{
_disconnect();
_dispatch2("AStreams_Terminated","Disconnected");
return "";
}
/**
 * Opens the link for _radiomode. TCP and Bluetooth finish asynchronously in _tcpsck1_connected or
 * _serial1_connected; UDP is treated as connected at once.
 */
public static String  _connect() throws Exception{
// A reply timeout left armed from before is cancelled.
_timeouttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
if (_radiomode==_wifi_tcp_mode) { 
// The socket object is initialized only when it is not yet, and later connects reuse it.
if (anywheresoftware.b4a.keywords.Common.Not(_tcpsck1.IsInitialized())) { 
_tcpsck1.Initialize("TCPSck1");};
// Already connected: the connected handler is called directly, so the active module still gets
// "Connected".
if (_tcpsck1.getConnected()) { 
_tcpsck1_connected(anywheresoftware.b4a.keywords.Common.True);
_sercom1.STATE = _state_connected;
 }else {
// Asynchronous, with a 5000 ms timeout; the result arrives at _tcpsck1_connected.
_tcpsck1.Connect(processBA,_targetip,_port,(int) (5000));
_sercom1.STATE = _state_connecting;
 };
// Keep-alive starts here, before the connect result; a failed connect stops it again through
// _starter_terminate.
if (_keepaliveenabled) { 
_keepalivetimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);};
 }else if(_radiomode==_wifi_udp_mode) { 
// UDP has no connection: opening the local socket on _port with a 4096-byte buffer is what counts
// as connected.
try {
_udpsck1.Initialize(processBA,"UDPSck1",_port,(int) (4096));
 } 
       catch (Exception e23) {
			processBA.setLastException(e23);
// On failure STATE is left as it was and nothing is dispatched.
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Cannot open UDP socket"),anywheresoftware.b4a.keywords.Common.False);
return "";
 };
_sercom1.STATE = _state_connected;
_dispatch("Connected");
if (_keepaliveenabled) { 
_keepalivetimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);};
 }else {
// Any mode other than the two WiFi ones is handled as Bluetooth.
try {
_serial1.Connect(processBA,_connecteddevice.MAC);
 } 
       catch (Exception e31) {
			processBA.setLastException(e31);
// Connect threw; STATE stays unchanged and no event is dispatched.
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Not a valid Bluetooth MAC address"),anywheresoftware.b4a.keywords.Common.False);
return "";
 };
// Stays connecting until _serial1_connected reports.
_sercom1.STATE = _state_connecting;
 };
return "";
}
public static String  _connectedtimer_tick() throws Exception{
return "";
}
/**
 * Closes the link for _radiomode and tells the active module "Disconnected".
 */
public static String  _disconnect() throws Exception{
// Runs first, so the timers are off and STATE is disconnected before anything closes; the data and
// error handlers then ignore later input.
_starter_terminate();
if (_radiomode==_wifi_tcp_mode) { 
_tcpsck1.Close();
_astreams.Close();
 }else if(_radiomode!=_wifi_udp_mode) { 
_serial1.Disconnect();
_astreams.Close();
 }else { 
_udpsck1.Close();
 };
_dispatch("Disconnected");
return "";
}
/**
 * Calls the sub named _evt, with no argument, in the module that _appmode selects; a mode outside
 * 1 to 9 makes it a no-op.
 */
public static String  _dispatch(String _evt) throws Exception{
switch (_appmode) {
case 1:
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(control.getObject()),_evt);
 break;
case 2:
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(nvparams.getObject()),_evt);
 break;
case 3:
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(debug.getObject()),_evt);
 break;
case 4:
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(script.getObject()),_evt);
 break;
case 5:
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(map.getObject()),_evt);
 break;
case 6:
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(viewcurrents.getObject()),_evt);
 break;
case 7:
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(xcal_test.getObject()),_evt);
 break;
case 8:
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(xp870.getObject()),_evt);
 break;
case 9:
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(repeater.getObject()),_evt);
 break;
}
;
return "";
}
/**
 * Same routing as _dispatch, passing _parm as the single argument.
 */
public static String  _dispatch2(String _evt,String _parm) throws Exception{
switch (_appmode) {
case 1:
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(control.getObject()),_evt,(Object)(_parm));
 break;
case 2:
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(nvparams.getObject()),_evt,(Object)(_parm));
 break;
case 3:
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(debug.getObject()),_evt,(Object)(_parm));
 break;
case 4:
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(script.getObject()),_evt,(Object)(_parm));
 break;
case 5:
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(map.getObject()),_evt,(Object)(_parm));
 break;
case 6:
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(viewcurrents.getObject()),_evt,(Object)(_parm));
 break;
case 7:
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(xcal_test.getObject()),_evt,(Object)(_parm));
 break;
case 8:
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(xp870.getObject()),_evt,(Object)(_parm));
 break;
case 9:
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(repeater.getObject()),_evt,(Object)(_parm));
 break;
}
;
return "";
}
/**
 * Prefixes the current time, as formatted by DateTime.Time, and a space to the message.
 */
public static String  _dolog(String _msg) throws Exception{
_lstlog.Add((Object)(anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+" "+_msg));
return "";
}
/**
 * Adds the message as is, without a time.
 */
public static String  _dolognvparams(String _msg) throws Exception{
_lstnvparams.Add((Object)(_msg));
return "";
}
public static String  _dolognvparamshidden(String _msg) throws Exception{
_lstnvparamshidden.Add((Object)(_msg));
return "";
}
/**
 * Loads settings from the file named _appname plus ".cfg" in _appfolder. Each key is compared
 * against every known name in one pass, so each recognized key sets its global wherever it
 * appears; unknown keys are ignored and a missing file keeps the current values.
 */
public static String  _getsettings() throws Exception{
int _i = 0;
String _newip = "";
int _j = 0;
int _k = 0;
int _n = 0;
if (anywheresoftware.b4a.keywords.Common.File.Exists(_appfolder,_appname+".cfg")) { 
_map1 = anywheresoftware.b4a.keywords.Common.File.ReadMap(_appfolder,_appname+".cfg");
{
final int step4 = 1;
final int limit4 = (int) (_map1.getSize()-1);
for (_i = (int) (0) ; (step4 > 0 && _i <= limit4) || (step4 < 0 && _i >= limit4); _i = ((int)(0 + _i + step4))) {
if ((_map1.GetKeyAt(_i)).equals((Object)("RadioMode"))) { 
_radiomode = (int)(BA.ObjectToNumber(_map1.GetValueAt(_i)));
// Values outside WiFi TCP..Bluetooth (1..3) fall back to WiFi TCP. This relies on _service_create
// having already set the mode constants.
if (_radiomode<_wifi_tcp_mode || _radiomode>_bt_mode) { 
_radiomode = _wifi_tcp_mode;};
 };
if ((_map1.GetKeyAt(_i)).equals((Object)("TargetIP"))) { 
_targetip = BA.ObjectToString(_map1.GetValueAt(_i));
 };
if ((_map1.GetKeyAt(_i)).equals((Object)("NumUnits"))) { 
_numunits = (int)(BA.ObjectToNumber(_map1.GetValueAt(_i)));
 };
// Checked on every pass, so a stored NumUnits of 0 ends as 10.
if (_numunits==0) { 
_numunits = (int) (10);};
// Keys that _sf._vvv6 with 4 turns into "lvIP" carry a saved address; the inner loop starts at
// index 1 because entry 0 of _lstchooseip is "Cancel".
if ((_sf._vvv6(BA.ObjectToString(_map1.GetKeyAt(_i)),(long) (4))).equals("lvIP")) { 
_newip = _sf._vvvvvvv4(BA.ObjectToString(_map1.GetValueAt(_i)));
_j = 0;
_k = 0;
// add the stored IP to the choice list unless it is already there
{
final int step17 = 1;
final int limit17 = (int) (_lstchooseip.getSize()-1);
for (_j = (int) (1) ; (step17 > 0 && _j <= limit17) || (step17 < 0 && _j >= limit17); _j = ((int)(0 + _j + step17))) {
if (_newip.equals(_sf._vvvvvvv4(BA.ObjectToString(_lstchooseip.Get(_j))))) { 
break;
 };
 }
};
// _j reaches the list size only when no entry matched. Example: list [Cancel, A, B] has size 3;
// loading C runs _j through 1 and 2 without a break, ends at 3 and adds C, while loading A breaks
// at _j 1 and adds nothing.
if (_j>=_lstchooseip.getSize()) { 
_lstchooseip.Add((Object)(_newip));
 };
 };
if ((_map1.GetKeyAt(_i)).equals((Object)("Port"))) { 
_port = (int) (BA.ObjectToNumber(_map1.GetValueAt(_i))+0);
 };
if ((_map1.GetKeyAt(_i)).equals((Object)("KeepAlive"))) { 
_keepaliveenabled = BA.ObjectToBoolean(_map1.GetValueAt(_i));
 };
if ((_map1.GetKeyAt(_i)).equals((Object)("WiFiDebug"))) { 
_wifidebug = BA.ObjectToBoolean(_map1.GetValueAt(_i));
 };
if ((_map1.GetKeyAt(_i)).equals((Object)("ConnectedDevice.Name"))) { 
_connecteddevice.Name = BA.ObjectToString(_map1.GetValueAt(_i));
 };
if ((_map1.GetKeyAt(_i)).equals((Object)("ConnectedDevice.MAC"))) { 
_connecteddevice.MAC = BA.ObjectToString(_map1.GetValueAt(_i));
 };
if ((_map1.GetKeyAt(_i)).equals((Object)("MapFile"))) { 
// An empty stored value keeps the current MapFile; MapDir below works the same way.
if (anywheresoftware.b4a.keywords.Common.Not(_map1.GetValueAt(_i).equals((Object)("")))) { 
_mapfile = BA.ObjectToString(_map1.GetValueAt(_i));
 };
 };
if ((_map1.GetKeyAt(_i)).equals((Object)("MapDir"))) { 
if (anywheresoftware.b4a.keywords.Common.Not(_map1.GetValueAt(_i).equals((Object)("")))) { 
_mapdir = BA.ObjectToString(_map1.GetValueAt(_i));
 };
 };
if ((_sf._vvv6(BA.ObjectToString(_map1.GetKeyAt(_i)),(long) (5))).equals("XOTop")) { 
_n = 0;
// The slot index is the text _sf._vvvv5 returns for the key with 6 and 2, parsed as a number; a
// result that is not numeric throws NumberFormatException out of this method.
_n = (int) (Double.parseDouble(_sf._vvvv5(BA.ObjectToString(_map1.GetKeyAt(_i)),(int) (6),(int) (2)))+0);
_xotop[_n] = (int)(BA.ObjectToNumber(_map1.GetValueAt(_i)));
 };
if ((_sf._vvv6(BA.ObjectToString(_map1.GetKeyAt(_i)),(long) (6))).equals("XOLeft")) { 
_n = 0;
_n = (int) (Double.parseDouble(_sf._vvvv5(BA.ObjectToString(_map1.GetKeyAt(_i)),(int) (7),(int) (2)))+0);
_xoleft[_n] = (int)(BA.ObjectToNumber(_map1.GetValueAt(_i)));
 };
if ((_sf._vvv6(BA.ObjectToString(_map1.GetKeyAt(_i)),(long) (4))).equals("Name")) { 
_n = 0;
_n = (int) (Double.parseDouble(_sf._vvvv5(BA.ObjectToString(_map1.GetKeyAt(_i)),(int) (5),(int) (2)))+0);
_names[_n] = BA.ObjectToString(_map1.GetValueAt(_i));
// An empty stored name is replaced by "Undef".
if (_names[_n].equals("")) { 
_names[_n] = "Undef";};
 };
if ((_map1.GetKeyAt(_i)).equals((Object)("DisplayNames"))) { 
_displaynames = BA.ObjectToBoolean(_map1.GetValueAt(_i));
 };
if ((_map1.GetKeyAt(_i)).equals((Object)("ExportEmail"))) { 
_exportemail = BA.ObjectToString(_map1.GetValueAt(_i));
 };
if ((_map1.GetKeyAt(_i)).equals((Object)("BeepWhenFiring"))) { 
_beepwhenfiring = BA.ObjectToBoolean(_map1.GetValueAt(_i));
 };
if ((_map1.GetKeyAt(_i)).equals((Object)("KeepAliveBlinker"))) { 
_keepaliveblinker = BA.ObjectToBoolean(_map1.GetValueAt(_i));
 };
 }
};
 };
// Runs even when no file exists, so an out-of-range mode set elsewhere is also reset to TCP.
if (anywheresoftware.b4a.keywords.Common.Not(_radiomode==_wifi_tcp_mode || _radiomode==_wifi_udp_mode || _radiomode==_bt_mode)) { 
_radiomode = _wifi_tcp_mode;
 };
return "";
}
/**
 * HTTP completion handler for keep-alive requests. Success of "Job1" sets "KeepAlive OK"; a
 * success under any other name changes nothing; any failure sets "No KeepAlive" and logs the
 * error. The job is released in every case.
 */
public static String  _jobdone(anywheresoftware.b4a.samples.httputils2.httpjob _job) throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("21441793","JobName = "+_job._jobname+", Success = "+BA.ObjectToString(_job._success),0);
if (_job._success) { 
switch (BA.switchObjectToInt(_job._jobname,"Job1")) {
case 0:
_keepalivestatus = "KeepAlive OK";
 break;
}
;
 }else {
_keepalivestatus = "No KeepAlive";
anywheresoftware.b4a.keywords.Common.LogImpl("21441803","Error: "+_job._errormessage,0);
 };
_job._release();
return "";
}
/**
 * On each tick while keep-alive is enabled, requests the root page of _targetip over HTTP with a
 * fixed username and password; the reply is handled by _jobdone.
 */
public static String  _keepalivetimer_tick() throws Exception{
if (_keepaliveenabled) { 
_job1._username = "admin";
_job1._password = "admin";
_job1._download("http://"+_targetip+"/");
anywheresoftware.b4a.keywords.Common.LogImpl("21376262","Keeping Alive...",0);
 };
return "";
}
/**
 * Creates the shared objects and resets every global to 0, false or empty. Until _service_create
 * runs, the mode and state constants are all 0 and so compare equal to each other.
 */
public static String  _process_globals() throws Exception{
_tcpsck1 = new anywheresoftware.b4a.objects.SocketWrapper();
_serversocket1 = new anywheresoftware.b4a.objects.SocketWrapper.ServerSocketWrapper();
_udpsck1 = new anywheresoftware.b4a.objects.SocketWrapper.UDPSocket();
_astreams = new anywheresoftware.b4a.randomaccessfile.AsyncStreams();
_sf = new adr.stringfunctions.stringfunctions();
_ph = new anywheresoftware.b4a.phone.Phone();
_serial1 = new anywheresoftware.b4a.objects.Serial();
_job1 = new anywheresoftware.b4a.samples.httputils2.httpjob();
_csu = new callsubutils();
_connectedtimer = new anywheresoftware.b4a.objects.Timer();
_connectedstatus = 0;
_myip = "";
_targetip = "";
_idquery = "";
_currentcmd = "";
_currentresponse = "";
_astreamstate = "";
_appmode = 0;
_radiomode = 0;
_wifi_tcp_mode = 0;
_wifi_udp_mode = 0;
_bt_mode = 0;
_controlmode = 0;
_map1 = new anywheresoftware.b4a.objects.collections.Map();
_ischkadc1 = false;
_ischkadc2 = false;
_ischkadc3 = false;
_lstchooseip = new anywheresoftware.b4a.objects.collections.List();
_lstlog = new anywheresoftware.b4a.objects.collections.List();
_lstnvparams = new anywheresoftware.b4a.objects.collections.List();
_lstnvparamshidden = new anywheresoftware.b4a.objects.collections.List();
_lstid = new anywheresoftware.b4a.objects.collections.List();
_keepalivetimer = new anywheresoftware.b4a.objects.Timer();
_timeouttimer = new anywheresoftware.b4a.objects.Timer();
_version = "";
_lastcmd = "";
_debugedittxtcmd = "";
_delaysendcmd = "";
_tmocount = 0;
_statusquerytime = 0;
_keepalivetime = 0;
_nvpmode = 0;
_numunits = 0;
_currentpobfaultunit = 0;
_appfolder = "";
_appname = "";
_nvparamdef = "";
_nvparamval = "";
_nvpdevicename = "";
_response = "";
_currentval = 0f;
_currenttype = 0;
_currentnvp = 0;
_currentnvpdevice = 0;
_lstmin = new anywheresoftware.b4a.objects.collections.List();
_lstmax = new anywheresoftware.b4a.objects.collections.List();
_lstcontrolconnected = new anywheresoftware.b4a.objects.collections.List();
_lstscript = new anywheresoftware.b4a.objects.collections.List();
_lstscriptlog = new anywheresoftware.b4a.objects.collections.List();
_scriptindex = 0;
_scripttime = 0;
_scriptmode = 0;
_apppath = "";
_downloadpath = "";
_camerapath = "";
_screenshotpath = "";
_scriptname = "";
_displayid = false;
_debugflag = false;
_enabledebugmode = false;
_port = 0;
_paireddevices = new anywheresoftware.b4a.objects.collections.Map();
_connecteddevice = new starter._connecteddevicetype();
// Sized 16 to match the slot indexes used in the settings keys.
_xotop = new int[(int) (16)];
;
_xoleft = new int[(int) (16)];
;
_mapdir = "";
_mapfile = "";
_sercom1 = new starter._sercomtype();
_rxdata = "";
_state_disconnected = 0;
_state_connecting = 0;
_state_connected = 0;
_state_disconnecting = 0;
_keepalivestatus = "";
_keepaliveenabled = false;
_wifidebug = false;
_wifirouterssid = "";
_oldrxdata = "";
_oldtxdata = "";
_displaynames = false;
_names = new String[(int) (16)];
java.util.Arrays.fill(_names,"");
// Each of the three slots gets its own List object here; _service_create initializes them.
_lstcurrent = new anywheresoftware.b4a.objects.collections.List[(int) (3)];
{
int d0 = _lstcurrent.length;
for (int i0 = 0;i0 < d0;i0++) {
_lstcurrent[i0] = new anywheresoftware.b4a.objects.collections.List();
}
}
;
_currentndx = 0;
// Empty until _service_create calls _redimcurrent with 64.
_current = new int[(int) (0)];
;
_currentcount = 0;
_currentmaxcount = 0;
_currentstring = "";
_exportemail = "";
_logfilesavedpath = "";
_logfilesavedname = "";
_laststatusresponse = "";
_beepwhenfiring = false;
_keepaliveblinker = false;
_xcalcurrentdevice = 0;
_xcal_duration = 0;
_xcal_delay = 0;
_xcal_o2 = 0;
_xcal_propane = 0;
_xcal_shots = 0;
_xcal_rate = 0;
_xp870currentdevice = 0;
_xp870skip = new boolean[(int) (6)];
;
_xp870delay = new int[(int) (6)];
;
_xp870channel = 0;
_repeatercurrentdevice = 0;
return "";
}
/**
 * A negative _n leaves _current unchanged. Zero gives an empty array. Any other call discards the
 * old contents, and the new entries start at 0.
 */
public static String  _redimcurrent(int _n) throws Exception{
if (_n>-1) { 
_current = new int[_n];
;
 };
return "";
}
/**
 * Rebuilds the settings map from the globals and writes it to the file named _appname plus ".cfg"
 * in _appfolder. The map is cleared first, so keys read from the file but not written here are
 * dropped.
 */
public static String  _savesettings() throws Exception{
int _i = 0;
int _j = 0;
int _n = 0;
_map1.Clear();
// Same range check as on load, so an unknown radio mode is stored as TCP.
if (anywheresoftware.b4a.keywords.Common.Not(_radiomode==_wifi_tcp_mode || _radiomode==_wifi_udp_mode || _radiomode==_bt_mode)) { 
_radiomode = _wifi_tcp_mode;
 };
_map1.Put((Object)("RadioMode"),(Object)(_radiomode));
_map1.Put((Object)("TargetIP"),(Object)(_targetip));
_map1.Put((Object)("NumUnits"),(Object)(_numunits));
_i = 0;
{
final int step4 = 1;
final int limit4 = (int) (_lstchooseip.getSize()-1);
// Starts at 1 to leave out the "Cancel" entry; each key is "lvIP(" plus _sf._vvvvvvv4 of the index
// plus ")".
for (_i = (int) (1) ; (step4 > 0 && _i <= limit4) || (step4 < 0 && _i >= limit4); _i = ((int)(0 + _i + step4))) {
_map1.Put((Object)("lvIP("+_sf._vvvvvvv4(BA.NumberToString(_i))+")"),(Object)(_sf._vvvvvvv4(BA.ObjectToString(_lstchooseip.Get(_i)))));
 }
};
// Name and MAC are saved only as a pair, with both non-empty; otherwise neither key is written and
// a later load leaves them as they were.
if (_connecteddevice.Name.length()>0 && _connecteddevice.MAC.length()>0) { 
_map1.Put((Object)("ConnectedDevice.Name"),(Object)(_connecteddevice.Name));
_map1.Put((Object)("ConnectedDevice.MAC"),(Object)(_connecteddevice.MAC));
 };
_map1.Put((Object)("Port"),(Object)(_port));
_map1.Put((Object)("KeepAlive"),(Object)(_keepaliveenabled));
_map1.Put((Object)("WiFiDebug"),(Object)(_wifidebug));
_map1.Put((Object)("MapFile"),(Object)(_mapfile));
_map1.Put((Object)("MapDir"),(Object)(_mapdir));
_j = 0;
{
final int step17 = 1;
final int limit17 = (int) (_lstchooseip.getSize()-1);
// Writes the same keys and values as the loop above; Map.Put replaces on an equal key, so each
// address is stored once.
for (_j = (int) (1) ; (step17 > 0 && _j <= limit17) || (step17 < 0 && _j >= limit17); _j = ((int)(0 + _j + step17))) {
_map1.Put((Object)("lvIP("+_sf._vvvvvvv4(BA.NumberToString(_j))+")"),(Object)(_sf._vvvvvvv4(BA.ObjectToString(_lstchooseip.Get(_j)))));
 }
};
_n = 0;
{
final int step21 = 1;
// All 16 entries of the offset arrays are written, and all 16 names.
final int limit21 = (int) (_xotop.length-1);
for (_n = (int) (0) ; (step21 > 0 && _n <= limit21) || (step21 < 0 && _n >= limit21); _n = ((int)(0 + _n + step21))) {
_map1.Put((Object)("XOTop"+BA.NumberToString(_n)),(Object)(_xotop[_n]));
_map1.Put((Object)("XOLeft"+BA.NumberToString(_n)),(Object)(_xoleft[_n]));
 }
};
{
final int step24 = 1;
final int limit24 = (int) (_names.length-1);
for (_n = (int) (0) ; (step24 > 0 && _n <= limit24) || (step24 < 0 && _n >= limit24); _n = ((int)(0 + _n + step24))) {
_map1.Put((Object)("Name"+BA.NumberToString(_n)),(Object)(_names[_n]));
 }
};
_map1.Put((Object)("DisplayNames"),(Object)(_displaynames));
_map1.Put((Object)("ExportEmail"),(Object)(_exportemail));
_map1.Put((Object)("BeepWhenFiring"),(Object)(_beepwhenfiring));
_map1.Put((Object)("KeepAliveBlinker"),(Object)(_keepaliveblinker));
// Overwrites the whole file.
anywheresoftware.b4a.keywords.Common.File.WriteMap(_appfolder,_appname+".cfg",_map1);
return "";
}
/**
 * Frames and sends one command while the link is not marked disconnected; otherwise it does
 * nothing. Example: "ST" becomes "!0ST$+", six bytes in UTF-8.
 */
public static String  _sendcmd(String _cmd) throws Exception{
String _cmdcr = "";
byte[] _b = null;
anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket _pkt = null;
if (_sercom1.STATE!=_state_disconnected) { 
// Kept unframed for NAK log lines.
_lastcmd = _cmd;
_cmdcr = "";
_cmdcr = "!0"+_cmd+"$+";
_b = new byte[(int) (0)];
;
_b = _cmdcr.getBytes("UTF8");
if ((_cmdcr).equals(_oldtxdata) == false) { 
anywheresoftware.b4a.keywords.Common.LogImpl("21245191","TxData = "+_cmdcr,0);
if (_appmode!=4) { 
_dolog("TxData = "+_cmdcr);};
_oldtxdata = _cmdcr;
 };
// Leftover receive text is dropped, so the reply is framed from an empty buffer that the receive
// handlers then append to.
_rxdata = "";
// TCP and Bluetooth write through AsyncStreams; UDP sends one packet to _targetip on _port.
if (_radiomode==_wifi_tcp_mode || _radiomode==_bt_mode) { 
_astreams.Write(_b);
 }else if(_radiomode==_wifi_udp_mode) { 
_pkt = new anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket();
_pkt.Initialize(_b,_targetip,_port);
_udpsck1.Send(_pkt);
 };
// Off then on restarts the 500 ms count from this send.
_timeouttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_timeouttimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Bluetooth connect result. On success AsyncStreams wraps the serial streams under the prefix
 * "Astreams", so their events reach the _astreams_ handlers.
 */
public static String  _serial1_connected(boolean _success) throws Exception{
if (_success) { 
_astreams.Initialize(processBA,_serial1.getInputStream(),_serial1.getOutputStream(),"Astreams");
_sercom1.STATE = _state_connected;
_dispatch("Connected");
 }else {
_sercom1.STATE = _state_disconnected;
_dispatch2("AstreamError","Connection failure");
 };
_connectedstatus = _sercom1.STATE;
return "";
}
/**
 * Prepares storage, sample files and defaults when the service is created. The app folder and a
 * Download folder go under external storage when it is writable, otherwise under internal storage.
 */
public static String  _service_create() throws Exception{
int _i = 0;
int _j = 0;
_appname = "X-ACT";
if (anywheresoftware.b4a.keywords.Common.File.getExternalWritable()) { 
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.File.IsDirectory(anywheresoftware.b4a.keywords.Common.File.getDirRootExternal(),_appname+"/"))) { 
anywheresoftware.b4a.keywords.Common.File.MakeDir(anywheresoftware.b4a.keywords.Common.File.getDirRootExternal(),_appname);};
_appfolder = anywheresoftware.b4a.keywords.Common.File.getDirRootExternal()+"/"+_appname;
 }else {
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.File.IsDirectory(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_appname+"/"))) { 
anywheresoftware.b4a.keywords.Common.File.MakeDir(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_appname);};
_appfolder = anywheresoftware.b4a.keywords.Common.File.getDirInternal()+"/"+_appname;
 };
if (anywheresoftware.b4a.keywords.Common.File.getExternalWritable()) { 
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.File.IsDirectory(anywheresoftware.b4a.keywords.Common.File.getDirRootExternal(),"Download/"))) { 
anywheresoftware.b4a.keywords.Common.File.MakeDir(anywheresoftware.b4a.keywords.Common.File.getDirRootExternal(),"Download");};
_downloadpath = anywheresoftware.b4a.keywords.Common.File.getDirRootExternal()+"/Download";
 }else {
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.File.IsDirectory(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"Download/"))) { 
anywheresoftware.b4a.keywords.Common.File.MakeDir(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"Download");};
_downloadpath = anywheresoftware.b4a.keywords.Common.File.getDirInternal()+"/Download";
 };
// The demo script and the sample map are copied only when missing, so an existing file is kept;
// the three waveforms below are copied on every create and replace any file of the same name.
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.File.Exists(_downloadpath,"demo.xcr"))) { 
// Each copy failure is logged and shown as a toast, and creation goes on.
try {
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"demo.xcr",_downloadpath,"demo.xcr");
 } 
       catch (Exception e8) {
			processBA.setLastException(e8);
anywheresoftware.b4a.keywords.Common.LogImpl("2458788",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Cannot write to "+_downloadpath+"\nDemo.xcr script not created."),anywheresoftware.b4a.keywords.Common.False);
 };
 };
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.File.Exists(_appfolder,"map_sample.png"))) { 
try {
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"map_sample.png",_appfolder,"map_sample.png");
 } 
       catch (Exception e15) {
			processBA.setLastException(e15);
anywheresoftware.b4a.keywords.Common.LogImpl("2458798",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Cannot write to "+_appfolder+"\nsample map not copied."),anywheresoftware.b4a.keywords.Common.False);
 };
 };
try {
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"Both_Valves_Sample.wfm",_downloadpath,"1_Both_Valves_Sample.wfm");
 } 
       catch (Exception e22) {
			processBA.setLastException(e22);
anywheresoftware.b4a.keywords.Common.LogImpl("2458807",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Cannot write to "+_downloadpath+"\nsample waveform not copied."),anywheresoftware.b4a.keywords.Common.False);
 };
try {
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"Granzow_Valve_Sample.wfm",_downloadpath,"1_Granzow_Valve_Sample.wfm");
 } 
       catch (Exception e29) {
			processBA.setLastException(e29);
anywheresoftware.b4a.keywords.Common.LogImpl("2458814",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Cannot write to "+_downloadpath+"\nsample waveform not copied."),anywheresoftware.b4a.keywords.Common.False);
 };
try {
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"Norgren_Valve_Sample.wfm",_downloadpath,"1_Norgren_Valve_Sample.wfm");
 } 
       catch (Exception e36) {
			processBA.setLastException(e36);
anywheresoftware.b4a.keywords.Common.LogImpl("2458821",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Cannot write to "+_downloadpath+"\nsample waveform not copied."),anywheresoftware.b4a.keywords.Common.False);
 };
// The default map is the sample copied above.
_mapdir = _appfolder;
_mapfile = "map_sample.png";
_targetip = "10.10.100.254";
// Mode 1 routes events to control.
_appmode = (int) (1);
_wifi_tcp_mode = (int) (1);
_wifi_udp_mode = (int) (2);
_bt_mode = (int) (3);
_radiomode = _wifi_tcp_mode;
_state_disconnected = (int) (0);
_state_connecting = (int) (1);
_state_connected = (int) (2);
_state_disconnecting = (int) (3);
_port = (int) (8899);
// Entry 0 is the "Cancel" choice that the settings loops skip; two default hosts follow.
_lstchooseip.Initialize();
_lstchooseip.Add((Object)("Cancel"));
_lstchooseip.Add((Object)("10.10.100.254"));
_lstchooseip.Add((Object)("192.168.1.2"));
_lstlog.Initialize();
_lstnvparams.Initialize();
_lstnvparamshidden.Initialize();
_lstmin.Initialize();
_lstmax.Initialize();
_lstcontrolconnected.Initialize();
_lstscript.Initialize();
_lstscriptlog.Initialize();
_lstid.Initialize();
_sf._initialize(processBA);
_map1.Initialize();
_connecteddevice.Initialize();
// Timers are created disabled; _sendcmd and _connect enable them.
_timeouttimer.Initialize(processBA,"TimeOutTimer",(long) (500));
_keepalivetimer.Initialize(processBA,"KeepAliveTimer",(long) (2000));
_connectedtimer.Initialize(processBA,"ConnectedTimer",(long) (5000));
_csu._initialize(processBA);
_nvpdevicename = "Select Device";
_scriptindex = (int) (0);
_scriptmode = (int) (0);
_displayid = anywheresoftware.b4a.keywords.Common.True;
_debugflag = anywheresoftware.b4a.keywords.Common.False;
_enabledebugmode = anywheresoftware.b4a.keywords.Common.False;
_numunits = (int) (10);
_beepwhenfiring = anywheresoftware.b4a.keywords.Common.True;
_keepaliveblinker = anywheresoftware.b4a.keywords.Common.True;
{
final int step90 = 1;
final int limit90 = (int) (_lstcurrent.length-1);
for (_j = (int) (0) ; (step90 > 0 && _j <= limit90) || (step90 < 0 && _j >= limit90); _j = ((int)(0 + _j + step90))) {
_lstcurrent[_j].Initialize();
 }
};
_currentndx = (int) (0);
// The reading count starts at -1.
_currentcount = (int) (-1);
_redimcurrent((int) (64));
{
final int step100 = 1;
final int limit100 = (int) (_names.length-1);
for (_i = (int) (0) ; (step100 > 0 && _i <= limit100) || (step100 < 0 && _i >= limit100); _i = ((int)(0 + _i + step100))) {
_names[_i] = "Undef";
 }
};
// Binds the keep-alive job to this service, so _jobdone receives its result.
_job1._initialize(processBA,"Job1",starter.getObject());
return "";
}
public static String  _service_destroy() throws Exception{
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Service destroyed"),anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Debug mode is switched off on every start.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
_enabledebugmode = anywheresoftware.b4a.keywords.Common.False;
return "";
}
/**
 * On task removal, a connected TCP link and its stream are closed and the reply timeout is
 * stopped; UDP and Bluetooth links are not closed here. The active module then gets "Finish".
 */
public static String  _service_taskremoved() throws Exception{
if (_tcpsck1.getConnected()) { 
_tcpsck1.Close();
_astreams.Close();
 };
if (_timeouttimer.getEnabled()) { 
_timeouttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
_enabledebugmode = anywheresoftware.b4a.keywords.Common.False;
_dispatch("Finish");
return "";
}
/**
 * Reads the device's own address into _myip. Any earlier server socket is closed before a new one
 * is made on port 0 with no event name; it is not set listening here.
 */
public static String  _socketinitialize() throws Exception{
if (_serversocket1.IsInitialized()) { 
_serversocket1.Close();};
_serversocket1.Initialize(processBA,(int) (0),"");
_myip = _serversocket1.GetMyIP();
return "";
}
/**
 * Stops both timers and marks the link disconnected; no socket or stream is closed.
 */
public static String  _starter_terminate() throws Exception{
_timeouttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_keepalivetimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_sercom1.STATE = _state_disconnected;
return "";
}
/**
 * TCP connect result, also called directly by _connect when the socket is already connected.
 */
public static String  _tcpsck1_connected(boolean _success) throws Exception{
if (_success) { 
_sercom1.STATE = _state_connected;
_sercom1.MODE = _wifi_tcp_mode;
// Streams are created only when not yet initialized; their events use the "Astreams" prefix, as
// with Bluetooth.
if (anywheresoftware.b4a.keywords.Common.Not(_astreams.IsInitialized())) { 
try {
_astreams.Initialize(processBA,_tcpsck1.getInputStream(),_tcpsck1.getOutputStream(),"Astreams");
 } 
       catch (Exception e8) {
			processBA.setLastException(e8);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Error: Cannot open AStreams in Starter, command aborted"),anywheresoftware.b4a.keywords.Common.False);
// Returns before "Connected" is dispatched.
return "";
 };
 };
_dispatch("Connected");
 }else {
// On failure the timers stop, including the keep-alive that _connect started, before
// "Disconnected" is dispatched and a toast is shown.
_sercom1.STATE = _state_disconnected;
_starter_terminate();
_dispatch("Disconnected");
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Failed to connect"),anywheresoftware.b4a.keywords.Common.False);
 };
_connectedstatus = _sercom1.STATE;
return "";
}
/**
 * Reply timeout, disabled at once so it fires a single time per send.
 */
public static String  _timeouttimer_tick() throws Exception{
_timeouttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
if (_sercom1.STATE!=_state_disconnected) { 
if (_debugflag) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("TimeOut"),anywheresoftware.b4a.keywords.Common.False);};
// Sets the process-wide format that DateTime uses for dates.
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("dd-MMM-yyyy hh:mm");
// "TimeOut" goes to the active module only while the link is not marked disconnected.
_dispatch("TimeOut");
 };
return "";
}
/**
 * Same framing as _astreams_newdata, for the one reply a packet holds. The text is decoded from
 * the packet's own offset and length.
 */
public static String  _udpsck1_packetarrived(anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket _packet) throws Exception{
String _data = "";
int _ndx = 0;
int _endndx = 0;
String _scandata = "";
_timeouttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
if (_sercom1.STATE!=_state_disconnected) { 
_data = "";
_ndx = 0;
_scandata = "";
_data = anywheresoftware.b4a.keywords.Common.BytesToString(_packet.getData(),_packet.getOffset(),_packet.getLength(),"UTF8");
_rxdata = _rxdata+_data;
// a frame starts with "%" (or "&" for a NAK) and ends with "$"
_ndx = _rxdata.indexOf("%");
if (_ndx==-1) { 
_ndx = _rxdata.indexOf("&");};
_endndx = _rxdata.indexOf("$");
// Only the first frame is taken, and only when it starts at index 0.
if (_ndx==0 && _endndx>0) { 
_endndx = _endndx+1;
_scandata = _rxdata.substring((int) (0),_endndx);
if (anywheresoftware.b4a.keywords.Common.Not(_scandata.equals(_oldrxdata))) { 
anywheresoftware.b4a.keywords.Common.LogImpl("21310735","RxData = "+_scandata,0);
if (_appmode!=4) { 
_dolog("RxData = "+_scandata);};
_oldrxdata = _scandata;
 };
_dispatch2("NewData",_scandata);
// After a frame is handed on, the whole buffer is cleared, so any text after its "$" is dropped;
// when no complete frame is found, the text stays for the next packet.
_rxdata = "";
 };
 };
return "";
}
/**
 * Bluetooth peer record; _service_create calls Initialize, which makes Name and MAC empty strings
 * rather than null.
 */
public static class _connecteddevicetype{
public boolean IsInitialized;
public String Name;
public String MAC;
public void Initialize() {
IsInitialized = true;
Name = "";
MAC = "";
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
/**
 * Link record. Until a handler writes STATE, Java's default of 0 equals _state_disconnected.
 */
public static class _sercomtype{
public boolean IsInitialized;
public int Connect;
public int MODE;
public Object Socket;
public int STATE;
public void Initialize() {
IsInitialized = true;
Connect = 0;
MODE = 0;
Socket = new Object();
STATE = 0;
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
}
