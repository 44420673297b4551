package com.welrozo.httpimage;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A work queue for ThreadPoolExecutor that hands out the newest task first: tasks are pushed on
 * the head, and the executor takes from the head.
 */
public class LinkedBlockingStack<E> extends LinkedBlockingDeque<E> {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean offer(E e) {
		return offerFirst(e);
	}

	@Override
	public boolean add(E e) {
		addFirst(e);
		return true;
	}

	@Override
	public void put(E e) throws InterruptedException {
		putFirst(e);
	}
}
