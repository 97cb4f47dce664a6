/*
 * Builds the stream, random-access and async driver objects for an opened object. Each method
 * reads the target id, transaction id, params, node, permit, worker or cookie out of an open
 * command through CommandInspector and the command's own getters. It then passes them, with the
 * executor, to the matching constructor or to RandomAccessObjectFactory or RandomAccessFactory.
 * Every method uses only the first target of the command. Read chunk sizes given in bytes are
 * turned into whole KB with a floor of 64 KB, then multiplied back to bytes.
 */
package com.om.mxs.client;

import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.CommandInspector;
import com.om.mxs.client.internal.command.OpenRaoExtCmd;
import com.om.mxs.client.internal.command.OpenReadCmd;
import com.om.mxs.client.internal.command.OpenWriteExtCmd;
import com.om.mxs.client.rao.AsyncRWDriver;
import com.om.mxs.client.rao.AsyncReadWriteHandler;
import com.om.mxs.client.rao.RandomAccessFactory;
import com.om.mxs.client.rao.RandomAccessObject;
import com.om.mxs.client.rao.RandomAccessObjectFactory;
import com.om.mxs.client.rao.RandomAccessObjectWithOffsets;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.utils.Params;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper for streams.
 *
 */
class ObjectAccessFactory {

    private static final Logger _logger = Logger.getLogger(ObjectAccessFactory.class.getName());
    
    /**
     * Private constructor; the class is used only through its static methods.
     */
    private ObjectAccessFactory() {}
    
    /**
     * Produce an input stream for an object to support extended operation.
     */
    static ObjectInputStream createAsyncInputStream(long offset, OpenRaoExtCmd cmd, CommandExecutor ce, int readChunkBytes) throws IOException
    {
        // Only the first target id is used, even if the command names more.
        String objectId = CommandInspector.getTargets(cmd)[0];
        
        long txid = cmd.getTxId();
        
        Params params = cmd.getParams();
        
        WorkNode node = CommandInspector.getNode(cmd);

        WorkPermit permit = CommandInspector.getPermit(cmd);

        // Example: a readChunkBytes of 1,000,000 gives 976 KB, so the stream receives 999,424
        // bytes per read.
        int readkb = calculateReadChunkKB(readChunkBytes);
        
        if (_logger.isLoggable(Level.FINE)) {
           _logger.log(Level.FINE, "Creating AsyncObjectInputStream, read " + readkb + " KB per one call");
        }

        return new AsyncObjectInputStream(objectId, offset, readkb * 1024,
                                              txid, params, node, permit, ce);
    }

    /**
     * Standard input stream.
     */
    static ObjectInputStream createInputStream(OpenReadCmd cmd, CommandExecutor ce) {
        // For a plain read open, the transaction id is the command's result, not a separate
        // getter.
        long txid = cmd.getResult();
        String objectId = CommandInspector.getTargets(cmd)[0];
        WorkNode node = CommandInspector.getNode(cmd);
        WorkPermit permit = CommandInspector.getPermit(cmd);
        
        return new InternalObjectInputStreamImpl(objectId, node, permit, txid, ce);
    }   
    
    static RandomAccessObject getRandomAccessObject(OpenRaoExtCmd cmd, boolean async, CommandExecutor ce, int readChunkBytes) {
        long txid = cmd.getTxId();
        Params params = cmd.getParams();
        String objectId = CommandInspector.getTargets(cmd)[0];
        mxsrpcClient worker = CommandInspector.getWorker(cmd);
        WorkPermit permit = CommandInspector.getPermit(cmd);
        mxsBytes cookie = CommandInspector.getCookie(cmd);
        
        RandomAccessObject rao;
        // The async path passes the cookie wrapper and a chunk size computed the same way as for
        // streams; the sync path passes the cookie's raw value and no chunk size.
        if (async) {
            int readkb = calculateReadChunkKB(readChunkBytes);
            rao = RandomAccessObjectFactory.getRandomAccessObjectAsync(objectId, txid, readkb * 1024, params, worker, permit, cookie, ce, cmd.getNode());
        } else {
            rao = RandomAccessObjectFactory.getRandomAccessObjectSync(objectId, txid, params, worker, permit, cookie.value, ce, cmd.getNode());
        }
        return rao;
    }
    
    static ObjectOutputStream createOutputStream(OpenWriteExtCmd cmd, CommandExecutor executor) {
        String[] targets = CommandInspector.getTargets(cmd);
        
        WorkNode node = CommandInspector.getNode(cmd);
        WorkPermit permit = CommandInspector.getPermit(cmd);
        
        InternalObjectOutputStream stream;
        // The command's asynchronous flag selects the stream class; both receive the same
        // arguments, with the RPC client taken from the node.
        if (cmd.isAsynchronous()) {
           stream = new AsyncObjectOutputStream(targets[0], cmd.getInitialOffset(), node.get_rpcclient(),
                   permit, cmd.getTx(), cmd.getMode(), cmd.getParams(), executor, node);
        } else {
           stream = new InternalObjectOutputStream(targets[0], cmd.getInitialOffset(), node.get_rpcclient(),
                   permit, cmd.getTx(), cmd.getMode(), cmd.getParams(), executor, node);
        }
        
        return stream;
    }

    static AsyncRWDriver getAsyncReadDriver(OpenRaoExtCmd cmd, boolean async, CommandExecutor executor, int blocks) throws IOException {
        // A non-async request is rejected with an unchecked exception before anything is read from
        // the command.
        if (!async) {
            throw new RuntimeException("Expected asynchronous protocol");
        }
        mxsrpcClient client = CommandInspector.getWorker(cmd);
        String[] targets = CommandInspector.getTargets(cmd);
        String objectId = targets[0];
        long txid = cmd.getTxId();
        mxsBytes cookie = CommandInspector.getCookie(cmd);
        WorkPermit permit = CommandInspector.getPermit(cmd);
        // blocks is handed to the factory unchanged, together with the cookie's raw value.
        return RandomAccessFactory.getAsyncReadDriver(client, executor, objectId, txid, cmd.getParams(), permit, cookie.value, cmd.getNode(), blocks);
    }

    static RandomAccessObjectWithOffsets getRandomAccessObjectWithOffsets(OpenRaoExtCmd cmd, CommandExecutor executor) {
        mxsrpcClient client = CommandInspector.getWorker(cmd);
        String[] targets = CommandInspector.getTargets(cmd);
        String objectId = targets[0];
        long txid = cmd.getTxId();
        mxsBytes cookie = CommandInspector.getCookie(cmd);
        WorkPermit permit = CommandInspector.getPermit(cmd);
        return RandomAccessFactory.getRandomAccessObjectWithOffsets(client, executor, objectId, txid, cmd.getParams(), permit, cookie.value, cmd.getNode());
    }
    
    static AsyncReadWriteHandler getAsyncReadWriteHandler(OpenRaoExtCmd cmd, boolean async, CommandExecutor executor, int blocks) throws IOException {
        // Same guard as the async read driver: only the asynchronous protocol is accepted.
        if (!async) {
            throw new RuntimeException("Expected asynchronous protocol");
        }
        mxsrpcClient client = CommandInspector.getWorker(cmd);
        String[] targets = CommandInspector.getTargets(cmd);
        String objectId = targets[0];
        long txid = cmd.getTxId();
        mxsBytes cookie = CommandInspector.getCookie(cmd);
        WorkPermit permit = CommandInspector.getPermit(cmd);
        return RandomAccessFactory.getAsyncReadWriteHandler(client, executor, objectId, txid, cmd.getParams(), permit, cookie.value, cmd.getNode(), blocks);
    }
    
    private static int calculateReadChunkKB(int readChunkBytes) {
        // Integer division truncates and values below 64 are raised with a warning. Example:
        // 10,000 bytes gives 9 KB, which is raised to 64 KB, so 65,536 bytes are used. 100,000
        // bytes gives 97 KB, which is kept. A zero or negative input also ends at 64.
        int readkb = readChunkBytes / 1024;
        if (readkb < 64) {
            readkb = 64;
            _logger.log(Level.WARNING, "Using very small chunk, requested bytes: " + readChunkBytes + ". Switching to KB: " + readkb);
        }
        return readkb;
    }
}
