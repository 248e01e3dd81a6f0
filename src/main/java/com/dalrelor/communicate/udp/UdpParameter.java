/*
 * Holds UDP settings in which -1 means unset: an ephemeral local port, no peer port, and the
 * default receive size.
 */
package com.dalrelor.communicate.udp;

import com.dalrelor.communicate.CommParameter;

public class UdpParameter extends CommParameter {
    public String peerAddress;
    public int port = -1;
    public int peerPort = -1;
    public int recvMax = -1;

    @Override
    public void initFromFile(String fileName) {

    }
}
