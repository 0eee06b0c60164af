/*
 * Tests the device network layer against the host. Settings come from system properties, which
 * set() fills in the order of SETTINGS and clearSettings removes after each test. Interfaces and
 * their IDs come from NetworkDriver and NetworkManager. NetworkConfiguration.initNetwork copies
 * the parsed settings into the fields of ist.NetworkConfiguration, and NetworkStats counts packets
 * per interface ID; loopback() finds and checks the lo interface for two of the tests.
 */
package ej.ecom.connection.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The device's network on the stand-in VM loaded as -javaagent.
 */
class NetworkIT {

    /**
     * Order matters: set() maps its i-th argument to the i-th property, so fewer arguments leave
     * the later settings unset.
     */
    static final String[] SETTINGS = { "network.macAddress", "network.ip", "network.mask", "network.gateway", "network.dns",
            "network.dhcp" };

    /**
     * System properties are shared by the whole JVM, so each test's settings are removed here and
     * cannot reach the next test.
     */
    @AfterEach
    void clearSettings() {
        for (String setting : SETTINGS) {
            System.clearProperty(setting);
        }
    }

    static void set(String... values) {
        for (int i = 0; i < values.length; i++) {
            System.setProperty(SETTINGS[i], values[i]);
        }
    }

    /** The identifier of the loopback interface, checked along the way. */
    static int loopback() {
        int[] interfaces = NetworkManager.getNetworkManager().getNetworkInterfaces();
        int id = NetworkDriver.getNetworkInterfaceId("lo");
        // The interface array is expected to be indexed by ID, each entry holding its own ID.
        assertEquals(id, interfaces[id]);
        assertEquals("lo", NetworkDriver.getNetworkInterfaceName(id));
        assertEquals(NetworkDriver.LOCALHOST_ADDR, NetworkDriver.getNetworkInterfaceIp(id));
        return id;
    }

    @Test
    void settingsAndInterfacesAreRead() throws IOException {
        set("00:12:ab:34:cd:ef", "192.168.1.10", "255.255.255.0", "192.168.1.1", "192.168.1.2", "TRUE");
        NetworkManager manager = NetworkManager.getNetworkManager();
        assertEquals("00:12:ab:34:cd:ef", manager.getMacAddressConfig(0));
        assertEquals("192.168.1.10", manager.getIpAddressConfig(0));
        assertEquals("255.255.255.0", manager.getMaskAddressConfig(0));
        assertEquals("192.168.1.1", manager.getGatewayAddressConfig(0));
        assertEquals("192.168.1.2", manager.getDnsAddressConfig(0));
        // The dhcp value "TRUE" is read as true, so its case does not matter.
        assertTrue(manager.getDhcpConfig(0));
        // One interface is expected per host interface that java.net reports.
        assertEquals(Collections.list(java.net.NetworkInterface.getNetworkInterfaces()).size(), manager.getNetworkInterfaces().length);
        loopback();
    }

    @Test
    void configurationIsHandedToTheDevice() {
        set("00:12:ab:34:cd:ef", "192.168.1.10", "255.255.255.0", "192.168.1.1", "192.168.1.2");
        assertTrue(NetworkConfiguration.initNetwork());
        assertEquals(0x0012AB34CDEFL, ist.NetworkConfiguration.macAddress);
        assertEquals(0xC0A8010A, ist.NetworkConfiguration.ip);
        assertEquals(0xFFFFFF00, ist.NetworkConfiguration.mask);
        assertEquals(0xC0A80101, ist.NetworkConfiguration.gateway);
        assertEquals(0xC0A80102, ist.NetworkConfiguration.dns);
        assertTrue(ist.NetworkConfiguration.checkDns);
        assertFalse(ist.NetworkConfiguration.dhcp);

        set("00:12:ab:34:cd:e0", "192.168.1.10", "255.255.255.0", "192.168.1.1", "192.168.1.2", "true");
        // A second call replaces the earlier values, here dhcp and the last MAC byte.
        assertTrue(NetworkConfiguration.initNetwork());
        assertTrue(ist.NetworkConfiguration.dhcp);
        assertEquals(0x0012AB34CDE0L, ist.NetworkConfiguration.macAddress);
    }

    @Test
    void statisticsCountLoopbackTrafficFromTheLastReset() throws IOException {
        int lo = loopback();
        NetworkStats.reset(lo);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
                Socket peer = server.accept()) {
            // With no delay each one-byte write goes out on its own, and each read waits for it,
            // so the 100 rounds put at least 200 data segments through lo; on loopback each sent
            // segment is also received, so both counts reach 200.
            client.setTcpNoDelay(true);
            peer.setTcpNoDelay(true);
            for (int i = 0; i < 100; i++) {
                client.getOutputStream().write(i);
                peer.getInputStream().read();
                peer.getOutputStream().write(i);
                client.getInputStream().read();
            }
        }
        assertTrue(NetworkStats.getNumberOfReceivedPackets(lo) >= 200);
        assertTrue(NetworkStats.getNumberOfSentPackets(lo) >= 200);
        assertTrue(NetworkStats.getNumberOfDroppedPackets(lo) >= 0);
        NetworkStats.reset(lo);
        // Counting restarts at the reset, so the few packets seen after it stay below 100.
        assertTrue(NetworkStats.getNumberOfReceivedPackets(lo) < 100);
        // -1 and the interface count, which is one past the last ID, are both out of range.
        assertThrows(IllegalArgumentException.class, () -> NetworkStats.getNumberOfSentPackets(-1));
        assertThrows(IllegalArgumentException.class, () -> NetworkStats.reset(NetworkDriver.getNetworkInterfacesNumber()));
    }
}
