package net.gagglez.ads;

/**
 * Part of the stand-in for the "XiaoYu" ad SDK, which is not served.
 */
public interface Callback {
    void onCallback(int code);
}
