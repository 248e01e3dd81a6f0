package com.dalrelor.terminaltesting;

/**
 * Receives each whole video frame taken from a JT/T 1078 stream.
 */
public interface IVideoPlay {
    void onFrame(byte[] data, int offset, int length, long ts, byte frameType, int mediaType);
}
