package cn.obtarel.mobage.android.lang;

/**
 * Thrown when a request to the platform server fails.
 */
public class SDKException extends Exception {
	private static final long serialVersionUID = 1L;

	public SDKException(String message, Throwable cause) {
		super(message, cause);
	}
}
