/*
 * Holds variable-bitrate settings: a bitrate ceiling plus an I-frame QP range and a general QP
 * range, laid out like the constant-bitrate group.
 */
package com.dalrelor.communicate.command.bean;

public class VencRcVbr {
    public int max_bitrate;
    public int minIQp;
    public int maxIQp;
    public int minQp;
    public int maxQp;

    public VencRcVbr(int max_bitrate, int minIQp, int maxIQp, int minQp, int maxQp) {
        this.max_bitrate = max_bitrate;
        this.minIQp = minIQp;
        this.maxIQp = maxIQp;
        this.minQp = minQp;
        this.maxQp = maxQp;
    }
}
