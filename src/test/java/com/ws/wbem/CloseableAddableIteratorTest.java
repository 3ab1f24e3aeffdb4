package com.ws.wbem;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.wbem.WBEMException;

import org.junit.jupiter.api.Test;

class CloseableAddableIteratorTest {

    /** hasNext() waits for a slower producer until done(); a wait that runs out ends with CIM_ERR_FAILED. */
    @Test
    void readerWaitsForProducerUntilDoneOrTimeout() {
        final CloseableAddableIterator<String> iter = new CloseableAddableIterator<>(5L, 1);
        new Thread(() -> {
            iter.add("a");
            iter.add("b");
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            iter.add("c");
            iter.done();
        }).start();
        final List<String> read = new ArrayList<>();
        iter.forEachRemaining(read::add);
        assertEquals(List.of("a", "b", "c"), read);
        assertNull(iter.getWBEMException());
        final CloseableAddableIterator<String> starved = new CloseableAddableIterator<>(0L, 10);
        assertFalse(starved.hasNext());
        assertEquals(WBEMException.CIM_ERR_FAILED, starved.getWBEMException().getID());
    }
}
