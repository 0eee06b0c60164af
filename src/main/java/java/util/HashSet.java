package java.util;

/**
 * Set backed by a Hashtable whose keys are the elements.
 */

public class HashSet implements Set, Cloneable {
    /**
     * Elements are the table keys; every key maps to the one shared hValue, so only key presence
     * matters.
     */
    Hashtable hashTable;
    Object hValue=new Object();

    // no-arg constructor.
    public HashSet() {
        // Starts with room for 16 entries.
        hashTable=new Hashtable(16);
    }

    // constructor for an input of a Collection of objects.
    public HashSet(Collection c) {
        // Duplicates in c collapse to one element, because putting the same key again does not add
        // an entry.
        this();
        Iterator it=c.iterator();
        while(it.hasNext())
            hashTable.put(it.next(),hValue);
    }

    // constructor for an input of an initial capacity integer.
    public HashSet(int initialCapacity) {
        // Does not call this(), so the table is sized from the argument instead of 16.
        hashTable=new Hashtable(initialCapacity);
    }

    /* Returns a HashSetIterator over the keys of this
    HashSet's Hashtable. */
    public Iterator iterator() {
        // The iterator walks the table keys, and its remove always throws
        // UnsupportedOperationException.
        return new HashSetIterator(hashTable.keys());
    }

    public int size() { return hashTable.size(); }

    public boolean isEmpty() { return hashTable.isEmpty(); }

    public boolean contains(Object o) {
        return hashTable.containsKey(o);
    }

    public boolean add(Object o) {
        // A duplicate returns false and leaves the existing entry in place.
        if(hashTable.containsKey(o))
            return false;
        hashTable.put(o,hValue);
        return true;
    }

    public boolean remove(Object o) {
        if(!hashTable.containsKey(o))
            return false;
        hashTable.remove(o);
        return true;
    }

    public void clear() { hashTable.clear(); }

    public Object clone() {
        // The copy holds the same element references; the elements themselves are not copied.
        return new HashSet(this);
    }

    public Object[] toArray() {
        Object[] ret=new Object[size()];
        // idx starts at -1 and is incremented before each store, so the first element lands at
        // index 0.
        int idx=-1;
        for(Iterator i=iterator(); i.hasNext(); ) {
            idx++;
            ret[idx]=i.next();
        }
        return ret;
    }

    /**
     * Returns the elements of this set in the specified array if it
     * is large enough, otherwise in a new Object array.
     */
    public Object[] toArray(Object[] a) {
        // The caller's array is reused when it can hold every element; slots past size() are left
        // as they were.
        Object[] ret=(a.length >= size() ) ? a : new Object[size()];
        int idx =-1;
        for(Iterator i=iterator(); i.hasNext();) {
            idx++;
            ret[idx] = i.next();
        }
        return ret;
    }

    public boolean containsAll(Collection c) {
        Iterator it=c.iterator();

        while(it.hasNext()) {
            if(!contains(it.next()))
                return false;
        }
        return true;
    }

    public boolean addAll(Collection c) {
        boolean changed=false;
        Iterator it=c.iterator();

        while(it.hasNext()) {
            Object elt=it.next();
            // Reports true only when at least one element was new to this set.
            if(!contains(elt)) {
                changed=true;
                add(elt);
            }
        }
        return changed;
    }

    public boolean retainAll(Collection c) {
        boolean changed=false;
        // Removes every element that c does not contain; returns true if any was removed.
        Iterator it=iterator();

        while(it.hasNext()) {
            Object elt=it.next();
            if(!c.contains(elt)) {
                remove(elt);
                changed=true;
            }
        }
        return changed;
    }

    public boolean removeAll(Collection c) {
        boolean changed=false;
        Iterator it=c.iterator();

        while(it.hasNext()) {
            Object elt=it.next();
            if(contains(elt)) {
                remove(elt);
                changed=true;
            }
        }
        return changed;
    }
}
