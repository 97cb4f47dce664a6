/* Part of the stand-in MatrixStore server, which stands in for a real MatrixStore cluster: the server itself. It plays
 * both roles of a cluster node, security guard (work permits) and worker (objects, metadata, searches, identities),
 * speaking the client's ONC RPC program 600000000 (versions 2-4) on port 1908 (plain) and 1907 (TLS). It keeps
 * everything in memory; the cluster, vaults, users, access keys and applications come from standin.properties. */
package com.om.mxs.standin;

import com.om.mxs.client.TypedAttribute;
import com.om.mxs.client.stubs.attributeV2;
import com.om.mxs.client.stubs.mxsAttributeV2;
import com.om.mxs.client.stubs.mxsAuthChannelInfo;
import com.om.mxs.client.stubs.mxsAuthTokenBytes;
import com.om.mxs.client.stubs.mxsBool;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsCapability;
import com.om.mxs.client.stubs.mxsCapabilityList;
import com.om.mxs.client.stubs.mxsEntityId;
import com.om.mxs.client.stubs.mxsEntityWithMd;
import com.om.mxs.client.stubs.mxsEntityWithMdList;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsIdentity;
import com.om.mxs.client.stubs.mxsIdentityId;
import com.om.mxs.client.stubs.mxsIdentityIdList;
import com.om.mxs.client.stubs.mxsInt32;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsMetadataListV2;
import com.om.mxs.client.stubs.mxsNodeArray;
import com.om.mxs.client.stubs.mxsObjectIdArray;
import com.om.mxs.client.stubs.mxsPacket;
import com.om.mxs.client.stubs.mxsPermission;
import com.om.mxs.client.stubs.mxsPermissionList;
import com.om.mxs.client.stubs.mxsPrivilegeFlagsList;
import com.om.mxs.client.stubs.mxsPrivilegeList;
import com.om.mxs.client.stubs.mxsPrivilegesForIdentity;
import com.om.mxs.client.stubs.mxsPrivilegesForIdentityList;
import com.om.mxs.client.stubs.mxsSearchTerm;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTarget;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.privileges;
import com.om.mxs.client.stubs.resAWriteStatus;
import com.om.mxs.client.stubs.resAsyncOperationResponse;
import com.om.mxs.client.stubs.resAuthResult;
import com.om.mxs.client.stubs.resBytes;
import com.om.mxs.client.stubs.resCapabilityList;
import com.om.mxs.client.stubs.resEntityWithMdList;
import com.om.mxs.client.stubs.resMetadataListV2;
import com.om.mxs.client.stubs.resMxsAWriteStatus;
import com.om.mxs.client.stubs.resMxsAsyncOperationResponse;
import com.om.mxs.client.stubs.resMxsAuthResult;
import com.om.mxs.client.stubs.resMxsBytes;
import com.om.mxs.client.stubs.resMxsCapabilityList;
import com.om.mxs.client.stubs.resMxsEntityWithMdList;
import com.om.mxs.client.stubs.resMxsMetadataListV2;
import com.om.mxs.client.stubs.resMxsObjectIdList;
import com.om.mxs.client.stubs.resMxsPacket;
import com.om.mxs.client.stubs.resMxsPrivilegesForIdentities;
import com.om.mxs.client.stubs.resMxsString;
import com.om.mxs.client.stubs.resMxsTransaction;
import com.om.mxs.client.stubs.resMxsTransactionId;
import com.om.mxs.client.stubs.resMxsWorkPermit;
import com.om.mxs.client.stubs.resMxsWrite;
import com.om.mxs.client.stubs.resObjectIdList;
import com.om.mxs.client.stubs.resPrivilegesForIdentities;
import com.om.mxs.client.stubs.resString;
import com.om.mxs.client.stubs.resTransaction;
import com.om.mxs.client.stubs.resTransactionId;
import com.om.mxs.client.stubs.resWorkPermit;
import com.om.mxs.client.stubs.resWrite;
import com.om.mxs.client.stubs.target;
import com.om.mxs.client.stubs.term;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.acplt.oncrpc.Helix;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrInt;

public final class StandInServer {
    private static final Logger _logger = Logger.getLogger(StandInServer.class.getName());

    private static final int PROGRAM = 600000000;
    private static final int PLAIN_PORT = 1908;
    private static final int TLS_PORT = 1907;
    private static final char[] P12_PASSWORD = "standin".toCharArray();
    private static final int PACKET_SIZE = 128 * 1024;
    private static final String AUDIT_TARGET = "__mxs__user_audit";
    private static final byte[] NONE = new byte[0];

    /** The version each procedure is implemented in (0: not implemented). */
    private static final int[] VERSIONS = new int[54];

    static {
        for (int p : new int[] {1, 2, 10, 12, 13, 15, 16, 19, 20, 22, 25, 30, 31, 37, 39, 40, 42, 43}) {
            VERSIONS[p] = 2;
        }
        for (int p : new int[] {18, 21, 36, 41}) {
            VERSIONS[p] = 3;
        }
        for (int p : new int[] {44, 45, 46, 47, 48, 50, 51, 52, 53}) {
            VERSIONS[p] = 4;
        }
    }

    /** A password login: the work-permit user is the session key, the MAC secret the session secret. */
    private static final class Session {
        final Settings.User _user;
        final byte[] _secret;

        Session(Settings.User user, byte[] secret) {
            _user = user;
            _secret = secret;
        }
    }

    /** What a work permit's cookie stands for. */
    private static final class Permit {
        Settings.User _user;        // null for the "unknown" principal before login
        byte[] _secret;
        String _session;            // the session key, null for access-key principals
        Store.Vault _vault;         // null where the operation needs no vault
        int _type;
    }

    private interface Work {
        void run() throws Store.Err;
    }

    private interface Lister<T> {
        List<T> list() throws Store.Err;
    }

    private final Settings _settings;
    private final Store _store;
    private final SecureRandom _random = new SecureRandom();
    private final Map<String, Session> _sessions = new HashMap<>();
    private final Map<String, Permit> _permits = new HashMap<>();       // by the cookie in hex
    private final Map<Long, List<?>> _resultSets = new HashMap<>();     // results of lists and searches being paged
    private long _lastResultSet;
    private final List<RpcServer> _servers = new ArrayList<>();
    private boolean _stopped;

    private StandInServer(Settings settings) {
        _settings = settings;
        _store = new Store(settings);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(new File(args.length > 0 ? args[0] : "stubs/standin.properties"));
        System.out.println("Stand-in MatrixStore server listening on " + server._settings._address + ", port " + PLAIN_PORT
                + " (plain) and " + TLS_PORT + " (TLS)");
        synchronized (server) {
            while (!server._stopped) {
                server.wait();
            }
        }
    }

    /** Starts the server with the given settings; returns once it listens on both ports. */
    public static StandInServer start(File settings) throws IOException {
        StandInServer server = new StandInServer(Settings.load(settings));
        InetAddress address = InetAddress.getByName(server._settings._address);
        SSLContext tls = RpcServer.tlsContext(new File(settings.getAbsoluteFile().getParentFile(), "standin.p12"), P12_PASSWORD);
        try {
            server.listen(new RpcServer(address, PLAIN_PORT, null, PROGRAM, server::dispatch));
            server.listen(new RpcServer(address, TLS_PORT, tls, PROGRAM, server::dispatch));
        } catch (IOException e) {
            server.stop();
            throw e;
        }
        _logger.fine("Stand-in MatrixStore server listening on " + address.getHostAddress());
        return server;
    }

    public void stop() {
        for (RpcServer s : _servers) {
            s.stop();
        }
        _servers.clear();
        synchronized (this) {
            _stopped = true;
            notifyAll();
        }
    }

    private void listen(RpcServer server) throws IOException {
        server.start();
        _servers.add(server);
    }

    private void dispatch(RpcCall call) throws Exception {
        int proc = call.getProcedure(), version = call.getVersion();
        if (version < 2 || version > 4) {
            call.progMismatch(2, 4);
            return;
        }
        if (proc >= VERSIONS.length || VERSIONS[proc] != version) {
            call.procUnavail();
            return;
        }
        List<XdrAble> replies;
        synchronized (this) {
            replies = handle(proc, call.getArgs(), call.getLocalAddress());
        }
        for (XdrAble reply : replies) {
            call.reply(reply);
        }
    }

    /** Decodes the arguments of one call (in the order of the stub method's parameters) and answers it. */
    private List<XdrAble> handle(int proc, XdrDecodingStream x, InetAddress local) throws Exception {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Procedure " + proc);
        }
        switch (proc) {
            case 1: // rpcPing_2
                return one(new XdrInt(x.xdrDecodeInt()));
            case 2: { // rpcGetWorkPermit_2(vault, user, targets, operation)
                final mxsString vault = new mxsString(x), user = new mxsString(x);
                final mxsTarget targets = new mxsTarget(x);
                final mxsString op = new mxsString(x);
                final resWorkPermit r = new resWorkPermit();
                r.cookie = bytes(NONE);
                r.nodeArray = new mxsNodeArray(new mxsString[0]);
                r.error = code(status(() -> {
                    r.cookie = bytes(grant(vault.value, user.value, targets.value, op.value));
                    r.nodeArray = new mxsNodeArray(new mxsString[] {new mxsString(local.getHostAddress())});
                }));
                return one(new resMxsWorkPermit(r));
            }
            case 10: { // rpcWrite_2(id, buffer, cookie)
                final mxsInt64 id = new mxsInt64(x);
                final mxsBytes buffer = new mxsBytes(x), cookie = new mxsBytes(x);
                return one(new resMxsWrite(new resWrite(code(status(() -> {
                    permit(cookie);
                    _store.append(_store.writable(id.value), buffer.value);
                })))));
            }
            case 12: { // rpcOpenRead_2(objectId, offset, chunkSize, cookie)
                final mxsString oid = new mxsString(x);
                final mxsInt64 offset = new mxsInt64(x);
                new mxsUInt32(x);
                final mxsBytes cookie = new mxsBytes(x);
                final resTransactionId r = new resTransactionId();
                r.id = new mxsInt64(0);
                r.error = code(status(() -> r.id = new mxsInt64(
                        _store.open(vault(permit(cookie)), oid.value, offset.value, null, Store.SYNC_READ)._id)));
                return one(new resMxsTransactionId(r));
            }
            case 13: { // rpcRead_2(id, numBytes, cookie)
                final mxsInt64 id = new mxsInt64(x);
                final mxsUInt32 numBytes = new mxsUInt32(x);
                final mxsBytes cookie = new mxsBytes(x);
                final resBytes r = new resBytes();
                r.buffer = bytes(NONE);
                r.error = code(status(() -> {
                    permit(cookie);
                    Store.Tx tx = _store.tx(id.value);
                    r.buffer = bytes(read(tx._buf, tx._readPos, numBytes.value));
                    tx._readPos += r.buffer.len;
                    if (tx._readPos >= tx._buf._len) {
                        throw new Store.Err(309);
                    }
                }));
                return one(new resMxsBytes(r));
            }
            case 15: { // rpcCancelStream_2(id, cookie)
                final mxsInt64 id = new mxsInt64(x);
                final mxsBytes cookie = new mxsBytes(x);
                return one(code(status(() -> {
                    permit(cookie);
                    _store.cancel(id.value);
                })));
            }
            case 16: // rpcDeleteObject_2(objectId, cookie)
            case 45: // rpcDeleteObjectForcefully_4(objectId, cookie)
            case 44: // rpcTriggerDestubbing_4(objectId, cookie)
            case 53: { // rpcMarkReducibleToSingleInstance_4(objectId, cookie)
                final mxsString oid = new mxsString(x);
                final mxsBytes cookie = new mxsBytes(x);
                mxsErrorCode error = code(status(() -> {
                    Store.Vault v = vault(permit(cookie));
                    if (proc == 44) {
                        Store.object(v, oid.value)._online = true;
                    } else if (proc == 53) {
                        Store.object(v, oid.value)._reducible = true;
                    } else {
                        Store.delete(v, oid.value);
                    }
                }));
                return one(proc == 44 ? new resMxsAsyncOperationResponse(new resAsyncOperationResponse(error)) : error);
            }
            case 18: { // rpcUpdateMetadata_3(objectId, item, cookie)
                final mxsString oid = new mxsString(x);
                final mxsAttributeV2 item = new mxsAttributeV2(x);
                final mxsBytes cookie = new mxsBytes(x);
                return one(code(status(() -> addAttributes(permit(cookie), oid.value, new mxsAttributeV2[] {item}))));
            }
            case 41: { // rpcAddMetadataList_3(objectId, items, cookie)
                final mxsString oid = new mxsString(x);
                final mxsMetadataListV2 items = new mxsMetadataListV2(x);
                final mxsBytes cookie = new mxsBytes(x);
                return one(code(status(() -> addAttributes(permit(cookie), oid.value, items.value))));
            }
            case 19: { // rpcRemoveMetadata_2(objectId, key, cookie)
                final mxsString oid = new mxsString(x);
                final mxsBytes key = new mxsBytes(x), cookie = new mxsBytes(x);
                return one(code(status(() -> Store.object(vault(permit(cookie)), oid.value)._attrs.remove(Store.utf8(key.value)))));
            }
            case 20: { // rpcGetMetadataValue_2(objectId, key, cookie)
                final mxsString oid = new mxsString(x);
                final mxsBytes key = new mxsBytes(x), cookie = new mxsBytes(x);
                final resBytes r = new resBytes();
                r.buffer = bytes(NONE);
                r.error = code(status(() -> r.buffer = bytes(metadataValue(permit(cookie), oid.value, Store.utf8(key.value)))));
                return one(new resMxsBytes(r));
            }
            case 21: { // rpcGetMetadataList_3(objectId, metadataCookie, numElem, cookie)
                final mxsString oid = new mxsString(x);
                final mxsBytes listCookie = new mxsBytes(x);
                final mxsUInt32 numElem = new mxsUInt32(x);
                final mxsBytes cookie = new mxsBytes(x);
                final resMetadataListV2 r = new resMetadataListV2();
                r.metadata = new mxsMetadataListV2(new mxsAttributeV2[0]);
                r.metadataCookie = bytes(NONE);
                r.error = code(status(() -> {
                    final Store.Obj o = Store.object(vault(permit(cookie)), oid.value);
                    byte[][] next = new byte[1][];
                    List<Map.Entry<String, Store.Attr>> page = page(listCookie.value, numElem.value,
                            () -> new ArrayList<>(new LinkedHashMap<>(o._attrs).entrySet()), next);
                    mxsAttributeV2[] attrs = new mxsAttributeV2[page.size()];
                    for (int i = 0; i < attrs.length; i++) {
                        Store.Attr a = page.get(i).getValue();
                        attrs[i] = attribute(page.get(i).getKey(), a._value, a._searchable, a._searchableInCdb);
                    }
                    r.metadata = new mxsMetadataListV2(attrs);
                    r.metadataCookie = bytes(next[0]);
                }));
                return one(new resMxsMetadataListV2(r));
            }
            case 22: { // rpcSearch_2(term, searchCookie, numElem, cookie)
                final mxsSearchTerm t = new mxsSearchTerm(x);
                final mxsBytes searchCookie = new mxsBytes(x);
                final mxsUInt32 numElem = new mxsUInt32(x);
                final mxsBytes cookie = new mxsBytes(x);
                final resObjectIdList r = new resObjectIdList();
                r.objectArray = new mxsObjectIdArray(new mxsString[0]);
                r.searchCookie = bytes(NONE);
                r.error = code(status(() -> {
                    final Permit p = permit(cookie);
                    byte[][] next = new byte[1][];
                    List<String> page = page(searchCookie.value, numElem.value, () -> search(p, t.value), next);
                    mxsString[] entries = new mxsString[page.size()];
                    for (int i = 0; i < entries.length; i++) {
                        entries[i] = new mxsString(page.get(i));
                    }
                    r.objectArray = new mxsObjectIdArray(entries);
                    r.searchCookie = bytes(next[0]);
                }));
                return one(new resMxsObjectIdList(r));
            }
            case 25: { // rpcGetCapabilityList_2(id, capabilitiesCookie, numElem, cookie)
                final mxsString id = new mxsString(x);
                new mxsBytes(x);
                new mxsUInt32(x);
                final mxsBytes cookie = new mxsBytes(x);
                final resCapabilityList r = new resCapabilityList();
                r.capabilities = new mxsCapabilityList(new mxsCapability[0]);
                r.capabilitiesCookie = bytes(NONE);
                r.error = code(status(() -> r.capabilities = new mxsCapabilityList(capabilities(permit(cookie), id.value))));
                return one(new resMxsCapabilityList(r));
            }
            case 30: { // rpcAWrite_2(id, packet, cookie): one-way, no reply
                final mxsInt64 id = new mxsInt64(x);
                final mxsPacket packet = new mxsPacket(x);
                final mxsBytes cookie = new mxsBytes(x);
                oneWay(() -> {
                    permit(cookie);
                    _store.packet(id.value, packet.packetId.value, packet.value.value);
                });
                return Collections.emptyList();
            }
            case 31: { // rpcAWriteStatus_2(id, expectedPackets, lastPacketId, cookie)
                final mxsInt64 id = new mxsInt64(x);
                new mxsInt64(x);
                final mxsInt64 lastPacketId = new mxsInt64(x);
                final mxsBytes cookie = new mxsBytes(x);
                final resAWriteStatus r = new resAWriteStatus();
                r.requestPacketId = new mxsInt64(-1);
                r.error = code(status(() -> {
                    permit(cookie);
                    long next = _store.tx(id.value)._nextPacket;
                    r.requestPacketId = new mxsInt64(next);
                    if (next <= lastPacketId.value) {
                        throw new Store.Err(302); // packets missing: the client resends from requestPacketId
                    }
                }));
                return one(new resMxsAWriteStatus(r));
            }
            case 36: { // rpcOpenInModeExt_3(objectId, offset, metadata, policy, mode, cookie)
                final mxsString oid = new mxsString(x);
                final mxsInt64 offset = new mxsInt64(x);
                final mxsMetadataListV2 metadata = new mxsMetadataListV2(x);
                new mxsCapabilityList(x);
                final mxsUInt32 mode = new mxsUInt32(x);
                final mxsBytes cookie = new mxsBytes(x);
                final resTransaction r = new resTransaction();
                r.id = new mxsInt64(0);
                r.info = new mxsString("digest=MD5");
                r.error = code(status(() -> r.id = new mxsInt64(_store.open(vault(permit(cookie)), oid.value, offset.value,
                        attributes(metadata.value), mode.value)._id)));
                return one(new resMxsTransaction(r));
            }
            case 37: { // rpcCloseWithDigest_2(id, checksum, cookie)
                final mxsInt64 id = new mxsInt64(x);
                final mxsBytes checksum = new mxsBytes(x), cookie = new mxsBytes(x);
                final resString r = new resString();
                r.str = new mxsString("");
                r.error = code(status(() -> {
                    permit(cookie);
                    r.str = new mxsString(_store.close(id.value, checksum.value));
                }));
                return one(new resMxsString(r));
            }
            case 39: { // rpcARaoWrite_2(id, offset, buffer, cookie): one-way, no reply
                final mxsInt64 id = new mxsInt64(x), offset = new mxsInt64(x);
                final mxsBytes buffer = new mxsBytes(x), cookie = new mxsBytes(x);
                oneWay(() -> {
                    permit(cookie);
                    _store.writable(id.value)._buf.write(offset.value, buffer.value, 0, buffer.len);
                });
                return Collections.emptyList();
            }
            case 40: { // rpcTruncate_2(id, length, cookie)
                final mxsInt64 id = new mxsInt64(x), length = new mxsInt64(x);
                final mxsBytes cookie = new mxsBytes(x);
                return one(code(status(() -> {
                    permit(cookie);
                    _store.writable(id.value)._buf.setLength(length.value);
                })));
            }
            case 42: // rpcAReadAt_2(id, offset, numBytes, cookie): several replies
            case 43: { // rpcARaoRead_2(id, offset, numBytes, cookie): several replies
                final mxsInt64 id = new mxsInt64(x), offset = new mxsInt64(x);
                final mxsUInt32 numBytes = new mxsUInt32(x);
                final mxsBytes cookie = new mxsBytes(x);
                try {
                    permit(cookie);
                    return packets(_store.tx(id.value)._buf, offset.value, numBytes.value & 0xffffffffL);
                } catch (Store.Err e) {
                    return one(packet(0, NONE, e._code));
                }
            }
            case 46: { // rpcSearchWithMd_4(term, searchCookie, numElem, cookie)
                final mxsSearchTerm t = new mxsSearchTerm(x);
                final mxsBytes searchCookie = new mxsBytes(x);
                final mxsUInt32 numElem = new mxsUInt32(x);
                final mxsBytes cookie = new mxsBytes(x);
                final resEntityWithMdList r = new resEntityWithMdList();
                r.list = new mxsEntityWithMdList(new mxsEntityWithMd[0]);
                r.searchCookie = bytes(NONE);
                r.error = code(status(() -> {
                    final Permit p = permit(cookie);
                    byte[][] next = new byte[1][];
                    List<mxsEntityWithMd> page = page(searchCookie.value, numElem.value, () -> vaults(p, t.value), next);
                    r.list = new mxsEntityWithMdList(page.toArray(new mxsEntityWithMd[page.size()]));
                    r.searchCookie = bytes(next[0]);
                }));
                return one(new resMxsEntityWithMdList(r));
            }
            case 47: { // rpcAuthenticate_4(authMethod, authVersion, authData)
                final mxsUInt32 method = new mxsUInt32(x);
                new mxsUInt32(x);
                final mxsAuthTokenBytes data = new mxsAuthTokenBytes(x);
                final resAuthResult r = new resAuthResult();
                r.identity = identity("", new mxsAttributeV2[0]);
                r.chInfo = new mxsAuthChannelInfo();
                r.chInfo.key = bytes(NONE);
                r.chInfo.secret = bytes(NONE);
                r.error = code(status(() -> authenticate(r, method.value, data.value.value)));
                return one(new resMxsAuthResult(r));
            }
            case 48: { // rpcLogout_4(cookie)
                final mxsBytes cookie = new mxsBytes(x);
                return one(code(status(() -> {
                    String session = permit(cookie)._session;
                    if (session != null) {
                        _sessions.remove(session);
                    }
                })));
            }
            case 50: { // rpcGetPrivilegesOnEntities_4(identitiesFilter, flags, maxResults, continuationCookie, cookie)
                final mxsIdentityIdList ids = new mxsIdentityIdList(x);
                new mxsPrivilegeFlagsList(x);
                final mxsUInt32 maxResults = new mxsUInt32(x);
                final mxsBytes continuation = new mxsBytes(x), cookie = new mxsBytes(x);
                final resPrivilegesForIdentities r = new resPrivilegesForIdentities();
                r.list = new mxsPrivilegesForIdentityList(new mxsPrivilegesForIdentity[0]);
                r.continuationCookie = bytes(NONE);
                r.error = code(status(() -> {
                    Permit p = permit(cookie);
                    final Settings.User u = ids.value.length > 0 ? _settings.userById(ids.value[0].value.value) : p._user;
                    if (u == null) {
                        throw new Store.Err(322);
                    }
                    byte[][] next = new byte[1][];
                    List<privileges> page = page(continuation.value, maxResults.value, () -> privileges(u), next);
                    mxsPrivilegesForIdentity pfi = new mxsPrivilegesForIdentity();
                    pfi.identity = identity(u._id, new mxsAttributeV2[0]);
                    pfi.privileges = new mxsPrivilegeList(page.toArray(new privileges[page.size()]));
                    r.list = new mxsPrivilegesForIdentityList(new mxsPrivilegesForIdentity[] {pfi});
                    r.continuationCookie = bytes(next[0]);
                }));
                return one(new resMxsPrivilegesForIdentities(r));
            }
            case 51: { // rpcRetrieveAccessKey_4(accessKeyId, cookie)
                final mxsString keyId = new mxsString(x);
                final mxsBytes cookie = new mxsBytes(x);
                final resString r = new resString();
                r.str = new mxsString("");
                r.error = code(status(() -> {
                    Permit p = permit(cookie);
                    Settings.AccessKey key = _settings._accessKeys.get(keyId.value);
                    if (key == null) {
                        throw new Store.Err(322);
                    }
                    if (key._owner != p._user) {
                        throw new Store.Err(301);
                    }
                    r.str = new mxsString(key._secret);
                }));
                return one(new resMxsString(r));
            }
            case 52: { // rpcChangePassword_4(data, cookie)
                final mxsBytes data = new mxsBytes(x), cookie = new mxsBytes(x);
                return one(code(status(() -> {
                    Permit p = permit(cookie);
                    ByteBuffer bb = ByteBuffer.wrap(data.value);
                    bb.get(); // version 0
                    int len = bb.getInt();
                    if (p._user == null || len < 0) {
                        throw new Store.Err(p._user == null ? 305 : 102);
                    }
                    byte[] password = new byte[len];
                    bb.get(password);
                    p._user._password = Store.utf8(password);
                })));
            }
            default:
                throw new IllegalStateException("No handler for procedure " + proc);
        }
    }

    // ---- security guard: work permits, cookies, authentication

    private byte[] grant(String vaultId, String principal, target targets, String op) throws Store.Err {
        Permit p = new Permit();
        p._type = targets.type;
        boolean authPhase = "operation.authphase".equals(op);
        Session session = _sessions.get(principal);
        Settings.AccessKey key = _settings._accessKeys.get(principal);
        if (session != null) {
            p._user = session._user;
            p._secret = session._secret;
            p._session = principal;
        } else if (key != null) {
            p._user = key._owner;
            p._secret = key._secret.getBytes(StandardCharsets.UTF_8);
        } else if ("unknown".equals(principal) && authPhase) {
            p._secret = principal.getBytes(StandardCharsets.UTF_8);
        } else {
            throw new Store.Err(305);
        }
        int type = targets.type;
        if (!authPhase && (type == mxsTargetType.OBJECT || type == mxsTargetType.AUDIT
                || (type == mxsTargetType.VAULT && !"operation.search".equals(op)))) {
            String id = vaultId;
            if (type == mxsTargetType.VAULT && targets.targets.length > 0 && !targets.targets[0].value.isEmpty()) {
                id = targets.targets[0].value;
            }
            p._vault = _store._vaults.get(id);
            Settings.Access access = p._vault == null ? null : p._user._vaults.get(id);
            if (access == null) {
                throw new Store.Err(304);
            }
            char letter = capabilityFor(op);
            if (letter != 0 && access._capabilities.indexOf(letter) < 0) {
                throw new Store.Err(301);
            }
        }
        byte[] cookie = new byte[16];
        _random.nextBytes(cookie);
        _permits.put(hex(cookie), p);
        return cookie;
    }

    /** The capability letter (B.5.9) an operation needs on the vault, 0 for none. */
    private static char capabilityFor(String op) {
        switch (op) {
            case "operation.read":
            case "operation.readmetadata":
                return 'r';
            case "operation.write":
            case "operation.makeoffline":
            case "operation.makeonline":
            case "operation.writelinked":
                return 'w';
            case "operation.search":
                return 's';
            case "operation.update":
            case "operation.markreducible":
                return 'u';
            case "operation.delete":
                return 'd';
            default:
                return 0;
        }
    }

    /** The permit of a worker call's cookie: cookie || HelixMAC(cookie || secret); 305 if unknown or forged. */
    private Permit permit(mxsBytes cookie) throws Store.Err {
        byte[] c = cookie.value;
        if (c.length > 16) {
            byte[] id = Arrays.copyOf(c, c.length - 16);
            Permit p = _permits.get(hex(id));
            if (p != null && (p._session == null || _sessions.containsKey(p._session))
                    && Arrays.equals(mac(concat(id, p._secret)), Arrays.copyOfRange(c, c.length - 16, c.length))) {
                return p;
            }
        }
        throw new Store.Err(305);
    }

    private static Store.Vault vault(Permit p) throws Store.Err {
        if (p._vault == null) {
            throw new Store.Err(304);
        }
        return p._vault;
    }

    private void authenticate(resAuthResult r, int method, byte[] data) throws Store.Err {
        ByteBuffer bb = ByteBuffer.wrap(data);
        byte[] principal = new byte[bb.getInt()];
        bb.get(principal);
        byte[] credentials = new byte[bb.getInt()];
        bb.get(credentials);
        Settings.User user;
        byte[] key, secret;
        if (method == 1) { // login and password; principal "space:login"
            user = _settings._users.get(Store.utf8(principal));
            if (user == null || !user._password.equals(Store.utf8(credentials))) {
                throw new Store.Err(305);
            }
            key = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
            secret = new byte[16];
            _random.nextBytes(secret);
            _sessions.put(Store.utf8(key), new Session(user, secret));
        } else if (method == 2) { // access key: nonce N[16] || HelixMAC(N || secret)[16]
            Settings.AccessKey ak = _settings._accessKeys.get(Store.utf8(principal));
            if (ak == null || credentials.length != 32) {
                throw new Store.Err(305);
            }
            secret = ak._secret.getBytes(StandardCharsets.UTF_8);
            if (!Arrays.equals(mac(concat(Arrays.copyOf(credentials, 16), secret)), Arrays.copyOfRange(credentials, 16, 32))) {
                throw new Store.Err(305);
            }
            user = ak._owner;
            key = principal;
        } else {
            throw new Store.Err(308);
        }
        r.identity = identity(user._id, new mxsAttributeV2[] {
            attribute("fullname", Store.typed(user._fullName), true, false),
            attribute("spaceid", Store.typed(user.getSpace()), true, false),
            attribute("userid", Store.typed(user._id), true, false)});
        r.chInfo.key = bytes(key);
        r.chInfo.secret = bytes(secret);
    }

    private static byte[] mac(byte[] in) {
        byte[] mac = new byte[16];
        Helix helix = new Helix();
        helix.initDefault();
        helix.encrypt(in, 0, in.length, null, 0, mac, 0);
        return mac;
    }

    // ---- worker: metadata, searches, identities

    private static void addAttributes(Permit p, String oid, mxsAttributeV2[] items) throws Store.Err {
        Map<String, Store.Attr> attrs = attributes(items);
        if (p._type == mxsTargetType.AUDIT || AUDIT_TARGET.equals(oid)) {
            vault(p)._audits.add(new Store.Audit(attrs));
            return;
        }
        for (String key : attrs.keySet()) {
            if (key.startsWith("__mxs__")) {
                throw new Store.Err(301); // system attributes are read-only
            }
        }
        Store.object(vault(p), oid)._attrs.putAll(attrs);
    }

    /** A value of an object, or with objectId "" of the permit's vault or of the cluster; 316 if there is none. */
    private byte[] metadataValue(Permit p, String oid, String key) throws Store.Err {
        byte[] value = null;
        if (oid.isEmpty() && p._type == mxsTargetType.VAULT) {
            Store.Vault v = vault(p);
            if (key.equals("__mxs__vaultquotabytes")) {
                value = ByteBuffer.allocate(8).putLong(v._def._quota).array(); // raw, no type tag
            } else if (key.equals("__mxs__vaultspaceusedbytes")) {
                value = ByteBuffer.allocate(8).putLong(v.usedBytes()).array();
            }
        } else if (oid.isEmpty() && p._type == mxsTargetType.CLUSTER) {
            if (key.equals("__mxs__clustersId")) {
                UUID id = UUID.fromString(_settings._clusterId);
                value = Store.typed(ByteBuffer.allocate(16).putLong(id.getMostSignificantBits())
                        .putLong(id.getLeastSignificantBits()).array());
            } else if (key.equals("__mxs__clustersName")) {
                value = Store.typed(_settings._clusterName.getBytes(StandardCharsets.UTF_8));
            } else if (key.equals("__mxs__clustersCurrentTime")) {
                value = Store.typed(System.currentTimeMillis());
            }
        } else {
            value = Store.attribute(Store.object(vault(p), oid), key);
        }
        if (value == null) {
            throw new Store.Err(316);
        }
        return value;
    }

    /** Entries of the objects (or, under an AUDIT permit, audit entries) of the permit's vault matching the term. */
    private static List<String> search(Permit p, term t) throws Store.Err {
        Search search = new Search(t);
        Store.Vault v = vault(p);
        List<String> result = new ArrayList<>();
        if (p._type == mxsTargetType.AUDIT) {
            for (Store.Audit a : v._audits) {
                Map<String, byte[]> attrs = new LinkedHashMap<>();
                attrs.put("__mxs__creationTime", Store.typed(a._time));
                attrs.putAll(Store.values(a._attrs));
                if (search.matches(attrs)) {
                    StringBuilder entry = new StringBuilder(a._id);
                    for (Map.Entry<String, byte[]> e : attrs.entrySet()) {
                        Object value = TypedAttribute.getTypedData(e.getValue());
                        entry.append('\n').append(e.getKey()).append('=').append(value == null ? "" : Search.text(value));
                    }
                    result.add(entry.toString());
                }
            }
        } else {
            for (Store.Obj o : v._objects.values()) {
                if (!o._deleted) {
                    Map<String, byte[]> attrs = Store.searchView(o);
                    if (search.matches(attrs)) {
                        result.add(search.entry(o._id, attrs));
                    }
                }
            }
        }
        return result;
    }

    /** The vaults the permit's user may see that match the term, with their "name". */
    private List<mxsEntityWithMd> vaults(Permit p, term t) throws Store.Err {
        if (p._user == null || p._type != mxsTargetType.VAULT) {
            throw new Store.Err(p._user == null ? 305 : 308);
        }
        Search search = new Search(t);
        List<mxsEntityWithMd> result = new ArrayList<>();
        for (Store.Vault v : _store._vaults.values()) {
            byte[] name = Store.typed(v._def._name);
            if (p._user._vaults.containsKey(v._def._id) && search.matches(Collections.singletonMap("name", name))) {
                mxsEntityWithMd e = new mxsEntityWithMd();
                e.id = new mxsString(v._def._id);
                e.data = bytes(NONE);
                e.metadata = new mxsMetadataListV2(new mxsAttributeV2[] {attribute("name", name, true, false)});
                result.add(e);
            }
        }
        return result;
    }

    /** The user's capabilities on the permit's vault (VAULT permit) or an application's capabilities (APP permit). */
    private mxsCapability[] capabilities(Permit p, String id) throws Store.Err {
        if (p._type == mxsTargetType.VAULT) {
            Settings.Access a = p._user._vaults.get(vault(p)._def._id);
            return new mxsCapability[] {capability("capabilities.user.basic", a._capabilities),
                capability("capabilities.user.tags", a._tags)};
        }
        if (p._type == mxsTargetType.APP) {
            String[] caps = _settings._apps.get(id);
            if (caps == null) {
                throw new Store.Err(322);
            }
            mxsCapability[] result = new mxsCapability[caps.length];
            for (int i = 0; i < caps.length; i++) {
                result[i] = capability(caps[i], "");
            }
            return result;
        }
        throw new Store.Err(308);
    }

    private static List<privileges> privileges(Settings.User u) {
        List<privileges> result = new ArrayList<>();
        for (Map.Entry<String, Settings.Access> e : u._vaults.entrySet()) {
            privileges p = new privileges();
            p.entityId = new mxsEntityId(new mxsString(e.getKey()));
            p.type = 3; // mxsEntityType VAULT
            String[] names = e.getValue()._privileges;
            mxsPermission[] permissions = new mxsPermission[names.length];
            for (int i = 0; i < names.length; i++) {
                permissions[i] = new mxsPermission(new mxsString(names[i]));
            }
            p.permissions = new mxsPermissionList(permissions);
            result.add(p);
        }
        return result;
    }

    /** One page of a result list made at the first call; next[0] gets the cookie of the next page, empty at the end. */
    @SuppressWarnings("unchecked")
    private <T> List<T> page(byte[] cookie, int max, Lister<T> lister, byte[][] next) throws Store.Err {
        long set;
        int from = 0;
        List<T> all;
        if (cookie.length == 0) {
            set = ++_lastResultSet;
            all = lister.list();
            _resultSets.put(set, all);
        } else {
            ByteBuffer bb = ByteBuffer.wrap(cookie);
            set = bb.getLong();
            from = bb.getInt();
            all = (List<T>) _resultSets.get(set);
            if (all == null) {
                throw new Store.Err(102);
            }
        }
        int to = (int) Math.min(all.size(), from + (long) Math.max(max, 1));
        if (to < all.size()) {
            next[0] = ByteBuffer.allocate(12).putLong(set).putInt(to).array();
        } else {
            next[0] = NONE;
            _resultSets.remove(set);
        }
        return new ArrayList<>(all.subList(from, to));
    }

    // ---- worker: data

    /** Batch read (B.5.3): 128 KiB packets with ids from 0, 309 on the packet that reaches the end of the data. */
    private static List<XdrAble> packets(Store.Buf b, long offset, long numBytes) {
        List<XdrAble> result = new ArrayList<>();
        long end = Math.min(b._len, offset + numBytes);
        long pos = offset;
        do {
            byte[] data = read(b, pos, Math.min(PACKET_SIZE, end - pos));
            pos += data.length;
            result.add(packet(result.size(), data, pos >= b._len ? 309 : 0));
        } while (pos < end);
        return result;
    }

    private static byte[] read(Store.Buf b, long from, long max) {
        int n = (int) Math.max(0, Math.min(max, b._len - from));
        return n == 0 ? NONE : b.slice(from, n);
    }

    private static resMxsPacket packet(long id, byte[] data, int error) {
        resMxsPacket p = new resMxsPacket();
        p.packetId = new mxsInt64(id);
        p.value = bytes(data);
        p.error = code(error);
        return p;
    }

    // ---- helpers

    private static int status(Work work) {
        try {
            work.run();
            return 0;
        } catch (Store.Err e) {
            return e._code;
        }
    }

    private static void oneWay(Work work) {
        int error = status(work);
        if (error != 0) {
            _logger.fine("One-way call failed with error " + error);
        }
    }

    private static List<XdrAble> one(XdrAble reply) {
        return Collections.singletonList(reply);
    }

    private static mxsErrorCode code(int code) {
        return new mxsErrorCode(new mxsInt32(code));
    }

    private static mxsBytes bytes(byte[] b) {
        return new mxsBytes(b);
    }

    private static mxsCapability capability(String key, String value) {
        mxsCapability c = new mxsCapability();
        c.key = new mxsString(key);
        c.value = new mxsString(value);
        return c;
    }

    private static mxsIdentity identity(String id, mxsAttributeV2[] attrs) {
        mxsIdentity identity = new mxsIdentity();
        identity.id = new mxsIdentityId(new mxsString(id));
        identity.type = 1; // mxsIdentityType USER
        identity.attrs = new mxsMetadataListV2(attrs);
        return identity;
    }

    private static mxsAttributeV2 attribute(String key, byte[] value, boolean searchable, boolean searchableInCdb) {
        attributeV2 a = new attributeV2();
        a.key = bytes(key.getBytes(StandardCharsets.UTF_8));
        a.value = bytes(value);
        a.searchable = new mxsBool(searchable);
        a.searchableInCDB = new mxsBool(searchableInCdb);
        return new mxsAttributeV2(a);
    }

    private static Map<String, Store.Attr> attributes(mxsAttributeV2[] items) {
        Map<String, Store.Attr> attrs = new LinkedHashMap<>();
        for (mxsAttributeV2 item : items) {
            attributeV2 a = item.value;
            attrs.put(Store.utf8(a.key.value), new Store.Attr(a.value.value, a.searchable.value, a.searchableInCDB.value));
        }
        return attrs;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
