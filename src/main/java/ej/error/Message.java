package ej.error;

/**
 * Builds the text of an error message.
 */
public class Message {

	private Message() {
		// should not be instanciated
	}

	/**
	 * @return the message at the given index of the given messages, with its category.
	 */
	public static String at(ErrorMessages messages, int index) {
		return messages.category() + ':' + index + ' ' + messages.messageAt(index);
	}

	/**
	 * @return the message at the given index of the given messages, with its category and the given argument.
	 */
	public static String at(ErrorMessages messages, int index, Object arg) {
		return at(messages, index) + " (" + arg + ')';
	}
}
