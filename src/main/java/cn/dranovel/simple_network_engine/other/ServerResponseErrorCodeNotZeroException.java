/*
 * Unchecked exception for a response that parsed correctly but carried a non-zero error code. It
 * keeps the code and a null-normalised message, overrides getMessage to return that message, and
 * turns both values into an ErrorBean through toErrorBean.
 */
package cn.dranovel.simple_network_engine.other;

/**
 * 当网络请求能够正常进行, 服务器响应结果也符合契约格式, 但是错误码已经不是 0 时, 会抛出此异常.
 */
public class ServerResponseErrorCodeNotZeroException extends RuntimeException {
    private static final long serialVersionUID = -8867722301311197257L;
    private final int code;
    private final String msg;

    public ServerResponseErrorCodeNotZeroException(int code, String msg) {
        // super gets the raw msg, but getMessage is overridden to return the "" normalised copy
        // instead.
        super(msg);
        this.code = code;
        this.msg = msg == null ? "" : msg;
    }

    public int getCode() {
        return code;
    }


    @Override
    public String getMessage() {
        return msg;
    }

    public String getMsg() {
        return msg;
    }

    public ErrorBean toErrorBean() {
        // Builds an ErrorBean with only code and msg; its other diagnostic fields are left at
        // their defaults.
        return new ErrorBean(code, msg);
    }

    @Override
    public String toString() {
        return "ServerResponseErrorCodeNotZeroException{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
