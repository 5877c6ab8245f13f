/*
 * Keeps one shared counter, created on first use, that starts at zero; increment raises it by one
 * and returns the new value.
 */
package com.torrizo.hilolive.database;

public class Counter {

    private int count = 0;

    public static Counter getInstance() {
        return Counter.InstanceHolder.instance;
    }

    public int increment() {
        return ++count;
    }

    public int getCount() {
        return count;
    }

    private static class InstanceHolder {
        private static Counter instance = new Counter();
    }
}
