/*
 * Runs a worker thread that takes queued items one at a time and hands each to the subclass's
 * consume, so producers on other threads never do the work themselves.
 */
package com.dalrelor.communicate.concurrent;

public abstract class ConsumerThread<T> extends Thread {
    Storage<T> storage;

    public ConsumerThread(){
        storage = new Storage<>();
    }

    /**
     * Blocks the caller while ten items are already waiting. If that wait is interrupted, the item
     * is dropped after its trace is printed.
     */
    public void addTask(T data){
        try {
            storage.push(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // An interrupt ends the loop either way: take throws while it waits, and the flag is
        // checked again after each consume.
        while (!isInterrupted()){
            try {
                T data = storage.pop();
                if(data != null){
                    consume(data);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    public abstract void consume(T data);
}
