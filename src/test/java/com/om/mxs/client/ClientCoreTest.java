package com.om.mxs.client;

import static com.om.mxs.client.StandInCluster.*;
import static org.junit.Assert.*;

import com.om.mxs.client.rao.AsyncRWDriver;
import com.om.mxs.client.rao.Block;
import com.om.mxs.client.rao.RandomAccessObject;
import com.om.mxs.client.rao.RandomAccessObjectWithOffsets;
import com.om.mxs.util.OID;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.*;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of the internal Client, through ClientFactory, against the stand-in server. */
public class ClientCoreTest {

    /**
     * Each data test repeats its steps under both transports and uses the protocol name as the
     * assertion message.
     */
    private static final String[] PROTOCOLS = {"arpc", "rpc"};
    /**
     * Random for each run and used as an attribute value and search term, so lookups match only
     * objects and audits written by this run.
     */
    private static final String RUN = UUID.randomUUID().toString();

    /**
     * Lets error() take lambdas and method references that throw IOException.
     */
    interface Call {
        void run() throws IOException;
    }

    @BeforeClass
    public static void startServer() throws IOException {
        StandInCluster.start();
    }

    /** A client of the legacy session: access key as user/password and the main vault. */
    static Client legacy(String protocol) {
        Client.ConnectionInfo info = new Client.ConnectionInfo();
        info.addresses = Arrays.asList(HOST);
        info.clusterId = new OID(CLUSTER_ID);
        info.protocol = protocol;
        info.datastore = VAULT_ID;
        info.user = ACCESS_KEY_ID;
        info.password = ACCESS_KEY_SECRET;
        return ClientFactory.createClient(info);
    }

    /**
     * Runs the call and returns the client's error code for the IOException it throws, or 0 when
     * it succeeds, so that refusals can be asserted as numbers.
     */
    static int error(Client c, Call call) {
        try {
            call.run();
        } catch (IOException e) {
            return c.getErrorCode(e);
        }
        return 0;
    }

    static byte[] data(int n) {
        byte[] b = new byte[n];
        // The random generator is seeded with n, so the same length always gives the same bytes;
        // keepsDataRulesAtEdges calls data(200000) a second time to get the expected bytes of the
        // other object.
        new Random(n).nextBytes(b);
        return b;
    }

    static ByteSource source(final byte[] content, final boolean abort) {
        return new ByteSource() {
            int _pos;

            public int nextOperation() {
                // Answers 1 while bytes remain; once all bytes have been handed out, it answers -1
                // to abort the create or 0 to finish it.
                return _pos < content.length ? 1 : abort ? -1 : 0;
            }

            public byte[] next() {
                // Chunks are at most 100000 bytes, so 250001 bytes arrive as 100000, 100000 and
                // 50001.
                int n = Math.min(100000, content.length - _pos);
                _pos += n;
                return Arrays.copyOfRange(content, _pos - n, _pos);
            }
        };
    }

    static byte[] read(Client c, String oid, long offset) throws IOException {
        ObjectInputStream in = c.createInputStream(oid, offset, 64 * 1024);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[50000];
        // Drains the stream in 50000-byte reads until -1, so the result is everything from offset
        // to the end of the object.
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void createsAndCancels() throws IOException {
        for (String p : PROTOCOLS) {
            Client c = legacy(p);
            byte[] content = data(250001);
            // 250001 is not a multiple of the chunk size, so the last chunk is short.
            String oid = c.createObject(source(content, false), new Attribute[] {new Attribute("k", "v", true)});
            assertArrayEquals(p, content, read(c, oid, 0));
            assertEquals(p, "v", c.getAttribute(oid, "k", ""));
            // A source that ends with -1 aborts the create: no id comes back, and the attribute
            // tagged with RUN must not be found afterwards.
            assertNull(p, c.createObject(source(data(10), true), new Attribute[] {new Attribute("cancelled", RUN, true)}));
            assertTrue(p, c.lookupObjects(10, SearchTerm.simple("cancelled", RUN)).isEmpty());
            c.dispose();
        }
    }

    @Test
    public void readsBack() throws IOException {
        for (String p : PROTOCOLS) {
            Client c = legacy(p);
            byte[] content = data(300000);
            String oid = c.createObject(source(content, false));
            // Reading from offset 1000 must yield exactly the tail of the content after that
            // offset.
            assertArrayEquals(p, Arrays.copyOfRange(content, 1000, content.length), read(c, oid, 1000));
            final ByteArrayOutputStream got = new ByteArrayOutputStream();
            // The sink collects whatever setNext hands it, and the whole object must arrive in
            // order from offset 0.
            c.importObject(oid, 0, new ByteSync() {
                public int next() {
                    return 70000;
                }

                public void setNext(byte[] b, int off, int len) {
                    got.write(b, off, len);
                }
            }, 64 * 1024);
            assertArrayEquals(p, content, got.toByteArray());
            c.dispose();
        }
    }

    @Test
    public void accessesRandomly() throws IOException {
        byte[] b = new byte[20];
        for (String p : PROTOCOLS) {
            Client c = legacy(p);
            byte[] content = data(1000);
            String oid = c.createObject(source(content, false));
            RandomAccessObject rao = c.getRandomAccessObject(oid, "rw");
            // Trace: bytes 10 and 11 become 7, and a 20-byte read moves the position to 20, so
            // write(8) lands at offset 20. setLength(500) then cuts the object. The second read
            // refills b with bytes 0 to 19, so b holds the 7s but not the 8.
            rao.seek(10);
            rao.write(new byte[] {7, 7});
            rao.seek(0);
            assertEquals(p, 20, rao.read(b));
            rao.write(8); // after a read, a write goes on from where the read ended
            rao.seek(0);
            assertEquals(p, 20, rao.read(b)); // and the length is set from read mode
            rao.setLength(500);
            rao.close();
            content[10] = content[11] = 7;
            content[20] = 8;
            assertArrayEquals(p, Arrays.copyOf(content, 20), b);
            assertArrayEquals(p, Arrays.copyOf(content, 500), read(c, oid, 0));

            // The offset variant takes a position on each call: byte 100 becomes 9, and the read
            // from 95 covers bytes 95 to 114, so it includes that byte.
            RandomAccessObjectWithOffsets raw = c.getRandomAccessObjectWithOffsets(oid, "rw", null);
            raw.write(100, new byte[] {9});
            assertEquals(p, 20, raw.read(95, b));
            raw.setLength(200);
            raw.close();
            content[100] = 9;
            assertArrayEquals(p, Arrays.copyOfRange(content, 95, 115), b);
            assertArrayEquals(p, Arrays.copyOf(content, 200), read(c, oid, 0));
            c.dispose();
        }
        // The asynchronous driver is checked under arpc only.
        Client c = legacy("arpc");
        byte[] content = data(300000);
        String oid = c.createObject(source(content, false));
        AsyncRWDriver d = c.getAsyncReadDriver(oid, "rw", null, 1);
        d.write(5, new byte[] {1, 2}, 0, 2);
        d.truncate(200000);
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Each call asks for the block that starts where the previous one ended; an empty block
        // marks the end of the truncated object and stops the loop.
        for (Block k = d.enqueueReadAndGetNext(0); k.data.length > 0; k = d.enqueueReadAndGetNext(k.offset + k.data.length)) {
            got.write(k.data, 0, k.data.length);
        }
        d.close();
        content[5] = 1;
        content[6] = 2;
        assertArrayEquals(Arrays.copyOf(content, 200000), got.toByteArray());
        d = (AsyncRWDriver) c.getAsyncReadWriteHandler(oid, "r", null, 2);
        // The first block from offset 0 is expected to hold exactly 131072 of the 200000 remaining
        // bytes.
        assertArrayEquals(Arrays.copyOf(content, 131072), d.enqueueReadAndGetNext(0).data);
        d.close();
        c.dispose();
    }

    @Test
    public void updatesAndIteratesAttributes() throws IOException {
        Client c = legacy("arpc");
        // an empty value marks a removed attribute: the first two batches of one hold nothing to iterate
        String oid = c.createObject(null, new Attribute[] {new Attribute("r1", new byte[0], true, true), new Attribute("r2", new byte[0], true, true),
            new Attribute("n", 5, true), new Attribute("l", 7L, true), new Attribute("b", true, true)});
        // Replacing n with 6 must read back as 6 through the getter that takes an int default.
        c.updateAttribute(oid, new Attribute("n", 6, true));
        assertEquals(6, c.getAttribute(oid, "n", 0));
        Set<String> iterated = new HashSet<>();
        for (Iterator<Attribute> it = c.getAttributesIterator(oid, 1); it.hasNext(); ) {
            iterated.add(it.next().getKey());
        }
        // Checks only that the three kept keys appear, so any other keys the iterator yields do
        // not fail the test.
        assertTrue(iterated.toString(), iterated.containsAll(Arrays.asList("n", "l", "b")));
        c.dispose();
    }

    @Test
    public void searchesVaults() throws IOException {
        Client c = legacy("arpc");
        Set<String> ids = new HashSet<>();
        // A term with an empty key and an empty value is expected to return exactly the main and
        // archive vault ids.
        for (Iterator<EntityInfo> it = c.createEntitySearchIterator(SearchTerm.simple("", ""), 0, 1); it.hasNext(); ) {
            ids.add(it.next().getId());
        }
        assertEquals(new HashSet<>(Arrays.asList(VAULT_ID, ARCHIVE_VAULT_ID)), ids);
        c.dispose();
    }

    @Test
    public void keepsAudits() throws IOException {
        Client c = legacy("arpc");
        for (int i = 0; i < 3; i++) {
            // The three audit entries share the RUN tag and differ only in i.
            c.addAttribute("__mxs__user_audit", new Attribute[] {new Attribute("audit", RUN, true), new Attribute("i", i, true)});
        }
        Set<String> found = new HashSet<>();
        for (Iterator<String> it = c.lookupAuditsIterator(2, SearchTerm.simple("audit", RUN)); it.hasNext(); ) {
            String entry = it.next();
            assertTrue(entry, entry.contains("audit=" + RUN));
            // An entry's first line serves as its identity, so three distinct first lines show
            // that all three audits came back.
            found.add(entry.split("\n")[0]);
        }
        assertEquals(3, found.size());
        c.dispose();
    }

    /** Ends of content, block boundaries, backward seeks, cancels and two open streams, under both protocols. */
    @Test
    public void keepsDataRulesAtEdges() throws IOException {
        byte[] b = new byte[70000];
        for (String p : PROTOCOLS) {
            Client c = legacy(p);
            // An object created with no content reads back as zero bytes.
            assertEquals(p, 0, read(c, c.createObject(), 0).length);
            // 131072 is two blocks of 64 * 1024, so the end of the content falls on a block
            // boundary.
            byte[] content = data(131072);
            String oid = c.createObject(source(content, false));
            String other = c.createObject(source(data(200000), false));
            // Reading at exactly the length gives nothing, while reading at the last byte gives
            // that byte and then -1.
            assertEquals(p, 0, read(c, oid, content.length).length);
            ObjectInputStream in = c.createInputStream(oid, content.length - 1);
            assertEquals(p, content[content.length - 1] & 0xff, in.read());
            assertEquals(p, -1, in.read());
            in.close();
            ObjectInputStream in1 = c.createInputStream(oid, 0, 64 * 1024);
            ObjectInputStream in2 = c.createInputStream(other, 0, 64 * 1024);
            ByteArrayOutputStream got1 = new ByteArrayOutputStream();
            ByteArrayOutputStream got2 = new ByteArrayOutputStream();
            // Interleaves 30000-byte reads of two open streams. Once a stream returns -1, its
            // count stays negative and the stream is not read again, and Math.max makes the write
            // add nothing; the loop ends when both streams are done.
            for (int n1 = 0, n2 = 0; n1 >= 0 || n2 >= 0; ) {
                got1.write(b, 0, Math.max(0, n1 = n1 < 0 ? n1 : in1.read(b, 0, 30000)));
                got2.write(b, 0, Math.max(0, n2 = n2 < 0 ? n2 : in2.read(b, 0, 30000)));
            }
            in1.close();
            in2.close();
            assertArrayEquals(p, content, got1.toByteArray());
            assertArrayEquals(p, data(200000), got2.toByteArray());

            RandomAccessObject rao = c.getRandomAccessObject(oid, "rw", 64 * 1024, null);
            // The seeks jump forward and back across the block boundary at 65536. From 100000 only
            // 31072 bytes remain, fewer than b holds, hence the Math.min in the expected range.
            for (int off : new int[] {100000, 10, 65535, 0}) {
                rao.seek(off);
                int n = 0;
                // Keeps reading until b is full or read returns 0 or -1, since one call may return
                // fewer bytes than asked for.
                for (int k; n < b.length && (k = rao.read(b, n, b.length - n)) > 0; ) {
                    n += k;
                }
                assertArrayEquals(p + off, Arrays.copyOfRange(content, off, Math.min(content.length, off + b.length)), Arrays.copyOf(b, n));
            }
            // At the end, read gives -1. Writing 10 bytes past the end grows the object by 11, and
            // the gap reads back as zeros, matching the padding from Arrays.copyOf.
            rao.seek(content.length);
            assertEquals(p, -1, rao.read(b));
            rao.seek(content.length + 10);
            rao.write(5);
            rao.close();
            byte[] grown = Arrays.copyOf(content, content.length + 11);
            grown[content.length + 10] = 5;
            assertArrayEquals(p, grown, read(c, oid, 0));

            // A cancelled output stream and a cancelled random access object, even after a write
            // and setLength(3), must leave the content unchanged.
            ObjectOutputStream out = c.createOutputStream(oid, 0, null, 2);
            out.write(new byte[5]);
            out.cancel();
            rao = c.getRandomAccessObject(oid, "rw");
            rao.write(new byte[3]);
            rao.setLength(3);
            rao.cancel();
            assertArrayEquals(p, grown, read(c, oid, 0));
            c.dispose();
        }
    }

    /** Typed values read back as written: a null string as an empty one, a byte with its own type code. */
    @Test
    public void readsTypedValuesBack() {
        ByteBuffer bb = ByteBuffer.allocate(32);
        TypedAttribute.writeString(null, bb);
        TypedAttribute.writeInteger(5, bb);
        bb.put(TypedAttribute.encodeTyped((byte) 7));
        // The three values are read back in the order they were written, after flip turns the
        // buffer from writing to reading.
        bb.flip();
        assertEquals("", TypedAttribute.readTypedData(bb));
        assertEquals(5, TypedAttribute.readTypedData(bb));
        assertEquals((byte) 7, TypedAttribute.readTypedData(bb));
    }

    /** What the client refuses itself: key, value and total sizes. */
    @Test
    public void keepsAttributeRules() throws IOException {
        Client c = legacy("arpc");
        String oid = c.createObject();
        // A key of 129 characters is refused with 102. So are a 64 KiB value and two 40000-byte
        // values added together, though each would fit alone; a 63 KiB value is accepted.
        assertEquals(102, error(c, () -> c.addAttribute(oid, new Attribute(new String(new char[129]).replace('\0', 'k'), 1, true))));
        assertEquals(102, error(c, () -> c.addAttribute(oid, new Attribute("big", new byte[64 * 1024], true))));
        assertEquals(102, error(c, () -> c.addAttribute(oid, new Attribute[] {new Attribute("a", new byte[40000], true), new Attribute("b", new byte[40000], true)})));
        c.addAttribute(oid, new Attribute("big", new byte[63 * 1024], true));
        assertEquals(63 * 1024, c.getAttribute(oid, "big").length);
        // A cluster attribute that does not exist gives null.
        assertNull(c.getClusterAttribute("missing", new byte[0]));
        c.dispose();
    }

    /** A wrong vault (304) or secret (305) of the legacy session, a disposed client. */
    @Test
    public void refusesWhatTheSessionMayNotDo() throws IOException {
        Client.ConnectionInfo info = new Client.ConnectionInfo();
        info.addresses = Arrays.asList(HOST);
        info.clusterId = new OID(CLUSTER_ID);
        info.protocol = "rpc";
        // A random vault id must be refused with 304.
        info.datastore = UUID.randomUUID().toString();
        info.user = ACCESS_KEY_ID;
        info.password = ACCESS_KEY_SECRET;
        Client c = ClientFactory.createClient(info);
        assertEquals(304, error(c, c::getVaultStatistics));
        c.dispose();
        info.datastore = VAULT_ID;
        // The right vault with a wrong secret must be refused with 305.
        info.password = "wrong";
        Client bad = ClientFactory.createClient(info);
        assertEquals(305, error(bad, bad::getVaultStatistics));
        bad.dispose();
        // After dispose, a call must throw IOException rather than work.
        try {
            bad.getVaultStatistics();
            fail("a disposed client works");
        } catch (IOException expected) {
        }
    }
}
