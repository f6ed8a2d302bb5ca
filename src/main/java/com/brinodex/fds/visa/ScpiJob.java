/*
 * Keeps one process-wide FIFO of command strings that all callers share. Commands are appended at
 * the tail and taken from the head, and the list can be checked for membership or cleared. Each
 * step runs under the lock of the synchronized list itself.
 */
package com.brinodex.fds.visa;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ScpiJob {

    private static List<String> usbtmcQueue = Collections.synchronizedList(new LinkedList<String>());

    public static boolean containsUsbtmcQueue(String scpi) {
        synchronized (usbtmcQueue) {
            if (usbtmcQueue.contains(scpi)) {
                return true;
            }
            return false;
        }
    }
    public static void clearUsbtmcJobs() {
        synchronized (usbtmcQueue) {
            usbtmcQueue.clear();
        }
    } 
    public static void addUsbtmcQueue(String scpi) {
        synchronized (usbtmcQueue) {
            usbtmcQueue.add(scpi);
        }
    }

    /**
     * Reads and removes the head in one locked step, so two threads cannot receive the same entry;
     * returns null when the queue is empty.
     */
    public static String removeUsbtmcQueue() {
        synchronized (usbtmcQueue) {
            String returnValue = null;
            if (usbtmcQueue.size() > 0) {
                returnValue = usbtmcQueue.get(0);
                usbtmcQueue.remove(0);
            }
            return returnValue;
        }
    }

    /**
     * Returns the live shared list rather than a copy, and the lock is released as soon as it
     * returns.
     */
    public static List<String> getUsbtmcQueue() {
            synchronized (usbtmcQueue) {
            return usbtmcQueue;
        }
    }
}
