/*
 * Carries one video-encoder setup as public fields: codec, profile, frame size, GOP, frame rate, a
 * rate-control type and three rate-control groups. The constructor stores each argument as given,
 * so a group passed as null stays null.
 */
package com.dalrelor.communicate.command.bean;

public class CmdVencCfg {
    public int codec;
    public int profile;
    public int width;
    public int height;
    public int gop;
    public int framerate;
    public int rc_type;
    public VencRcFixQp    fixQp;
    public VencRcVbr vbr;
    public VencRcCbr cbr;



    public CmdVencCfg(int codec, int profile, int width, int height, int gop, int framerate, int rc_type,  VencRcFixQp fixQp, VencRcVbr vbr, VencRcCbr cbr) {
        this.codec = codec;
        this.profile = profile;
        this.width = width;
        this.height = height;
        this.gop = gop;
        this.framerate = framerate;
        this.rc_type = rc_type;

        this.fixQp = fixQp;
        this.vbr = vbr;
        this.cbr = cbr;
    }
}
