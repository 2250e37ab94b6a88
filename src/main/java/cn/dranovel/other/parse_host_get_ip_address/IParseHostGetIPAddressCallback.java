package cn.dranovel.other.parse_host_get_ip_address;

public interface IParseHostGetIPAddressCallback {
    /**
     * The addresses the host resolved to; empty when it resolved to none.
     */
    void onGetIPAddress(String[] ipAddressArr);
}
