/*
 * Serializable description of one failed request. Only code and msg are fixed at construction;
 * every other diagnostic field is filled afterwards through setters by whichever code handles the
 * failure. Several getters pass their string fields through OtherTools.nonNullString before
 * returning them, and the class offers two text forms: a short toString for logs and a full dump
 * in toFullString.
 */
package cn.dranovel.simple_network_engine.other;

import android.text.TextUtils;

import cn.dranovel.other.http_api_encryption.HttpApiEncryptionModelForTrack;
import cn.dranovel.other.utils.OtherTools;

import java.io.Serializable;

/**
 * 错误信息实体类.
 */
public final class ErrorBean implements Serializable {
	/**
	 * Fixed so that serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = 4841567150604927632L;

	/**
	 * Immutable error code and message, set once in the constructor.
	 */
	private final int code;
	private final String msg;

	/**
	 * 服务器响应码不为 0
	 */
	private boolean isServerResponseErrorCodeNotZero;
	/**
	 * 异常类名称
	 */
	private String exceptionClassName = "null";
	/**
	 * http 错误码
	 */
	private int httpCode = -1;
	/**
	 * http 错误信息
	 */
	private String httpMessage = "";
	/**
	 * 额外日志(可扩展用)
	 */
	private String log = "";
	/**
	 * 网络通信时间(ms)
	 */
	private long httpRequestTime;
	/**
	 * 本次请求 id, 由客户端生成
	 */
	private String clientNetRequestId;
	/**
	 * 日志id, 后台生成
	 */
	private String logIdFromServer;
	/**
	 * 参数追踪模型
	 */
	private HttpApiEncryptionModelForTrack httpApiEncryptionModelForTrack;
	/**
	 * 服务器响应结果字符串
	 */
	private String responseString;
	/**
	 * 详细信息
	 */
	private String detailMsg;
	/**
	 * 服务器响应时的时间戳.
	 */
	private long serverTimestampMillis;
	/**
	 * 下载文件时的下载路径
	 */
	private String fileDownloadUrl;

	public ErrorBean(int code, String msg) {
		super();
		this.code = code;
		// A null message is stored as "", so getMsg never returns null.
		this.msg = msg == null ? "" : msg;
	}

	public String getDetailMsg() {
		// TextUtils.isEmpty is true for both null and "", so an unset or blank detailMsg falls
		// back to msg; for example, detailMsg null and msg "timeout" returns "timeout".
		if (TextUtils.isEmpty(detailMsg)) {
			return msg;
		} else {
			return detailMsg;
		}
	}

	public String getClientNetRequestId() {
		// Routed through OtherTools.nonNullString, as are the getters for exceptionClassName, log
		// and logIdFromServer.
		return OtherTools.nonNullString(clientNetRequestId);
	}

	public int getCode() {
		return code;
	}

	public String getExceptionClassName() {
		return OtherTools.nonNullString(exceptionClassName);
	}

	public String getFileDownloadUrl() {
		// Returned as stored, so it is null unless setFileDownloadUrl was called.
		return fileDownloadUrl;
	}

	public HttpApiEncryptionModelForTrack getHttpApiEncryptionModelForTrack() {
		return httpApiEncryptionModelForTrack;
	}

	public int getHttpCode() {
		// -1 is the initial value, meaning no HTTP status has been recorded.
		return httpCode;
	}

	public String getHttpMessage() {
		return httpMessage;
	}

	public long getHttpRequestTime() {
		return httpRequestTime;
	}

	public String getLog() {
		return OtherTools.nonNullString(log);
	}

	public String getLogIdFromServer() {
		return OtherTools.nonNullString(logIdFromServer);
	}

	public String getMsg() {
		return msg;
	}

	public String getResponseString() {
		// Returned raw and may be null if the response was never stored.
		return responseString;
	}

	public long getServerTimestampMillis() {
		return serverTimestampMillis;
	}

	public boolean isServerResponseErrorCodeNotZero() {
		return isServerResponseErrorCodeNotZero;
	}

	public void setClientNetRequestId(String clientNetRequestId) {
		this.clientNetRequestId = clientNetRequestId;
	}

	public void setDetailMsg(String detailMsg) {
		this.detailMsg = detailMsg;
	}

	public void setExceptionClassName(String exceptionClassName) {
		this.exceptionClassName = exceptionClassName;
	}

	public void setFileDownloadUrl(String fileDownloadUrl) {
		this.fileDownloadUrl = fileDownloadUrl;
	}

	public void setHttpApiEncryptionModelForTrack(HttpApiEncryptionModelForTrack httpApiEncryptionModelForTrack) {
		this.httpApiEncryptionModelForTrack = httpApiEncryptionModelForTrack;
	}

	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}

	public void setHttpMessage(String httpMessage) {
		this.httpMessage = httpMessage;
	}

	public void setHttpRequestTime(long httpRequestTime) {
		this.httpRequestTime = httpRequestTime;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public void setLogIdFromServer(String logIdFromServer) {
		this.logIdFromServer = logIdFromServer;
	}

	public void setResponseString(String responseString) {
		this.responseString = responseString;
	}

	public void setServerResponseErrorCodeNotZero(boolean serverResponseErrorCodeNotZero) {
		isServerResponseErrorCodeNotZero = serverResponseErrorCodeNotZero;
	}

	public void setServerTimestampMillis(long serverTimestampMillis) {
		this.serverTimestampMillis = serverTimestampMillis;
	}

	/**
	 * 完全打印
	 * @return
	 */
	public String toFullString() {
		// Concatenates the fields directly, so unset reference fields appear as "null".
		return "ErrorBean{" +
				"code=" + code +
				", msg='" + msg + '\'' +
				", isServerResponseErrorCodeNotZero=" + isServerResponseErrorCodeNotZero +
				", exceptionClassName='" + exceptionClassName + '\'' +
				", httpCode=" + httpCode +
				", httpMessage='" + httpMessage + '\'' +
				", log='" + log + '\'' +
				", httpRequestTime=" + httpRequestTime +
				", clientNetRequestId='" + clientNetRequestId + '\'' +
				", logIdFromServer='" + logIdFromServer + '\'' +
				", httpApiEncryptionModelForTrack=" + httpApiEncryptionModelForTrack +
				", responseString='" + responseString + '\'' +
				", detailMsg='" + detailMsg + '\'' +
				", serverTimestampMillis=" + serverTimestampMillis +
				'}';
	}

	@Override
	public String toString() {
		// Short form carrying only code, msg and the server log id.
		return "ErrorBean [code=" + code + ", msg=" + msg + ", logId=" + logIdFromServer + "]";
	}

}
