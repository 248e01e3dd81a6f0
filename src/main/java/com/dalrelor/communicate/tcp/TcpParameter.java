/*
 * Holds the host and port for the TCP engines. initFromFile does nothing, so both are set
 * directly.
 */
package com.dalrelor.communicate.tcp;

import com.dalrelor.communicate.CommParameter;

public class TcpParameter extends CommParameter {

    //ip地址
    public String host;
    //端口
    public int port = -1;
    @Override
    public void initFromFile(String path) {
    }
}
