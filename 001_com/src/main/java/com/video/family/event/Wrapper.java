package com.video.family.event;

/**
 * Pairs a status code with a value. tag stays null until set.
 */
public class Wrapper<T> {
    public int code;
    public T value;
    public Object tag;

    public Wrapper(int code, T value) {
        this.code = code;
        this.value = value;
    }
}
