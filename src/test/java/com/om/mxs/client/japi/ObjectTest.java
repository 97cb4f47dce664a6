/*
 * Exercises object jobs against the server that StandInCluster starts, through one admin session
 * and one main vault that all tests of the class share. The session and vault are opened in open
 * before the first test and released in close after the last. The helpers turn text into UTF-8
 * bytes and drain streams or channels into bytes or strings, closing them afterwards, so each
 * check compares server content with expected text in one assertion. The fails helper runs a
 * lambda and checks the exception type and, when asked, the server error code. The protocol test
 * builds and closes its own sessions.
 */
package com.om.mxs.client.japi;

import com.om.mxs.client.StandInCluster;
import com.om.mxs.client.japi.audit.AuditEntry;
import com.om.mxs.client.japi.audit.AuditEntryDescription;
import com.om.mxs.client.japi.audit.AuditSearchTerm;
import com.om.mxs.client.japi.cred.Credentials;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static com.om.mxs.client.StandInCluster.*;
import static org.junit.Assert.*;

/** Object jobs of the public API: create, write, read, random access, search, delete, lifecycle, audit. */
public class ObjectTest {

    /**
     * Set once in open and closed once in close, so a test must not close this session itself or
     * later tests lose it.
     */
    private static MatrixStore _ms;
    private static Vault _vault;

    @BeforeClass
    public static void open() throws IOException {
        // The server must be running before SessionTest.admin logs in; start does nothing when
        // another test class has already started it in this JVM.
        StandInCluster.start();
        _ms = SessionTest.admin();
        _vault = _ms.openVault(VAULT_ID);
    }

    @AfterClass
    public static void close() {
        _ms.closeConnection();
    }

    /**
     * All text in these tests goes through UTF-8, so byte lengths equal character counts only for
     * ASCII text, for example 12 bytes for "channel data".
     */
    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 7000-byte chunks and appends them in order; a 300000-byte object takes 43 reads
        // that return data before read returns -1.
        byte[] buf = new byte[7000];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        // The stream is closed at its end, so each caller passes a fresh stream and cannot reuse
        // it.
        in.close();
        return out.toByteArray();
    }

    static String readAll(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    static String readAll(ReadableByteChannel ch) throws IOException {
        // The buffer is fixed at 100 bytes and the loop stops when read returns 0 (buffer full) or
        // -1 (end), so callers use this only for contents of at most 100 bytes.
        ByteBuffer b = ByteBuffer.allocate(100);
        while (ch.read(b) > 0) {
        }
        ch.close();
        // position is the number of bytes read: for example 9 for "big world" read from offset 6.
        return new String(b.array(), 0, b.position(), StandardCharsets.UTF_8);
    }

    static void write(WritableByteChannel ch, String s) throws IOException {
        // One write and then close, so the data is written out before the caller's next step reads
        // the object.
        ch.write(ByteBuffer.wrap(bytes(s)));
        ch.close();
    }

    @Test
    public void createEmptyAndWithAttributes() throws IOException {
        // An object created without attributes exists at once and reports 0 in the system
        // attribute __mxs__length.
        MxsObject empty = _vault.createObject();
        assertTrue(empty.exists());
        assertEquals(0, empty.getAttributeView().readLong("__mxs__length"));
        // Attributes given at creation are readable straight away with their type kept, so the int
        // 7 comes back through readInt.
        MxsObject o = _vault.createObject(new Attribute[] {new Attribute("colour", "red"), new Attribute("n", 7)});
        assertEquals("red", o.getAttributeView().readString("colour"));
        assertEquals(7, o.getAttributeView().readInt("n"));
    }

    @Test
    public void dataPathsWithAsyncAndSyncProtocols() throws IOException {
        // The same data path runs once for each protocol name, each time with its own connection
        // and session, which is closed at the end of that loop pass.
        for (String protocol : new String[] {"arpc", "rpc"}) {
            // Unlike SessionTest.login, this builder sets only the host and the protocol name, not
            // the cluster id.
            MatrixStoreConnection conn = MatrixStoreConnection.builder().withHosts(new String[] {HOST}).withProtocolName(protocol).build();
            MatrixStore ms = MatrixStore.builder().withConnection(conn)
                .withCredentials(Credentials.newUsernamePasswordCredentials(LOGIN, PASSWORD)).build();
            Vault vault = ms.openVault(VAULT_ID);
            // create through a stream, attributes written first, then append through a stream and a channel
            MxsObject o = vault.getObject(null);
            // The attribute is written on an object got with a null id before any data; the checks
            // below show that the id exists after the first stream closes and that the attribute
            // is kept.
            o.getAttributeView().writeString("name", protocol);
            OutputStream out = o.newOutputStream();
            out.write(bytes("hello "));
            out.close();
            assertNotNull(o.getId());
            assertEquals(protocol, o.getAttributeView().readString("name"));
            // A second output stream on the same object appends and does not overwrite: "hello " +
            // "big " + the channel's "world" gives "hello big world".
            out = o.newOutputStream();
            out.write(bytes("big "));
            out.close();
            write(o.newObjectChannel(AccessOption.WRITE), "world");
            assertEquals("hello big world", readAll(o.newInputStream()));
            // Reads through a new handle got from the id, not through o, so the content is checked
            // as the server holds it.
            assertEquals("hello big world", readAll(vault.getObject(o.getId()).newObjectChannel(AccessOption.READ)));
            // create through a channel
            MxsObject c = vault.getObject(null);
            c.getAttributeView().writeInt("n", 3);
            // A CREATE channel on a null-id object makes the object; 12 is the byte length of
            // "channel data", and the attribute written before it is still kept.
            write(c.newObjectChannel(AccessOption.CREATE), "channel data");
            assertEquals(12, c.getAttributeView().readLong("__mxs__length"));
            assertEquals(3, c.getAttributeView().readInt("n"));
            assertEquals("channel data", readAll(c.newInputStream(65536)));
            // seekable read
            SeekableByteChannel s = o.newSeekableObjectChannel(EnumSet.of(AccessOption.READ));
            // Offset 6 skips "hello " (6 bytes), so the rest reads as "big world".
            s.position(6);
            assertEquals("big world", readAll(s));
            // seekable read-write
            s = o.newSeekableObjectChannel(EnumSet.of(AccessOption.READ, AccessOption.WRITE));
            s.position(6);
            // Writing "BIG" at offset 6 overwrites bytes 6 to 8 in place, so the size stays 15,
            // the length of "hello big world".
            s.write(ByteBuffer.wrap(bytes("BIG")));
            assertEquals(15, s.size());
            // Offset 10 is just past "hello BIG ", so the 5-byte buffer is filled with "world".
            s.position(10);
            ByteBuffer b = ByteBuffer.allocate(5);
            s.read(b);
            assertEquals("world", new String(b.array(), StandardCharsets.UTF_8));
            s.close();
            assertEquals("hello BIG world", readAll(o.newInputStream()));
            // truncate
            s = o.newSeekableObjectChannel(EnumSet.of(AccessOption.TRUNCATE));
            // A TRUNCATE-only channel still reports the current size of 15; truncating to 5 keeps
            // "hello".
            assertEquals(15, s.size());
            s.truncate(5);
            s.close();
            assertEquals("hello", readAll(o.newInputStream()));
            // more data than one packet and one read chunk
            byte[] big = new byte[300000];
            // The fixed seed gives the same 300000 bytes on every run, so a failure can be
            // repeated.
            new Random(7).nextBytes(big);
            o = vault.getObject(null);
            out = o.newOutputStream();
            out.write(big);
            out.close();
            assertArrayEquals(big, readBytes(o.newInputStream(65536)));
            ms.closeConnection();
        }
    }

    @Test
    public void attributesOfEveryTypeWrittenReadListedAndRemoved() throws IOException {
        // Writes one attribute of each writer type, reads each back with the matching reader, and
        // then deletes each one.
        MxsObject o = _vault.createObject();
        ObjectTypedAttributeView v = o.getAttributeView();
        v.writeString("s", "str");
        v.writeText("t", "some text");
        // 1L << 40 is 1099511627776, which is outside the int range, so the round trip really
        // needs the long form.
        v.writeLong("l", 1L << 40);
        v.writeInt("i", -4);
        v.writeBoolean("b", true);
        v.writeFloat("f", 2.5f);
        v.write("y", ByteBuffer.wrap(new byte[] {1, 2, 3}));
        assertEquals("str", v.readString("s"));
        assertEquals("some text", v.readString("t"));
        assertEquals(1L << 40, v.readLong("l"));
        assertEquals(-4, v.readInt("i"));
        assertTrue(v.readBoolean("b"));
        assertEquals(2.5f, v.readFloat("f"), 0);
        ByteBuffer dst = ByteBuffer.allocate(10);
        // read returns the 3 bytes stored and puts them into the 10-byte buffer; dst.get(2) is the
        // third byte, 3.
        assertEquals(3, v.read("y", dst));
        assertEquals(3, dst.get(2));
        // containsAll, not equality, because the list may also hold system attributes such as
        // __mxs__length.
        assertTrue(v.list().containsAll(set("s", "t", "l", "i", "b", "f", "y")));
        // A new handle got from the id must see at least the seven attributes written through v.
        assertTrue(_vault.getObject(o.getId()).getAttributeView().set(3).size() >= 7);
        for (String k : new String[] {"s", "t", "l", "i", "b", "f", "y"}) {
            v.delete(k);
            assertFalse(v.list().contains(k));
        }
        // Once every attribute is deleted, reading one throws an IOException that carries server
        // code 316.
        try {
            v.readString("s");
            fail();
        } catch (IOException expected) {
            assertEquals(316, Vault.getErrorCode(expected));
        }
    }

    @Test
    public void mxfsView() throws IOException {
        MxsObject o = _vault.getObject(null);
        // The MXFS attributes are written as plain attributes before the data; readAttributes
        // below turns them into name, parent and type.
        o.getAttributeView().writeString("MXFS_FILENAME", "a.txt");
        o.getAttributeView().writeString("MXFS_PARENTOID", "p");
        o.getAttributeView().writeInt("MXFS_CATEGORY", 2);
        write(o.newObjectChannel(AccessOption.CREATE), "abc");
        MXFSFileAttributes a = o.getMXFSFileAttributeView().readAttributes();
        assertEquals("a.txt", a.getName());
        assertEquals("p", a.getParent());
        // The size is 3, the length of "abc" as written through the channel.
        assertEquals(3, a.size());
        assertTrue(a.isRegularFile() && !a.isDirectory() && !a.isSymbolicLink());
        assertTrue(a.creationTime() > 0 && a.lastModifiedTime() >= a.creationTime());
    }

    @Test
    public void searchSetAndIterator() throws IOException {
        // A random tag keeps this test's three objects apart from objects that other tests create
        // in the shared vault.
        String tag = UUID.randomUUID().toString();
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = _vault.createObject(new Attribute[] {new Attribute("tag", tag), new Attribute("i", i)}).getId();
        }
        SearchTerm t = SearchTerm.createSimpleTerm("tag", tag);
        SearchTerm one = SearchTerm.createSimpleTerm(new Attribute("i", 1));
        SearchTerm two = SearchTerm.createSimpleTerm(new Attribute("i", 2));
        assertEquals(set(ids[0], ids[1], ids[2]), _vault.searchObjects(t, 2));
        // The __mxs__rtn_attr term asks for the tag attribute in the result, so the single hit (i
        // = 1) comes back as its id, a newline and "tag=" followed by the value.
        assertEquals(set(ids[1] + "\ntag=" + tag), _vault.searchObjects(SearchTerm.createANDTerm(new SearchTerm[] {t, one,
            SearchTerm.createSimpleTerm("__mxs__rtn_attr", "tag")}), 10));
        // OR of i = 1 and i = 2 inside AND with the tag matches the second and third objects.
        assertEquals(set(ids[1], ids[2]), _vault.searchObjects(SearchTerm.createANDTerm(new SearchTerm[] {t,
            SearchTerm.createORTerm(new SearchTerm[] {one, two})}), 10));
        // NOT of i = 1 leaves the first and third objects.
        assertEquals(set(ids[0], ids[2]), _vault.searchObjects(SearchTerm.createANDTerm(new SearchTerm[] {t,
            SearchTerm.createNOTTerm(one)}), 10));
        Set<String> found = new HashSet<>();
        // The iterator, searched by attribute, must give the same three ids as the set search.
        for (Iterator<String> it = _vault.searchObjectsIterator(new Attribute("tag", tag), 1); it.hasNext(); ) {
            found.add(it.next());
        }
        assertEquals(set(ids[0], ids[1], ids[2]), found);
        assertEquals(found, _vault.searchObjects(new Attribute("tag", tag), 2));
    }

    /**
     * Unlike Runnable, run may throw checked exceptions, so test lambdas can call
     * IOException-throwing methods directly.
     */
    interface Op {
        void run() throws Exception;
    }

    /** Checks that op fails with the given exception type, and (if code is not 0) the given server error. */
    static void fails(Class<? extends Exception> type, int code, Op op) {
        try {
            op.run();
            // fail throws AssertionError, which is an Error and not an Exception, so the catch
            // below does not swallow a missing failure.
            fail("no " + type.getSimpleName());
        } catch (Exception e) {
            assertTrue(e.toString(), type.isInstance(e));
            // The cast assumes that a non-zero code comes only with IOException.class, as every
            // caller in these tests passes it.
            if (code != 0) {
                assertEquals(code, Vault.getErrorCode((IOException) e));
            }
        }
    }

    @Test
    public void channelRulesAndObjectErrors() throws IOException {
        final MxsObject o = _vault.getObject(null);
        write(o.newObjectChannel(AccessOption.CREATE), "0123456789");
        // A second CREATE channel on an object that already has content is refused.
        fails(IOException.class, 0, () -> o.newObjectChannel(AccessOption.CREATE));
        // A WRITE channel on an object that has no id yet is refused.
        fails(IOException.class, 0, () -> _vault.getObject(null).newObjectChannel(AccessOption.WRITE));
        fails(IOException.class, 0, () -> o.newSeekableObjectChannel(EnumSet.of(AccessOption.READ, AccessOption.TRUNCATE)));
        final SeekableByteChannel r = o.newSeekableObjectChannel(EnumSet.of(AccessOption.READ));
        // A READ-only channel refuses writing, truncating and a negative position.
        fails(IOException.class, 0, () -> r.write(ByteBuffer.allocate(1)));
        fails(IOException.class, 0, () -> r.truncate(1));
        fails(IOException.class, 0, () -> r.position(-1));
        // Offset 8 of "0123456789" leaves "89".
        r.position(8);
        assertEquals("89", readAll(r));
        final SeekableByteChannel t = o.newSeekableObjectChannel(EnumSet.of(AccessOption.TRUNCATE));
        // A TRUNCATE-only channel refuses reading and moving its position.
        fails(IOException.class, 0, () -> t.read(ByteBuffer.allocate(1)));
        fails(IOException.class, 0, () -> t.position(1));
        t.close();
        final SeekableByteChannel rw = o.newSeekableObjectChannel(EnumSet.of(AccessOption.READ, AccessOption.WRITE));
        rw.close();
        // A closed channel refuses further reads.
        fails(IOException.class, 0, () -> rw.read(ByteBuffer.allocate(1)));
        // a new object through a seekable channel gets its id on close
        MxsObject c = _vault.getObject(null);
        SeekableByteChannel s = c.newSeekableObjectChannel(EnumSet.of(AccessOption.CREATE, AccessOption.WRITE));
        // Offset 2 before any data and then 2 bytes, so the length becomes 2 + 2 = 4.
        s.position(2);
        s.write(ByteBuffer.wrap(bytes("ab")));
        s.close();
        assertEquals(4, c.getAttributeView().readLong("__mxs__length"));
        // a deleted object: 312 and no status
        o.delete();
        fails(IOException.class, 312, () -> o.delete());
        fails(IOException.class, 312, () -> readAll(o.newInputStream()));
        fails(IOException.class, 312, () -> o.isOnline());
        // For null-id handles, isOnline and exists return false and do not throw.
        assertFalse(_vault.getObject(null).isOnline() || _vault.getObject(null).exists());
        // A negative time, or arguments in falling order (5 then 4), is refused with
        // IllegalStateException.
        fails(IllegalStateException.class, 0, () -> _vault.searchAudits(-1));
        fails(IllegalStateException.class, 0, () -> _vault.searchAudits(5, 4));
    }

    static Set<String> set(String... s) {
        // A HashSet drops order and duplicates, so the search checks compare ids regardless of the
        // order the server returns them in.
        return new HashSet<>(java.util.Arrays.asList(s));
    }

    @Test
    public void deleteAndDeleteForcefully() throws IOException {
        // Both delete paths must leave the handle reporting that the object no longer exists.
        MxsObject o = _vault.createObject();
        o.delete();
        assertFalse(o.exists());
        o = _vault.createObject();
        o.deleteForcefully();
        assertFalse(o.exists());
    }

    @Test
    public void offlineOnlineAndReducible() throws IOException {
        MxsObject o = _vault.getObject(null);
        write(o.newObjectChannel(AccessOption.CREATE), "content");
        assertTrue(o.isOnline());
        // makeOffline records the given app id in MXS_APPLICATION_ID.
        o.makeOffline("my-app");
        assertFalse(o.isOnline());
        assertEquals("my-app", o.getAttributeView().readString("MXS_APPLICATION_ID"));
        // makeOnline returns a stream that the content is written back through; once it is closed
        // the object is online and reads back the same text.
        OutputStream out = o.makeOnline();
        out.write(bytes("content"));
        out.close();
        assertTrue(o.isOnline());
        assertEquals("content", readAll(o.newInputStream()));
        // A null app id is accepted, and submitMakeOnline brings the object online without this
        // test writing the data again.
        o.makeOffline(null);
        o.submitMakeOnline();
        assertTrue(o.isOnline());
        // The single-instance mark is off on a new object and is on after
        // markReducibleToSingleInstance.
        assertFalse(o.isMarkedReducibleToSingleInstance());
        o.markReducibleToSingleInstance();
        assertTrue(o.isMarkedReducibleToSingleInstance());
    }

    @Test
    public void auditEntryAddedAndFound() throws IOException {
        // The start time is one second before now, so an entry the server stamps slightly earlier
        // still falls in the searched range.
        long from = System.currentTimeMillis() - 1000;
        String tag = UUID.randomUUID().toString();
        _vault.addAuditEntry(new AuditEntryDescription(new Attribute("event", tag), new Attribute("n", 5)));
        // The random event value makes the added entry the only match, which the single next and
        // the false hasNext check.
        Iterator<AuditEntry> it = _vault.searchAudits(from, new AuditSearchTerm(new Attribute("event", tag)));
        AuditEntry e = it.next();
        assertFalse(it.hasNext());
        assertTrue(e.getTime() >= from);
        // Two attributes, matching the two given in the description.
        assertEquals(2, e.getAttributes().length);
    }
}
