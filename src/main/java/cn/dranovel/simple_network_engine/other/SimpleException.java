package cn.dranovel.simple_network_engine.other;

/**
 * 此框架统一异常类型.
 *
 * 使用案例:
 * throw new SimpleException(-1, e.getMessage(), e);
 */
public class SimpleException extends RuntimeException {
	private static final long serialVersionUID = -827295247430801129L;

	private final int code;
	private final String msg;
	private final Throwable cause;
	private final String log;

	/**
	 * throw new SimpleException(-1, e.getMessage());
	 *
	 * @param code
	 * @param msg
	 */
	public SimpleException(int code, String msg) {
		// Both shorter constructors pass "" as log and delegate to the full constructor.
		this(code, msg, null, "");
	}

	/**
	 * throw new SimpleException(-1, e.getMessage(), e);
	 *
	 * @param code
	 * @param msg
	 * @param cause
	 */
	public SimpleException(int code, String msg, Throwable cause) {
		this(code, msg, cause, "");
	}

	/**
	 * throw new SimpleException(-1, e.getMessage(), e, "额外信息...");
	 *
	 * @param code
	 * @param msg
	 * @param cause
	 * @param log
	 */
	public SimpleException(int code, String msg, Throwable cause, String log) {
		// The superclass gets the raw msg and cause; getMessage and getCause are overridden to
		// return the stored fields.
		super(msg, cause);
		this.code = code;
		this.msg = msg == null ? "" : msg;
		this.cause = cause;
		// msg and log are normalized to "", so their getters never return null.
		this.log = log == null ? "" : log;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

	public int getCode() {
		return code;
	}

	public String getLog() {
		return log;
	}

	@Override
	public String getMessage() {
		return msg;
	}

	public String getMsg() {
		return msg;
	}

	public ErrorBean toErrorBean() {
		// Only code and msg carry over; cause and log are dropped.
		return new ErrorBean(code, msg);
	}

	@Override
	public String toString() {
		return "SimpleException{" +
				"code=" + code +
				", msg='" + msg + '\'' +
				", cause=" + cause +
				'}';
	}
}
