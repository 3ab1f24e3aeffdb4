package com.ws.wbem;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/**
 * An iterator filled by a producer: the producer add()s the elements and calls done(); the reader's
 * hasNext() waits for the next element until then. When the wait runs out the iteration ends and
 * getWBEMException() reports why.
 */
public class CloseableAddableIterator<E> implements CloseableIterator<E> {

    private final LinkedList<E> mElements = new LinkedList<E>();
    private final long mTimeout;
    private final int mMaxElements;
    private boolean mDone;
    private boolean mClosed;
    private WBEMException mException;

    /**
     * @param pTimeout how long, in seconds, hasNext() waits for the next element
     * @param pMaxElements the most elements held; add() waits while that many are not yet read
     */
    public CloseableAddableIterator(long pTimeout, int pMaxElements) {
        mTimeout = pTimeout;
        mMaxElements = pMaxElements;
    }

    /** Adds an element, waiting while the iterator is full; dropped once the iterator is closed. */
    public synchronized void add(E pElement) {
        try {
            while (!mClosed && mElements.size() >= mMaxElements) {
                wait();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!mClosed) {
            mElements.add(pElement);
            notifyAll();
        }
    }

    /** Marks that no more elements will be added. */
    public synchronized void done() {
        mDone = true;
        notifyAll();
    }

    /** Waits for the next element until done(); false when there is none or the wait ran out. */
    public synchronized boolean hasNext() {
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(mTimeout);
        try {
            while (mElements.isEmpty() && !mDone && !mClosed) {
                final long left = end - System.nanoTime();
                if (left <= 0) {
                    fail("no element within " + mTimeout + " s");
                } else {
                    TimeUnit.NANOSECONDS.timedWait(this, left);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            fail("interrupted while waiting for the next element");
        }
        return !mElements.isEmpty();
    }

    public synchronized E next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        final E element = mElements.removeFirst();
        notifyAll();
        return element;
    }

    /** Drops the elements not yet read and ends the iteration; later adds are dropped. */
    public synchronized void close() {
        mClosed = true;
        mElements.clear();
        notifyAll();
    }

    public synchronized WBEMException getWBEMException() {
        return mException;
    }

    /** Ends the iteration with a CIM_ERR_FAILED that getWBEMException() reports. */
    private void fail(String pReason) {
        mException = new WBEMException(WBEMException.CIM_ERR_FAILED, pReason);
        close();
    }
}
