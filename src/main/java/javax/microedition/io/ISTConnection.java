/*
 * Abstract base for connections set up after construction through init, which takes a URL, an
 * access mode and a timeout flag.
 */
package javax.microedition.io;

public abstract class ISTConnection {
    public abstract void init(String url, int mode, boolean exceptionOnTimeout);
}
