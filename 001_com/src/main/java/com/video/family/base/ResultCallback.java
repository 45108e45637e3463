/*
 * Generic callback whose single method receives one result of type T.
 */
package com.video.family.base;

/**
 * Single-method callback that delivers one value of type T.
 */
public interface ResultCallback<T> {
    void onResult(T t);
}
