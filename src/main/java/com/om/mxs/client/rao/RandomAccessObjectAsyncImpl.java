package com.om.mxs.client.rao;

import com.om.mxs.client.AsyncObjectOutputStreamNew;
import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CancelStreamCmd;
import com.om.mxs.client.internal.command.CloseWithDigestCmd;
import com.om.mxs.client.internal.command.Command;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.CommandFactory;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.utils.Params;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

/**
 * Random access to one object within a transaction: reads go through a MemoryMappedObject, writes
 * through an output stream. A write discards the mmo and the next read rebuilds it.
 */
class RandomAccessObjectAsyncImpl implements RandomAccessObject
{
    private static final Logger _logger = Logger.getLogger(RandomAccessObjectAsyncImpl.class.getName());

    /**
     * Block size; bytes per call are rounded up to a multiple of it
     */
    private static final int PACKET_SIZE = 131072;

    /** 
     * Not final because it is taken from the output stream on close for a newly created object
     */
    private String _objectId;
    private final long _txId;
    private final Params _params;
    private final WorkPermit _permit;
    private final byte[] _cookie;
    private final CommandExecutor _ce;
    private final mxsrpcClient _rpcClient;
    private final WorkNode _node;

    private final AsyncObjectOutputStreamNew _os;
    private final String _digestName;
    private final int _bytesPerCall;

    /** reads always go through the mmo */
    private MemoryMappedObject _mmo;

    /** position in byte to set before next read */
    private long _pos = 0;
    /** position to set during next get, will be set again if mmo is updated */
    private boolean _seeked = false;
    /** if a write operation has been performed, must create a new mmo */
    private boolean _writeMode = false;
    /**
     * Set only after cancel or close has got through all its steps; if one throws, a later call
     * tries again.
     */
    private boolean _closed = false;

    /** State while reading data of mmo pointed by pos, pos moves each time a read is done */
    private byte[] _data;
    /** moves when read is performed different from pos */
    private int _dataIndex;

    RandomAccessObjectAsyncImpl(String objectId, int bytesPerCall, long txId, 
        Params params, mxsrpcClient rpcClient, WorkPermit permit, mxsBytes cookie, CommandExecutor ce, WorkNode node
    ) throws IOException
    {
        if (_logger.isLoggable(Level.FINE)) _logger.fine("Create async RAO for: " + objectId + ", txid: " + txId);

        _rpcClient = rpcClient;

        _objectId = objectId;
        _txId = txId;
        _node = node;

        // Rounds bytesPerCall up to whole packets, at least one: 0 gives 131072, 131072 stays,
        // 200000 gives 262144.
        int blocks = bytesPerCall / PACKET_SIZE;
        int mod = bytesPerCall % PACKET_SIZE;
        if ((blocks == 0) || (mod != 0)) {
            blocks++;
        }
        _bytesPerCall = blocks * PACKET_SIZE;
        _permit = permit;
        _params = params;
        _cookie = cookie.value;
        _ce = ce;

        _digestName = _params.get("digest");

        _mmo = createMMO();
        _os = createOutputStream();
    }

    @Override
    protected void finalize() throws Throwable
    {
        try {
            // Errors are swallowed so finalization always reaches super.finalize.
            destroyMMO();
        } catch (Throwable e) { }       
        super.finalize();
    }

    @Override
    public void cancel() throws IOException
    {
        if (_logger.isLoggable(Level.FINE)) _logger.fine("Cancel async random access to object: " + _objectId + ", txid: " + _txId);
        // if already closed, should not cancel or block !
        if (_closed) {
            return;
        }
        // The cancel command runs first; mmo and output stream are torn down even if it fails.
        try {
            Command cmd = new CancelStreamCmd(_objectId, _txId, _cookie);
            _ce.executePartial(cmd, _permit);
        } finally {
            try {
                destroyMMO();
            } finally {
                _os.cancel();
            }
        }
        _closed = true;
        _logger.fine("Random access cancelled to object: " + _objectId);
    }

    @Override
    public void close() throws IOException
    {
        if (_logger.isLoggable(Level.FINE)) _logger.fine("Close random access to object " + _objectId + ", txid: " + _txId);
        // if already closed, should not cancel or block !
        if (_closed) {
            return;
        }
        try {
            // Draining reads the rest of the current job so the digest covers it; read errors are
            // logged and must not stop the close.
            if (_mmo != null) {
                _mmo.drain();
            }
        } catch (Exception e) {
            // log about any read issue of transaction close and continue operation
            _logger.log(Level.WARNING, "Cannot empty mmo, oid: " + _objectId, e);
        } finally {
            destroyMMO();
        }
        if (_os != null) {
            _os.close();
        } else {
            CloseWithDigestCmd cmd = CommandFactory.newCloseWithDigest(_objectId, _txId, _mmo.digest(), _cookie, _node);
            _ce.executePartial(cmd, _permit);
        }

        // for a newly created object, the id is updated in the underlying output stream but not in the outer object
        if (_objectId == null || _objectId.isEmpty()) {
            _objectId = _os.getObjectId();
        }
        _closed = true;
        _logger.fine("Random access closed to object: " + _objectId);
    }

    @Override
    public void flush() throws IOException
    {
        // no buffered stuff for async reading as all buffer are already given to mmo after a read, which may be used
        // or which is recycled once the mmo is returned back
    }

    @Override
    public void seek(long offset) throws IOException
    {
        if (_logger.isLoggable(Level.FINE)) _logger.fine("Seek to position " + offset + ", object: " + _objectId);
        // Negative offsets are rejected with an invalid-parameter tag.
        if (offset < 0) {
            throw new IOException("Seek to negative offset not possible: " + offset, new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER));
        }
        // Drops the partly consumed block; the mmo itself is repositioned only on the next read,
        // since in write mode there is none.
        _data = null;
        _dataIndex = -1; 
        _pos = offset;
        // remember to take this into account on next read(s)
        _seeked = true;
    }

    @Override
    public long getPos()
    {
        return _pos;
    }

    @Override
    public int read() throws IOException
    {
        checkStreamStatus();
        byte[] bytes = new byte[1];
        if (read(bytes, 0, bytes.length) == -1)
        {
            return -1;  
        }
        // Masking keeps the value in 0..255, so -1 signals only the end of the object.
        return bytes[0] & 0xFF;
    }

    @Override
    public int read(byte b[]) throws IOException
    {
        checkStreamStatus();
        return read(b, 0, b.length);
    }
    
    @Override
    public int read(byte b[], int off, int len) throws IOException
    {
        /*
         read up to "len" bytes of data from the input stream into an array of bytes. 
         An attempt is made to read as many as "len" bytes, but a smaller number may be read, possibly zero.
         First byte of data is stored at position "off" of the array.
         Returns: the total number of bytes read into the buffer, 
                 -1 if there is no more data because the end of the object has been reached.
         An IOException if the object is closed or some other I/O error occurs.
         */

        checkStreamStatus();

        if (_logger.isLoggable(Level.FINE)) _logger.fine("Read into array of size: " + b.length + ", off: " + off + ", len=" + len + ". Current state: " + this);

        // Writing discards the mmo, so the first read afterwards builds a fresh one and forces a
        // reposition to _pos.
        if (_writeMode || (_mmo == null)) {
            // write mode or initialization: mmo must be recreated
            _mmo = createMMO();
            _writeMode = false;
            // set seek to do mmo seek 
            _seeked = true;
        }
        // here mmo is not null
        if (_seeked) {
            if (_logger.isLoggable(Level.FINER)) _logger.log(Level.FINER, "Seeking to pos: " + _pos);
            // Applying the pending seek also drops any half-used block, whose bytes belong to the
            // old position.
            _mmo.position(_pos);
            _data = null;
            _dataIndex = -1;
            _seeked = false;
        }

        // With len 0 the loop is skipped and 0 is returned without fetching.
        int dstPos = off;
        int dstRemains = len;
        int res;
        try {
            while (dstRemains > 0) {
                // loop because a block may only partly fill the destination array
                if (_data == null) {
                    _data = _mmo.getNext();
                    _dataIndex = 0;
                }
                // getNext may return null if no data was found
                if (_data == null) {
                    throw new IOException("Could not read, timeout on waiting for data");
                }
                // _data keeps the unread rest of a block across calls, so the next read continues
                // inside it.
                int toCopy = _data.length - _dataIndex;
                if (dstRemains < toCopy) {
                    toCopy = dstRemains;
                }
                System.arraycopy(_data, _dataIndex, b, dstPos, toCopy);
                _dataIndex += toCopy;
                if (_dataIndex >= _data.length) {
                    // reset data if all data of current block has been read
                    _data = null;
                }
                dstPos += toCopy;
                dstRemains -= toCopy;
            }

            // at this point all bytes of the buffer have been read
            res = dstPos - off;
            // always update position on successful read with number of bytes read
            _pos += res;
        }
        catch (EOFException e)
        {
            // Bytes copied before the end are returned as a count; -1 only when nothing was
            // copied.
            int readNow = dstPos - off ;
            // return -1 only if no bytes were read in this iteration
            res = (readNow == 0) ? -1 : readNow;
            // always update position on successful read with number of bytes read
            if (res > 0) {
                _pos += res;
            }
            if (_logger.isLoggable(Level.FINE)) _logger.fine("EOF, readNow " + readNow + " return bytes read: " + res);
        }
        return res;
    }

    /**
     * Reads into the remaining space of the passed buffer.
     */
    @Override
    public int read(ByteBuffer bb) throws IOException
    {
        checkStreamStatus();

        if (_logger.isLoggable(Level.FINE)) _logger.fine("Read into ByteBuffer: " + bb + " remaining: " + bb.remaining());

        if (_writeMode || (_mmo == null)) {
            // write mode or initialization: mmo must be recreated
            _mmo = createMMO();
            _writeMode = false;
            // set seek to do mmo seek 
            _seeked = true;
        }
        // here mmo is not null
        if (_seeked) {
            _mmo.position(_pos);
            _data = null;
            _dataIndex = -1;
            _seeked = false;
        }

        // Same block logic as the array read; the count comes from the buffer position, so a
        // buffer with nothing remaining yields 0.
        int startPos = bb.position();
        try
        {
            while (bb.remaining() > 0)
            {
                if (_data == null) {
                    _data = _mmo.getNext();
                    _dataIndex = 0;
                }
                // getNext may return null if no data was found
                if (_data == null) {
                    throw new IOException("Could not read, timeout on waiting for data");
                }
                int toCopy = _data.length - _dataIndex;
                if (bb.remaining() < toCopy) {
                    toCopy = bb.remaining();
                }
                bb.put(_data, _dataIndex, toCopy);
                _dataIndex += toCopy;

                if (_dataIndex >= _data.length) {
                    // reset data index if all data of current block has been read
                    _data = null;
                    _dataIndex = -1; 
                }
            }

            // at this point all bytes of the buffer have been read
            int res = bb.position() - startPos;
            _pos += res;
            return res;
        }
        catch (EOFException e)
        {
            int readNow = bb.position() - startPos;
            // return -1 only if no bytes were read in this iteration
            int res = (readNow == 0) ? -1 : readNow;
            // always update position on successful read with number of bytes read
            if (res > 0) {
                _pos += res;
            }
            if (_logger.isLoggable(Level.FINE)) _logger.fine("EOF, readNow " + readNow + " return bytes read: " + res);
            return res;
        }
    }

    @Override
    public void setLength(long length) throws IOException
    {
        checkStreamStatus();
        // Truncation switches to write mode like a write: the mmo is discarded and rebuilt on the
        // next read. _pos is left as it is, even past the new length.
        if (!_writeMode) {
            // write mode
            destroyMMO();
            _writeMode = true;
            // set seek to do os seek 
            _seeked = true;
        }
        try {
            _rpcClient.rpcTruncate_2(new mxsInt64(_txId), new mxsInt64(length), new mxsBytes(_cookie));
        } catch (OncRpcException e) {
            _logger.log(Level.WARNING, "Could not truncate: " + _objectId + " to size: " + length + ", transport layer error", e);
            // Transport errors are reported with the bad-transmission tag.
            throw new TaggedIOException(MxsErrors.MXSERR_BADTRANSMISSION, e);
        }
    }

    @Override
    public void write(int b) throws IOException
    {
        write(new byte[]{(byte)b});
    }

    @Override
    public void write(byte[] b) throws IOException
    {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        checkStreamStatus();
        if (!_writeMode) {
            // write mode
            destroyMMO();
            _writeMode = true;
            // set seek to do os seek 
            _seeked = true;
        }
        // The first write after a mode switch or seek passes the position explicitly; later writes
        // continue where the stream stands.
        if (_seeked) {
            _os.write(_pos, b, off, len);
            _seeked = false;
        } else {
            _os.write(b, off, len);
        }
        // Reads and writes share one position, so a write moves it by len.
        _pos += len;
    }

    @Override
    public String getObjectId()
    {
        return _objectId;
    }

    private AsyncObjectOutputStreamNew createOutputStream()
    {
        return new AsyncObjectOutputStreamNew(_objectId, _rpcClient, _permit, _txId, 5, _params, _ce, _node);
    }

    private MemoryMappedObject createMMO() throws IOException
    {
        // Each mmo gets a new factory, so every creation authenticates through the permit again.
        return new MemoryMappedObject(
            new MemoryMappedObject.DefaultAsyncReadJobFactory(_objectId, _txId, _rpcClient, _permit),
            _digestName, 
            _bytesPerCall
        );
    }

    /**
     * Does nothing when there is no mmo, so repeated calls only dispose once.
     */
    private void destroyMMO()
    {
        if (_mmo != null) {
            _mmo.dispose();
            _mmo = null;
        }
    }


    @Override
    public String toString()
    {
        return "RandomAccessObjectAsyncImpl [_objectId=" + _objectId + ", _txId=" + _txId
                + ", _node=" + _node + ", _bytesPerCall=" + _bytesPerCall
                + ", _pos=" + _pos + ", _seeked=" + _seeked
                + ", _writeMode=" + _writeMode + ", _closed=" + _closed
                + ", _dataIndex=" + _dataIndex + "]";
    }

    private void checkStreamStatus() throws IOException
    {
        if (_closed) {
            throw new IOException("Stream closed");
        }
    }

}
