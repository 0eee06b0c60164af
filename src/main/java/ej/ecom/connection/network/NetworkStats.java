package ej.ecom.connection.network;

/**
 * Useful to get informations about the network interfaces. This class
 * postulate that network interfaces are always ON. if there is no network
 * interfaces, or if there is all interfaces are OFF (which is different than no
 * interface) then no method will work.
 */
public class NetworkStats {

	/**
	 * Returns the number of Ethernet packets receives for the interface
	 * <code>netIf</code>.
	 *
	 * @param netIf
	 *            The network interface to check (if <code>netIf</code> does not
	 *            correspond to an available interface then it will throw an
	 *            <code>IllegalArgumentException</code> exception).
	 * @return The number of packets received.
	 * @throws IllegalArgumentException
	 *             if <code>netIf</code> is negative or if the network interface
	 *             does not exist.
	 */
	public static int getNumberOfReceivedPackets(int netIf) {
		// netIf is checked as an index from 0 to the interface count minus one. The count is asked
		// of the platform on every call. The first call also loads NetworkDriver, which
		// initializes the network and throws if that fails.
		if ((netIf < 0) || (netIf >= NetworkDriver.getNetworkInterfacesNumber())) {
			throw new IllegalArgumentException();
		}
		return nativeGetNumberOfReceivedPackets(netIf);
	}

	/**
	 * The public native entry points skip the range check, so direct callers must pass a valid
	 * index.
	 */
	public static native int nativeGetNumberOfReceivedPackets(int netIf);

	/**
	 * Returns the number of Ethernet packets sent for the interface
	 * <code>netIf</code>.
	 *
	 * @param netIf
	 *            The network interface to check (if <code>netIf</code> does not
	 *            correspond to an available interface then it will throw an
	 *            <code>IllegalArgumentException</code> exception).
	 * @return The number of packets sent.
	 * @throws IllegalArgumentException
	 *             if <code>netIf</code> is negative or if the network
	 *             interface does not exist.
	 */
	public static int getNumberOfSentPackets(int netIf) {
		// Same index check as for received packets.
		if ((netIf < 0) || (netIf >= NetworkDriver.getNetworkInterfacesNumber())) {
			throw new IllegalArgumentException();
		}
		return nativeGetNumberOfSentPackets(netIf);
	}

	public static native int nativeGetNumberOfSentPackets(int netIf);

	/**
	 * Returns the number of dropped packets for the interface
	 * <code>netIf</code>.
	 *
	 * @param netIf
	 *            The network interface to check (if <code>netIf</code> does not
	 *            correspond to an available interface then it will throw an
	 *            <code>IllegalArgumentException</code> exception).
	 * @return The number of dropped packets.
	 * @throws IllegalArgumentException
	 *             if <code>netIf</code> is negative or if the network interface
	 *             does not exist.
	 */
	public static int getNumberOfDroppedPackets(int netIf) {
		if ((netIf < 0) || (netIf >= NetworkDriver.getNetworkInterfacesNumber())) {
			throw new IllegalArgumentException();
		}
		return nativeGetNumberOfDroppedPackets(netIf);
	}

	public static native int nativeGetNumberOfDroppedPackets(int netIf);

	/**
	 * Set all statistic to '0' for the interface <code>netIf</code>.
	 *
	 * @param netIf
	 *            The network interface to reset statistics (if
	 *            <code>netIf</code> does not correspond to an available
	 *            interface then it will throw an
	 *            <code>IllegalArgumentException</code> exception).
	 * @throws IllegalArgumentException
	 *             if <code>netIf</code> is negative or if the network
	 *             interface does not exist.
	 */
	public static void reset(int netIf) {
		// Checked first, so an invalid index never reaches the native reset.
		if ((netIf < 0) || (netIf >= NetworkDriver.getNetworkInterfacesNumber())) {
			throw new IllegalArgumentException();
		}
		nativeReset(netIf);
	}

	public static native void nativeReset(int netIf);

}
