/*
 * Gives each callback method listed here an empty body, so a subclass can override only the events
 * it needs while every other notification is dropped. Results arrive as arguments, mostly an int
 * state, sometimes with data such as picture bytes, version strings or device details. Nothing is
 * stored or passed on.
 */
package com.dalrelor.communicate.command;

import com.dalrelor.communicate.command.bean.HJAnalysisData;

import java.util.List;

public class CommandCallbackImpl implements CommandParser.CommandCallback {

    /**
     * Discards the counts and tempList; a subclass must override this to receive them.
     */
    @Override
    public void onWatchCountMessage(int current, int total, List<Integer> tempList) {
    }
    @Override
    public void onSetTime(int state) {
    }
    @Override
    public void onHJAnalysisMessage(int current, HJAnalysisData data) {
    }

    @Override
    public void onHeartBeat(int state) {
    }

    @Override
    public void onGetPicture(int state, byte[] data) {
    }

    @Override
    public void onGetFace(int state, byte[] data) {
    }

    @Override
    public void onSystemRestart(int state) {
    }

    @Override
    public void onStartAnalysis(int state) {
    }

    @Override
    public void onStopAnalysis(int state) {
    }

    @Override
    public void onSetAnalysisParams(int state) {
    }


    @Override
    public void onSetAdvId(int state) {
    }

    @Override
    public void onGetVersion(int state, String s, String s1) {
    }

    @Override
    public void onRequestUpdate(int state) {
    }

    @Override
    public void onSendPackage(int state) {
    }

    @Override
    public void onUpdateResult(int state, int result, String md5, int upgradeId) {
    }

    @Override
    public void onSetMac(int state) {
    }

    @Override
    public void onGetDeviceInfo(int state, String deviceId, int deviceType) {
    }
}
