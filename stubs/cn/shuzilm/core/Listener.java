// Stand-in for the shuzilm device-id SDK's result listener.
package cn.shuzilm.core;

public interface Listener {
    void handler(String data);
}
