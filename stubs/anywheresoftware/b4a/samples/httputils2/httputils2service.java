// Stand-in for the HttpUtils2 library's HttpUtils2Service module: only its type is used (a field in every module); the work is done by httpjob.
package anywheresoftware.b4a.samples.httputils2;

/**
 * Empty here, unlike the library's service module, which submits and tracks jobs.
 */
public class httputils2service {
}
