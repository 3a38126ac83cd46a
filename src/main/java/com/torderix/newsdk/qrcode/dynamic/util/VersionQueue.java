package com.torderix.newsdk.qrcode.dynamic.util;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Versions in order; {@link #next} gives the one after a given one.
 */
public class VersionQueue<T> {
    private final LinkedList<T> items = new LinkedList<>();

    public synchronized void add(T item) {
        items.add(item);
    }

    public synchronized T peek() {
        return items.peek();
    }

    public synchronized T remove() {
        return items.remove();
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized T head() {
        return items.peek();
    }

    /** @throws NoSuchElementException when item is the last one or not in the queue */
    public synchronized T next(T item) {
        int index = items.indexOf(item);
        if (index < 0 || index + 1 >= items.size()) throw new NoSuchElementException();
        return items.get(index + 1);
    }
}
