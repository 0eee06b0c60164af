/* Part of the stand-in for the IST VM, which is not rebuilt here: see the README. */
package ist;

/**
 * Part of the stand-in for the IST VM: the natives of <code>ej.ecom.connection.network.NetworkConfiguration</code>.
 * A device is not rebuilt and this machine's network is never changed: the configuration handed is kept, and taken.
 */
public class NetworkConfiguration {

	/*
	 * The configuration last handed
	 */
	public static long macAddress;
	public static int ip;
	public static int mask;
	public static int gateway;
	public static int dns;
	public static boolean checkDns;
	public static boolean dhcp;

	public static boolean initializeNetwork(long macAddress, int ip, int mask, int gateway, int dns,
			boolean checkDns) {
		NetworkConfiguration.macAddress = macAddress;
		NetworkConfiguration.ip = ip;
		NetworkConfiguration.mask = mask;
		NetworkConfiguration.gateway = gateway;
		NetworkConfiguration.dns = dns;
		NetworkConfiguration.checkDns = checkDns;
		NetworkConfiguration.dhcp = false;
		return true;
	}

	public static boolean initializeNetworkDHCP(long macAddress) {
		NetworkConfiguration.macAddress = macAddress;
		NetworkConfiguration.dhcp = true;
		return true;
	}
}
