/*
 * Iterates the objects that match a search term, fetched in batches through a reusable secure
 * executor running one search command that keeps the continuation state between calls. Each
 * received entry is reduced to its id, the text before the first line break, and checked against a
 * result cache. Only ids not seen in earlier batches are kept, and the full entry goes into a list
 * that next() drains from the front. The constructor loads the first batch. hasNext() pulls
 * further batches only when the list is empty, and keeps pulling while the command has more, so
 * empty or all-repeat batches are passed over.
 */
package com.om.mxs.client;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.ResultCache;
import com.om.mxs.client.internal.SecurityGuardProxy;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.SearchObjectsCmd;
import com.om.mxs.client.stubs.mxsSearchTerm;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.resMxsObjectIdList;
import com.om.mxs.client.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All things done on stub level only.
 */
class InternalRpcSearchIterator implements Iterator<String> {
    private static final Logger _logger = Logger.getLogger(InternalRpcSearchIterator.class.getName());

    private final InternalRpcClient _client;

    private final mxsSearchTerm _term;

    /**
     * Ids seen across every batch of this iterator; an entry whose id is rejected by add is
     * dropped, so the same id is returned at most once.
     */
    private final ResultCache _cache = ResultCache.getNewCache();
    
    /**
     * Full entries waiting to be returned, including any text after the first line break; next()
     * removes index 0.
     */
    private final List<String> _lastBunch = new ArrayList<>();
    
    private final CommandExecutor.CommandExecutorReusable _ce;
    
    private final SearchObjectsCmd _cmd;
    
    private final SearchTerm _searchterm;
    
    /**
     * Internal constructor. 
     */
    InternalRpcSearchIterator(InternalRpcClient client, int atOnce, Attribute attribute) throws IOException {
        this(client, atOnce, SearchTerm.simple(attribute));
    }

    /**
     * Internal constructor that does the search retrieval
     */
    InternalRpcSearchIterator(InternalRpcClient client, int atOnce, SearchTerm searchterm) throws IOException {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Create search iterator, atOnce: " + atOnce + ", term: " + searchterm);
        }
        
        SecurityGuardProxy sg = client.reserveSG();
        
        // A missing guard is reported as a TaggedIOException carrying MXSERR_UNKNOWNNODE, before
        // any field is assigned.
        if (sg == null) {
            _logger.warning("Cannot get security guard for the server");
            //fake an error...
            throw new TaggedIOException(MxsErrors.MXSERR_UNKNOWNNODE);
        }
        _client = client;
        _searchterm = searchterm;
        // The search term is converted to its RPC form once, and that form is reused for every
        // batch call.
        _term = new mxsSearchTerm(searchterm.convertToRpcTerm());
        
        _ce = _client.getCommandExecutor().getSecureComplete(sg);
        
        _cmd = new SearchObjectsCmd(_term, atOnce);
        
        // The first batch is fetched eagerly, so a failure on it surfaces from the constructor as
        // IOException rather than later as an unchecked exception from hasNext().
        getNextBatch();
    }
    
    @Override
    public boolean hasNext() {
       if (!_lastBunch.isEmpty()) {
          return true;
       } else {
          while (_cmd.hasMore()) {
             try {
                getNextBatch();
             } catch (IOException e) {
                _logger.log(Level.WARNING, "Failed to get next objects batch, search term: " + _searchterm, e);
                // Iterator methods cannot throw checked exceptions, so the failure is logged and
                // then rethrown as RuntimeException.
                throw new RuntimeException("Failed to get next objects batch, search term: " + _searchterm, e);
             }
             if (!_lastBunch.isEmpty()) {
                return true;
             }
          }
       }
       return false;
   }

   @Override
    public String next() {
       String res;
        // When the list is empty, hasNext() loads batches until one adds entries; the recursive
        // next() call then takes from the now non-empty list.
        if (_lastBunch.isEmpty()) {
           if (!hasNext()) {
              throw new NoSuchElementException();
           } else {
              res = next();
           }
        } else {
           //there is some
           res = _lastBunch.remove(0);
        }
        
        if (_logger.isLoggable(Level.FINE)) {
           _logger.log(Level.FINE, "Return next(): {0}", res);
        }
        
        return res; 
    }

    @Override
    public void remove() {
        assert (false);
    }

    private void getNextBatch() throws IOException {
        if (_logger.isLoggable(Level.FINE)) {
           _logger.log(Level.FINE, "Get next bunch for term: {0}", _term);
        }
        mxsString[] ids = fetchResults();
        populateCache(ids);
    }
    
    private mxsString[] fetchResults() throws IOException {
       long start = System.currentTimeMillis();
 
       _ce.executeCommand(_cmd);
        
        long took = System.currentTimeMillis() - start;
        
        resMxsObjectIdList res = _cmd.getResult();
        
        // A null result becomes an IOException; during iteration hasNext() turns it into a
        // RuntimeException.
        if (res == null) {
           _logger.warning("Null result in SearchIterator!");
           throw new IOException("Invalid result from the server");
        }
        
        mxsString[] ids = res.value.objectArray.value;

        if (_logger.isLoggable(Level.FINE)) {
           _logger.fine("Got batch of " + ids.length + " object infos, for term: " + _term + " in [ms]: " + took);
        }
        
        return ids;
    }
    
    private void populateCache(mxsString[] ids) {
        // An empty batch adds nothing; hasNext() then tries again if the command still has more.
        if (ids.length == 0) {
           return;
        }
        int addedToCache = 0;
        
        long start = System.currentTimeMillis();
        
        for (int i = 0; i < ids.length; i++) {
            String entry = ids[i].value;
            
            // the object id is the part before the first line break
            int indexOf = entry.indexOf("\n");
            String id;
            if (indexOf == -1) {
               id = entry;
            } else {
               id = entry.substring(0, indexOf);
            }
            
            // The cache decides what is new; the stored entry is the full string, not just the id.
            if (_cache.add(id)) {
               _lastBunch.add(entry);
               addedToCache++;
            }
        }

        long took = System.currentTimeMillis() - start;
        if (_logger.isLoggable(Level.FINE)) {
           _logger.fine("Added to cache " + addedToCache + " OIDs out of " + ids.length
                   + " received, cached OIDs now: " + _cache.size() + ", took [ms]: " + took);
        }
    }
    
    /**
     * For debugging purposes.
     */
    public String dumpContent() {
        StringBuilder sb = new StringBuilder(1024);
        sb.append("Timestamp: ");
        sb.append(System.currentTimeMillis());
        sb.append("\nIterators cache content:\n");
        sb.append(_cache.toString());
        sb.append("\nElements in list: ");
        sb.append(_lastBunch.size());
        sb.append(", elements: ");
        sb.append(StringUtils.join(_lastBunch));
        sb.append("\ncontinuation cookie has more?: ").append(_cmd.hasMore());
        sb.append(", last error code: ").append(_cmd.get_errorCodeAsInt());
        
        return sb.toString();
    }
}
