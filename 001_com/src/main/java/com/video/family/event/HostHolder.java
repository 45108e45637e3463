/*
 * Mutable holder for one host string, exposed as a public field.
 */
package com.video.family.event;

public class HostHolder {
    public String host;
}
