/*
 * Walks the metadata attributes of one object by fetching them from the server in batches. It uses
 * one reusable secure executor and one list command, and buffers each batch in a list that next()
 * drains from the front. The constructor fetches the first batch. hasNext() fetches more only once
 * the buffer is empty, and keeps fetching while the command has more and no end was seen, so a
 * batch that adds no attributes does not end iteration early.
 */
package com.om.mxs.client;

import com.om.mxs.client.internal.SecurityGuardProxy;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.CommandFactory;
import com.om.mxs.client.internal.command.GetMetadataListCmd;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * RPC based MetadataIterator.
 */
class InternalRpcMetadataIterator implements Iterator<Attribute> {
   
   private final InternalRpcClient _client;
   
   private final GetMetadataListCmd _cmd;
   
   private final CommandExecutor.CommandExecutorReusable _executor;
   
   private final String _objectId;
   
   /**
    * Buffer that next() drains with remove(0); LinkedList keeps that removal cheap.
    */
   private final List<Attribute> _result = new LinkedList<>();

   private final int _atOnce;
   
   /**
    * Set once the command reports its end, which stops hasNext() from issuing more calls even
    * while hasMore() is still true.
    */
   private boolean _eof;
   
   InternalRpcMetadataIterator(InternalRpcClient client, String objectId, int atOnce) throws IOException {
      _objectId = objectId;
      _atOnce = atOnce;
      _client = client;
      SecurityGuardProxy sg = _client.reserveSG();
      _executor = client.getCommandExecutor().getSecureComplete(sg);
      _cmd = CommandFactory.listMetadata(objectId, atOnce);

      getNextBunch();
   }
   
   private void getNextBunch() throws IOException {
      _executor.executeCommand(_cmd);
      // Only attributes not marked removed are appended, so a fetched batch can add nothing to the
      // buffer.
      _cmd.populateWithNotRemoved(_result);
      if (_cmd.isEof()) {
         _eof = true;
      }
   }

   @Override
   public boolean hasNext() {
      if (!_result.isEmpty()) {
         return true;
      } else {
         while (_cmd.hasMore() && !_eof) {
            try {
               getNextBunch();
            } catch (IOException e) {
               // Iterator.hasNext cannot throw a checked exception, so the IOException is wrapped
               // unchecked with the object id and atOnce in the message.
               throw new IllegalStateException("Error on getting metadata for object: " + _objectId + ", atOnce: " + _atOnce, e);
            }
            
            if (!_result.isEmpty()) {
               return true;
            }
         }
         
         return false;
      }
   }
   
   @Override
   public Attribute next() {
      if (hasNext()) {
         return _result.remove(0);
      } else {
         throw new NoSuchElementException();
      }
   }
   
   @Override
   public void remove() {
       throw new UnsupportedOperationException("remove operation not supported by iterator");
   }
}
