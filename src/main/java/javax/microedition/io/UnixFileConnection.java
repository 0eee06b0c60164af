/*
 * Opens a local file, named by a URL after a five-character prefix, as a stream connection. init
 * stores the path, and the open calls create file streams on it. The connection holds at most one
 * input and one output stream at a time, and the Data variants wrap those same streams. close
 * shuts any open stream and clears its field, so the stream can be opened again.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UnixFileConnection extends ISTConnection implements StreamConnection {

    /**
     * Leaves filename unset, so init must be called before any stream is opened.
     */
    public UnixFileConnection() {
    }

    public UnixFileConnection(String fileURL, int mode, boolean exceptionOnTimeout) {
        init(fileURL, mode, exceptionOnTimeout);
    }

    public void init(String fileURL, int mode, boolean exceptionOnTimeout) {
        // Keeps everything after the first five characters, e.g. "file:/tmp/log" becomes
        // "/tmp/log"; a URL shorter than five characters makes substring throw
        // StringIndexOutOfBoundsException.
        filename = fileURL.substring(5);
    }

    public InputStream openInputStream() throws IOException {
        // A second open without an intervening close throws, so each connection hands out one
        // input stream at a time.
        if(in != null) {
            throw new IOException("Stream closed or already open: " + filename);
        }
        in = new FileInputStream(filename);
        return in;
    }

    public OutputStream openOutputStream() throws IOException {
        // Same single-stream rule as the input side; FileOutputStream creates or truncates the
        // file.
        if(out != null) {
            throw new IOException("Stream closed or already open: " + filename);
        }
        out = new FileOutputStream(filename);
        return out;
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    /**
     * Each stream is closed and then nulled, which re-enables its open method; if in.close throws,
     * the output stream is left as it was.
     */
    public void close() throws IOException {
        if(in != null) {
            in.close();
            in = null;
        }
        if(out != null) {
            out.close();
            out = null;
        }
    }

    private InputStream in;
    private OutputStream out;

    private String filename;
}
