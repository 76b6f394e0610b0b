/*
 * Carries the outcome of a request step: either a success holding a return value, or a failure
 * holding an error ID and message. The process field tells the two apart. SignetFactory throws on
 * any non-SUCCESS process and passes successful results that carry a value on to SignetResBuilder.
 */
package cn.org.bjca.signet.invoke;

public class SignetResult {
	
	public static final int SUCCESS = 0;
	
	public static final int EXCEPTION = 1;

	/**
	 * Set only by the success constructor or the setter; stays null for error results.
	 */
	private Object processRetVal;

	private int process = SUCCESS;

	private int errorID;

	private String errorMeg;

	/**
	 * SignetReqBuilder returns values such as "3+Y" here.
	 */
	public SignetResult(String processRetVal) {
		super();
		process = SUCCESS;
		this.processRetVal = processRetVal;
	}
	
	/**
	 * The error constructors mark the result as EXCEPTION; the setters can still change process
	 * afterwards.
	 */
	public SignetResult(int errorID, String errorMeg) {
		super();
		process = EXCEPTION;
		this.errorID = errorID;
		this.errorMeg = errorMeg;
	}
	
	public SignetResult(int errorID) {
		this(errorID, null);
	}
	
	public Object getProcessRetVal() {
		return this.processRetVal;
	}
	
	public void setProcessRetVal(Object processRetVal) {
		this.processRetVal = processRetVal;
	}

	public int getProcess() {
		return this.process;
	}
	
	public void setProcess(int process) {
		this.process = process;
	}
	
	public int getErrorID() {
		return this.errorID;
	}
	
	public void setErrorID(int errorID) {
		this.errorID = errorID;
	}

	public String getErrorMeg() {
		return this.errorMeg;
	}
	
	public void setErrorMeg(String errorMeg) {
		this.errorMeg = errorMeg;
	}

}
