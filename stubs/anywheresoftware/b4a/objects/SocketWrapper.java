// Stand-in for the B4A Network library's Socket (TCP client), ServerSocket (only for the local IP) and UDPSocket, on java.net.
package anywheresoftware.b4a.objects;

import android.util.Log;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SocketWrapper extends AbsObjectWrapper<Socket> {
	private static final String TAG = "B4A";
	private String eventName;

	public void Initialize(String eventName) {
		this.eventName = eventName.toLowerCase(BA.cul);
		closeQuietly(getObject());
		setObject(new Socket());
	}

	/**
	 * Connects on a thread, then raises eventName_connected(success) on the main thread. A socket
	 * given up by Close (or by a later Connect) before its attempt ends raises nothing.
	 */
	public void Connect(final BA ba, final String host, final int port, final int timeoutMs) {
		closeQuietly(getObject());
		final Socket s = new Socket();
		setObject(s);
		daemon(new Runnable() {
			public void run() {
				Exception error = null;
				try {
					s.connect(new InetSocketAddress(host, port), timeoutMs);
				} catch (Exception e) {
					error = e;
				}
				final Exception e = error;
				BA.handler.post(new Runnable() {
					public void run() {
						if (getObject() != s)
							return;
						if (e != null)
							ba.setLastException(e);
						ba.raiseEvent(SocketWrapper.this, eventName + "_connected", e == null);
					}
				});
			}
		}, "socket-connect").start();
	}

	/** True once connected; stays true after the peer has closed (Socket.isConnected). */
	public boolean getConnected() {
		Socket s = getObject();
		return s != null && s.isConnected();
	}

	public void Close() {
		closeQuietly(getObject());
		setObject(null);
	}

	public InputStream getInputStream() throws IOException {
		return getObject().getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return getObject().getOutputStream();
	}

	static void closeQuietly(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (Exception ignored) {
		}
	}

	static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	/** A server socket; the app opens one on port 0 only to read the device's IP address. */
	public static class ServerSocketWrapper extends AbsObjectWrapper<ServerSocket> {
		public void Initialize(BA ba, int port, String eventName) throws IOException {
			Close();
			ServerSocket s = new ServerSocket();
			s.setReuseAddress(true);
			s.bind(new InetSocketAddress(port));
			setObject(s);
		}

		public void Close() {
			closeQuietly(getObject());
			setObject(null);
		}

		/**
		 * The device's IPv4 address on its network: the first site-local (private) IPv4 address of
		 * an interface that is up, else the first other non-loopback, non-link-local IPv4 address,
		 * else "127.0.0.1" (no network).
		 */
		public String GetMyIP() {
			String other = null;
			try {
				for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					if (!ni.isUp() || ni.isLoopback())
						continue;
					for (InetAddress a : Collections.list(ni.getInetAddresses())) {
						if (!(a instanceof Inet4Address) || a.isLoopbackAddress() || a.isLinkLocalAddress())
							continue;
						if (a.isSiteLocalAddress())
							return a.getHostAddress();
						if (other == null)
							other = a.getHostAddress();
					}
				}
			} catch (Exception e) {
				Log.w(TAG, "GetMyIP", e);
			}
			return other != null ? other : "127.0.0.1";
		}
	}

	/** A UDP socket bound to a port on all addresses (address reuse on); packets arrive as events. */
	public static class UDPSocket extends AbsObjectWrapper<DatagramSocket> {
		private static final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				return daemon(r, "udp-send");
			}
		});

		/**
		 * Closes any previous socket, binds a new one to port and starts a thread that raises
		 * eventName_packetarrived(UDPPacket) on the main thread for each datagram (longer datagrams
		 * are cut to receiveBufferSize bytes).
		 */
		public void Initialize(final BA ba, String eventName, int port, int receiveBufferSize) throws IOException {
			closeQuietly(getObject());
			setObject(null);
			final String event = eventName.toLowerCase(BA.cul) + "_packetarrived";
			final int size = receiveBufferSize > 0 ? receiveBufferSize : 8192;
			final DatagramSocket s = new DatagramSocket(null);
			try {
				s.setReuseAddress(true);
				s.bind(new InetSocketAddress(port));
			} catch (IOException e) {
				s.close();
				throw e;
			}
			setObject(s);
			daemon(new Runnable() {
				public void run() {
					byte[] buf = new byte[size];
					while (!s.isClosed()) {
						DatagramPacket p = new DatagramPacket(buf, size);
						try {
							s.receive(p);
						} catch (IOException e) {
							if (!s.isClosed())
								Log.e(TAG, "UDPSocket receive", e);
							return;
						}
						UDPPacket packet = new UDPPacket();
						packet.data = Arrays.copyOfRange(buf, p.getOffset(), p.getOffset() + p.getLength());
						packet.length = packet.data.length;
						packet.host = p.getAddress().getHostAddress();
						packet.port = p.getPort();
						ba.raiseEventFromDifferentThread(UDPSocket.this, null, 0, event, false, new Object[] { packet });
					}
				}
			}, "udp-receive").start();
		}

		/** Closes the socket, which ends its receiving thread. */
		public void Close() {
			closeQuietly(getObject());
		}

		/** Sends the packet on a background thread; a failure is only logged. */
		public void Send(UDPPacket packet) {
			final DatagramSocket s = getObject();
			if (s == null)
				throw new IllegalStateException("UDPSocket is not initialized");
			final byte[] data = packet.data;
			final int offset = packet.offset, length = packet.length, port = packet.port;
			final String host = packet.host;
			sender.execute(new Runnable() {
				public void run() {
					try {
						s.send(new DatagramPacket(data, offset, length, InetAddress.getByName(host), port));
					} catch (IOException e) {
						Log.e(TAG, "UDPSocket send to " + host + ":" + port, e);
					}
				}
			});
		}

		/** A datagram: the bytes with their offset and length, and the remote host and port. */
		public static class UDPPacket {
			byte[] data;
			int offset, length, port;
			String host;

			public void Initialize(byte[] data, String host, int port) {
				this.data = data;
				this.offset = 0;
				this.length = data.length;
				this.host = host;
				this.port = port;
			}

			public byte[] getData() {
				return data;
			}

			public int getOffset() {
				return offset;
			}

			public int getLength() {
				return length;
			}
		}
	}
}
