/*
 * Unchecked exception whose message getError builds from the error ID, a colon, then the errorMap
 * text for that ID followed by any given detail.
 */
package cn.org.bjca.signet;

public class SignetException extends RuntimeException {

	private static final long serialVersionUID = -4132440698919625640L;
	private int errorID = -1;

	private static final String ERROR_SPLIT = ":";
	
	public SignetException(int errorID) {
		super(getError(errorID, null));
		this.errorID = errorID;
	}

	public SignetException(int errorID, String errorMessage) {
		super(getError(errorID, errorMessage));
		this.errorID = errorID;
	}

	public SignetException(int errorID, Throwable throwable) {
		super(getError(errorID, throwable.getMessage()), throwable);
		this.errorID = errorID;
	}
	
	/**
	 * Leaves errorID at its default of -1 and uses the message as given, with no lookup.
	 */
	public SignetException(String errMessage) {
		super(errMessage);
	}

	public SignetException(Throwable throwable) {
		super(getError(-1, throwable.getMessage()));
		this.errorID = -1;
	}

	public static String getError(int errorID, String errorMessage) {
		StringBuffer error = new StringBuffer();
		if ( -1 == errorID ) {
			errorID = BJCASignetInfo.ErrorInfo.UNKNOW_EXCEPTION;
			errorMessage = "未知异常" + ERROR_SPLIT +  errorMessage;
		}
		
		if (errorMessage == null) {
			errorMessage = SignetConfig.getSignetErrorInfo(String.valueOf(errorID));
		} else {
			// For example, ID 2003 with detail "x" after SignetConfig.init gives "2003:", then the
			// mapped text for "2003", then "x". Before init, the lookup returns "2003" itself.
			errorMessage = SignetConfig.getSignetErrorInfo(String.valueOf(errorID)) + errorMessage;
		}
		
		error.append(errorID);
		error.append(ERROR_SPLIT);
		error.append(errorMessage);
		
		return error.toString();
	}
	
	
	public int getErrorID() {
		return errorID;
	}
}
