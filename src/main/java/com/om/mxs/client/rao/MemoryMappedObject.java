package com.om.mxs.client.rao;

import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.stubs.mxsrpcAsyncClient;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.utils.DigestCalculator;

import java.io.EOFException;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.ByteArrayPoolManager;
import org.acplt.oncrpc.OncRpcException;

/**
 * Handles caching of objects while sequentially reading them
 * One such object - basically one instance per oid
 * Access as used in RandomAccessObjectAsyncImpl:
 * - position of where to read
 * - get consecutive blocks of data (java byte array)
 * - finish = read all blocks until end: drain
 * - dispose at end = close underlying job
 * Calculates a digest of the content while data is read
 * Not thread safe
 *
 */
class MemoryMappedObject
{
    private static final Logger _logger = Logger.getLogger(MemoryMappedObject.class.getName());

    /**
     * Creates the job that delivers the window [offset, offset + bytesToMap) block by block; every
     * change of window asks for a new job.
     */
    interface AsyncReadJobFactory
    {
        AsyncReadJob createNewJob(long offset, int bytesToMap);
    }

    private final AsyncReadJobFactory _jobFactory;

    private final DigestCalculator _dc;
    private final int _bytesToMap;

    /** mapped blocks, consecutive from offset _from */
    private List<byte[]> _mapped;
    /** used to get bytes block wise */
    private AsyncReadJob _job;

    private long _from = 0L;
    private long _to = 0L;
    private long _mappedBytes = 0L;
    private long _wantedOffset = 0L;

    /**
     * Lazily initialized constructor (apart from the job)
     */
    MemoryMappedObject(AsyncReadJobFactory factory, String digestName, int bytesToMap)
    {
        _jobFactory = factory;
        _bytesToMap = bytesToMap;
        _dc = DigestCalculator.getCalculator(digestName);
        if (_logger.isLoggable(Level.FINE)) _logger.fine("Create MemoryMappedObject: " + this +
                                                         ", bytes to map: " + _bytesToMap + 
                                                         ", digest used: " + _dc.toString());
        // lazily: one starts from top
        _from = 0L;
        // No job exists yet, so the first getNext still creates one because _job is null, whatever
        // this window says.
        _to = _bytesToMap;
        // plan to read at position 0 - recommended to seek later 
        _wantedOffset = 0L;
        _mappedBytes = 0L;
    }

    /**
     * Runs dispose even if it was already called; a second dispose finds no job and no list and
     * does nothing.
     */
    @Override
    protected void finalize() throws Throwable
    {
        if (_logger.isLoggable(Level.FINE)) _logger.fine("Finalize MemoryMappedObject: " + this);
        super.finalize();
        dispose();
    }

    /**
     * Reads the remaining blocks of the current job into the digest
     */
    void drain() throws IOException
    {
        drainJob();
    }

    /**
     * Finally cleanup
     */
    synchronized void dispose()
    {
        if (_logger.isLoggable(Level.FINE)) _logger.fine("Dispose MemoryMappedObject: " + this + ", job: " + _job);
        // The finally clears the job and hands the blocks back to the pool even when cancel
        // throws.
        try {
            if (_job != null) {
                _job.cancel();
            }
        } finally {
            _job = null;
            disposeMapping();
            // _mapped stays null until the next createNewJob, which getNext reaches because _job
            // is now null.
            _mapped = null;
        }
    }

    /**
     * Returns next byte array of a large object.
     * Is either largest possible one or offset dependent which can be smaller, thus not being dependent on the syntax
     * of the calling function.
     * @throws EOFException on end of object
     * @throws IOException 
     */
    byte[] getNext() throws EOFException, IOException
    {
        // A job is started when none exists or when the wanted offset lies outside [_from, _to);
        // e.g. with _from 0 and _bytesToMap 262144, a seek to 262144 starts a new job at 262144.
        if (_logger.isLoggable(Level.FINE)) _logger.fine("Get next bytes from: " + this + ", _wantedOffset " + _wantedOffset);
        // if no job ever created, zero blocks so far so offset will trigger the creation of a new job
        if (_job == null || _wantedOffset < _from || _wantedOffset >= _to) {
            if (_logger.isLoggable(Level.FINE)) _logger.fine("Wanted offset " + _wantedOffset + 
                                                             " outside current map scope, from: " + _from +
                                                             ", to: " + _to);
            createNewJob(_wantedOffset);
        }
        // offset for which we want to get block might be larger than the position so need some appending
        while (_wantedOffset >= _from + _mappedBytes) {
            if (_logger.isLoggable(Level.FINE)) _logger.fine("Wanted offset " + _wantedOffset + " not in map yet");
            try {
                // get next block
                byte[] b = _job.getNextBlock();
                // add to digest
                _dc.update(_from, b, 0, b.length);
                // Start offset of the block just fetched; it must be taken before _mappedBytes
                // grows.
                long offset = _from + _mappedBytes;
                _mapped.add(b);
                _mappedBytes += b.length;
                // Return as soon as this block covers the wanted offset; earlier blocks stay
                // mapped, so a backward position inside the window needs no new job.
                if (_from + _mappedBytes > _wantedOffset) {
                    byte[] res = getFromBlock(offset, b);
                    if (_logger.isLoggable(Level.FINER)) _logger.finer("Got data for wanted offset: " + _wantedOffset 
                                                                       + " in block of size: " + b.length
                                                                       + " res has size: " + res.length);
                    _wantedOffset += res.length;
                    return res;
                }
            } catch (EndOfDataException e) {
                // create new job if end of job reached and we need something
                if (_logger.isLoggable(Level.FINE)) _logger.fine("EndOfDataException: " + this + 
                                                                 ", mapped from offset: " + _from + " to: " + _to + 
                                                                 ", create new job and map now from: " + _wantedOffset);
                // The job has no more blocks; the new job starts at the wanted offset with
                // _mappedBytes reset to 0, so the loop keeps fetching from there.
                createNewJob(_wantedOffset);   
            } catch (EndOfFileException e) {
                // but abort if end of file reached: no more data expected 
                throw new EOFException();
            }
        }
        // at this point, we have mapped all data available for interval
        byte[] res = null;
        // Reached only when the wanted offset already lies inside the mapped blocks, e.g. after a
        // backward position within the window; the list is scanned from _from.
        if (_logger.isLoggable(Level.FINE)) _logger.fine("Find data for offset: " + _wantedOffset);
        // find the block holding the wanted offset
        int index = 0;
        long offset = _from;
        for (Iterator<byte[]> it = _mapped.iterator(); it.hasNext();) {
            byte[] b = it.next();
            // iterate and return data if block can hold results
            if (_wantedOffset >= offset && _wantedOffset < offset + b.length) {
                if (_logger.isLoggable(Level.FINE)) _logger.fine("Found wanted offset: " + _wantedOffset + 
                                                                 " at index: " + index + ", block offset: " + offset);
                res = getFromBlock(offset, b);
                break;
            }
            offset += b.length;
            index++;
        }
        // No mapped block covered the offset; null goes back to the caller, and read() turns it
        // into an IOException.
        if (res == null) {
            _logger.warning("Null data when wanted offset was: " + _wantedOffset + ", mmap: " + this);
        } else {
            if (_logger.isLoggable(Level.FINE)) _logger.fine("Returns array of bytes: " + res.length);
            _wantedOffset += res.length;
        }
        return res;
    }

    /**
     * Return a sub array of the passed array
     * @param offset offset of the passed array. Only used to calculated offset into the block if wantedOffset is
     * different from that offset. Beware if changing
     * @param b array of bytes for which a portion is to be copied of the offset provided is lower than the wantedoffset
     * @return result array. May be the same as b if wanted offset == block offset, or a copy part if the block offset
     * is lower than wanted offset
     */
    private byte[] getFromBlock(long offset, byte[] b)
    {
        // _wantedOffset must lie in [offset, offset + b.length). E.g. a block at 262144 of 131072
        // bytes with wanted 300000 gives off 37856 and a 93216-byte copy; the int cast holds
        // because off is below b.length.
        byte[] res;
        if (_wantedOffset == offset) {
            // direct hit
            res = b;
        } else {
            // array copy because block includes previous data
            int off = (int) (_wantedOffset - offset);
            res = new byte[b.length - off];
            if (_logger.isLoggable(Level.FINE)) _logger.fine("Need to copy partial array, off: " + off + 
                                                             ", size: " + res.length);
            System.arraycopy(b, off, res, 0, res.length);
        }
        return res;
    }

    /**
     * Puts a block into the mmo. Not implemented.
     */
    void setBlock(byte[] block)
    {
        // Always throws; this object only reads.
        throw new UnsupportedOperationException();
    }

    /**
     * Seeks to a given offset so that subsequent calls to get the next bytes will use that offset
     */
    void position(long offset)
    {
        if (_logger.isLoggable(Level.FINE)) _logger.log(Level.FINE, "Seek mmo to offset: " + offset);
        // Only records the offset; job and mapping change lazily on the next getNext.
        _wantedOffset = offset;
    }

    /**
     * Creates a new job. Previous job is drained first.
     * @param offset Offset of new job to start
     * Creates a new Async job and reinitializes the mapping.
     */
    private void createNewJob(long offset)
    {
        if (_logger.isLoggable(Level.FINE)) _logger.fine("Create new job from offset: " + offset);
        // The rest of the old job is drained into the digest before it is cancelled; drain errors
        // are only logged so the switch still happens.
        if (_job != null) {
            try {
                drainJob();
            } catch (IOException e) {
                _logger.log(Level.WARNING, "Error on draining job: ", e);
            }
            _job.cancel();
        }
        _job = _jobFactory.createNewJob(offset, _bytesToMap);
        // Old blocks go back to the pool before the new list replaces them.
        disposeMapping();
        _mapped = new LinkedList<byte[]>();
        _from = offset;
        _to = _from + _bytesToMap;
        _mappedBytes = 0L;
    }

    /**
     * Returns the buffer packets and clears the mapped set.
     */
    private void disposeMapping()
    {
        if (_mapped == null) return;
        for (byte[] b: _mapped) {
            // Each block goes back to the shared ByteArrayPoolManager pool.
            ByteArrayPoolManager.returnBlock(b);
        }
        _mapped.clear();
        _mappedBytes = 0L;
    }

    /**
     * Reads the remaining packets of the current job.
     * Read chunks are added to the digest calculator.
     * @throws IOException error on reading chunks
     */
    private void drainJob() throws IOException
    {
        if (_job != null) {
            // Stops on end of data, end of file or thread interrupt; an interrupt ends the drain
            // without an exception and leaves the interrupt flag set.
            for (byte[] b; !Thread.currentThread().isInterrupted();) {
                try {
                    b = _job.getNextBlock();
                    // keep track of consumed bytes in digest calc
                    if (_logger.isLoggable(Level.FINE)) _logger.log(Level.FINE, "DrainJob updates mmo checksum with bytes: {0}", b.length);
                    _dc.update(0L, b, 0, b.length);
                } catch (EndOfDataException e) {
                    if (_logger.isLoggable(Level.FINE)) _logger.fine("End of data reached");
                    break;
                } catch (EndOfFileException e) {
                    if (_logger.isLoggable(Level.FINE)) _logger.fine("End of file reached");
                    break;
                }
            }
        }
    }

    /**
     * Return current checksum over all bytes read.
     */
    byte[] digest()
    {
        // Covers every block fetched so far, drained ones included.
        return _dc.digest();
    }

    /**
     * Get overview of state of mmo for debugging issues
     */
    @Override
    public String toString()
    {
        return "MemoryMappedObject [_from=" + _from + ", _to=" + _to + 
               ", _mappedBytes=" + _mappedBytes + ", _wantedOffset=" + _wantedOffset + 
               ", _job=" + _job + ", _mapped=" + _mapped + "]";
    }

    long getFrom()
    {
        return _from;
    }

    /**
     * End of the bytes actually mapped, which can be below _to.
     */
    long getTo()
    {
        return _from + _mappedBytes;
    }

    List<byte[]> getMapped()
    {
        return _mapped;
    }

    /**
     * Factory to create a read job used in the memory mapped object
     */
    static class DefaultAsyncReadJobFactory implements AsyncReadJobFactory
    {
        private final long _txId;
        private final mxsrpcClient _rpcclient;
        private final mxsrpcAsyncClient _arpcclient;
        private final byte[] _cookie;
        private final String _oid;

        DefaultAsyncReadJobFactory(String oid, long txid, mxsrpcClient rpcclient, WorkPermit permit)
            throws IOException
        {
            _oid = oid;
            _txId = txid;
            _rpcclient = rpcclient;
            // bytes reused when constructing read job instances
            _cookie = permit.authenticate().value;
            try {
                // The async client is derived from the sync one; an OncRpcException becomes an
                // IOException naming the oid.
                _arpcclient = mxsrpcAsyncClient.getFrom(_rpcclient);
            } catch (OncRpcException e) {
                throw new IOException("Could not create asynchronous client, oid: " + _oid, e);
            }
        }

        @Override
        public AsyncReadJobImpl createNewJob(long offset, int bytes)
        {
            return new AsyncReadJobImpl(offset, bytes, _txId, _arpcclient, _cookie);
        }
    }
}
