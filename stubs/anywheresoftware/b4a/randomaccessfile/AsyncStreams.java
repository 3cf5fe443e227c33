// Stand-in for the B4A RandomAccessFile library's AsyncStreams (non-prefix mode): a stream pair read and written on threads.
package anywheresoftware.b4a.randomaccessfile;

import anywheresoftware.b4a.BA;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class AsyncStreams {
	private volatile Session session;

	/**
	 * Starts reading in and writing out on two threads. Raised on the main thread: eventName_newdata(byte[])
	 * once per read, eventName_terminated at the end of in, eventName_error after an IOException (with
	 * the exception as LastException); after the first terminated/error the session raises nothing more.
	 * Initializing again drops the previous session.
	 */
	public void Initialize(BA ba, InputStream in, OutputStream out, String eventName) {
		Session old = session;
		if (old != null)
			old.stop();
		session = new Session(ba, in, out, eventName.toLowerCase(BA.cul));
		session.start();
	}

	public boolean IsInitialized() {
		return session != null;
	}

	/** Queues data (a copy) for the writing thread. */
	public void Write(byte[] data) {
		Session s = session;
		if (s == null)
			throw new IllegalStateException("AsyncStreams is not initialized");
		s.queue.add(data.clone());
	}

	/** Stops both threads and closes both streams; nothing is raised afterwards. Never throws. */
	public void Close() {
		Session s = session;
		session = null;
		if (s != null) {
			s.stop();
			closeQuietly(s.in);
			closeQuietly(s.out);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (Exception ignored) {
		}
	}

	private final class Session {
		final BA ba;
		final InputStream in;
		final OutputStream out;
		final String eventName;
		final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
		volatile boolean stopped;
		Thread reader, writer;

		Session(BA ba, InputStream in, OutputStream out, String eventName) {
			this.ba = ba;
			this.in = in;
			this.out = out;
			this.eventName = eventName;
		}

		void start() {
			reader = new Thread(new Runnable() {
				public void run() {
					byte[] buffer = new byte[8192];
					try {
						while (!stopped) {
							int n = in.read(buffer);
							if (n < 0) {
								end(null);
								return;
							}
							if (n > 0 && !stopped)
								raise("_newdata", null, Arrays.copyOf(buffer, n));
						}
					} catch (IOException e) {
						end(e);
					}
				}
			}, "asyncstreams-read");
			writer = new Thread(new Runnable() {
				public void run() {
					try {
						while (!stopped) {
							byte[] data = queue.take();
							out.write(data);
							out.flush();
						}
					} catch (InterruptedException e) {
						// stopped
					} catch (IOException e) {
						end(e);
					}
				}
			}, "asyncstreams-write");
			reader.setDaemon(true);
			writer.setDaemon(true);
			reader.start();
			writer.start();
		}

		/** Called on a stream thread at the end of input (e == null) or on an error: raised once. */
		private synchronized void end(IOException e) {
			if (stopped)
				return;
			raise(e == null ? "_terminated" : "_error", e);
			stopped = true;
			reader.interrupt();
			writer.interrupt();
		}

		void stop() {
			stopped = true;
			reader.interrupt();
			writer.interrupt();
		}

		/** Raises the event on the main thread unless Close or a new Initialize came first. */
		private void raise(final String event, final Exception error, final Object... params) {
			BA.handler.post(new Runnable() {
				public void run() {
					if (session != Session.this)
						return;
					if (error != null)
						ba.setLastException(error);
					ba.raiseEvent(AsyncStreams.this, eventName + event, params);
				}
			});
		}
	}
}
