/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.wbem.client;

import javax.wbem.CloseableIterator;

/** One batch of a pulled enumeration: its results, the context to pull more with, and whether it ended. */
public class EnumerateResponse<T> {

    private final String mContext;
    private final CloseableIterator<T> mResponses;
    private final boolean mEnd;

    public EnumerateResponse(String context, CloseableIterator<T> responses, boolean end) {
        mContext = context;
        mResponses = responses;
        mEnd = end;
    }

    public String getContext() {
        return mContext;
    }

    public CloseableIterator<T> getResponses() {
        return mResponses;
    }

    public boolean isEnd() {
        return mEnd;
    }
}
