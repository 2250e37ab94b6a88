/*
 * Contract for one request parameter, exposing its name and value as strings.
 */
package cn.dranovel.other.request_params;

public interface NameValuePair {
    String getName();
    String getValue();
}
