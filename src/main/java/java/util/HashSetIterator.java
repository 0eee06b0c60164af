/*
 * Adapts an Enumeration, such as a Hashtable's key enumeration, to the Iterator interface; hasNext
 * and next pass straight through, and remove always throws.
 */
package java.util;

class HashSetIterator implements Iterator {
    Enumeration elements;

    public HashSetIterator(Enumeration keys) {
	super();

	elements = keys;
    }

    public boolean hasNext() { return elements.hasMoreElements(); }
    public Object next() { return elements.nextElement(); }
    public void remove() { /* not supported */
	throw new UnsupportedOperationException();
    }

}
