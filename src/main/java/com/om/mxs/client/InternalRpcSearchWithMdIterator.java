/*
 * Iterates entities that match a search term together with their metadata, fetching batches
 * through a reusable secure executor and one search command that also takes a target type. Each
 * batch of RPC entities is converted into EntityInfo objects with decoded attributes and appended,
 * in received order, to a list that next() drains from the front. The constructor loads the first
 * batch. hasNext() loads more only when the list is empty, looping while the command has more. No
 * id cache is kept, so an entity repeated across batches is returned each time it arrives.
 */
package com.om.mxs.client;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.MetadataConversion;
import com.om.mxs.client.internal.SecurityGuardProxy;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.SearchEntitiesWithMdCmd;
import com.om.mxs.client.stubs.mxsAttributeV2;
import com.om.mxs.client.stubs.mxsEntityWithMd;
import com.om.mxs.client.stubs.mxsSearchTerm;
import com.om.mxs.client.stubs.resMxsEntityWithMdList;
import com.om.mxs.client.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

class InternalRpcSearchWithMdIterator implements Iterator<EntityInfo> {
    private static final Logger _logger = Logger.getLogger(InternalRpcSearchWithMdIterator.class.getName());
    
    private final InternalRpcClient _client;

    private final mxsSearchTerm _term;
    
    private final List<EntityInfo> _lastBunch = new ArrayList<>();
    
    private final CommandExecutor.CommandExecutorReusable _ce;
    
    private final SearchEntitiesWithMdCmd _cmd;
    
    private final SearchTerm _searchterm;
    
    InternalRpcSearchWithMdIterator(InternalRpcClient client, SearchTerm searchterm, int targetType, int atOnce) throws IOException {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Create search iterator, atOnce: " + atOnce + ", term: " + searchterm);
        }
        
        // A null guard ends construction with a TaggedIOException carrying MXSERR_UNKNOWNNODE,
        // before any field is set.
        SecurityGuardProxy sg = client.reserveSG();
        
        if (sg == null) {
            _logger.warning("Cannot get security guard for the server");
            //fake an error...
            throw new TaggedIOException(MxsErrors.MXSERR_UNKNOWNNODE);
        }
        
        _client = client;
        _searchterm = searchterm;
        _term = new mxsSearchTerm(searchterm.convertToRpcTerm());
        
        _ce = _client.getCommandExecutor().getSecureComplete(sg);
        
        // targetType and atOnce are handed to the command unchanged, and the same command object
        // is re-executed for each batch.
        _cmd = new SearchEntitiesWithMdCmd(_term, targetType, atOnce);
        
        // The first batch is loaded eagerly, so its IOException propagates from the constructor.
        getNextBunch();
    }
    
    private void getNextBunch() throws IOException {
        if (_logger.isLoggable(Level.FINE)) {
           _logger.log(Level.FINE, "Get next bunch for term: {0}", _term);
        }
        long start = System.currentTimeMillis();
 
        _ce.executeCommand(_cmd);
        
        long stop = System.currentTimeMillis();
        
        resMxsEntityWithMdList res = _cmd.getResult();
        
        // A null result returns without adding anything and without an exception; hasNext() then
        // asks hasMore() whether to try again.
        if (res == null) {
           _logger.warning("Null result!");
           return;
        }
        
        mxsEntityWithMd[] entities = res.value.list.value;

        if (_logger.isLoggable(Level.FINE)) {
           _logger.fine("Got bunch of infos, how many? " + entities.length + " for term: " + _term + " in [ms]: " + (stop - start));
        }
        
        //convert into api objects
        start = System.currentTimeMillis();
        // Each RPC entity becomes one EntityInfo with the same id and its attributes decoded by
        // MetadataConversion.
        for (mxsEntityWithMd ent : entities) {
           EntityInfo info = new EntityInfo();
           info.setId(ent.id.value);
           //extract md
           mxsAttributeV2[] attrs = ent.metadata.value;
           Attribute[] ats = MetadataConversion.decode(attrs);
           info.setAttrs(ats);
           
           _lastBunch.add(info);
        }
        stop = System.currentTimeMillis();
        if (_logger.isLoggable(Level.FINE)) {
           _logger.fine("Put " + entities.length + " entities into cache, took [ms]: " + (stop - start));
        }
    }

    @Override
    public boolean hasNext() {
       if (!_lastBunch.isEmpty()) {
          return true;
       } else {
          // The loop skips batches that add nothing and stops when the command reports no more,
          // returning false.
          while (_cmd.hasMore()) {
             try {
                getNextBunch();
             } catch (IOException e) {
                // The IOException is logged with the search term, then wrapped unchecked because
                // hasNext() cannot throw it.
                _logger.log(Level.WARNING, "Error accessing search, term: " + _searchterm, e);
                throw new RuntimeException("Failed to get search results", e);
             }
             if (!_lastBunch.isEmpty()) {
                return true;
             }
          }
       }
       return false;
    }

    @Override
    public EntityInfo next() {
       EntityInfo res;
       // Takes from the front when entries are queued; otherwise hasNext() loads a batch and the
       // recursive call takes from that.
       if (!_lastBunch.isEmpty()) {
           //there is some
           res = _lastBunch.remove(0);
       } else {
          if (!hasNext()) {
              throw new NoSuchElementException();
           } else {
              res = next();
           }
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
    
    /**
     * Builds a debugging string with the current time, the queued entity count, those entities and
     * the command's last error code.
     */
    public String dumpContent() {
        StringBuilder sb = new StringBuilder("Timestamp: ");
        sb.append(System.currentTimeMillis());
        sb.append("\nIterators cache content:\n");
        sb.append("\nElements in list: ");
        sb.append(_lastBunch.size());
        sb.append(", elements: ");
        sb.append(StringUtils.join(_lastBunch));
        sb.append("\ncontinuation cookie has more?: ");
        sb.append(", last error code: ").append(_cmd.get_errorCodeAsInt());
        
        return sb.toString();
    }

}
