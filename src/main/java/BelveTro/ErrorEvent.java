package BelveTro;

/**
 * Carries an error to ClientBase.fireError, which records it as the error of the current operation.
 */
public class ErrorEvent extends RuntimeException {
	/**
	 * When null, fireError clears the recorded error.
	 */
	public ProtocolException exception;

	public ErrorEvent(ProtocolException exception) {
		this.exception = exception;
	}
}
