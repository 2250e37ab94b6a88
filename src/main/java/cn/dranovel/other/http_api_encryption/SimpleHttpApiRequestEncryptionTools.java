/*
 * Produces the lowercase MD5 request signature. The default and request parameters are merged into
 * a key-sorted map, where request values replace default values, and entries that are empty or
 * equal to the text "null" are dropped. The rest are joined as an unencoded query string, "&key="
 * and the secret are appended, and the whole string is URL-decoded and hashed. An optional track
 * object receives the Base64 of the decoded string with the key part removed, plus the hash. Debug
 * logs mask the secret.
 */
package cn.dranovel.other.http_api_encryption;

import android.text.TextUtils;

import cn.dranovel.other.utils.SimpleBase64Utils;
import cn.dranovel.other.utils.SimpleMD5Tools;
import cn.dranovel.other.utils.SimpleURLDecoder;
import cn.dranovel.simple_network_engine.other.DebugLog;
import cn.dranovel.simple_network_engine.other.NetErrorCodeEnum;
import cn.dranovel.simple_network_engine.other.SimpleException;
import cn.dranovel.simple_network_engine.other.SimpleNetworkEngineTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class SimpleHttpApiRequestEncryptionTools {

    private static final String TAG = "HttpApiRequestEncryptionTools";

    //禁止外部实例化
    private SimpleHttpApiRequestEncryptionTools() {
        //禁止通过反射调用私有构造方法来创造实例对象
        throw new AssertionError("这个是一个工具类, 不能创建实例对象.");
    }
    /**
     *
     * 签名加密<br/>
     * TreeMap类型的参数集合, 会自动按照 KEY　升序排列<br/>
     * 若 defaultParams 参数中的值也存在, 则 params 参数中的值会覆盖 defaultParams 参数中的值<br/>
     *
     * @param debug 是否打印log
     * @param apiUrl 请求接口的地址
     * @param apiHttpMethod 请求接口地址 使用的HTTP方式
     * @param default_key 签名秘钥
     * @param params 参数
     * @param defaultParams 需要加入的默认参数
     * @param track 如果传了这个参数, 就在生成签名的方法中进行赋值. key:加签之前的字符串; value:md5后的字符串
     * @return
     */
    public static String getEncryptSign(boolean debug, String apiUrl, String apiHttpMethod, String default_key, Map<String, String> params, Map<String, String> defaultParams, HttpApiEncryptionModelForTrack track) throws SimpleException {
        // A TreeMap keeps keys in ascending order, so the signed string does not depend on the
        // iteration order of the input maps.
        Map<String, String> signParams = new TreeMap<String, String>();

        if (null != defaultParams && defaultParams.size() > 0) {
            signParams.putAll(defaultParams);
        }

        if (null != params && params.size() > 0) {
            // Put second so that request values override defaults: defaults {a=1} with params
            // {a=2} sign as a=2.
            signParams.putAll(params);
        }

        //可以不加密的字段 start
        List<String> uselessParams = new ArrayList<String>();
        // Values that are empty or equal to the literal "null" are collected here, and their keys
        // are left out of the signed string.
        for (Map.Entry<String, String> entry : signParams.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue()) || TextUtils.equals("null", entry.getValue())) {
                uselessParams.add(entry.getKey());
            }
        }
        //万恶的 for循环 不能删除数组元素
        for (String key : uselessParams) {
            // Removal happens in a separate loop because removing from a TreeMap while iterating
            // its entrySet throws ConcurrentModificationException.
            signParams.remove(key);
        }
        //可以不加密的字段 end

        String preEncryptString = SimpleNetworkEngineTools.formatHttpGetParamsNotEncode(signParams) + "&key=" + default_key;

        //这里仍然存在 SimpleException
        String encodeString;
        // Any decoding failure is rethrown as a SimpleException with the URL-decoder error code.
        try {
            //针对转换后是否有%号做处理
            encodeString = SimpleURLDecoder.decode(preEncryptString, "UTF-8");
        } catch (Exception e) {
            throw new SimpleException(NetErrorCodeEnum.Client_HttpApiEncryptionURLDecoderException.getCode(),"输入文本中, 不能包含 百分号(%)");
        }

        // The hash covers the decoded string, secret included.
        String md5Result = SimpleMD5Tools.getMd5ToLowerCase(encodeString);

        //记录在track中
        String encryptBeforeString = "";
        if(track != null) {
            // Cutting at the last "&key=" excludes the secret even if a parameter value itself
            // contains "&key=". Any failure is stored as message text instead.
            try {
                //忽略 default_key（加密秘钥）
                encryptBeforeString = SimpleBase64Utils.encodeToString(encodeString.substring(0, encodeString.lastIndexOf("&key=")));
                track.setEncryptBeforeString(encryptBeforeString);
            } catch (Exception e) {
                track.setEncryptBeforeString("出现异常:" + e.getMessage());
            }
            // Recorded even when the Base64 step failed.
            track.setEncryptAfterString(md5Result);
        }

        if (debug) {
            DebugLog.e(TAG, "_");
            DebugLog.e(TAG, "_");
            DebugLog.e(TAG, "_");
            DebugLog.e(TAG, "接口 --> " + apiUrl);
            DebugLog.e(TAG, "HttpMethod --> " + apiHttpMethod);

            DebugLog.e(TAG, "加密串(原始) --> " + hideKey(preEncryptString));
            DebugLog.e(TAG, "加密串(URLDecoded) --> " + hideKey(encodeString));
            // Empty when no track object was passed.
            DebugLog.e(TAG, "加密串(Base64Encode) --> " + encryptBeforeString);
            DebugLog.e(TAG, "加密串(MD5) --> " + md5Result);
        }

        return md5Result;
    }

    //log 中不输出签名秘钥
    private static String hideKey(String encryptString) {
        // Example: "a=1&key=abc" becomes "a=1&key=***"; text without "&key=" is returned
        // unchanged.
        int index = encryptString.lastIndexOf("&key=");
        return index == -1 ? encryptString : encryptString.substring(0, index) + "&key=***";
    }

}
