/*
 * Mutable int counter starting at zero or a given value; incr and decr change it by one and return
 * the new value.
 */
package com.privevel.debug;

public class Counter {
	private int i;
	
	
	public Counter() {
		this(0);
	}
	
	public Counter(int init) {
		i = init;
	}
	
	public final void set(int newVal) {
		i = newVal;
	}
	
	public final int value() {
		return i;
	}
	
	public final int incr() {
		return ++i;
	}
	
	public final int decr() {
		return --i;
	}
}
