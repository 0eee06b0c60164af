package ej.error;

/**
 * A set of error messages of one category, each at its index.
 */
public interface ErrorMessages {

	/**
	 * @return the category of the messages.
	 */
	String category();

	/**
	 * @return the message at the given index.
	 */
	String messageAt(int index);
}
