package net.gagglez.ads;

/**
 * Part of the stand-in for the "XiaoYu" ad SDK, which is not served. The stand-in never hands one
 * out.
 */
public interface Controller {
    void show();

    void click();
}
