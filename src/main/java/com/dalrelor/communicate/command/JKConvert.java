package com.dalrelor.communicate.command;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class JKConvert {
    /**
     * 4 bytes, little-endian like the rest of the command protocol.
     */
    public static byte[] intToBytes(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }
}
