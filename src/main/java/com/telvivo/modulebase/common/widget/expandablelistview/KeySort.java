/*
 * Maps a value of type V to a key of type K; implementations decide how the key is derived.
 */
package com.telvivo.modulebase.common.widget.expandablelistview;

public interface KeySort<K, V> {
    K getKey(V object);
}
