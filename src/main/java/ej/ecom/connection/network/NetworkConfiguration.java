/*
 * Brings up the network from configuration values read through NetworkManager, using DHCP when
 * enabled and otherwise parsing the static address strings with NetworkDriver. Both paths end in a
 * native initializer, and NetworkDriver's static initializer throws a RuntimeException when the
 * public initNetwork returns false.
 */
package ej.ecom.connection.network;

import java.io.IOException;

public class NetworkConfiguration {
	/**
	 * Marks an absent DNS address; while dns holds it, checkDns is false.
	 */
	public static final int OPTIONAL_ADDR = -2;

	private static boolean initNetwork(String macString, String ipString, String maskString, String gatewayString,
			String dnsString) {
		long macAddress = NetworkDriver.getMacAddress(macString);
		int ip = 0;
		int mask = 0;
		int gateway = 0;
		int dns = OPTIONAL_ADDR;

		// A parse failure skips the parses after it; those values keep their defaults and native
		// initialization still runs.
		try {
			ip = NetworkDriver.extractIpAddress(ipString);
			mask = NetworkDriver.extractIpAddress(maskString);
			gateway = NetworkDriver.extractIpAddress(gatewayString);
			if (dnsString != null) {
				dns = NetworkDriver.extractIpAddress(dnsString);
			}
		} catch (NumberFormatException e) {
			/*
			 * nothing to do
			 */
		}
		return initializeNetwork(macAddress, ip, mask, gateway, dns, dns != OPTIONAL_ADDR);
	}

	public static boolean initNetwork() {
		int netIf = 0;
		NetworkManager config = NetworkManager.getNetworkManager();
		String macString = config.getMacAddressConfig(netIf);
		// The static address settings are read only when DHCP is off.
		if (config.getDhcpConfig(netIf)) {
			return initializeNetworkDHCP(NetworkDriver.getMacAddress(macString));
		}
		try {

			return initNetwork(macString, config.getIpAddressConfig(netIf), config.getMaskAddressConfig(netIf),
					config.getGatewayAddressConfig(netIf), config.getDnsAddressConfig(netIf));
		} catch (IOException e) {
			return false;
		}
	}

	public native static boolean initializeNetwork(long macAddress, int ip, int mask, int gateway, int dns,
			boolean checkDns);

	public native static boolean initializeNetworkDHCP(long macAddress);
}
