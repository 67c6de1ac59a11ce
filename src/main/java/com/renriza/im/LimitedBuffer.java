package com.renriza.im;

import java.util.ArrayDeque;

/**
 * A small thread-safe FIFO holding at most a fixed number of elements: putting into a full buffer
 * drops the oldest element. Used to hand decoded frames from the decoder thread to the UI thread.
 */
public class LimitedBuffer<T> {
	private final ArrayDeque<T> items;
	private final int maxSize;

	/**
	 * @param initialCapacity the room reserved at first
	 * @param maxSize the most elements kept (at least 1)
	 */
	public LimitedBuffer(int initialCapacity, int maxSize) {
		this.maxSize = Math.max(1, maxSize);
		items = new ArrayDeque<T>(Math.max(1, initialCapacity));
	}

	/**
	 * Adds an element at the end, dropping the oldest ones while the buffer is full.
	 */
	public synchronized void put(T item) {
		while (items.size() >= maxSize) {
			items.pollFirst();
		}
		items.addLast(item);
	}

	/**
	 * Removes and returns the oldest element, or null when the buffer is empty.
	 */
	public synchronized T get() {
		return items.pollFirst();
	}

	public synchronized void eraseAll() {
		items.clear();
	}
}
