package com.dalrelor.transportvideo.task;

/**
 * Calls taskWork for each task of its queue, in order, until finalize() is called or the queue is
 * locked.
 */
public abstract class WorkThread extends Thread {
    private final TaskQueue queue;
    private volatile boolean running = true;

    public WorkThread(TaskQueue queue) {
        this.queue = queue;
    }

    public abstract void taskWork(Object taskData);

    @Override
    public void run() {
        while (running && queue != null) {
            Object task;
            try {
                task = queue.takeTask();
            } catch (InterruptedException e) {
                break;
            }
            if (task == null) break;
            taskWork(task);
        }
    }

    /**
     * Ends the loop; callers call it from outside to stop the worker.
     */
    @Override
    public void finalize() {
        running = false;
        interrupt();
    }
}
