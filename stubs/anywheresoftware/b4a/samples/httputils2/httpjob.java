// Stand-in for the HttpUtils2 library's HttpJob class: one HTTP GET on a thread, then jobdone(job) on the target module.
package anywheresoftware.b4a.samples.httputils2;

import android.util.Base64;

import anywheresoftware.b4a.BA;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class httpjob {
	public String _jobname = "";
	public boolean _success;
	public String _errormessage = "";
	public String _username = "";
	public String _password = "";
	private BA ba;
	private Object target;

	public String _initialize(BA ba, String jobName, Object target) {
		this.ba = ba;
		this._jobname = jobName;
		this.target = target;
		return "";
	}

	/**
	 * GETs url on a thread (basic authentication when a user name or password is set; the body is
	 * read and dropped, nothing reads it), then on the main thread sets _success (a 2xx status) and
	 * _errormessage and raises jobdone(this) on the target module.
	 */
	public String _download(final String url) {
		final String user = _username == null ? "" : _username, password = _password == null ? "" : _password;
		Thread t = new Thread(new Runnable() {
			public void run() {
				boolean success = false;
				String error = "";
				HttpURLConnection c = null;
				try {
					c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(30000);
					c.setReadTimeout(30000);
					if (user.length() > 0 || password.length() > 0)
						c.setRequestProperty("Authorization", "Basic "
								+ Base64.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
					int code = c.getResponseCode();
					success = code >= 200 && code < 300;
					if (!success)
						error = code + " " + c.getResponseMessage();
					InputStream in = success ? c.getInputStream() : c.getErrorStream();
					if (in != null) {
						byte[] buf = new byte[4096];
						while (in.read(buf) >= 0) {
						}
						in.close();
					}
				} catch (Exception e) {
					success = false;
					error = e.toString();
				} finally {
					if (c != null)
						c.disconnect();
				}
				final boolean ok = success;
				final String message = error;
				BA.handler.post(new Runnable() {
					public void run() {
						_success = ok;
						_errormessage = message;
						BA module = BA.moduleBA(target);
						(module != null ? module : ba).raiseEvent(httpjob.this, "jobdone", httpjob.this);
					}
				});
			}
		}, "httpjob");
		t.setDaemon(true);
		t.start();
		return "";
	}

	/** Nothing is kept between downloads, so there is nothing to free. */
	public String _release() {
		return "";
	}
}
