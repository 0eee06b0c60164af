package com.privevel.debug;

/**
 * This class implements a Counter dedicated to the requests.
 * This class should be use as Singleton.
 * 
 */
public class RequestCounter extends Counter {

	/**
	 * Created lazily with no locking, so the first getInstance call should come from a single
	 * thread.
	 */
	private static RequestCounter instance = null;
	
	private RequestCounter() {
		super();
	}
	
	private RequestCounter(int init) {
		super(init);
	}
	
	/**
	 * Retrieves the RequestCounter instance, creates a new one if we have never instantiate it yet.
	 * @return RequestCounter instance
	 */
	public static RequestCounter getInstance() {
		if(instance == null) {
			instance = new RequestCounter();
		}
		
		return instance;
	}
	
	/**
	 * Creates the RequestCounter instance with an initial value, if we have never instantiate the counter before.
	 * If the counter has already been instantiate this will throw an IllegalStateException.
	 * Use getInstance() to retrieve the counter.
	 * @param init the initial value of the counter
	 * @throws IllegalStateException
	 */
	public static RequestCounter getInstance(int init) throws IllegalStateException {
		// This must be the first call when a start value other than 0 is wanted; once any instance
		// exists it throws.
		if(instance == null) {
			instance = new RequestCounter(init);
		} else {
			throw new IllegalStateException("An instance of this counter exists already use getInstance to get it");
		}
		
		return instance;
	}
}
