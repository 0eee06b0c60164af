/*
 * Writes "hello" to a file: URL in a temporary directory through one UnixFileConnection and reads
 * it back through another, checking that each connection opens its stream only once.
 */
package javax.microedition.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UnixFileConnectionIT {

    @Test
    void fileUrlIsWrittenThenReadBack(@TempDir Path dir) throws IOException {
        String url = "file:" + dir.resolve("data.txt");
        UnixFileConnection writer = new UnixFileConnection(url, Connector.WRITE, false);
        OutputStream out = writer.openOutputStream();
        out.write("hello".getBytes());
        // A second output stream on the same connection is refused.
        assertThrows(IOException.class, writer::openOutputStream);
        writer.close();

        UnixFileConnection reader = new UnixFileConnection(url, Connector.READ, false);
        DataInputStream in = reader.openDataInputStream();
        assertEquals("hello", new String(in.readAllBytes()));
        // The data input stream counts as the connection's input stream, so another one is
        // refused.
        assertThrows(IOException.class, reader::openInputStream);
        reader.close();
    }
}
