/*
 * Holds constant-bitrate settings: an average bitrate plus an I-frame QP range and a general QP
 * range, all public and mutable.
 */
package com.dalrelor.communicate.command.bean;

public class VencRcCbr {
    public int avg_bitrate;
    public int minIQp;
    public int maxIQp;
    public int minQp;
    public int maxQp;

    public VencRcCbr(int avg_bitrate, int minIQp, int maxIQp, int minQp, int maxQp) {
        this.avg_bitrate = avg_bitrate;
        this.minIQp = minIQp;
        this.maxIQp = maxIQp;
        this.minQp = minQp;
        this.maxQp = maxQp;
    }
}
