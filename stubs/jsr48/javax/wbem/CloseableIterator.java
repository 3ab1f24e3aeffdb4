/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.wbem;

import java.util.Iterator;

/** An iterator over results that may hold resources until it is closed. */
public interface CloseableIterator<E> extends Iterator<E> {

    /** Releases the iterator; the elements not yet read are dropped. */
    void close();

    /** The failure that ended the iteration early, or null. */
    WBEMException getWBEMException();
}
