/*
 * Checks the signature of a server response. The parsed data must be a JSONObject, from which the
 * logid, standard_time and sign fields are read. The sign field's text is then located in the raw
 * response, a fixed-length slice around it is removed, and the remaining text plus "&key=" and the
 * sign key is hashed and compared with the server sign. Any failure inside the check is logged,
 * reported through PicoTrack.debugTrack with the collected values, and rethrown as a
 * SimpleException.
 */
package cn.dranovel.other.http_api_encryption;

import android.text.TextUtils;

import cn.dranovel.other.track.DebugTrackEventEnum;
import cn.dranovel.other.track.PicoTrack;
import cn.dranovel.other.utils.SimpleMD5Tools;
import cn.dranovel.simple_network_engine.other.DebugLog;
import cn.dranovel.simple_network_engine.other.NetErrorCodeEnum;
import cn.dranovel.simple_network_engine.other.SimpleException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SimpleHttpApiResponseEncryptionTools {

	private static final String TAG = "HttpApiResponseEncryptionTools";
	
	//禁止外部实例化
	private SimpleHttpApiResponseEncryptionTools() {
		//禁止通过反射调用私有构造方法来创造实例对象
		throw new AssertionError("这个是一个工具类, 不能创建实例对象.");
	}
	
	private final static String KEY_OF_LOG_ID = "logid";
	private final static String KEY_OF_STANDARD_TIME = "standard_time";
	/**
	 * The concatenation serves both as the JSON key read from the parsed object and as the text
	 * searched for in the raw response.
	 */
	private final static String KEY_OF_SIGN = "aab87337454200d4d33f80c4663dc5e5" + "picosign";

	//验签秘钥
	private static final String sign_key = "YOUR_SIGN_KEY";


	/**
	 * 服务器端 回参验签
	 * @param originalResponse 服务器返回的原串(JSON串)
	 * @throws SimpleException
	 */
	public static <NetRequestBean> void serverResponseDataEncryptionValidation(NetRequestBean responseDataModel, Object afterGsonResponseData, String url, String clientRequestId, final String originalResponse, final Map<String, String> requestParams) throws SimpleException {

		//首先检查返回值是不是 JSONObject 类型的实例对象
		if(!(afterGsonResponseData instanceof JSONObject)) {
			// Thrown before the try, so a type mismatch is not reported to tracking.
			throw new SimpleException(NetErrorCodeEnum.Client_NetResponseDataTypeDifferent.getCode(), NetErrorCodeEnum.Client_NetResponseDataTypeDifferent.getMessage());
		}

		// These defaults keep the tracking map filled even when parsing fails early.
		String log_id = "";
		long standard_time = 0;
		String server_sign = "";

		String clientSignString = "";

		// Becomes true only when the sign field is missing from the JSON or from the raw text; a
		// plain mismatch leaves it false.
		boolean isCe = false;
		//先解析相关字段, 然后再验签
		try {
			JSONObject dataObject = (JSONObject) afterGsonResponseData;

			log_id = dataObject.optString(KEY_OF_LOG_ID, "");
			standard_time = dataObject.optLong(KEY_OF_STANDARD_TIME, 0l);
			server_sign = dataObject.optString(KEY_OF_SIGN, "");

			if(!TextUtils.isEmpty(server_sign)){

				int indexOfSign = originalResponse.indexOf(KEY_OF_SIGN);
				String wholeLingString = "";
				if(indexOfSign != -1) {
					// First tries to start two characters before the key, expecting the comma of a
					// `,"` prefix; otherwise it starts one character before, at the opening quote.
					// An index out of range here ends in the catch below.
					int fromIndex = indexOfSign -2;
					//应该是逗号
					if(originalResponse.charAt(fromIndex) == ',') {

					} else {
						//应该在 KEY_OF_SIGN 前面
						fromIndex = indexOfSign -1;
					}
					//截取整个 sign 字段(含分隔的逗号), 共 78 个字符
					wholeLingString = originalResponse.substring(fromIndex, fromIndex + 78);

				} else {
					// Marks the missing-field case for tracking; the exception goes straight to
					// the catch below.
					isCe = true;
					throw new RuntimeException("在服务器返回的原串中,搜索不到sign_key字符串.");
				}


				// replace() removes every occurrence of the sliced text, not just the first.
				String responseWithoutSignFieldString = originalResponse.replace(wholeLingString, "");
				// Signs the raw text that remains, not a re-serialized JSON, so the server's exact
				// formatting matters.
				clientSignString = SimpleMD5Tools.getMd5ToLowerCase(responseWithoutSignFieldString + "&key=" + sign_key);

				// The comparison is case-sensitive, so the server sign must be lowercase hex to
				// match.
				if(!TextUtils.equals(clientSignString, server_sign)) {
					DebugLog.e(TAG, "clientSign = " + clientSignString);
					throw new RuntimeException("客户端验签串和服务端返回的sign不相等");
				}

				DebugLog.e(TAG, "+++++++++++++++++++++       验签成功       +++++++++++++++++++++");

			} else {
				isCe = true;
				throw new RuntimeException("服务器返回的数据中丢失了sign字段.");
			}


	    } catch (Exception e) {

			// Every failure raised inside the try, including the RuntimeExceptions thrown above,
			// ends up here.
			DebugLog.e(TAG, "---------------------       验签失败       ---------------------");

			DebugLog.e(TAG, "catch_Exception = " + e.getMessage());

	    	Map<String,String> prop = new HashMap<String, String>();

			prop.put("log_id", log_id);
			prop.put("sign", server_sign);
			prop.put("clientSignString", clientSignString);

			prop.put("path", url);
			prop.put("clientRequestId", clientRequestId);

			prop.put("standardTime", standard_time + "");
			prop.put("isLostSignField", isCe + "");
			prop.put("error_msg", e.getMessage());

			// clientSignString is still empty if the failure happened before hashing.
			PicoTrack.debugTrack(DebugTrackEventEnum.ceResponseSignFailure, prop);
			DebugLog.e(TAG, "打点 : ceResponseSignFailure = " + prop.toString());

			// The original exception is replaced; callers get the data-type-mismatch code with a
			// signature-failure message.
			throw new SimpleException(NetErrorCodeEnum.Client_NetResponseDataTypeDifferent.getCode(), "服务器返回数据验签失败");
		}

	}
	
}
