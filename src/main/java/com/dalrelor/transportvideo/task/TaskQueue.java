package com.dalrelor.transportvideo.task;

import java.util.LinkedList;

/**
 * Tasks handed from a producer to one WorkThread. A locked queue takes no tasks and wakes its
 * worker, which then ends.
 */
public class TaskQueue {
    private final LinkedList<Object> tasks = new LinkedList<>();
    private boolean locked = false;

    public synchronized void addTask(Object task) {
        if (locked) return;
        tasks.add(task);
        notifyAll();
    }

    public synchronized void lockQueue() {
        locked = true;
        tasks.clear();
        notifyAll();
    }

    public synchronized void unlockQueue() {
        locked = false;
    }

    /**
     * Blocks until a task arrives; null once the queue is locked.
     */
    synchronized Object takeTask() throws InterruptedException {
        while (!locked && tasks.isEmpty()) {
            wait();
        }
        return locked ? null : tasks.removeFirst();
    }
}
