package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.SearchTerm;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.tools.FastSearchUtils.FastSearchResult;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The class allows to create a FastSearcher object, or a FastSearchRunnable object, 
 * from mandatories parameters.
 * The search is supposed to find objects in the Vault from Attribute and fetch the content platform object Attribute. 
 */
class FastSearcherFactory {

    private FastSearcherFactory() {
    }

    // Creates a new FastSearchRunnable object from mandatories parameters 
    static FastSearchRunnable newSearchRunnable(Vault vault, final Attribute[] termAttrs, final String[] fetchAttrs, final BlockingQueue<FastSearchResult> resultsQueue) {
        FastSearcher searcher = new FastSearcher(vault, termAttrs, fetchAttrs, resultsQueue);
        return new FastSearchRunnable(searcher);
    }

    // Create a new FastSearch object from mandatories parameters.
    // no runnable
    static FastSearcher newFastSearcher(Vault vault, final Attribute[] termAttrs, final String[] fetchAttrs, final BlockingQueue<FastSearchResult> resultsQueue) {
        return new FastSearcher(vault, termAttrs, fetchAttrs, resultsQueue);
    }

    static PipelineFactory.Producer<FastSearchResult> producerUsingOrOperator(final Vault vault, final Attribute[] termAttrs, final String[] returnAttrs) throws IOException {
        return new FastSearchResultsProducer(vault, termAttrs, returnAttrs);
    }

    private static class FastSearchResultsProducer implements PipelineFactory.Producer<FastSearchResult> {

        /**
         * Fixed page size that the caller cannot change.
         */
        private final int searchPageSize = 1000;

        private final Iterator<FastSearchResult> it;

        private FastSearchResultsProducer(final Vault vault, final Attribute[] termAttrs, final String[] returnAttrs) throws IOException {
            FastSearchUtils fsu = new FastSearchUtils(vault, searchPageSize);
            // Uses an OR of termAttrs, unlike the AND used by FastSearcher. The search starts in
            // the constructor, so an IOException surfaces here.
            SearchTerm term = FastSearchUtils.buildWithOrTerms(termAttrs, returnAttrs);
            it = fsu.iterate(term);
        }

        // Returns the next non-null result, or null when the search is exhausted
        @Override
        public FastSearchResult produce() {

            while (it.hasNext()) {
                FastSearchResult res = it.next();
                if (res != null) {
                    return res;
                }
            }

            return null;
        }
    }

    static class FastSearchRunnable implements Runnable {

        private final FastSearcher searcher;
        private final CountDownLatch done = new CountDownLatch(1);
        private Exception exc;

        FastSearchRunnable(FastSearcher searcher) {
            this.searcher = searcher;
        }

        @Override
        public void run() {
            // A failure is stored for the waiting thread instead of escaping the pool thread. An
            // interrupt restores the flag and records no exception, so hadException() stays false.
            try {
                searcher.find();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                exc = e;
            } finally {
                // Counting down in finally releases awaitUntilDoneOrFail on success, failure or
                // interrupt. It also makes exc visible to the thread that awaited.
                done.countDown();
            }
        }

        /**
         * Throws on timeout while the search may still be running.
         */
        void awaitUntilDoneOrFail(long timeoutMs) throws InterruptedException {
            boolean ok = done.await(timeoutMs, TimeUnit.MILLISECONDS);
            if (!ok) {
                throw new RuntimeException("Timeout when waiting for searching to complete");
            }
        }

        boolean hadException() {
            return exc != null;
        }

        Exception getException() {
            return exc;
        }

        /**
         * Readable while the search runs. The count includes a result whose put is still blocked.
         */
        int getSearchCount() {
            return searcher.foundCounter.get();
        }
    }

    /**
     * The class represents a search: 
     * find objects in the Vault from Attribute and fetch the content platform object Attribute.
     */
    static class FastSearcher {

        private final int searchPageSize = 1000;
        private Attribute[] termAttrs;
        private String[] returnAttrs;
        private Vault vault;

        // We put results to this queue
        private BlockingQueue<FastSearchResult> queueSearchResults;

        private final AtomicInteger foundCounter = new AtomicInteger();

        FastSearcher(Vault vault, final Attribute[] termAttrs, final String[] returnAttrs, final BlockingQueue<FastSearchResult> resultsQueue) {
            this.vault = vault;
            this.termAttrs = termAttrs;
            this.returnAttrs = returnAttrs;
            queueSearchResults = resultsQueue;
        }

        // Searches the vault for objects matching the term attributes
        // and puts every result, with its fetched attributes, into the queue.
        void find() throws IOException, InterruptedException {
            FastSearchUtils fsu = new FastSearchUtils(vault, searchPageSize);
            Iterator<FastSearchResult> it = fsu.iterate(termAttrs, returnAttrs);
            while (it.hasNext()) {
                FastSearchResult res = it.next();
                foundCounter.incrementAndGet();
                // Blocks while a bounded queue is full, so a slow consumer slows the search.
                queueSearchResults.put(res);
            }
        }
    }
}
