/*
 * Builds request text from maps and makes numeric request ids: cookies are joined as key=value
 * pairs with semicolons, GET parameters as unencoded key=value pairs with ampersands, and ids put
 * four random digits after the current time in milliseconds.
 */
package cn.dranovel.simple_network_engine.other;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * 网络请求一些工具方法
 */
@SuppressWarnings("unused")
public final class SimpleNetworkEngineTools {
    private SimpleNetworkEngineTools() {
        throw new AssertionError("这个是一个工具类, 不能创建实例对象.");
    }

    /**
     * 格式化cookie
     * @param cookies cookie列表
     * @return 组装好的cookie字符串
     */
    public static String formatCookieParams(Map<String, String> cookies) {
        StringBuffer sb = new StringBuffer();
        Iterator<?> iter = cookies.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
            sb.append(entry.getKey().toString());
            sb.append("=");
            sb.append(entry.getValue() == null ? "" : entry.getValue().toString());
            // A separator is added only when another entry follows, so {a=1, b=null} gives
            // "a=1;b=" with no trailing semicolon.
            sb.append(iter.hasNext() ? ";" : "");
        }
        return sb.toString();
    }

    /**
     * 组装请求的参数, 不做URLEncode, 一般用在GET方式请求的参数格式化
     * @param params 参数列表
     * @return 组装好的参数
     */
    public static String formatHttpGetParamsNotEncode(Map<String,String> params){
        if(params == null || params.isEmpty()){
            return "";
        }else{
            StringBuilder sb = new StringBuilder();
            int total = params.size();
            int i = 0;
            for(Map.Entry<String,String> entry : params.entrySet()){
                sb.append(String.format("%s=%s",entry.getKey(),entry.getValue()));
                i++;
                // The counter keeps "&" between pairs only, so {q=x, p=2} gives "q=x&p=2"; a null
                // value prints as "null" through String.format.
                if(i < total){
                    sb.append("&");
                }
            }
            return sb.toString();
        }
    }

    /**
     * 生成请求id
     * @return 请求id
     */
    public static String createClientNetRequestId(){
        long curr = System.currentTimeMillis();
        // The time is multiplied by 10000 to leave room for the random part: a time of 5 ms gives
        // 5 * 10000 + 1234 = 51234, so the last four digits are the random part.
        return String.valueOf(curr * 10000 + random(1000,9999));
    }

    /**
     * 返回min - max之间的伪随机数,包括min，不包括max
     * @return 随机数
     */
    private static int random(int min, int max){
        Random random = new Random();
        // nextInt(max - min) returns 0 to max-min-1, so random(1000, 9999) yields 1000 to 9998.
        return random.nextInt(max - min) + min;
    }
}
