/*
 * Client proxy for the mxsrpc ONC/RPC program in which each remote procedure is a void method
 * whose reply, when it has one, reaches the caller only through an RpcCallback. Most methods copy
 * their parameters into a method-local XdrAble whose xdrEncode writes them in a fixed order,
 * allocate an empty holder of the reply type, and pass procedure number, version, arguments,
 * holder and callback to the inherited client's call. The version is chosen per call: _2
 * procedures send MXSRPCVERSION, _3 send MXSRPCVERSION_V3 and _4 send MXSRPCVERSION_V4.
 * rpcAWrite_2 and rpcARaoWrite_2 pass no holder or callback, so they get nothing back.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;
import java.net.InetAddress;

import org.acplt.oncrpc.OncRpcClient;
import org.acplt.oncrpc.OncRpcClientStub;
import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.RpcCallback;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;
import org.acplt.oncrpc.XdrInt;

/**
 * Declares no fields of its own. Each method reads only its parameters and the inherited client,
 * so two stubs built over one client object send their requests through that same object.
 */
public class mxsrpcAsyncClient extends OncRpcClientStub
{
    /**
     * Binds to MXSRPCPROGRAM at MXSRPCVERSION_V4 and passes port 0, which the ONC/RPC stub base
     * class takes as a request to look the port up through the host's portmapper. protocol is the
     * library's transport constant, for example its TCP or UDP value.
     */
    public mxsrpcAsyncClient(InetAddress host, int protocol) throws OncRpcException, IOException
    {
        super(host, mxsrpc.MXSRPCPROGRAM, mxsrpc.MXSRPCVERSION_V4, 0, protocol);
    }

    /**
     * Same program and V4 binding, but it connects to the given port directly instead of asking
     * the portmapper. Use it when the server's port is known in advance.
     */
    public mxsrpcAsyncClient(InetAddress host, int port, int protocol) throws OncRpcException, IOException
    {
        super(host, mxsrpc.MXSRPCPROGRAM, mxsrpc.MXSRPCVERSION_V4, port, protocol);
    }

    /**
     * Wraps a client that already exists instead of opening a transport. The client keeps the
     * program and version it was created with, but the version constant each method below passes
     * still decides what every request is stamped with.
     */
    public mxsrpcAsyncClient(OncRpcClient client) throws OncRpcException, IOException
    {
        super(client);
    }

    /**
     * Lets a caller choose a program and version other than the mxsrpc defaults, still with port 0
     * so the port comes from the portmapper. The methods below still send mxsrpc procedure numbers
     * and their own version constants on every call.
     */
    public mxsrpcAsyncClient(InetAddress host, int program, int version, int protocol) throws OncRpcException, IOException
    {
        super(host, program, version, 0, protocol);
    }

    /**
     * Fully explicit form: it takes the same values the other host-based constructors pass to the
     * base constructor, with none of them defaulted.
     */
    public mxsrpcAsyncClient(InetAddress host, int program, int version, int port, int protocol) throws OncRpcException, IOException
    {
        super(host, program, version, port, protocol);
    }



    /**
     * Builds an asynchronous stub around the client object held by an existing mxsrpcClient, so
     * both stubs send through that same client and no second connection is set up here. A null
     * argument throws NullPointerException at the getClient call.
     */
    public static mxsrpcAsyncClient getFrom(mxsrpcClient client) throws OncRpcException, IOException 
    {
        return new mxsrpcAsyncClient(client.getClient());
    }


    /**
     * Sends the integer and receives an XdrInt through callback. It is the only procedure here
     * that uses the library's own XdrInt for both argument and reply, with no Args class and no
     * cookie.
     */
    public void rpcPing_2(int value, RpcCallback<XdrInt> callback) throws OncRpcException, IOException
    {
        XdrInt args$ = new XdrInt(value);
        XdrInt result$ = new XdrInt();
        // The version passed is MXSRPCVERSION, not the V4 version the default constructors bind
        // to. The request carries this constant however the stub was built, and every other _2
        // method does the same.
        client.call(mxsrpc.rpcPing_2, mxsrpc.MXSRPCVERSION, args$, result$, callback);
    }
    
    /**
     * Requests a work permit for a vault and user over the given targets and operation, and
     * returns it as a resMxsWorkPermit. This is one of three procedures here, along with rpcPing_2
     * and rpcAuthenticate_4, that send no cookie argument.
     */
    public void rpcGetWorkPermit_2(mxsString vault, mxsString user, mxsTarget targets, mxsString operation, RpcCallback<resMxsWorkPermit> callback) throws OncRpcException, IOException
    {
        // Method-local XdrAble that exists only to bundle the four parameters into the single
        // argument object that client.call accepts. Every method below that wraps its parameters
        // declares its own Args of the same form, so the order of its xdrEncode lines alone
        // defines that request's layout.
        class Args implements XdrAble {
            public mxsString vault;
            public mxsString user;
            public mxsTarget targets;
            public mxsString operation;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                // XDR is positional: the fields go out back to back as vault, user, targets,
                // operation, with no names or tags, so reordering or dropping a line corrupts the
                // request. A field left null throws NullPointerException here when the call
                // encodes its arguments.
                vault.xdrEncode(xdr);
                user.xdrEncode(xdr);
                targets.xdrEncode(xdr);
                operation.xdrEncode(xdr);
            }

            /**
             * Left empty because Args is only ever passed as the outgoing parameter of the call,
             * which encodes it. The reply is decoded into result$ instead.
             */
            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        // The fields receive references to the caller's objects, not copies. An argument changed
        // after this method returns but before the request is encoded would be sent in its changed
        // form.
        Args args$ = new Args();
        args$.vault = vault;
        args$.user = user;
        args$.targets = targets;
        args$.operation = operation;
        // A fresh, empty holder is made for each call, so two outstanding requests never decode
        // into the same result object.
        resMxsWorkPermit result$ = new resMxsWorkPermit();
        // Returns no value: the permit reaches the caller only through callback. Any
        // OncRpcException or IOException the call throws propagates out of this method.
        client.call(mxsrpc.rpcGetWorkPermit_2, mxsrpc.MXSRPCVERSION, args$, result$, callback);
    }
    
    /**
     * Sends a vault name, its administrator user, an authentication key and the cookie, in that
     * order, and reports only an mxsErrorCode through callback.
     */
    public void rpcCreateVault_2(mxsString name, mxsString adminUser, mxsBytes authKey, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString name;
            public mxsString adminUser;
            public mxsBytes authKey;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                // authKey and cookie are both mxsBytes. Swapping their assignments below would
                // still compile but would send the key in the cookie's slot, and the encode order
                // here is the only thing that fixes their positions.
                name.xdrEncode(xdr);
                adminUser.xdrEncode(xdr);
                authKey.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.name = name;
        args.adminUser = adminUser;
        args.authKey = authKey;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcCreateVault_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Same vault addressing as rpcCreateVault_2, but it carries an mxsCapabilityList in place of
     * the admin user and key. The reply is an mxsErrorCode.
     */
    public void rpcUpdateVault_2(mxsString name, mxsCapabilityList capabilities, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString name;
            public mxsCapabilityList capabilities;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                // Layout is name, capabilities, cookie. The capability list's own xdrEncode
                // decides how much data sits between name and cookie.
                name.xdrEncode(xdr);
                capabilities.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.name = name;
        args.capabilities = capabilities;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcUpdateVault_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Smallest vault request: the name followed by the cookie, answered with an mxsErrorCode.
     */
    public void rpcRemoveVault_2(mxsString name, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString name;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                name.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.name = name;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcRemoveVault_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Layout is name, authKey, capabilities, cookie, identical in types and order to
     * rpcUpdateUser_2. Only the procedure number tells the server which of the two operations to
     * perform.
     */
    public void rpcCreateUser_2(mxsString name, mxsBytes authKey, mxsCapabilityList capabilities, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString name;
            public mxsBytes authKey;
            public mxsCapabilityList capabilities;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                name.xdrEncode(xdr);
                authKey.xdrEncode(xdr);
                capabilities.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.name = name;
        args.authKey = authKey;
        args.capabilities = capabilities;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        // The procedure constant is what selects create rather than update. A copy of this method
        // adapted for another user procedure must change this constant and nothing else.
        client.call(mxsrpc.rpcCreateUser_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Mirrors rpcCreateUser_2 field for field, and the reply is again an mxsErrorCode. The two
     * requests differ only in procedure number.
     */
    public void rpcUpdateUser_2(mxsString name, mxsBytes authKey, mxsCapabilityList capabilities, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString name;
            public mxsBytes authKey;
            public mxsCapabilityList capabilities;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                name.xdrEncode(xdr);
                authKey.xdrEncode(xdr);
                capabilities.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.name = name;
        args.authKey = authKey;
        args.capabilities = capabilities;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcUpdateUser_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * User counterpart of rpcRemoveVault_2, with the same name-then-cookie layout. The two differ
     * only in procedure number.
     */
    public void rpcRemoveUser_2(mxsString name, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString name;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                name.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.name = name;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcRemoveUser_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Opens a write on objectId at offset, attaching a metadata list and a policy capability list,
     * with overwrite sent as an mxsBool. The reply type resMxsTransactionId is shared with
     * rpcOpenRead_2 and with rpcOpenInMode_2 and rpcOpenInMode_3.
     */
    public void rpcOpenWrite_2(mxsString objectId, mxsInt64 offset, mxsMetadataList metadata, mxsCapabilityList policy, mxsBool overwrite, mxsBytes cookie, RpcCallback<resMxsTransactionId> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsInt64 offset;
            public mxsMetadataList metadata;
            public mxsCapabilityList policy;
            public mxsBool overwrite;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                // Six fields in fixed order: objectId, offset, metadata, policy, overwrite,
                // cookie. rpcOpenWrite_3 keeps these positions but puts mxsMetadataListV2 in the
                // metadata slot and sends V3, so which method is called decides both the metadata
                // encoding and the version number.
                objectId.xdrEncode(xdr);
                offset.xdrEncode(xdr);
                metadata.xdrEncode(xdr);
                policy.xdrEncode(xdr);
                overwrite.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.offset = offset;
        args.metadata = metadata;
        args.policy = policy;
        args.overwrite = overwrite;
        args.cookie = cookie;
        resMxsTransactionId result$ = new resMxsTransactionId();
        client.call(mxsrpc.rpcOpenWrite_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Sends one buffer for the stream identified by id and receives a resMxsWrite. Compare
     * rpcAWrite_2, which sends an mxsPacket and gets nothing back.
     */
    public void rpcWrite_2(mxsInt64 id, mxsBytes buffer, mxsBytes cookie, RpcCallback<resMxsWrite> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsInt64 id;
            public mxsBytes buffer;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                id.xdrEncode(xdr);
                buffer.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.id = id;
        args.buffer = buffer;
        args.cookie = cookie;
        resMxsWrite result$ = new resMxsWrite();
        client.call(mxsrpc.rpcWrite_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Closes the write stream identified by id and returns a resMxsObjectId, whereas
     * rpcCloseRead_2 returns only an mxsErrorCode. rpcCloseWriteDigest_2 is the variant that also
     * sends a checksum string.
     */
    public void rpcCloseWrite_2(mxsInt64 id, mxsBytes cookie, RpcCallback<resMxsObjectId> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsInt64 id;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                id.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.id = id;
        args.cookie = cookie;
        resMxsObjectId result$ = new resMxsObjectId();
        client.call(mxsrpc.rpcCloseWrite_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Opens a read on objectId at offset, with chunkSize as an mxsUInt32, and returns the same
     * resMxsTransactionId type as rpcOpenWrite_2. It carries no metadata and no policy.
     */
    public void rpcOpenRead_2(mxsString objectId, mxsInt64 offset, mxsUInt32 chunkSize, mxsBytes cookie, RpcCallback<resMxsTransactionId> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsInt64 offset;
            public mxsUInt32 chunkSize;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                offset.xdrEncode(xdr);
                chunkSize.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.offset = offset;
        args.chunkSize = chunkSize;
        args.cookie = cookie;
        resMxsTransactionId result$ = new resMxsTransactionId();
        client.call(mxsrpc.rpcOpenRead_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Asks for numBytes from the stream identified by id without naming a position. rpcReadAt_2 is
     * the form that inserts an offset between id and numBytes. The bytes arrive in a resMxsBytes.
     */
    public void rpcRead_2(mxsInt64 id, mxsUInt32 numBytes, mxsBytes cookie, RpcCallback<resMxsBytes> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsInt64 id;
            public mxsUInt32 numBytes;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                id.xdrEncode(xdr);
                numBytes.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.id = id;
        args.numBytes = numBytes;
        args.cookie = cookie;
        resMxsBytes result$ = new resMxsBytes();
        client.call(mxsrpc.rpcRead_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Ends the read stream identified by id. Its id-then-cookie layout is shared with
     * rpcCancelStream_2, which differs only in procedure number.
     */
    public void rpcCloseRead_2(mxsInt64 id, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsInt64 id;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                id.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.id = id;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcCloseRead_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Same id-then-cookie layout and mxsErrorCode reply as rpcCloseRead_2. Only the procedure
     * number separates cancel from close, so the two constants must stay distinct.
     */
    public void rpcCancelStream_2(mxsInt64 id, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsInt64 id;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                id.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.id = id;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcCancelStream_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Deletes by objectId, sending objectId then cookie. rpcDeleteObjectForcefully_4 sends the
     * identical layout under V4 with its own procedure number.
     */
    public void rpcDeleteObject_2(mxsString objectId, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcDeleteObject_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Adds one mxsAttribute to objectId. rpcUpdateMetadata_2 sends the same three fields in the
     * same order, so the procedure number alone separates add from update. rpcAddMetadata_3 is the
     * mxsAttributeV2 form.
     */
    public void rpcAddMetadata_2(mxsString objectId, mxsAttribute item, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsAttribute item;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                item.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.item = item;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcAddMetadata_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Shares the objectId, item, cookie layout and the mxsErrorCode reply with rpcAddMetadata_2.
     */
    public void rpcUpdateMetadata_2(mxsString objectId, mxsAttribute item, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsAttribute item;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                item.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.item = item;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcUpdateMetadata_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Identifies the entry to remove by an mxsBytes key rather than by a whole attribute. The
     * layout is objectId, key, cookie.
     */
    public void rpcRemoveMetadata_2(mxsString objectId, mxsBytes key, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsBytes key;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                // key and cookie are both mxsBytes, so this encode order is all that keeps the
                // cookie from being read as the key.
                objectId.xdrEncode(xdr);
                key.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.key = key;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcRemoveMetadata_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Same objectId, key, cookie layout as rpcRemoveMetadata_2, but it returns the value as a
     * resMxsBytes instead of an error code.
     */
    public void rpcGetMetadataValue_2(mxsString objectId, mxsBytes key, mxsBytes cookie, RpcCallback<resMxsBytes> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsBytes key;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                key.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.key = key;
        args.cookie = cookie;
        resMxsBytes result$ = new resMxsBytes();
        client.call(mxsrpc.rpcGetMetadataValue_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Sends objectId, then a separate metadataCookie, then numElem, and the session cookie last.
     * The reply is a resMxsMetadataList. rpcGetMetadataList_3 sends the same layout and decodes a
     * resMxsMetadataListV2 instead.
     */
    public void rpcGetMetadataList_2(mxsString objectId, mxsBytes metadataCookie, mxsUInt32 numElem, mxsBytes cookie, RpcCallback<resMxsMetadataList> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsBytes metadataCookie;
            public mxsUInt32 numElem;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                // Two mxsBytes values travel in this request, metadataCookie second and cookie
                // last. Swapping them at the call site would compile and send each one in the
                // other's slot.
                objectId.xdrEncode(xdr);
                metadataCookie.xdrEncode(xdr);
                numElem.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.metadataCookie = metadataCookie;
        args.numElem = numElem;
        args.cookie = cookie;
        resMxsMetadataList result$ = new resMxsMetadataList();
        client.call(mxsrpc.rpcGetMetadataList_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Sends an mxsSearchTerm, with searchCookie and numElem ahead of the session cookie, and
     * returns a resMxsObjectIdList. rpcSearchWithMd_4 sends the identical layout and returns a
     * resMxsEntityWithMdList instead.
     */
    public void rpcSearch_2(mxsSearchTerm term, mxsBytes searchCookie, mxsUInt32 numElem, mxsBytes cookie, RpcCallback<resMxsObjectIdList> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsSearchTerm term;
            public mxsBytes searchCookie;
            public mxsUInt32 numElem;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                term.xdrEncode(xdr);
                searchCookie.xdrEncode(xdr);
                numElem.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.term = term;
        args.searchCookie = searchCookie;
        args.numElem = numElem;
        args.cookie = cookie;
        resMxsObjectIdList result$ = new resMxsObjectIdList();
        client.call(mxsrpc.rpcSearch_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Sets one mxsCapability on the entity named by id, with layout id, item, cookie.
     * rpcSetPolicy_2 sends the same types in the same order under a different procedure number.
     */
    public void rpcSetCapability_2(mxsString id, mxsCapability item, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString id;
            public mxsCapability item;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                id.xdrEncode(xdr);
                item.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.id = id;
        args.item = item;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcSetCapability_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Looks up one capability by an mxsString key, unlike the metadata lookups, which take an
     * mxsBytes key. The value comes back as a resMxsString.
     */
    public void rpcGetCapabilityValue_2(mxsString id, mxsString key, mxsBytes cookie, RpcCallback<resMxsString> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString id;
            public mxsString key;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                id.xdrEncode(xdr);
                key.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.id = id;
        args.key = key;
        args.cookie = cookie;
        resMxsString result$ = new resMxsString();
        client.call(mxsrpc.rpcGetCapabilityValue_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Same four-field shape as rpcGetMetadataList_2, with capabilitiesCookie in the second slot,
     * and returns a resMxsCapabilityList. rpcGetPolicyList_2 matches it in layout and reply type.
     */
    public void rpcGetCapabilityList_2(mxsString id, mxsBytes capabilitiesCookie, mxsUInt32 numElem, mxsBytes cookie, RpcCallback<resMxsCapabilityList> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString id;
            public mxsBytes capabilitiesCookie;
            public mxsUInt32 numElem;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                id.xdrEncode(xdr);
                capabilitiesCookie.xdrEncode(xdr);
                numElem.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.id = id;
        args.capabilitiesCookie = capabilitiesCookie;
        args.numElem = numElem;
        args.cookie = cookie;
        resMxsCapabilityList result$ = new resMxsCapabilityList();
        client.call(mxsrpc.rpcGetCapabilityList_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Policy counterpart of rpcSetCapability_2. Here too the item is an mxsCapability, and it is
     * attached to objectId.
     */
    public void rpcSetPolicy_2(mxsString objectId, mxsCapability item, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsCapability item;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                item.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.item = item;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcSetPolicy_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Mirrors rpcGetCapabilityValue_2, with objectId in the first slot. The key is an mxsString
     * and the reply is a resMxsString.
     */
    public void rpcGetPolicyValue_2(mxsString objectId, mxsString key, mxsBytes cookie, RpcCallback<resMxsString> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsString key;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                key.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.key = key;
        args.cookie = cookie;
        resMxsString result$ = new resMxsString();
        client.call(mxsrpc.rpcGetPolicyValue_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Same layout and resMxsCapabilityList reply as rpcGetCapabilityList_2. Policies and
     * capabilities share these types, so the procedure number is the only thing that tells the
     * requests apart.
     */
    public void rpcGetPolicyList_2(mxsString objectId, mxsBytes capabilitiesCookie, mxsUInt32 numElem, mxsBytes cookie, RpcCallback<resMxsCapabilityList> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsBytes capabilitiesCookie;
            public mxsUInt32 numElem;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                capabilitiesCookie.xdrEncode(xdr);
                numElem.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.capabilitiesCookie = capabilitiesCookie;
        args.numElem = numElem;
        args.cookie = cookie;
        resMxsCapabilityList result$ = new resMxsCapabilityList();
        client.call(mxsrpc.rpcGetPolicyList_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Sends a checksum string with the stream id and gets only an mxsErrorCode back. Among the
     * three calls that send a checksum, this one and rpcCloseWriteDigest_2 use mxsString, while
     * rpcCloseWithDigest_2 uses mxsBytes.
     */
    public void rpcCloseUpdate_2(mxsInt64 id, mxsString checksum, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsInt64 id;
            public mxsString checksum;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                id.xdrEncode(xdr);
                checksum.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.id = id;
        args.checksum = checksum;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcCloseUpdate_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Sends one mxsPacket for the stream id with no reply holder and no callback. No reply is
     * decoded, so a server-side failure is never reported through this method, and only exceptions
     * thrown by the call itself reach the caller.
     */
    public void rpcAWrite_2(mxsInt64 id, mxsPacket packet, mxsBytes cookie) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsInt64 id;
            public mxsPacket packet;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                id.xdrEncode(xdr);
                packet.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.id = id;
        args.packet = packet;
        args.cookie = cookie;
        // Only procedure, version and arguments are passed. Every other method in the class except
        // rpcARaoWrite_2 also hands over a result object and a callback.
        client.call(mxsrpc.rpcAWrite_2, mxsrpc.MXSRPCVERSION, args);
    }

    /**
     * Takes expectedPackets and lastPacketId alongside id and answers with a resMxsAWriteStatus.
     * All three arguments are mxsInt64, so their meaning on the wire depends only on the encode
     * order below.
     */
    public void rpcAWriteStatus_2(mxsInt64 id, mxsInt64 expectedPackets, mxsInt64 lastPacketId, mxsBytes cookie, RpcCallback<resMxsAWriteStatus> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsInt64 id;
            public mxsInt64 expectedPackets;
            public mxsInt64 lastPacketId;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                id.xdrEncode(xdr);
                expectedPackets.xdrEncode(xdr);
                lastPacketId.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.id = id;
        args.expectedPackets = expectedPackets;
        args.lastPacketId = lastPacketId;
        args.cookie = cookie;
        resMxsAWriteStatus result$ = new resMxsAWriteStatus();
        client.call(mxsrpc.rpcAWriteStatus_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Like rpcOpenWrite_2, but an mxsUInt32 mode takes the slot that overwrite fills there, and
     * the reply is the same resMxsTransactionId. rpcOpenInModeExt_2 sends the same fields and
     * differs in procedure number and in its resMxsTransaction reply.
     */
    public void rpcOpenInMode_2(mxsString objectId, mxsInt64 offset, mxsMetadataList metadata, mxsCapabilityList policy, mxsUInt32 mode, mxsBytes cookie, RpcCallback<resMxsTransactionId> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsInt64 offset;
            public mxsMetadataList metadata;
            public mxsCapabilityList policy;
            public mxsUInt32 mode;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                offset.xdrEncode(xdr);
                metadata.xdrEncode(xdr);
                policy.xdrEncode(xdr);
                mode.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.offset = offset;
        args.metadata = metadata;
        args.policy = policy;
        args.mode = mode;
        args.cookie = cookie;
        resMxsTransactionId result$ = new resMxsTransactionId();
        client.call(mxsrpc.rpcOpenInMode_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Like rpcCloseWrite_2, and it also returns a resMxsObjectId, but it sends an mxsString
     * checksum between id and cookie.
     */
    public void rpcCloseWriteDigest_2(mxsInt64 id, mxsString checksum, mxsBytes cookie, RpcCallback<resMxsObjectId> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsInt64 id;
            public mxsString checksum;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                id.xdrEncode(xdr);
                checksum.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.id = id;
        args.checksum = checksum;
        args.cookie = cookie;
        resMxsObjectId result$ = new resMxsObjectId();
        client.call(mxsrpc.rpcCloseWriteDigest_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Positional read: offset sits between id and numBytes. Both id and offset are mxsInt64, so
     * swapping them would compile and send the wrong values. The reply is a resMxsBytes, as for
     * rpcRead_2.
     */
    public void rpcReadAt_2(mxsInt64 id, mxsInt64 offset, mxsUInt32 numBytes, mxsBytes cookie, RpcCallback<resMxsBytes> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsInt64 id;
            public mxsInt64 offset;
            public mxsUInt32 numBytes;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                id.xdrEncode(xdr);
                offset.xdrEncode(xdr);
                numBytes.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.id = id;
        args.offset = offset;
        args.numBytes = numBytes;
        args.cookie = cookie;
        resMxsBytes result$ = new resMxsBytes();
        client.call(mxsrpc.rpcReadAt_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Same six fields in the same order as rpcOpenInMode_2, but the reply is a resMxsTransaction
     * rather than a resMxsTransactionId. Its _3 form puts mxsMetadataListV2 in the metadata slot.
     */
    public void rpcOpenInModeExt_2(mxsString objectId, mxsInt64 offset, mxsMetadataList metadata, mxsCapabilityList policy, mxsUInt32 mode, mxsBytes cookie, RpcCallback<resMxsTransaction> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsInt64 offset;
            public mxsMetadataList metadata;
            public mxsCapabilityList policy;
            public mxsUInt32 mode;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                offset.xdrEncode(xdr);
                metadata.xdrEncode(xdr);
                policy.xdrEncode(xdr);
                mode.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.offset = offset;
        args.metadata = metadata;
        args.policy = policy;
        args.mode = mode;
        args.cookie = cookie;
        resMxsTransaction result$ = new resMxsTransaction();
        client.call(mxsrpc.rpcOpenInModeExt_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Sends the checksum as raw mxsBytes, unlike the string checksum of rpcCloseWriteDigest_2 and
     * rpcCloseUpdate_2, and receives a resMxsString.
     */
    public void rpcCloseWithDigest_2(mxsInt64 id, mxsBytes checksum, mxsBytes cookie, RpcCallback<resMxsString> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsInt64 id;
            public mxsBytes checksum;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                id.xdrEncode(xdr);
                checksum.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.id = id;
        args.checksum = checksum;
        args.cookie = cookie;
        resMxsString result$ = new resMxsString();
        client.call(mxsrpc.rpcCloseWithDigest_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Writes a plain mxsBytes buffer at an explicit offset. Like rpcAWrite_2, it is sent without a
     * reply holder or callback, so no result of any kind comes back from it.
     */
    public void rpcARaoWrite_2(mxsInt64 id, mxsInt64 offset, mxsBytes buffer, mxsBytes cookie) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsInt64 id;
            public mxsInt64 offset;
            public mxsBytes buffer;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                id.xdrEncode(xdr);
                offset.xdrEncode(xdr);
                buffer.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.id = id;
        args.offset = offset;
        args.buffer = buffer;
        args.cookie = cookie;
        // Three-argument call, as in rpcAWrite_2: nothing is decoded and callbacks are not
        // involved.
        client.call(mxsrpc.rpcARaoWrite_2, mxsrpc.MXSRPCVERSION, args);
    }

    /**
     * Sets a length for the stream identified by id. id and length are both mxsInt64 and are told
     * apart only by their encode order.
     */
    public void rpcTruncate_2(mxsInt64 id, mxsInt64 length, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsInt64 id;
            public mxsInt64 length;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                id.xdrEncode(xdr);
                length.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.id = id;
        args.length = length;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcTruncate_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Batch form of rpcAddMetadata_2: a whole mxsMetadataList goes in one request, and a single
     * mxsErrorCode reply covers all of its items.
     */
    public void rpcAddMetadataList_2(mxsString objectId, mxsMetadataList items, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsMetadataList items;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                items.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.items = items;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcAddMetadataList_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Same id, offset, numBytes, cookie layout as rpcReadAt_2, but the reply is a resMxsPacket.
     * rpcARaoRead_2 matches it field for field and in reply type.
     */
    public void rpcAReadAt_2(mxsInt64 id, mxsInt64 offset, mxsUInt32 numBytes, mxsBytes cookie, RpcCallback<resMxsPacket> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsInt64 id;
            public mxsInt64 offset;
            public mxsUInt32 numBytes;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                id.xdrEncode(xdr);
                offset.xdrEncode(xdr);
                numBytes.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.id = id;
        args.offset = offset;
        args.numBytes = numBytes;
        args.cookie = cookie;
        resMxsPacket result$ = new resMxsPacket();
        client.call(mxsrpc.rpcAReadAt_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Differs from rpcAReadAt_2 only in procedure number. Both decode a resMxsPacket.
     */
    public void rpcARaoRead_2(mxsInt64 id, mxsInt64 offset, mxsUInt32 numBytes, mxsBytes cookie, RpcCallback<resMxsPacket> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsInt64 id;
            public mxsInt64 offset;
            public mxsUInt32 numBytes;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                id.xdrEncode(xdr);
                offset.xdrEncode(xdr);
                numBytes.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.id = id;
        args.offset = offset;
        args.numBytes = numBytes;
        args.cookie = cookie;
        resMxsPacket result$ = new resMxsPacket();
        client.call(mxsrpc.rpcARaoRead_2, mxsrpc.MXSRPCVERSION, args, result$, callback);
    }

    /**
     * Version 3 form of rpcOpenWrite_2: the field order is the same, the metadata is an
     * mxsMetadataListV2, and the request goes out as MXSRPCVERSION_V3 whatever version the stub
     * was constructed with.
     */
    public void rpcOpenWrite_3(mxsString objectId, mxsInt64 offset, mxsMetadataListV2 metadata, mxsCapabilityList policy, mxsBool overwrite, mxsBytes cookie, RpcCallback<resMxsTransactionId> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsInt64 offset;
            public mxsMetadataListV2 metadata;
            public mxsCapabilityList policy;
            public mxsBool overwrite;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                offset.xdrEncode(xdr);
                metadata.xdrEncode(xdr);
                policy.xdrEncode(xdr);
                overwrite.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.offset = offset;
        args.metadata = metadata;
        args.policy = policy;
        args.overwrite = overwrite;
        args.cookie = cookie;
        resMxsTransactionId result$ = new resMxsTransactionId();
        client.call(mxsrpc.rpcOpenWrite_3, mxsrpc.MXSRPCVERSION_V3, args, result$, callback);
    }

    /**
     * mxsAttributeV2 form of rpcAddMetadata_2, sent as MXSRPCVERSION_V3. The reply is still a
     * plain mxsErrorCode.
     */
    public void rpcAddMetadata_3(mxsString objectId, mxsAttributeV2 item, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsAttributeV2 item;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                item.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.item = item;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        // Each _3 method passes V3 here even though the default constructors bind the stub to V4,
        // because the version travels with each call rather than being taken from the stub.
        client.call(mxsrpc.rpcAddMetadata_3, mxsrpc.MXSRPCVERSION_V3, args, result$, callback);
    }

    /**
     * Shares its layout with rpcAddMetadata_3 and is told apart by procedure number, just as the
     * _2 pair is.
     */
    public void rpcUpdateMetadata_3(mxsString objectId, mxsAttributeV2 item, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsAttributeV2 item;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                item.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.item = item;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcUpdateMetadata_3, mxsrpc.MXSRPCVERSION_V3, args, result$, callback);
    }

    /**
     * Sends exactly what rpcGetMetadataList_2 sends, but as version V3, and the reply is decoded
     * into a resMxsMetadataListV2.
     */
    public void rpcGetMetadataList_3(mxsString objectId, mxsBytes metadataCookie, mxsUInt32 numElem, mxsBytes cookie, RpcCallback<resMxsMetadataListV2> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsBytes metadataCookie;
            public mxsUInt32 numElem;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                metadataCookie.xdrEncode(xdr);
                numElem.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.metadataCookie = metadataCookie;
        args.numElem = numElem;
        args.cookie = cookie;
        resMxsMetadataListV2 result$ = new resMxsMetadataListV2();
        client.call(mxsrpc.rpcGetMetadataList_3, mxsrpc.MXSRPCVERSION_V3, args, result$, callback);
    }

    /**
     * rpcOpenInMode_2 with mxsMetadataListV2 metadata and version V3. The reply is a
     * resMxsTransactionId.
     */
    public void rpcOpenInMode_3(mxsString objectId, mxsInt64 offset, mxsMetadataListV2 metadata, mxsCapabilityList policy, mxsUInt32 mode, mxsBytes cookie, RpcCallback<resMxsTransactionId> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsInt64 offset;
            public mxsMetadataListV2 metadata;
            public mxsCapabilityList policy;
            public mxsUInt32 mode;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                offset.xdrEncode(xdr);
                metadata.xdrEncode(xdr);
                policy.xdrEncode(xdr);
                mode.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.offset = offset;
        args.metadata = metadata;
        args.policy = policy;
        args.mode = mode;
        args.cookie = cookie;
        resMxsTransactionId result$ = new resMxsTransactionId();
        client.call(mxsrpc.rpcOpenInMode_3, mxsrpc.MXSRPCVERSION_V3, args, result$, callback);
    }

    /**
     * V3 form of rpcOpenInModeExt_2, with mxsMetadataListV2 metadata and a resMxsTransaction
     * reply.
     */
    public void rpcOpenInModeExt_3(mxsString objectId, mxsInt64 offset, mxsMetadataListV2 metadata, mxsCapabilityList policy, mxsUInt32 mode, mxsBytes cookie, RpcCallback<resMxsTransaction> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsInt64 offset;
            public mxsMetadataListV2 metadata;
            public mxsCapabilityList policy;
            public mxsUInt32 mode;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                offset.xdrEncode(xdr);
                metadata.xdrEncode(xdr);
                policy.xdrEncode(xdr);
                mode.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.offset = offset;
        args.metadata = metadata;
        args.policy = policy;
        args.mode = mode;
        args.cookie = cookie;
        resMxsTransaction result$ = new resMxsTransaction();
        client.call(mxsrpc.rpcOpenInModeExt_3, mxsrpc.MXSRPCVERSION_V3, args, result$, callback);
    }

    /**
     * Batch add using an mxsMetadataListV2 under V3. As in the _2 form, one mxsErrorCode answers
     * for the whole list.
     */
    public void rpcAddMetadataList_3(mxsString objectId, mxsMetadataListV2 items, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsMetadataListV2 items;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                items.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.items = items;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcAddMetadataList_3, mxsrpc.MXSRPCVERSION_V3, args, result$, callback);
    }

    /**
     * Sends objectId then cookie, and returns a resMxsAsyncOperationResponse rather than an error
     * code.
     */
    public void rpcTriggerDestubbing_4(mxsString objectId, mxsBytes cookie, RpcCallback<resMxsAsyncOperationResponse> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.cookie = cookie;
        resMxsAsyncOperationResponse result$ = new resMxsAsyncOperationResponse();
        // Every _4 method passes MXSRPCVERSION_V4 explicitly. It matches the default binding
        // without depending on it, so a stub built with another version through the five-argument
        // constructor still sends V4 here.
        client.call(mxsrpc.rpcTriggerDestubbing_4, mxsrpc.MXSRPCVERSION_V4, args, result$, callback);
    }

    /**
     * Its wire layout is identical to rpcDeleteObject_2. The V4 version and a distinct procedure
     * number are the only differences in the request.
     */
    public void rpcDeleteObjectForcefully_4(mxsString objectId, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcDeleteObjectForcefully_4, mxsrpc.MXSRPCVERSION_V4, args, result$, callback);
    }

    /**
     * Same layout as rpcSearch_2, sent as V4, with the reply decoded into a
     * resMxsEntityWithMdList.
     */
    public void rpcSearchWithMd_4(mxsSearchTerm term, mxsBytes searchCookie, mxsUInt32 numElem, mxsBytes cookie, RpcCallback<resMxsEntityWithMdList> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsSearchTerm term;
            public mxsBytes searchCookie;
            public mxsUInt32 numElem;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                term.xdrEncode(xdr);
                searchCookie.xdrEncode(xdr);
                numElem.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.term = term;
        args.searchCookie = searchCookie;
        args.numElem = numElem;
        args.cookie = cookie;
        resMxsEntityWithMdList result$ = new resMxsEntityWithMdList();
        client.call(mxsrpc.rpcSearchWithMd_4, mxsrpc.MXSRPCVERSION_V4, args, result$, callback);
    }

    /**
     * Sends an auth method and an auth version, both mxsUInt32, followed by mxsAuthTokenBytes. No
     * cookie is sent, and the reply is a resMxsAuthResult.
     */
    public void rpcAuthenticate_4(mxsUInt32 authMethod, mxsUInt32 authVersion, mxsAuthTokenBytes authData, RpcCallback<resMxsAuthResult> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsUInt32 authMethod;
            public mxsUInt32 authVersion;
            public mxsAuthTokenBytes authData;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                // authMethod and authVersion share a type, so only this order keeps them apart on
                // the wire.
                authMethod.xdrEncode(xdr);
                authVersion.xdrEncode(xdr);
                authData.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.authMethod = authMethod;
        args.authVersion = authVersion;
        args.authData = authData;
        resMxsAuthResult result$ = new resMxsAuthResult();
        client.call(mxsrpc.rpcAuthenticate_4, mxsrpc.MXSRPCVERSION_V4, args, result$, callback);
    }

    /**
     * The cookie is the entire argument. It goes to the call directly with no Args wrapper, so the
     * request body is just the cookie's own encoding, and a null cookie fails when the call
     * encodes it.
     */
    public void rpcLogout_4(mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcLogout_4, mxsrpc.MXSRPCVERSION_V4, cookie, result$, callback);
    }

    /**
     * Widest request in the class: an identity filter list, a flags list, maxResults, a
     * continuationCookie and the session cookie, in that order. It is answered with a
     * resMxsPrivilegesForIdentities.
     */
    public void rpcGetPrivilegesOnEntities_4(mxsIdentityIdList identitiesFilter, mxsPrivilegeFlagsList flags, mxsUInt32 maxResults, mxsBytes continuationCookie, mxsBytes cookie, RpcCallback<resMxsPrivilegesForIdentities> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsIdentityIdList identitiesFilter;
            public mxsPrivilegeFlagsList flags;
            public mxsUInt32 maxResults;
            public mxsBytes continuationCookie;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                identitiesFilter.xdrEncode(xdr);
                flags.xdrEncode(xdr);
                maxResults.xdrEncode(xdr);
                // continuationCookie and cookie are adjacent mxsBytes fields, and their order here
                // is the only thing that tells the server which is which.
                continuationCookie.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.identitiesFilter = identitiesFilter;
        args.flags = flags;
        args.maxResults = maxResults;
        args.continuationCookie = continuationCookie;
        args.cookie = cookie;
        resMxsPrivilegesForIdentities result$ = new resMxsPrivilegesForIdentities();
        client.call(mxsrpc.rpcGetPrivilegesOnEntities_4, mxsrpc.MXSRPCVERSION_V4, args, result$, callback);
    }

    /**
     * Sends accessKeyId as an mxsString ahead of the cookie and receives a resMxsString.
     */
    public void rpcRetrieveAccessKey_4(mxsString accessKeyId, mxsBytes cookie, RpcCallback<resMxsString> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString accessKeyId;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                accessKeyId.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.accessKeyId = accessKeyId;
        args.cookie = cookie;
        resMxsString result$ = new resMxsString();
        client.call(mxsrpc.rpcRetrieveAccessKey_4, mxsrpc.MXSRPCVERSION_V4, args, result$, callback);
    }

    /**
     * The whole payload is one opaque mxsBytes data field followed by the cookie. Its inner
     * contents are not built or checked here.
     */
    public void rpcChangePassword_4(mxsBytes data, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsBytes data;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                data.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.data = data;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcChangePassword_4, mxsrpc.MXSRPCVERSION_V4, args, result$, callback);
    }

    /**
     * Sends objectId then cookie under V4 and replies with an mxsErrorCode. It has the same layout
     * as rpcDeleteObjectForcefully_4 and differs only in procedure number.
     */
    public void rpcMarkReducibleToSingleInstance_4(mxsString objectId, mxsBytes cookie, RpcCallback<mxsErrorCode> callback) throws OncRpcException, IOException
    {
        class Args implements XdrAble {
            public mxsString objectId;
            public mxsBytes cookie;

            @Override
            public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
                objectId.xdrEncode(xdr);
                cookie.xdrEncode(xdr);
            }

            @Override
            public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            }
        }
        Args args = new Args();
        args.objectId = objectId;
        args.cookie = cookie;
        mxsErrorCode result$ = new mxsErrorCode();
        client.call(mxsrpc.rpcMarkReducibleToSingleInstance_4, mxsrpc.MXSRPCVERSION_V4, args, result$, callback);
    }

}
