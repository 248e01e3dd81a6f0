/*
 * Wraps a bounded LinkedBlockingQueue as a hand-off point. push waits while the queue is full and
 * pop waits while it is empty, and both give up with InterruptedException.
 */
package com.dalrelor.communicate.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Storage<P> {
    BlockingQueue<P> queues;

    /**
     * Default capacity is 10 items.
     */
    public Storage() {
        this.queues = new LinkedBlockingQueue<>(10);
    }

    public Storage(int size) {
        this.queues = new LinkedBlockingQueue<>(size);
    }

    public void push(P data) throws InterruptedException {
        queues.put(data);
    }

    public P pop() throws InterruptedException {
        return queues.take();
    }
}
