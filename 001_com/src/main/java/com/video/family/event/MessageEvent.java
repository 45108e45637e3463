/*
 * A generic event: subscribers switch on code and cast data and extra as that code needs.
 */
package com.video.family.event;

/**
 * Pairs a status code with a value. extra stays null until set.
 */
public class MessageEvent<T> {
    public int code;
    public T data;
    public Object extra;

    public MessageEvent(int code, T data) {
        this.code = code;
        this.data = data;
    }
}
