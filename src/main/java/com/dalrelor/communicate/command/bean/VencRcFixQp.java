/*
 * Holds three fixed quantizer values, one each for I, P and B frames.
 */
package com.dalrelor.communicate.command.bean;

public class VencRcFixQp {
    public int IQp;
    public int PQp;
    public int BQp;

    public VencRcFixQp(int IQp, int PQp, int BQp) {
        this.IQp = IQp;
        this.PQp = PQp;
        this.BQp = BQp;
    }
}
