/* Part of the stand-in for the IST VM, which is not rebuilt here: see the README. */
package ist;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.HashMap;

/**
 * Part of the stand-in for the IST VM: the natives of <code>ej.ecom.connection.network.NetworkStats</code>.
 * The counters are the interface's ones read from the OS (<code>/proc/net/dev</code>), counted from the last reset.
 */
public class NetworkStats {

	/*
	 * Columns of /proc/net/dev after the interface name
	 */
	private static final int RECEIVED = 1;
	private static final int RECEIVED_DROPPED = 3;
	private static final int SENT = 9;
	private static final int SENT_DROPPED = 11;

	/**
	 * The counters at the last reset, by interface identifier.
	 */
	private static final HashMap baselines = new HashMap();

	/**
	 * Reads the counters of the interface: received, sent and dropped packets.
	 */
	private static long[] counters(int netIf) {
		long[] counters = new long[3];
		String name = ((NetworkInterface) NetworkDriver.interfaces().get(netIf)).getName() + ':';
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/net/dev"));
			try {
				for (String line; (line = reader.readLine()) != null;) {
					line = line.trim();
					if (line.startsWith(name)) {
						String[] columns = line.substring(name.length()).trim().split("\\s+");
						counters[0] = Long.parseLong(columns[RECEIVED]);
						counters[1] = Long.parseLong(columns[SENT]);
						counters[2] = Long.parseLong(columns[RECEIVED_DROPPED]) + Long.parseLong(columns[SENT_DROPPED]);
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
		}
		return counters;
	}

	private static synchronized int count(int netIf, int counter) {
		long[] baseline = (long[]) baselines.get(new Integer(netIf));
		return (int) (counters(netIf)[counter] - (baseline == null ? 0 : baseline[counter]));
	}

	public static int nativeGetNumberOfReceivedPackets(int netIf) {
		return count(netIf, 0);
	}

	public static int nativeGetNumberOfSentPackets(int netIf) {
		return count(netIf, 1);
	}

	public static int nativeGetNumberOfDroppedPackets(int netIf) {
		return count(netIf, 2);
	}

	public static synchronized void nativeReset(int netIf) {
		baselines.put(new Integer(netIf), counters(netIf));
	}
}
