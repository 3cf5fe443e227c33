/*
 * Keeps the BA passed to _initialize and then runs _class_globals, which sets nothing. Both subs
 * return an empty string, the result every sub here gives.
 */
package b4a.edsfl.XACT;

import anywheresoftware.b4a.BA;

/**
 * Class module "CallSubUtils". The starter creates one instance in _process_globals and
 * initializes it in _service_create. No module calls any other sub of it, so it only keeps the BA
 * it was initialized with.
 */
public class callsubutils {
/**
 * The BA of the module that initialized this instance (the starter's processBA).
 */
public BA ba;
public anywheresoftware.b4a.keywords.Common __c = null;
public String  _class_globals() throws Exception{
return "";
}
public String  _initialize(BA _ba) throws Exception{
ba = _ba;
_class_globals();
return "";
}
}
