/* Part of the stand-in MatrixStore server, which stands in for a real MatrixStore cluster: the vaults with their
 * objects (content, attributes, tombstones), audit entries and open transactions, all kept in memory. */
package com.om.mxs.standin;

import com.om.mxs.client.TypedAttribute;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.Adler32;

final class Store {

    /** A MatrixStore error code (B.2 of the protocol notes) ending the current call. */
    static final class Err extends Exception {
        final int _code;

        Err(int code) {
            super("error " + code, null, false, false);
            _code = code;
        }
    }

    /** A stored attribute: the value exactly as the client sent it (TypedAttribute encoding) and its flags. */
    static final class Attr {
        final byte[] _value;
        final boolean _searchable;
        final boolean _searchableInCdb;

        Attr(byte[] value, boolean searchable, boolean searchableInCdb) {
            _value = value;
            _searchable = searchable;
            _searchableInCdb = searchableInCdb;
        }
    }

    static final class Obj {
        final String _id;
        byte[] _data = new byte[0];          // never changed in place: a commit puts a new array
        final Map<String, Attr> _attrs = new LinkedHashMap<>();
        long _created;
        long _modified;
        boolean _online = true;
        boolean _reducible;
        boolean _deleted;                    // a tombstone
        byte[] _digest;                      // as sent by the last close

        Obj(String id) {
            _id = id;
        }
    }

    static final class Audit {
        final String _id = UUID.randomUUID().toString();
        final long _time = System.currentTimeMillis();
        final Map<String, Attr> _attrs;

        Audit(Map<String, Attr> attrs) {
            _attrs = attrs;
        }
    }

    static final class Vault {
        final Settings.VaultDef _def;
        final Map<String, Obj> _objects = new LinkedHashMap<>();
        final List<Audit> _audits = new ArrayList<>();

        Vault(Settings.VaultDef def) {
            _def = def;
        }

        long usedBytes() {
            long used = 0;
            for (Obj o : _objects.values()) {
                used += o._data.length;
            }
            return used;
        }
    }

    /** Growable content buffer: the working copy of a transaction. */
    static final class Buf {
        byte[] _b;
        int _len;

        Buf(byte[] b) {
            _b = b;
            _len = b.length;
        }

        void write(long pos, byte[] d, int off, int n) {
            if (pos > _len) {
                setLength(pos);
            }
            ensure((int) pos + n);
            System.arraycopy(d, off, _b, (int) pos, n);
            _len = Math.max(_len, (int) pos + n);
        }

        void setLength(long len) {
            ensure((int) len);
            if (len > _len) {
                Arrays.fill(_b, _len, (int) len, (byte) 0);
            }
            _len = (int) len;
        }

        byte[] slice(long from, int n) {
            return Arrays.copyOfRange(_b, (int) from, (int) from + n);
        }

        private void ensure(int n) {
            if (n > _b.length) {
                _b = Arrays.copyOf(_b, Math.max(n, _b.length * 2));
            }
        }
    }

    /** Open modes of rpcOpenInModeExt_3 (B.5.1), plus SYNC_READ for rpcOpenRead_2. */
    static final int SYNC_READ = 0, CREATE = 1, APPEND = 2, TRUNCATE = 3, RAO_READ = 4, RAO_WRITE = 5, OFFLINE = 6,
            ONLINE = 7, WRITE_LINKED = 8;

    static final class Tx {
        final long _id;
        final Vault _vault;
        final String _oid;                   // "" while a new object has no id yet
        final int _mode;
        Buf _buf = new Buf(new byte[0]);
        Map<String, Attr> _attrs;            // attributes given at the open
        long _seqPos;                        // where the next sequential write (10, 30) goes
        long _readPos;                       // where the next sequential read (13) starts
        long _nextPacket;                    // the first packet id of 30 not yet applied
        final TreeMap<Long, byte[]> _pending = new TreeMap<>();

        Tx(long id, Vault vault, String oid, int mode) {
            _id = id;
            _vault = vault;
            _oid = oid;
            _mode = mode;
        }

        boolean isCreate() {
            return _mode == CREATE || _mode == WRITE_LINKED || (_mode == RAO_WRITE && _oid.isEmpty());
        }

        boolean isWritable() {
            return _mode != SYNC_READ && _mode != RAO_READ && _mode != OFFLINE;
        }
    }

    final Map<String, Vault> _vaults = new LinkedHashMap<>();
    private final Map<Long, Tx> _txs = new HashMap<>();
    private long _lastTx;

    Store(Settings settings) {
        for (Settings.VaultDef def : settings._vaults.values()) {
            _vaults.put(def._id, new Vault(def));
        }
    }

    /** The object, 306 if unknown, 312 if deleted. */
    static Obj object(Vault v, String oid) throws Err {
        Obj o = v._objects.get(oid);
        if (o == null) {
            throw new Err(306);
        }
        if (o._deleted) {
            throw new Err(312);
        }
        return o;
    }

    Tx open(Vault v, String oid, long offset, Map<String, Attr> attrs, int mode) throws Err {
        if (mode < SYNC_READ || mode > WRITE_LINKED) {
            throw new Err(308);
        }
        Tx tx = new Tx(++_lastTx, v, oid, mode);
        if (!tx.isCreate()) {
            Obj o = object(v, oid);
            if (!o._online && mode != OFFLINE && mode != ONLINE) {
                throw new Err(321);
            }
            if (mode == SYNC_READ || mode == RAO_READ) {
                tx._buf = new Buf(o._data);  // shares the committed array, which is never written
            } else if (mode != ONLINE) {
                tx._buf = new Buf(o._data.clone());
            }
        }
        tx._attrs = attrs;
        tx._readPos = offset;
        tx._seqPos = mode == APPEND ? tx._buf._len : offset;
        if (mode == TRUNCATE) {
            tx._buf.setLength(offset);
        }
        _txs.put(tx._id, tx);
        return tx;
    }

    Tx tx(long id) throws Err {
        Tx tx = _txs.get(id);
        if (tx == null) {
            throw new Err(306);
        }
        return tx;
    }

    /** A write transaction, 301 for a read or offline transaction. */
    Tx writable(long id) throws Err {
        Tx tx = tx(id);
        if (!tx.isWritable()) {
            throw new Err(301);
        }
        return tx;
    }

    /** Applies a packet of a one-way sequential write in packet id order; duplicates are ignored. */
    void packet(long id, long packetId, byte[] data) throws Err {
        Tx tx = writable(id);
        if (packetId >= tx._nextPacket) {
            tx._pending.put(packetId, data);
        }
        for (byte[] d; (d = tx._pending.remove(tx._nextPacket)) != null; tx._nextPacket++) {
            append(tx, d);
        }
    }

    void append(Tx tx, byte[] d) {
        tx._buf.write(tx._seqPos, d, 0, d.length);
        tx._seqPos += d.length;
    }

    /** Ends a transaction, committing what it wrote; returns the object id (allocated for a new object). */
    String close(long id, byte[] digest) throws Err {
        Tx tx = tx(id);
        _txs.remove(id);
        if (tx._mode == SYNC_READ || tx._mode == RAO_READ) {
            return tx._oid;
        }
        long now = System.currentTimeMillis();
        Obj o;
        if (tx.isCreate()) {
            o = new Obj(tx._oid.isEmpty() ? UUID.randomUUID().toString() : tx._oid);
            o._created = now;
            tx._vault._objects.put(o._id, o);
        } else {
            o = object(tx._vault, tx._oid);
        }
        if (tx._attrs != null && (tx.isCreate() || tx._mode == RAO_WRITE)) {
            o._attrs.putAll(tx._attrs);
        }
        if (tx._mode == OFFLINE) {
            o._online = false;
        } else {
            o._data = Arrays.copyOf(tx._buf._b, tx._buf._len);
            o._modified = now;
            o._online = true;
            o._digest = digest;
        }
        return o._id;
    }

    void cancel(long id) {
        _txs.remove(id);
    }

    static void delete(Vault v, String oid) throws Err {
        Obj o = object(v, oid);
        o._deleted = true;
        o._data = new byte[0];
        o._attrs.clear();
    }

    /** A user attribute or a system attribute (typed), null if the object has none by that key. */
    static byte[] attribute(Obj o, String key) {
        Attr a = o._attrs.get(key);
        if (a != null) {
            return a._value;
        }
        switch (key) {
            case "__mxs__calc_md5":
                try {
                    return typed(MessageDigest.getInstance("MD5").digest(o._data));
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
            case "__mxs__calc_adler32":
                Adler32 adler = new Adler32();
                adler.update(o._data);
                return typed(adler.getValue());
            default:
                return systemAttributes(o).get(key);
        }
    }

    /** The system attributes but the checksums. */
    static Map<String, byte[]> systemAttributes(Obj o) {
        Map<String, byte[]> m = new LinkedHashMap<>();
        m.put("__mxs__length", typed((long) o._data.length));
        m.put("__mxs__creationTime", typed(o._created));
        m.put("__mxs__modifiedTime", typed(o._modified));
        m.put("__mxs__online", typed(o._online));
        m.put("__mxs__indexed", typed(true));
        m.put("__mxs__objecthasreplica", typed(false));
        if (o._reducible) {
            m.put("__mxs__reducibleToSingleInstance", typed(true));
        }
        return m;
    }

    /** What searches see of an object: user attributes and system attributes (but the checksums). */
    static Map<String, byte[]> searchView(Obj o) {
        Map<String, byte[]> m = values(o._attrs);
        m.putAll(systemAttributes(o));
        return m;
    }

    static Map<String, byte[]> values(Map<String, Attr> attrs) {
        Map<String, byte[]> m = new LinkedHashMap<>();
        for (Map.Entry<String, Attr> e : attrs.entrySet()) {
            m.put(e.getKey(), e.getValue()._value);
        }
        return m;
    }

    /** The TypedAttribute encoding of a value. */
    static byte[] typed(Object value) {
        int size = 16 + (value instanceof byte[] ? ((byte[]) value).length : 0)
                + (value instanceof String ? ((String) value).length() * 3 : 0);
        ByteBuffer b = ByteBuffer.allocate(size);
        TypedAttribute.writeTypedData(value, b);
        return Arrays.copyOf(b.array(), b.position());
    }

    static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }
}
