/*
 * Declares a datagram connection. It reports the maximum and nominal datagram lengths, builds
 * datagrams from a caller's buffer or from a length, optionally aimed at a destination address
 * string, and sends or receives them.
 */
package javax.microedition.io;

import java.io.IOException;

public interface DatagramConnection extends Connection {
    int getMaximumLength() throws IOException;

    int getNominalLength() throws IOException;

    Datagram newDatagram(byte[] buf, int size) throws IOException;

    Datagram newDatagram(int length) throws IOException;

    Datagram newDatagram(byte[] buf, int size, String dstAddr) throws IOException;

    Datagram newDatagram(int length, String dstAddr) throws IOException;

    void receive(Datagram dgram) throws IOException;

    void send(Datagram dgram) throws IOException;
}
