/*
 * Checks the static address helpers of NetworkDriver: dotted IPv4 text is validated, parsed into a
 * 32-bit int and rebuilt, and MAC text is parsed into a 48-bit long.
 */
package ej.ecom.connection.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The address rules of the ECOM driver (its class initialization needs the stand-in VM's natives).
 */
class AddressIT {

    @Test
    void ipAddressesAreCheckedParsedAndBuilt() {
        assertTrue(NetworkDriver.isIPAddress("127.0.0.1"));
        assertFalse(NetworkDriver.isIPAddress("localhost"));
        // 256 is past an octet's range, and three parts are too few.
        assertFalse(NetworkDriver.isIPAddress("1.2.3.256"));
        assertFalse(NetworkDriver.isIPAddress("1.2.3"));
        assertFalse(NetworkDriver.isIPAddress(""));
        // Surrounding spaces are expected to be accepted by the parser.
        assertEquals(NetworkDriver.LOCALHOST_ADDR, NetworkDriver.extractIpAddress(" 127.0.0.1 "));
        assertEquals(0xC0A80AFE, NetworkDriver.extractIpAddress("192.168.10.254"));
        assertThrows(NumberFormatException.class, () -> NetworkDriver.extractIpAddress("1.2.-3.4"));
        assertEquals("192.168.10.254", NetworkDriver.buildIpAddress(0xC0A80AFE));
    }

    @Test
    void macAddressesAreParsedInto48Bits() {
        assertEquals(0x0012AB34CDEFL, NetworkDriver.getMacAddress("00:12:ab:34:cd:ef"));
        // Separators may be ':', '-' or '.', mixed, and hex digits of either case.
        assertEquals(0xFE12AB34CDEFL, NetworkDriver.getMacAddress("fe-12-AB-34.cd.ef"));
        // Five groups, a three-digit group and null all give -1.
        assertEquals(-1L, NetworkDriver.getMacAddress("00:12:ab:34:cd"));
        assertEquals(-1L, NetworkDriver.getMacAddress("00:12:ab:34:cd:1ef"));
        assertEquals(-1L, NetworkDriver.getMacAddress(null));
    }
}
