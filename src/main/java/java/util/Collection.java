/*
 * Declares the minimal collection contract: size and emptiness queries, membership, iteration,
 * array export, adding single or many elements, and clearing.
 */
package java.util;

public interface Collection  {
    public int size();
    public boolean isEmpty();
    public boolean contains(Object o);
    public Iterator iterator();
    public Object[] toArray();
    public boolean add(Object o);

    public boolean addAll(Collection c);
    public void clear();
	public boolean equals(Object o);
	public int hashCode();
}
