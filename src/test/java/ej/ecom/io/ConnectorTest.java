/*
 * Checks that Connector.open throws ConnectionNotFoundException both for an unknown scheme and for
 * a name with no scheme at all.
 */
package ej.ecom.io;

import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.microedition.io.ConnectionNotFoundException;

import org.junit.jupiter.api.Test;

class ConnectorTest {

    @Test
    void unknownSchemeIsNotFound() {
        assertThrows(ConnectionNotFoundException.class, () -> Connector.open("nosuch://127.0.0.1:1"));
        assertThrows(ConnectionNotFoundException.class, () -> Connector.open("no scheme at all"));
    }
}
