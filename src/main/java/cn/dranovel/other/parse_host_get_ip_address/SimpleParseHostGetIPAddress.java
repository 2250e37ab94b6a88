/*
 * Resolves the host of a URL to its IP address strings off the main thread and hands them to a
 * callback. parse extracts the host and stores it with the callback in shared fields, then starts
 * a MyAsyncTask. The task's background step calls parseHostGetIPAddress, and its post step stores
 * the result in ipAddressArr and calls the callback. Each parse first calls cancel, so a new
 * request drops the previous task and callback.
 */
package cn.dranovel.other.parse_host_get_ip_address;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.dranovel.simple_network_engine.other.DebugLog;

import java.net.InetAddress;
import java.net.URI;
import java.util.Arrays;

public class SimpleParseHostGetIPAddress {
    private static final String TAG = "SimpleParseHostGetIPAdd";

    private IParseHostGetIPAddressCallback callback;
    private String[] ipAddressArr;
    private MyAsyncTask asyncTaskForParse;
    private String host;

    /*
     * 解析得到 host 对应的 ip 地址
     * @param hostName 想要解析的 host
     * @return 该 host 的 ip 地址, 解析失败时为空数组
     */
    private String[] parseHostGetIPAddress(String hostName) {
        InetAddress[] InetAddressArr = null;
        String[] ipAddressArrTemp = null;
        try {
            InetAddressArr = InetAddress.getAllByName(hostName);
            if (InetAddressArr != null && InetAddressArr.length > 0) {
                ipAddressArrTemp = new String[InetAddressArr.length];
                for (int i = 0; i < InetAddressArr.length; i++) {
                    ipAddressArrTemp[i] = InetAddressArr[i].getHostAddress();
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "InetAddress.getAllByName 异常, 原因 = " + e.getMessage());
        }
        // A lookup failure leaves the array null, and this turns it into an empty one, so the
        // method does not return null.
        if (ipAddressArrTemp == null) {
            ipAddressArrTemp = new String[0];
        }
        return ipAddressArrTemp;
    }

    public void cancel() {
        if (asyncTaskForParse != null) {
            asyncTaskForParse.cancel(true);
            asyncTaskForParse = null;
        }
        host = null;
        callback = null;
    }

    public void parse(String url, IParseHostGetIPAddressCallback callback) throws Exception {
        DebugLog.e(TAG, "入参 urlString = " + (url == null ? "null" : url));
        // Cancelling first marks an earlier task as cancelled, so its onPostExecute will not
        // deliver a stale result.
        cancel();
        if (TextUtils.isEmpty(url) || callback == null) {
            DebugLog.e(TAG, "入参 urlString | callback 为空.");
            throw new NullPointerException("入参 urlString | callback 为空.");
        }
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            if (host == null) {
                throw new IllegalArgumentException("host 为空.");
            }
            DebugLog.e(TAG, "要解析的 host = " + host);
            this.host = host;
        } catch (Exception e) {
            DebugLog.e(TAG, "获取 host 失败, 原因 = " + e.getMessage());
            e.printStackTrace();
            // The try block's local host is out of scope here, so this sets the field to an empty
            // string. The callback gets an empty array at once, on the caller's thread, and no
            // task starts.
            host = "";
            callback.onGetIPAddress(new String[0]);
            return;
        }

        // The callback is stored only once the host is known, because the task reads both from the
        // fields.
        this.callback = callback;

        asyncTaskForParse = new MyAsyncTask();
        asyncTaskForParse.execute();
    }

    public class MyAsyncTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            if (isCancelled()) {
                return new String[0];
            }
            return parseHostGetIPAddress(host);
        }

        @Override
        protected void onPostExecute(String[] ipAddressArr) {
            DebugLog.e(TAG, "解析完成, ipAddressArr = " + Arrays.toString(ipAddressArr));
            // This keeps a task cancelled by cancel or a later parse from overwriting ipAddressArr
            // or calling back.
            if (isCancelled()) {
                return;
            }
            SimpleParseHostGetIPAddress.this.ipAddressArr = ipAddressArr;
            if (callback != null) {
                callback.onGetIPAddress(ipAddressArr);
            }
        }
    }
}
