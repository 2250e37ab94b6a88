/*
 * Holds the current request token, query id and user id in volatile fields, each wrapped in an
 * immutable holder, so a reader always sees one whole value. The token and query id fall back to
 * MMKV storage when the cache is empty, and their setters write to both the field and storage. The
 * user id comes from UserAccountProvider and stays in memory only. getHttpSign and getTSign
 * produce MD5 hex strings for request signing.
 */
package com.bribemex.kisslive.net;

import android.text.TextUtils;

import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.eventbus.EventReLogin;
import com.bribemex.kisslive.net.util.MD5Util;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class NetInfoProvider {


    private static volatile UserTkEntity userTk;

    private static volatile UserIdEntity  userId;

    private static volatile UserSZLMEntity  queryId;

    public static final String DEFAULT_TOKEN = "<default-token>";

    /**
     * Joins content, token and t with "&" in that order, so for example "a=1", "tk" and "123" hash
     * "a=1&tk&123"; changing the order changes the signature.
     */
    public static String getHttpSign(String token,String content,String t){
        final StringBuilder content2Sign = new StringBuilder();
        content2Sign.append(content);
        content2Sign.append("&");
        content2Sign.append(token);
        content2Sign.append("&");
        content2Sign.append(t);
        return MD5Util.md5Hex(content2Sign.toString());
    }

    public static String getHttpToken(){
        if(userTk!=null&&!TextUtils.isEmpty(userTk.getUserTk())){
            return userTk.getUserTk();
        }
        // A storage failure is swallowed and falls through to DEFAULT_TOKEN, so callers always get
        // a non-empty token.
        try {
             final String   token = MMKVUtil.getInstance().decodePrimitive("current_user_token", String.class);
            if(!TextUtils.isEmpty(token)){
                 userTk = new UserTkEntity(token);
                return token;
            }
        }catch (Exception e){
        }
        return DEFAULT_TOKEN;

    }

    public static String getQueryId(){
        if(queryId!=null&&!TextUtils.isEmpty(queryId.getQueryId())){
            return queryId.getQueryId();
        }
        try {
             final String   szlmTk = MMKVUtil.getInstance().decodePrimitive("current_user_szlm", String.class);
            if(!TextUtils.isEmpty(szlmTk)){
                queryId = new UserSZLMEntity(szlmTk);
                return szlmTk;
            }
        }catch (Exception e){
        }
        // Empty when neither the cache nor storage holds a value; unlike the token, there is no
        // non-empty fallback.
        return "";

    }

    public static String getUserId(){
        if (userId!=null&&!TextUtils.isEmpty(userId.getUserId())) {
            return userId.getUserId();
        }
        UserAccountProvider provider = UserAccountProvider.instance();
        // With no provider, the method returns an empty id without caching anything and without
        // posting an event.
        if(provider!=null){
            String uid = provider.getUserId();
            if (!TextUtils.isEmpty(uid)){
                userId = new UserIdEntity( uid);
                return uid;
            }else{
                // The cached id is empty, so the check at the top fails again on the next call and
                // the provider is asked anew. While the provider keeps returning an empty id,
                // every call posts another EventReLogin.
                userId = new UserIdEntity(  "");
                EventBus.getDefault().post(new  EventReLogin());
            }
        }
        return "";
    }



    public static void setHttpToken(String token){
          userTk = new UserTkEntity(token);
         MMKVUtil.getInstance().encodePrimitive("current_user_token", token);
    }

    public static void setQueryId(String szml){
        queryId = new  UserSZLMEntity(szml);
        MMKVUtil.getInstance().encodePrimitive("current_user_szlm", szml);
    }

    /**
     * Sets the memory cache only, so after a restart getUserId goes back to UserAccountProvider.
     */
    public static void setUserId(String token){
        userId = new  UserIdEntity(token);
    }

    public static String getTSign(String t){
       // A random UUID is appended, so two calls with the same t give different hashes.
       return MD5Util.md5Hex(t+ UUID.randomUUID().toString());
    }
}
