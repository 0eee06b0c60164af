/* Part of the stand-in for the IST VM, which is not rebuilt here: see the README. */
package ist;

import java.io.IOException;
import java.net.BindException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;

import static ej.ecom.connection.network.NetworkDriver.*;

/**
 * Part of the stand-in for the IST VM: the natives of <code>ej.ecom.connection.network.NetworkDriver</code>.
 * The sockets are java.net ones, kept in a table of resource ids. A failure is the <code>E_*</code> code in the
 * high 16 bits (the low ones, the system's detail, are 0 here).
 */
public class NetworkDriver {

	/**
	 * The open sockets and server sockets by resource id.
	 */
	private static final HashMap resources = new HashMap();

	/**
	 * The byte that <code>available</code> read ahead of the reader, by socket resource id.
	 */
	private static final HashMap readAhead = new HashMap();

	private static int nextId = 1;

	/**
	 * This machine's network interfaces, the index in it is the interface identifier.
	 */
	private static ArrayList interfaces;

	private static synchronized int add(Object resource) {
		int id = nextId++;
		resources.put(new Integer(id), resource);
		return id;
	}

	private static synchronized Object get(int resourceId) {
		return resources.get(new Integer(resourceId));
	}

	private static synchronized Object remove(int resourceId) {
		readAhead.remove(new Integer(resourceId));
		return resources.remove(new Integer(resourceId));
	}

	/**
	 * @return the byte read ahead on a socket, now handed to its reader; -1 if none
	 */
	private static synchronized int takeReadAhead(int resourceId) {
		Integer b = (Integer) readAhead.remove(new Integer(resourceId));
		return b == null ? -1 : b.intValue();
	}

	private static int error(int code) {
		return code << 16;
	}

	private static int toInt(InetAddress address) {
		byte[] b = address.getAddress();
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	private static InetAddress toInetAddress(int address) throws IOException {
		return InetAddress.getByAddress(new byte[] { (byte) (address >> 24), (byte) (address >> 16), (byte) (address >> 8), (byte) address });
	}

	public static int read(int resourceId) {
		Socket s = (Socket) get(resourceId);
		if (s == null) {
			return error(E_CLOSED);
		}
		int ahead = takeReadAhead(resourceId);
		if (ahead != -1) {
			return ahead;
		}
		try {
			return s.getInputStream().read();
		} catch (IOException e) {
			return error(E_ERROR);
		}
	}

	public static int readBytes(int resourceId, byte[] b, int offset, int length) {
		Socket s = (Socket) get(resourceId);
		if (s == null) {
			return error(E_CLOSED);
		}
		int ahead = takeReadAhead(resourceId);
		if (ahead != -1) {
			b[offset] = (byte) ahead;
			return 1;
		}
		try {
			return s.getInputStream().read(b, offset, length);
		} catch (IOException e) {
			return error(E_ERROR);
		}
	}

	public static int connect(int remoteIpAddress, int remotePort) {
		if (remotePort < 0 || remotePort > 65535) {
			return error(E_INVALID_PORT);
		}
		try {
			return add(new Socket(toInetAddress(remoteIpAddress), remotePort));
		} catch (IOException e) {
			return error(E_ERROR);
		}
	}

	public static int connectAddr(byte[] hostName, int remotePort) {
		try {
			return connect(toInt(InetAddress.getByName(new String(hostName))), remotePort);
		} catch (IOException e) {
			return error(E_ERROR);
		}
	}

	public static int write(int resourceId, int value) {
		Socket s = (Socket) get(resourceId);
		if (s == null) {
			return error(E_CLOSED);
		}
		try {
			s.getOutputStream().write(value);
			return 1;
		} catch (IOException e) {
			return error(E_ERROR);
		}
	}

	public static int writeBytes(int resourceId, byte[] b, int off, int len) {
		Socket s = (Socket) get(resourceId);
		if (s == null) {
			return error(E_CLOSED);
		}
		try {
			s.getOutputStream().write(b, off, len);
			return len;
		} catch (IOException e) {
			return error(E_ERROR);
		}
	}

	public static int flush(int resourceId) {
		Socket s = (Socket) get(resourceId);
		if (s == null) {
			return error(E_CLOSED);
		}
		try {
			s.getOutputStream().flush();
			return E_OK;
		} catch (IOException e) {
			return error(E_ERROR);
		}
	}

	public static int available(int resourceId) {
		Socket s = (Socket) get(resourceId);
		if (s == null) {
			return error(E_CLOSED);
		}
		try {
			int available = s.getInputStream().available();
			synchronized (NetworkDriver.class) {
				if (readAhead.containsKey(new Integer(resourceId))) {
					return available + 1;
				}
			}
			if (available == 0) {
				// java.net answers 0 for a connection that the peer closed too: read a byte ahead, waiting 1 ms at most
				s.setSoTimeout(1);
				try {
					int b = s.getInputStream().read();
					if (b == -1) {
						return error(E_CLOSED);
					}
					synchronized (NetworkDriver.class) {
						readAhead.put(new Integer(resourceId), new Integer(b));
					}
					available = 1;
				} catch (SocketTimeoutException e) {
				} finally {
					s.setSoTimeout(0);
				}
			}
			return available;
		} catch (IOException e) {
			return error(E_ERROR);
		}
	}

	public static long skip(int resourceId, long byteCount) {
		Socket s = (Socket) get(resourceId);
		if (s == null) {
			return error(E_CLOSED);
		}
		if (takeReadAhead(resourceId) != -1) {
			return 1;
		}
		try {
			return s.getInputStream().skip(byteCount);
		} catch (IOException e) {
			return error(E_ERROR);
		}
	}

	public static void closeSocketNative(int resourceId) {
		try {
			((Socket) remove(resourceId)).close();
		} catch (Exception e) {
		}
	}

	public static void closeServer(int resourceId) {
		try {
			((ServerSocket) remove(resourceId)).close();
		} catch (Exception e) {
		}
	}

	public static int getLocalAddress(int resourceId, boolean isServerResourceId) {
		Object r = get(resourceId);
		if (r == null) {
			return error(E_CLOSED);
		}
		return toInt(isServerResourceId ? ((ServerSocket) r).getInetAddress() : ((Socket) r).getLocalAddress());
	}

	public static int getLocalPort(int resourceId, boolean isServerResourceId) {
		Object r = get(resourceId);
		if (r == null) {
			return error(E_CLOSED);
		}
		return isServerResourceId ? ((ServerSocket) r).getLocalPort() : ((Socket) r).getLocalPort();
	}

	public static int getRemotePort(int resourceId) {
		Socket s = (Socket) get(resourceId);
		return s == null ? 0 : s.getPort();
	}

	public static int getRemoteAddress(int resourceId) {
		Socket s = (Socket) get(resourceId);
		if (s == null) {
			return error(E_CLOSED);
		}
		return toInt(s.getInetAddress());
	}

	public static int accept(int resourceId) {
		ServerSocket server = (ServerSocket) get(resourceId);
		if (server == null) {
			return error(E_CLOSED);
		}
		try {
			return add(server.accept());
		} catch (IOException e) {
			return error(server.isClosed() ? E_CLOSED : E_ERROR);
		}
	}

	public static int createServerSocket(int addr, int port) {
		if (port < 0 || port > 65535) {
			return error(E_INVALID_PORT);
		}
		try {
			ServerSocket server = new ServerSocket();
			server.bind(new InetSocketAddress(toInetAddress(addr), port));
			return add(server);
		} catch (BindException e) {
			return error(E_PORT_IN_USE);
		} catch (IOException e) {
			return error(E_ERROR);
		}
	}

	/**
	 * This machine's network interfaces, in the order of their system index.
	 */
	static synchronized ArrayList interfaces() {
		if (interfaces == null) {
			interfaces = new ArrayList();
			try {
				interfaces.addAll(Collections.list(NetworkInterface.getNetworkInterfaces()));
			} catch (SocketException e) {
			}
			Collections.sort(interfaces, new Comparator() {
				public int compare(Object a, Object b) {
					return ((NetworkInterface) a).getIndex() - ((NetworkInterface) b).getIndex();
				}
			});
		}
		return interfaces;
	}

	public static int getNetworkInterfacesNumber() {
		return interfaces().size();
	}

	public static void fillNetworkInterfacesIdentifiers(int[] interfaces) {
		for (int i = 0; i < interfaces.length; i++) {
			interfaces[i] = i;
		}
	}

	public static String getNetworkInterfaceName(int interfaceId) {
		return ((NetworkInterface) interfaces().get(interfaceId)).getName();
	}

	public static int getNetworkInterfaceId(String interfaceName) {
		for (int i = 0; i < interfaces().size(); i++) {
			if (((NetworkInterface) interfaces.get(i)).getName().equals(interfaceName)) {
				return i;
			}
		}
		return -1;
	}

	public static int getNetworkInterfaceIp(int interfaceId) {
		Enumeration addresses = ((NetworkInterface) interfaces().get(interfaceId)).getInetAddresses();
		while (addresses.hasMoreElements()) {
			InetAddress address = (InetAddress) addresses.nextElement();
			if (address instanceof Inet4Address) {
				return toInt(address);
			}
		}
		return 0;
	}
}
