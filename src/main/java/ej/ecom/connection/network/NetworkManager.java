package ej.ecom.connection.network;

import java.io.IOException;

/**
 * Interface to access network configuration of the device: get/set the network
 * properties of the device (Like the Ip Address, Mac Address, etc ...). <b> The
 * network parameters( Ip, Mac, etc ... ) can be accessed as properties. The
 * properties used are: <ul>
 * <li> Mac Address: "network.macAddress"
 * <li> Ip Address: "network.ip"
 * <li> Mask: "network.mask"
 * <li> Gateway Address: "network.gateway"
 * <li> Dns Address: "network.dns"
 * <li> if the Ip has been defined by DHCP the property "network.dhcp" is equals
 * to the String "true" and false in the other case.
 * </ul>
 * </b>
 */
public class NetworkManager {

	/**
	 * NetworkManager Singleton.
	 */
	private static NetworkManager instance;

	/**
	 * Private, so getNetworkManager is the only way to get an instance.
	 */
	private NetworkManager() {
	}

	/**
	 * Returns an instance of class NetworkManager according to the singleton
	 * pattern. Only one instance of this type of object can exist.
	 */
	public static final NetworkManager getNetworkManager() {
		// Created on the first request; later calls return the same object.
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	/************************************************************************************************************************************************************************/

	/**
	 * Changes the network configuration of the device. Not supported by this
	 * implementation: does nothing.
	 *
	 * @param netIf
	 *            The choosen network interface.
	 * @param mac
	 *            the mac address to set.
	 * @param ip
	 *            the ip address to set.
	 * @param mask
	 *            the mask to set.
	 * @param gateway
	 *            the gateway address to set.
	 * @param dns
	 *            the dns address to set.
	 * @param isDhcp
	 *            the Dhcp status to set (<code>true</code> if the Dhcp should
	 *            be enabled or <code>false</code> otherwise).
	 */
	public void changeNetworkConfig(int netIf, String mac, String ip, String mask, String gateway, String dns,
			boolean isDhcp) {
	}

	/**
	 * Returns the Mac address configuration of the device (Is its Xml form).
	 *
	 * @param netIf
	 *            The choosen network interface.
	 * @return A String representing the Mac address of the device. If the
	 *         network interface designed by <code>netIf</code> is not found, an
	 *         IOException must be thrown.
	 */
	public String getMacAddressConfig(int netIf) {
		// netIf is not used: every interface reads the same system property. Null is returned when
		// the property is unset.
		return System.getProperty("network.macAddress");
	}

	/**
	 * Returns the Ip address configuration of the device (Is its Xml form).
	 *
	 * @param netIf
	 *            The choosen network interface.
	 * @return A String representing the Ip address of the device. If the
	 *         network interface designed by <code>netIf</code> is not found, an
	 *         IOException must be thrown.
	 */
	public String getIpAddressConfig(int netIf) throws IOException {
		// IOException is declared though reading a property does not throw it.
		// NetworkConfiguration turns it into a failed initialization.
		return System.getProperty("network.ip");
	}

	/**
	 * Returns the Mask address configuration of the device (Is its Xml form).
	 *
	 * @param netIf
	 *            The choosen network interface.
	 * @return A String representing the Mask address of the device. If the
	 *         network interface designed by <code>netIf</code> is not found, an
	 *         IOException must be thrown.
	 */
	public String getMaskAddressConfig(int netIf) {
		// An unset mask returns null, which extractIpAddress reports as a parse error.
		return System.getProperty("network.mask");
	}

	/**
	 * Returns the Gateway address configuration of the device (Is its Xml
	 * form).
	 *
	 * @param netIf
	 *            The choosen network interface.
	 * @return A String representing the Gateway address of the device. If the
	 *         network interface designed by <code>netIf</code> is not found, an
	 *         IOException must be thrown.
	 */
	public String getGatewayAddressConfig(int netIf) {
		return System.getProperty("network.gateway");
	}

	/**
	 * Returns the Dns address configuration of the device (Is its Xml form).
	 *
	 * @param netIf
	 *            The choosen network interface.
	 * @return A String representing the DNS address of the device. If the
	 *         network interface designed by <code>netIf</code> is not found, an
	 *         IOException must be thrown.
	 */
	public String getDnsAddressConfig(int netIf) {
		// Null here means no DNS, and NetworkConfiguration then initializes without a DNS check.
		return System.getProperty("network.dns");

	}

	/**
	 * Returns the Dhcp status (Is its Xml form).
	 *
	 * @param netIf
	 *            The choosen network interface.
	 * @return true if the Ip address is set with DHCP or false if it is set
	 *         statically.
	 */
	public boolean getDhcpConfig(int netIf) {
		// Only "true", in any letter case, enables DHCP. An absent property or any other value
		// means static addressing.
		String withDhcp = System.getProperty("network.dhcp");
		if (withDhcp == null) {
			return false;
		}
		return withDhcp.equalsIgnoreCase("true");
	}

	/**
	 * Returns an identifier for each network interfaces available on the
	 * platform.
	 *
	 * @return An array of int which contains the identifier of each network
	 *         interface available on the platform.
	 */
	public int[] getNetworkInterfaces() {
		// Reaching NetworkDriver here starts network initialization if it has not run yet.
		return NetworkDriver.getNetworkInterfaces();
	}

	/**
	 * Returns the name of a network device by its identifier.
	 *
	 * @param networkInterface
	 *            the identifier of the network interface.
	 * @return The name of the network interface.
	 * @throws IOException
	 *             if the network interface designed by <code>networkInterface</code>
	 *             doesn't exist.
	 */
	public String getNetworkInterfaceName(int networkInterface) throws IOException {
		// not implemented: always returns null
		return null;
	}

	/**
	 * Returns the identifier of a network interface by its name.
	 *
	 * @param networkInterfaceName
	 *            the name of the network interface.
	 * @return The identifier of the network interface name provided.
	 * @throws IOException
	 *             if the network interface designed by <code>networkInterfaceName</code>
	 *             doesn't exist.
	 */
	public int getNetworkInterfaceId(String networkInterfaceName) throws IOException {
		// not implemented: always returns 0
		return 0;
	}
}
