// Stand-in for the NetEase NIM SDK: a key and value pair, as a chat-room queue item.
package com.netease.nimlib.sdk.util;

public class Entry<K, V> {
    public final K key;
    public final V value;

    public Entry(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
