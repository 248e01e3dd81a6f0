/*
 * Abstract base for a transport engine typed by its CommParameter subclass. It stores a parameter
 * set through configParameter and a receive callback through the constructor or setCommCallback.
 * Subclasses supply init, release and the synchronous and asynchronous sends, and read both
 * protected fields.
 */
package com.dalrelor.communicate;

public abstract class CommEngine<P extends CommParameter> {
    /**
     * Describes a slice of data; it keeps the array reference with start and length, not a copy.
     */
    public static class DataInfo{
        public byte[] data;
        public int start;
        public int length;

        public DataInfo(byte[] data, int start, int length) {
            this.data = data;
            this.start = start;
            this.length = length;
        }
    }

    public interface CommCallback {
        void onDataReceive(byte[] data, int length);
    }

    protected CommCallback commCallback = null;
    public CommEngine() {
    }

    public CommEngine(CommCallback commCallback)
    {
        this.commCallback = commCallback;
    }

    public void setCommCallback(CommCallback commCallback)
    {
        this.commCallback = commCallback;
    }

    protected P commParameter;

    public void configParameter(P parameter){
        commParameter = parameter;
    }

    public P getParameter(){
        return commParameter;
    }

    public abstract int init();

    public abstract void release();

    /**
     * 异步发送数据
     * @param data
     * @param start
     * @param length
     */
    public abstract void asyncSend(byte[] data, int start, int length);

    /**
     * 同步发送
     * @param data
     * @param start
     * @param length
     */
    public abstract boolean send(byte[] data, int start, int length);
}
