/*
 * Mutable record of one tracked person: presence flags, ids, timing, face measurements, ad-slot
 * ids and two images, all filled in by callers.
 */
package com.dalrelor.communicate.command.bean;

import java.util.ArrayList;

public class HJAnalysisData {
    public boolean    isLeave;//是否离开
    public boolean    isRegenize;//是否识别到过
    public long personId;//人员id
    public long startTime;//进入时间
    public long stayTime;//驻留时长
    public int trackId;
    public int advIDCnt;//广告位个数
    public ArrayList<String>    advIDList;//广告位id
    public int faceWidth;
    public int faceHeight;
    public int age;
    public int gender;
    public int score;
    public int faceType;
    public long careTime;

    public int registImageSize;
    public byte[] registImageData;
    public int curImageSize;
    public byte[] curImageData;


    /**
     * Only the list is created here. Both image arrays stay null and every number stays 0 until
     * set, and nothing keeps advIDCnt or the size fields in step with the list or arrays.
     */
    public HJAnalysisData(){
        advIDList = new ArrayList<String>();
    }
}
