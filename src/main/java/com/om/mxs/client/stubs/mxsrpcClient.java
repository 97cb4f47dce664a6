package com.om.mxs.client.stubs;

/**
 * Client stub for the ONC RPC program "mxsrpc" (program number 600000000).
 * Procedures of protocol versions 2, 3 and 4 are available.
 */

public class mxsrpcClient
  extends org.acplt.oncrpc.OncRpcClientStub
{
  /** Constructs a <code>mxsrpcClient</code> stub for the mxsrpc version 4
   * program.  The remote program is located by consulting a port mapper service on
   * <code>host</code>.
   */
  public mxsrpcClient(java.net.InetAddress host, int protocol)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Port 0 makes the library ask the port mapper on host which port serves program
    // MXSRPCPROGRAM, version 4, over the given protocol. If nothing is registered, the constructor
    // throws. protocol is one of the OncRpcProtocols constants. The version given here only drives
    // this lookup; each procedure below still names its own version per call.
    super(host, mxsrpc.MXSRPCPROGRAM, mxsrpc.MXSRPCVERSION_V4, 0, protocol);
  }

  /** Constructs a <code>mxsrpcClient</code> stub for the mxsrpc version 4
   * program.  No port mapper service is consulted; the program is expected
   * at port <code>port</code> on <code>host</code>.
   */
  public mxsrpcClient(java.net.InetAddress host, int port, int protocol)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // With a nonzero port, the port mapper is not asked and no registration is checked. A port
    // that serves nothing, or serves another program, only shows up as an exception from the
    // constructor or from the first call.
    super(host, mxsrpc.MXSRPCPROGRAM, mxsrpc.MXSRPCVERSION_V4, port, protocol);
  }

  /** Constructs a <code>mxsrpcClient</code> stub for the program
   * reachable via <code>client</code>.
   */
  public mxsrpcClient(org.acplt.oncrpc.OncRpcClient client)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // The stub adopts the given client with the program, host and protocol it was created with.
    // Calls below still pass mxsrpc procedure numbers and their own version numbers, so the
    // wrapped client should address the mxsrpc program.
    super(client);
  }

  /** Constructs a <code>mxsrpcClient</code> stub.  The remote program is located
   * by consulting a port mapper service on
   * <code>host</code>.
   */
  public mxsrpcClient(java.net.InetAddress host, int program, int version, int protocol)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // program and version come from the caller and only decide what the port mapper is asked for
    // and which program the requests address. Procedure numbers and per-call versions still come
    // from the mxsrpc constants, whatever values are passed here.
    super(host, program, version, 0, protocol);
  }

  /** Constructs a <code>mxsrpcClient</code> stub.  No port mapper service is consulted; the program is expected
   * at port <code>port</code> on <code>host</code>.
   */
  public mxsrpcClient(java.net.InetAddress host, int program, int version, int port, int protocol)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // As above but with an explicit port, so no port mapper lookup takes place. The version
    // argument does not change the version sent by any procedure below.
    super(host, program, version, port, protocol);
  }

  /** Remote procedure 1, version 2: ping.
   * @param arg1 value sent to the server
   * @return the integer returned by the server
   */
  public int rpcPing_2(int arg1)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    org.acplt.oncrpc.XdrInt args$ = new org.acplt.oncrpc.XdrInt(arg1);

    // Make remote call:
    org.acplt.oncrpc.XdrInt result$ = new org.acplt.oncrpc.XdrInt();
    // The version passed here is the version carried in this request, not the one the stub was
    // constructed with. Every version-2 procedure in this stub passes MXSRPCVERSION, every
    // version-3 one MXSRPCVERSION_V3 and every version-4 one MXSRPCVERSION_V4. So one stub built
    // for version 4 issues calls of all three versions. The ping argument and reply are plain XDR
    // ints.
    client.call(mxsrpc.rpcPing_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$.intValue();
  }

  /** Remote procedure 2, version 2: requests a work permit.
   * @param vault vault name
   * @param user user name
   * @param targets targets of the operation
   * @param operation requested operation
   * @return work permit information
   */
  public resMxsWorkPermit rpcGetWorkPermit_2(mxsString vault, mxsString user, mxsTarget targets, mxsString operation)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      /**
       * The declaration order of these fields has no effect on the request; only the order of the
       * xdrEncode calls below does. The class is local to this method, so each method declares its
       * own XdrAble$ with its own fields without any clash of names.
       */
      public mxsString vault;
      public mxsString user;
      public mxsTarget targets;
      public mxsString operation;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        // These calls define the wire layout of the arguments. XDR carries no field names or tags,
        // so the server decodes vault, user, targets and operation strictly by position.
        // Reordering them, or inserting a field, makes the server read each value into the wrong
        // parameter or fail to decode the request. The same holds for every xdrEncode body in this
        // stub. Unlike most procedures here, no authentication cookie travels with this request.
        vault.xdrEncode(xdr);
        user.xdrEncode(xdr);
        targets.xdrEncode(xdr);
        operation.xdrEncode(xdr);
      }
      /**
       * Empty because this wrapper is only ever encoded, as the call's argument list. The reply is
       * decoded into result$, never into args$.
       */
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    // A new wrapper per call means no argument state stays in the stub between calls. The wrapper
    // stores references to the caller's objects, not copies, so they are encoded as they stand
    // when client.call runs. A null argument throws NullPointerException during encoding, since no
    // argument is checked for null here.
    XdrAble$ args$ = new XdrAble$();
    args$.vault = vault;
    args$.user = user;
    args$.targets = targets;
    args$.operation = operation;

    // Make remote call:
    resMxsWorkPermit result$ = new resMxsWorkPermit();
    // client.call encodes args$, waits for the reply and decodes it into result$ in place; result$
    // is then returned as is. Transport and RPC-level failures, such as a timeout or a rejected
    // call, surface as OncRpcException or IOException and leave no result to return.
    client.call(mxsrpc.rpcGetWorkPermit_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 3, version 2: creates a vault.
   * @param name name of the vault
   * @param adminUser name of the vault administrator
   * @param authKey authentication key of the administrator
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcCreateVault_2(mxsString name, mxsString adminUser, mxsBytes authKey, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString name;
      public mxsString adminUser;
      public mxsBytes authKey;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        // name and adminUser are both mxsString, and authKey and cookie are both mxsBytes. A
        // caller that swaps either pair still compiles and sends the values in the wrong slots.
        // The authentication cookie is encoded last here, as in every wrapper in this stub that
        // carries one.
        name.xdrEncode(xdr);
        adminUser.xdrEncode(xdr);
        authKey.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.name = name;
    args$.adminUser = adminUser;
    args$.authKey = authKey;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    // Errors the server reports for the operation arrive in the returned mxsErrorCode rather than
    // as an exception, so callers have to inspect it. Only transport and RPC-level failures throw.
    client.call(mxsrpc.rpcCreateVault_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 4, version 2: updates a vault.
   * @param name name of the vault
   * @param capabilities capabilities of the vault
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcUpdateVault_2(mxsString name, mxsCapabilityList capabilities, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString name;
      public mxsCapabilityList capabilities;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        name.xdrEncode(xdr);
        capabilities.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.name = name;
    args$.capabilities = capabilities;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    client.call(mxsrpc.rpcUpdateVault_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 5, version 2: removes a vault.
   * @param name name of the vault
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcRemoveVault_2(mxsString name, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString name;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        name.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.name = name;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    client.call(mxsrpc.rpcRemoveVault_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 6, version 2: creates a user.
   * @param name user name
   * @param authKey authentication key of the user
   * @param capabilities capabilities of the user
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcCreateUser_2(mxsString name, mxsBytes authKey, mxsCapabilityList capabilities, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString name;
      public mxsBytes authKey;
      public mxsCapabilityList capabilities;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        name.xdrEncode(xdr);
        authKey.xdrEncode(xdr);
        capabilities.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.name = name;
    args$.authKey = authKey;
    args$.capabilities = capabilities;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    client.call(mxsrpc.rpcCreateUser_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 7, version 2: updates a user.
   * @param name user name
   * @param authKey authentication key of the user
   * @param capabilities capabilities of the user
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcUpdateUser_2(mxsString name, mxsBytes authKey, mxsCapabilityList capabilities, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString name;
      public mxsBytes authKey;
      public mxsCapabilityList capabilities;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        // authKey and cookie are both mxsBytes, so swapping them at the call site goes unnoticed
        // by the compiler.
        name.xdrEncode(xdr);
        authKey.xdrEncode(xdr);
        capabilities.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.name = name;
    args$.authKey = authKey;
    args$.capabilities = capabilities;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    // The argument layout and types are the same as rpcCreateUser_2. Only the procedure constant
    // tells the server whether to create or update, so a copied method with the wrong constant
    // compiles and performs the other operation.
    client.call(mxsrpc.rpcUpdateUser_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 8, version 2: removes a user.
   * @param name user name
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcRemoveUser_2(mxsString name, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString name;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        name.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.name = name;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    client.call(mxsrpc.rpcRemoveUser_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 9, version 2: opens an object for writing.
   * @param objectId object identifier
   * @param offset start offset
   * @param metadata metadata of the object
   * @param policy policy of the object
   * @param overwrite whether an existing object is replaced
   * @param cookie cookie used for authentication
   * @return transaction ID result
   */
  public resMxsTransactionId rpcOpenWrite_2(mxsString objectId, mxsInt64 offset, mxsMetadataList metadata, mxsCapabilityList policy, mxsBool overwrite, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsInt64 offset;
      public mxsMetadataList metadata;
      public mxsCapabilityList policy;
      public mxsBool overwrite;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        // The order is objectId, offset, metadata, policy, overwrite, cookie. rpcOpenInMode_2 and
        // rpcOpenWrite_3 keep the first four positions and the trailing cookie; they differ only
        // in the types at the metadata or fifth position.
        objectId.xdrEncode(xdr);
        offset.xdrEncode(xdr);
        metadata.xdrEncode(xdr);
        policy.xdrEncode(xdr);
        overwrite.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.offset = offset;
    args$.metadata = metadata;
    args$.policy = policy;
    args$.overwrite = overwrite;
    args$.cookie = cookie;

    // Make remote call:
    resMxsTransactionId result$ = new resMxsTransactionId();
    client.call(mxsrpc.rpcOpenWrite_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 10, version 2: writes a buffer.
   * @param id transaction ID
   * @param buffer data to write
   * @param cookie cookie used for authentication
   * @return write result
   */
  public resMxsWrite rpcWrite_2(mxsInt64 id, mxsBytes buffer, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsInt64 id;
      public mxsBytes buffer;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        // buffer and cookie are both mxsBytes. A caller that swaps them still compiles and sends
        // the data in the cookie's slot.
        id.xdrEncode(xdr);
        buffer.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.id = id;
    args$.buffer = buffer;
    args$.cookie = cookie;

    // Make remote call:
    resMxsWrite result$ = new resMxsWrite();
    client.call(mxsrpc.rpcWrite_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 11, version 2: closes a write transaction.
   * @param id transaction ID
   * @param cookie cookie used for authentication
   * @return object identifier result
   */
  public resMxsObjectId rpcCloseWrite_2(mxsInt64 id, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsInt64 id;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        id.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.id = id;
    args$.cookie = cookie;

    // Make remote call:
    resMxsObjectId result$ = new resMxsObjectId();
    client.call(mxsrpc.rpcCloseWrite_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 12, version 2: opens an object for reading.
   * @param objectId object identifier
   * @param offset read start offset
   * @param chunkSize read chunk size
   * @param cookie cookie used for authentication
   * @return transaction ID result
   */
  public resMxsTransactionId rpcOpenRead_2(mxsString objectId, mxsInt64 offset, mxsUInt32 chunkSize, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsInt64 offset;
      public mxsUInt32 chunkSize;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        // chunkSize, an mxsUInt32, follows offset and is sent once when the object is opened.
        // rpcRead_2 passes its own numBytes on each call.
        objectId.xdrEncode(xdr);
        offset.xdrEncode(xdr);
        chunkSize.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.offset = offset;
    args$.chunkSize = chunkSize;
    args$.cookie = cookie;

    // Make remote call:
    resMxsTransactionId result$ = new resMxsTransactionId();
    client.call(mxsrpc.rpcOpenRead_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 13, version 2: reads bytes.
   * @param id transaction ID
   * @param numBytes number of bytes requested
   * @param cookie cookie used for authentication
   * @return bytes read
   */
  public resMxsBytes rpcRead_2(mxsInt64 id, mxsUInt32 numBytes, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsInt64 id;
      public mxsUInt32 numBytes;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        id.xdrEncode(xdr);
        numBytes.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.id = id;
    args$.numBytes = numBytes;
    args$.cookie = cookie;

    // Make remote call:
    resMxsBytes result$ = new resMxsBytes();
    client.call(mxsrpc.rpcRead_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 14, version 2: closes a read transaction.
   * @param id transaction ID
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcCloseRead_2(mxsInt64 id, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsInt64 id;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        id.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.id = id;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    client.call(mxsrpc.rpcCloseRead_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 15, version 2: cancels a streaming transaction.
   * @param id transaction ID
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcCancelStream_2(mxsInt64 id, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsInt64 id;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        id.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.id = id;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    // rpcCloseRead_2 takes the same id and cookie and returns the same mxsErrorCode. The procedure
    // constant is the only difference on the wire.
    client.call(mxsrpc.rpcCancelStream_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 16, version 2: deletes an object.
   * @param objectId object identifier
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcDeleteObject_2(mxsString objectId, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    client.call(mxsrpc.rpcDeleteObject_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 17, version 2: adds a metadata entry.
   * @param objectId object identifier
   * @param item attribute to add
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcAddMetadata_2(mxsString objectId, mxsAttribute item, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsAttribute item;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        item.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.item = item;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    client.call(mxsrpc.rpcAddMetadata_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 18, version 2: updates a metadata entry.
   * @param objectId object identifier
   * @param item attribute to replace
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcUpdateMetadata_2(mxsString objectId, mxsAttribute item, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsAttribute item;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        item.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.item = item;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    // rpcAddMetadata_2 sends this identical layout and returns the same type. The procedure
    // constant alone selects add or update.
    client.call(mxsrpc.rpcUpdateMetadata_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 19, version 2: removes a metadata entry.
   * @param objectId object identifier
   * @param key key of the attribute to remove
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcRemoveMetadata_2(mxsString objectId, mxsBytes key, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsBytes key;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        key.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.key = key;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    client.call(mxsrpc.rpcRemoveMetadata_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 20, version 2: retrieves one metadata value.
   * @param objectId object identifier
   * @param key key of the attribute
   * @param cookie cookie used for authentication
   * @return metadata value
   */
  public resMxsBytes rpcGetMetadataValue_2(mxsString objectId, mxsBytes key, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsBytes key;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        key.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.key = key;
    args$.cookie = cookie;

    // Make remote call:
    resMxsBytes result$ = new resMxsBytes();
    // The layout matches rpcRemoveMetadata_2: objectId, then key and cookie, both mxsBytes. The
    // procedure constant and the result type distinguish reading a value from removing it.
    client.call(mxsrpc.rpcGetMetadataValue_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 21, version 2: retrieves metadata entries.
   * @param objectId object identifier
   * @param metadataCookie continuation cookie for chunked results
   * @param numElem maximum number of elements in the result
   * @param cookie cookie used for authentication
   * @return metadata list
   */
  public resMxsMetadataList rpcGetMetadataList_2(mxsString objectId, mxsBytes metadataCookie, mxsUInt32 numElem, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsBytes metadataCookie;
      public mxsUInt32 numElem;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        // Two mxsBytes cookies travel here: metadataCookie continues a chunked listing, and cookie
        // authenticates. The continuation value comes before numElem, and the authentication
        // cookie comes last. The same order holds in rpcSearch_2, rpcGetCapabilityList_2,
        // rpcGetPolicyList_2, rpcGetMetadataList_3 and rpcSearchWithMd_4.
        objectId.xdrEncode(xdr);
        metadataCookie.xdrEncode(xdr);
        numElem.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.metadataCookie = metadataCookie;
    args$.numElem = numElem;
    args$.cookie = cookie;

    // Make remote call:
    resMxsMetadataList result$ = new resMxsMetadataList();
    client.call(mxsrpc.rpcGetMetadataList_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 22, version 2: searches objects.
   * @param term search term
   * @param searchCookie continuation cookie for paginated results
   * @param numElem maximum number of entries to return
   * @param cookie cookie used for authentication
   * @return list of matching object identifiers
   */
  public resMxsObjectIdList rpcSearch_2(mxsSearchTerm term, mxsBytes searchCookie, mxsUInt32 numElem, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsSearchTerm term;
      public mxsBytes searchCookie;
      public mxsUInt32 numElem;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        term.xdrEncode(xdr);
        searchCookie.xdrEncode(xdr);
        numElem.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.term = term;
    args$.searchCookie = searchCookie;
    args$.numElem = numElem;
    args$.cookie = cookie;

    // Make remote call:
    resMxsObjectIdList result$ = new resMxsObjectIdList();
    client.call(mxsrpc.rpcSearch_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 23, version 2: sets a capability.
   * @param id capability id
   * @param item value to set
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcSetCapability_2(mxsString id, mxsCapability item, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString id;
      public mxsCapability item;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        id.xdrEncode(xdr);
        item.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.id = id;
    args$.item = item;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    client.call(mxsrpc.rpcSetCapability_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 24, version 2: retrieves a capability value.
   * @param id capability id
   * @param key key of the capability value
   * @param cookie cookie used for authentication
   * @return capability value
   */
  public resMxsString rpcGetCapabilityValue_2(mxsString id, mxsString key, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString id;
      public mxsString key;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        id.xdrEncode(xdr);
        key.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.id = id;
    args$.key = key;
    args$.cookie = cookie;

    // Make remote call:
    resMxsString result$ = new resMxsString();
    client.call(mxsrpc.rpcGetCapabilityValue_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 25, version 2: retrieves a capability list.
   * @param id capability id
   * @param capabilitiesCookie continuation cookie for chunked results
   * @param numElem maximum number of elements to return
   * @param cookie cookie used for authentication
   * @return capability list
   */
  public resMxsCapabilityList rpcGetCapabilityList_2(mxsString id, mxsBytes capabilitiesCookie, mxsUInt32 numElem, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString id;
      public mxsBytes capabilitiesCookie;
      public mxsUInt32 numElem;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        id.xdrEncode(xdr);
        capabilitiesCookie.xdrEncode(xdr);
        numElem.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.id = id;
    args$.capabilitiesCookie = capabilitiesCookie;
    args$.numElem = numElem;
    args$.cookie = cookie;

    // Make remote call:
    resMxsCapabilityList result$ = new resMxsCapabilityList();
    client.call(mxsrpc.rpcGetCapabilityList_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 26, version 2: sets a policy entry.
   * @param objectId object identifier
   * @param item value to set
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcSetPolicy_2(mxsString objectId, mxsCapability item, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsCapability item;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        item.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.item = item;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    // rpcSetCapability_2 sends the identical layout: an mxsString, an mxsCapability, then the
    // cookie. The procedure constant alone decides whether a capability or an object's policy is
    // set.
    client.call(mxsrpc.rpcSetPolicy_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 27, version 2: retrieves a policy value.
   * @param objectId object identifier
   * @param key key of the policy value
   * @param cookie cookie used for authentication
   * @return policy value
   */
  public resMxsString rpcGetPolicyValue_2(mxsString objectId, mxsString key, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsString key;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        key.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.key = key;
    args$.cookie = cookie;

    // Make remote call:
    resMxsString result$ = new resMxsString();
    // The layout and result type are the same as rpcGetCapabilityValue_2. objectId and key are
    // both mxsString, as id and key are there, so swapped arguments compile.
    client.call(mxsrpc.rpcGetPolicyValue_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 28, version 2: retrieves a policy list.
   * @param objectId object identifier
   * @param capabilitiesCookie continuation cookie for chunked results
   * @param numElem maximum number of elements to return
   * @param cookie cookie used for authentication
   * @return policy list
   */
  public resMxsCapabilityList rpcGetPolicyList_2(mxsString objectId, mxsBytes capabilitiesCookie, mxsUInt32 numElem, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsBytes capabilitiesCookie;
      public mxsUInt32 numElem;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        capabilitiesCookie.xdrEncode(xdr);
        numElem.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.capabilitiesCookie = capabilitiesCookie;
    args$.numElem = numElem;
    args$.cookie = cookie;

    // Make remote call:
    resMxsCapabilityList result$ = new resMxsCapabilityList();
    // The argument layout and result type are the same as rpcGetCapabilityList_2, with objectId in
    // place of id. Only the procedure constant decides whether capabilities or an object's policy
    // are listed.
    client.call(mxsrpc.rpcGetPolicyList_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 29, version 2: closes an update transaction.
   * @param id transaction ID
   * @param checksum checksum of the data
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcCloseUpdate_2(mxsInt64 id, mxsString checksum, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsInt64 id;
      public mxsString checksum;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        id.xdrEncode(xdr);
        checksum.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.id = id;
    args$.checksum = checksum;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    client.call(mxsrpc.rpcCloseUpdate_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 30, version 2: asynchronous write.
   * The call does not wait for a reply.
   * @param id transaction ID
   * @param packet data to write
   * @param cookie cookie used for authentication
   */
  public void rpcAWrite_2(mxsInt64 id, mxsPacket packet, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsInt64 id;
      public mxsPacket packet;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        id.xdrEncode(xdr);
        packet.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    // Only the three-argument client.call is used below, with no result object. No reply is
    // decoded, so this method returns without learning whether the server accepted the packet. The
    // progress of these packets is queried separately through rpcAWriteStatus_2, with the expected
    // packet count and the last packet id.
    XdrAble$ args$ = new XdrAble$();
    args$.id = id;
    args$.packet = packet;
    args$.cookie = cookie;

    // Make remote call:
    client.call(mxsrpc.rpcAWrite_2, mxsrpc.MXSRPCVERSION, args$);
  }

  /** Remote procedure 31, version 2: status of asynchronous writes.
   * @param id transaction ID
   * @param expectedPackets number of packets expected
   * @param lastPacketId id of the last packet
   * @param cookie cookie used for authentication
   * @return write status
   */
  public resMxsAWriteStatus rpcAWriteStatus_2(mxsInt64 id, mxsInt64 expectedPackets, mxsInt64 lastPacketId, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsInt64 id;
      public mxsInt64 expectedPackets;
      public mxsInt64 lastPacketId;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        // id, expectedPackets and lastPacketId are all mxsInt64 and go out in this order. The
        // compiler cannot catch a caller swapping them, and the server reads them only by
        // position.
        id.xdrEncode(xdr);
        expectedPackets.xdrEncode(xdr);
        lastPacketId.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.id = id;
    args$.expectedPackets = expectedPackets;
    args$.lastPacketId = lastPacketId;
    args$.cookie = cookie;

    // Make remote call:
    resMxsAWriteStatus result$ = new resMxsAWriteStatus();
    client.call(mxsrpc.rpcAWriteStatus_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 32, version 2: opens an object in a given mode.
   * @param objectId object identifier
   * @param offset start offset
   * @param metadata metadata of the object
   * @param policy policy of the object
   * @param mode open mode flags
   * @param cookie cookie used for authentication
   * @return transaction ID result
   */
  public resMxsTransactionId rpcOpenInMode_2(mxsString objectId, mxsInt64 offset, mxsMetadataList metadata, mxsCapabilityList policy, mxsUInt32 mode, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsInt64 offset;
      public mxsMetadataList metadata;
      public mxsCapabilityList policy;
      public mxsUInt32 mode;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        offset.xdrEncode(xdr);
        metadata.xdrEncode(xdr);
        policy.xdrEncode(xdr);
        // mode takes the fifth position that the mxsBool overwrite holds in rpcOpenWrite_2,
        // encoded as an mxsUInt32. The other fields match that procedure in type and order.
        mode.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.offset = offset;
    args$.metadata = metadata;
    args$.policy = policy;
    args$.mode = mode;
    args$.cookie = cookie;

    // Make remote call:
    resMxsTransactionId result$ = new resMxsTransactionId();
    client.call(mxsrpc.rpcOpenInMode_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 33, version 2: closes a write transaction with a checksum.
   * @param id transaction ID
   * @param checksum checksum of the data
   * @param cookie cookie used for authentication
   * @return object identifier result
   */
  public resMxsObjectId rpcCloseWriteDigest_2(mxsInt64 id, mxsString checksum, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsInt64 id;
      public mxsString checksum;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        id.xdrEncode(xdr);
        checksum.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.id = id;
    args$.checksum = checksum;
    args$.cookie = cookie;

    // Make remote call:
    resMxsObjectId result$ = new resMxsObjectId();
    // The layout is the same as rpcCloseUpdate_2: id, then checksum as mxsString, then cookie.
    // This procedure returns resMxsObjectId rather than mxsErrorCode.
    client.call(mxsrpc.rpcCloseWriteDigest_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 34, version 2: reads bytes at an offset.
   * @param id transaction ID
   * @param offset read offset
   * @param numBytes number of bytes requested
   * @param cookie cookie used for authentication
   * @return bytes read
   */
  public resMxsBytes rpcReadAt_2(mxsInt64 id, mxsInt64 offset, mxsUInt32 numBytes, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsInt64 id;
      public mxsInt64 offset;
      public mxsUInt32 numBytes;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        // offset sits between the transaction id and numBytes. id and offset are both mxsInt64, so
        // swapping them compiles.
        id.xdrEncode(xdr);
        offset.xdrEncode(xdr);
        numBytes.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.id = id;
    args$.offset = offset;
    args$.numBytes = numBytes;
    args$.cookie = cookie;

    // Make remote call:
    resMxsBytes result$ = new resMxsBytes();
    client.call(mxsrpc.rpcReadAt_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 36, version 2: opens an object in a given mode, returning a transaction object.
   * @param objectId object identifier
   * @param offset start offset
   * @param metadata metadata of the object
   * @param policy policy of the object
   * @param mode open mode flags
   * @param cookie cookie used for authentication
   * @return transaction result
   */
  public resMxsTransaction rpcOpenInModeExt_2(mxsString objectId, mxsInt64 offset, mxsMetadataList metadata, mxsCapabilityList policy, mxsUInt32 mode, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsInt64 offset;
      public mxsMetadataList metadata;
      public mxsCapabilityList policy;
      public mxsUInt32 mode;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        offset.xdrEncode(xdr);
        metadata.xdrEncode(xdr);
        policy.xdrEncode(xdr);
        mode.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.offset = offset;
    args$.metadata = metadata;
    args$.policy = policy;
    args$.mode = mode;
    args$.cookie = cookie;

    // Make remote call:
    resMxsTransaction result$ = new resMxsTransaction();
    // The arguments match rpcOpenInMode_2 exactly. This procedure differs in its number and in
    // decoding the reply into resMxsTransaction instead of resMxsTransactionId. result$ has to be
    // the type this procedure's reply carries.
    client.call(mxsrpc.rpcOpenInModeExt_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 37, version 2: closes a transaction with a checksum.
   * @param id transaction ID
   * @param checksum checksum of the data
   * @param cookie cookie used for authentication
   * @return digest string result
   */
  public resMxsString rpcCloseWithDigest_2(mxsInt64 id, mxsBytes checksum, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsInt64 id;
      public mxsBytes checksum;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        id.xdrEncode(xdr);
        checksum.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.id = id;
    args$.checksum = checksum;
    args$.cookie = cookie;

    // Make remote call:
    resMxsString result$ = new resMxsString();
    // checksum is sent as mxsBytes here, whereas rpcCloseUpdate_2 and rpcCloseWriteDigest_2 take
    // an mxsString. Each wrapper keeps the type its own procedure expects. The reply decodes into
    // resMxsString.
    client.call(mxsrpc.rpcCloseWithDigest_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 39, version 2: asynchronous write at an offset.
   * The call does not wait for a reply.
   * @param id transaction ID
   * @param offset write offset
   * @param buffer data to write
   * @param cookie cookie used for authentication
   */
  public void rpcARaoWrite_2(mxsInt64 id, mxsInt64 offset, mxsBytes buffer, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsInt64 id;
      public mxsInt64 offset;
      public mxsBytes buffer;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        id.xdrEncode(xdr);
        offset.xdrEncode(xdr);
        buffer.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    // As with rpcAWrite_2, the call below passes no result object and decodes no reply. A failure
    // the server meets while storing the buffer at offset is not reported by this method. Unlike
    // rpcAWrite_2, the data goes as raw mxsBytes with an explicit offset rather than as an
    // mxsPacket.
    XdrAble$ args$ = new XdrAble$();
    args$.id = id;
    args$.offset = offset;
    args$.buffer = buffer;
    args$.cookie = cookie;

    // Make remote call:
    client.call(mxsrpc.rpcARaoWrite_2, mxsrpc.MXSRPCVERSION, args$);
  }

  /** Remote procedure 40, version 2: truncates the opened object.
   * @param id transaction ID
   * @param length new length
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcTruncate_2(mxsInt64 id, mxsInt64 length, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsInt64 id;
      public mxsInt64 length;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        // id and length are both mxsInt64, with the transaction id first. A caller passing them
        // the other way round still compiles.
        id.xdrEncode(xdr);
        length.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.id = id;
    args$.length = length;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    client.call(mxsrpc.rpcTruncate_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 41, version 2: adds a list of metadata entries.
   * @param objectId object identifier
   * @param items attributes to add
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcAddMetadataList_2(mxsString objectId, mxsMetadataList items, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsMetadataList items;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        items.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.items = items;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    client.call(mxsrpc.rpcAddMetadataList_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 42, version 2: reads a packet at an offset.
   * @param id transaction ID
   * @param offset read offset
   * @param numBytes number of bytes to read
   * @param cookie cookie used for authentication
   * @return packet result
   */
  public resMxsPacket rpcAReadAt_2(mxsInt64 id, mxsInt64 offset, mxsUInt32 numBytes, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsInt64 id;
      public mxsInt64 offset;
      public mxsUInt32 numBytes;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        id.xdrEncode(xdr);
        offset.xdrEncode(xdr);
        numBytes.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.id = id;
    args$.offset = offset;
    args$.numBytes = numBytes;
    args$.cookie = cookie;

    // Make remote call:
    resMxsPacket result$ = new resMxsPacket();
    client.call(mxsrpc.rpcAReadAt_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 43, version 2: reads a packet at an offset.
   * @param id transaction ID
   * @param offset read offset
   * @param numBytes number of bytes to read
   * @param cookie cookie used for authentication
   * @return packet result
   */
  public resMxsPacket rpcARaoRead_2(mxsInt64 id, mxsInt64 offset, mxsUInt32 numBytes, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsInt64 id;
      public mxsInt64 offset;
      public mxsUInt32 numBytes;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        id.xdrEncode(xdr);
        offset.xdrEncode(xdr);
        numBytes.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.id = id;
    args$.offset = offset;
    args$.numBytes = numBytes;
    args$.cookie = cookie;

    // Make remote call:
    resMxsPacket result$ = new resMxsPacket();
    // The argument layout (id, offset, numBytes, cookie) and the result type are identical to
    // rpcAReadAt_2. The procedure constant alone selects this procedure, so a copied method left
    // with the other constant compiles and calls the other procedure.
    client.call(mxsrpc.rpcARaoRead_2, mxsrpc.MXSRPCVERSION, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 9, version 3: opens an object for writing.
   * @param objectId object identifier
   * @param offset start offset
   * @param metadata metadata of the object
   * @param policy policy of the object
   * @param overwrite whether an existing object is replaced
   * @param cookie cookie used for authentication
   * @return transaction ID result
   */
  public resMxsTransactionId rpcOpenWrite_3(mxsString objectId, mxsInt64 offset, mxsMetadataListV2 metadata, mxsCapabilityList policy, mxsBool overwrite, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsInt64 offset;
      public mxsMetadataListV2 metadata;
      public mxsCapabilityList policy;
      public mxsBool overwrite;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        offset.xdrEncode(xdr);
        metadata.xdrEncode(xdr);
        policy.xdrEncode(xdr);
        overwrite.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.offset = offset;
    args$.metadata = metadata;
    args$.policy = policy;
    args$.overwrite = overwrite;
    args$.cookie = cookie;

    // Make remote call:
    resMxsTransactionId result$ = new resMxsTransactionId();
    // Version-3 procedures reuse the procedure numbers of their version-2 counterparts;
    // rpcOpenWrite_2 is also procedure 9. They differ only in taking mxsMetadataListV2. The
    // version constant and the V2 metadata type have to change together. Otherwise the header
    // names one version while the body carries the other version's layout.
    client.call(mxsrpc.rpcOpenWrite_3, mxsrpc.MXSRPCVERSION_V3, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 17, version 3: adds a metadata entry.
   * @param objectId object identifier
   * @param item attribute to add
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcAddMetadata_3(mxsString objectId, mxsAttributeV2 item, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsAttributeV2 item;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        item.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.item = item;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    // Pairs mxsAttributeV2 with MXSRPCVERSION_V3. rpcAddMetadata_2 sends mxsAttribute under
    // MXSRPCVERSION with the same procedure number, so type and version must change together.
    client.call(mxsrpc.rpcAddMetadata_3, mxsrpc.MXSRPCVERSION_V3, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 18, version 3: updates a metadata entry.
   * @param objectId object identifier
   * @param item attribute to replace
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcUpdateMetadata_3(mxsString objectId, mxsAttributeV2 item, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsAttributeV2 item;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        item.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.item = item;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    client.call(mxsrpc.rpcUpdateMetadata_3, mxsrpc.MXSRPCVERSION_V3, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 21, version 3: retrieves metadata entries.
   * @param objectId object identifier
   * @param metadataCookie continuation cookie for chunked results
   * @param numElem maximum number of elements in the result
   * @param cookie cookie used for authentication
   * @return metadata list
   */
  public resMxsMetadataListV2 rpcGetMetadataList_3(mxsString objectId, mxsBytes metadataCookie, mxsUInt32 numElem, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsBytes metadataCookie;
      public mxsUInt32 numElem;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        metadataCookie.xdrEncode(xdr);
        numElem.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.metadataCookie = metadataCookie;
    args$.numElem = numElem;
    args$.cookie = cookie;

    // Make remote call:
    resMxsMetadataListV2 result$ = new resMxsMetadataListV2();
    // The arguments are the same as rpcGetMetadataList_2. Only the version and the result type
    // separate the two: here the reply is decoded as resMxsMetadataListV2 under MXSRPCVERSION_V3.
    client.call(mxsrpc.rpcGetMetadataList_3, mxsrpc.MXSRPCVERSION_V3, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 32, version 3: opens an object in a given mode.
   * @param objectId object identifier
   * @param offset start offset
   * @param metadata metadata of the object
   * @param policy policy of the object
   * @param mode open mode flags
   * @param cookie cookie used for authentication
   * @return transaction ID result
   */
  public resMxsTransactionId rpcOpenInMode_3(mxsString objectId, mxsInt64 offset, mxsMetadataListV2 metadata, mxsCapabilityList policy, mxsUInt32 mode, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsInt64 offset;
      public mxsMetadataListV2 metadata;
      public mxsCapabilityList policy;
      public mxsUInt32 mode;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        offset.xdrEncode(xdr);
        metadata.xdrEncode(xdr);
        policy.xdrEncode(xdr);
        mode.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.offset = offset;
    args$.metadata = metadata;
    args$.policy = policy;
    args$.mode = mode;
    args$.cookie = cookie;

    // Make remote call:
    resMxsTransactionId result$ = new resMxsTransactionId();
    client.call(mxsrpc.rpcOpenInMode_3, mxsrpc.MXSRPCVERSION_V3, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 36, version 3: opens an object in a given mode, returning a transaction object.
   * @param objectId object identifier
   * @param offset start offset
   * @param metadata metadata of the object
   * @param policy policy of the object
   * @param mode open mode flags
   * @param cookie cookie used for authentication
   * @return transaction result
   */
  public resMxsTransaction rpcOpenInModeExt_3(mxsString objectId, mxsInt64 offset, mxsMetadataListV2 metadata, mxsCapabilityList policy, mxsUInt32 mode, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsInt64 offset;
      public mxsMetadataListV2 metadata;
      public mxsCapabilityList policy;
      public mxsUInt32 mode;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        offset.xdrEncode(xdr);
        metadata.xdrEncode(xdr);
        policy.xdrEncode(xdr);
        mode.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.offset = offset;
    args$.metadata = metadata;
    args$.policy = policy;
    args$.mode = mode;
    args$.cookie = cookie;

    // Make remote call:
    resMxsTransaction result$ = new resMxsTransaction();
    client.call(mxsrpc.rpcOpenInModeExt_3, mxsrpc.MXSRPCVERSION_V3, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 41, version 3: adds a list of metadata entries.
   * @param objectId object identifier
   * @param items attributes to add
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcAddMetadataList_3(mxsString objectId, mxsMetadataListV2 items, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsMetadataListV2 items;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        items.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.items = items;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    // As with the other version-3 procedures, the V2 list type and MXSRPCVERSION_V3 go together.
    // rpcAddMetadataList_2 sends mxsMetadataList under MXSRPCVERSION.
    client.call(mxsrpc.rpcAddMetadataList_3, mxsrpc.MXSRPCVERSION_V3, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 44, version 4: triggers destubbing of an object.
   * @param objectId object identifier
   * @param cookie cookie used for authentication
   * @return asynchronous operation response
   */
  public resMxsAsyncOperationResponse rpcTriggerDestubbing_4(mxsString objectId, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.cookie = cookie;

    // Make remote call:
    resMxsAsyncOperationResponse result$ = new resMxsAsyncOperationResponse();
    // The reply decodes into resMxsAsyncOperationResponse rather than mxsErrorCode.
    // rpcDeleteObjectForcefully_4 and rpcMarkReducibleToSingleInstance_4 use the same
    // objectId-then-cookie layout.
    client.call(mxsrpc.rpcTriggerDestubbing_4, mxsrpc.MXSRPCVERSION_V4, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 45, version 4: deletes an object forcefully.
   * @param objectId object identifier
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcDeleteObjectForcefully_4(mxsString objectId, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    // The layout and result type are the same as rpcDeleteObject_2. The procedure constant and
    // MXSRPCVERSION_V4 are what distinguish the forceful delete.
    client.call(mxsrpc.rpcDeleteObjectForcefully_4, mxsrpc.MXSRPCVERSION_V4, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 46, version 4: searches objects and returns them with metadata.
   * @param term search term
   * @param searchCookie continuation cookie for paginated results
   * @param numElem maximum number of entries to return
   * @param cookie cookie used for authentication
   * @return list of matching entities with metadata
   */
  public resMxsEntityWithMdList rpcSearchWithMd_4(mxsSearchTerm term, mxsBytes searchCookie, mxsUInt32 numElem, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsSearchTerm term;
      public mxsBytes searchCookie;
      public mxsUInt32 numElem;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        term.xdrEncode(xdr);
        searchCookie.xdrEncode(xdr);
        numElem.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.term = term;
    args$.searchCookie = searchCookie;
    args$.numElem = numElem;
    args$.cookie = cookie;

    // Make remote call:
    resMxsEntityWithMdList result$ = new resMxsEntityWithMdList();
    // The arguments match rpcSearch_2. This version-4 procedure differs in its constant, its
    // version and its result type, resMxsEntityWithMdList.
    client.call(mxsrpc.rpcSearchWithMd_4, mxsrpc.MXSRPCVERSION_V4, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 47, version 4: authenticates.
   * @param authMethod authentication method
   * @param authVersion authentication version
   * @param authData authentication token data
   * @return authentication result
   */
  public resMxsAuthResult rpcAuthenticate_4(mxsUInt32 authMethod, mxsUInt32 authVersion, mxsAuthTokenBytes authData)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsUInt32 authMethod;
      public mxsUInt32 authVersion;
      public mxsAuthTokenBytes authData;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        authMethod.xdrEncode(xdr);
        authVersion.xdrEncode(xdr);
        authData.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.authMethod = authMethod;
    args$.authVersion = authVersion;
    args$.authData = authData;

    // Make remote call:
    resMxsAuthResult result$ = new resMxsAuthResult();
    // This is the only version-4 request here that carries no authentication cookie. authMethod
    // and authVersion, both mxsUInt32, precede authData, so swapping the two numbers compiles but
    // sends them in the wrong slots.
    client.call(mxsrpc.rpcAuthenticate_4, mxsrpc.MXSRPCVERSION_V4, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 48, version 4: logs out.
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcLogout_4(mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    // A single argument needs no wrapper class. The mxsBytes cookie is itself passed to
    // client.call as the whole argument list, so the request body is exactly the encoded cookie. A
    // second argument would need a local XdrAble$ like the other methods use.
    client.call(mxsrpc.rpcLogout_4, mxsrpc.MXSRPCVERSION_V4, cookie, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 50, version 4: retrieves privileges of identities.
   * @param identitiesFilter identities to query
   * @param flags privilege flags
   * @param maxResults maximum number of results
   * @param continuationCookie continuation cookie for paginated results
   * @param cookie cookie used for authentication
   * @return privileges of the identities
   */
  public resMxsPrivilegesForIdentities rpcGetPrivilegesOnEntities_4(mxsIdentityIdList identitiesFilter, mxsPrivilegeFlagsList flags, mxsUInt32 maxResults, mxsBytes continuationCookie, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsIdentityIdList identitiesFilter;
      public mxsPrivilegeFlagsList flags;
      public mxsUInt32 maxResults;
      public mxsBytes continuationCookie;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        // Unlike the other paginated calls, the count maxResults is encoded before the
        // continuation cookie here. Keep this order rather than aligning it with
        // rpcGetMetadataList_2. continuationCookie and cookie are both mxsBytes, so swapped
        // arguments still compile.
        identitiesFilter.xdrEncode(xdr);
        flags.xdrEncode(xdr);
        maxResults.xdrEncode(xdr);
        continuationCookie.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.identitiesFilter = identitiesFilter;
    args$.flags = flags;
    args$.maxResults = maxResults;
    args$.continuationCookie = continuationCookie;
    args$.cookie = cookie;

    // Make remote call:
    resMxsPrivilegesForIdentities result$ = new resMxsPrivilegesForIdentities();
    client.call(mxsrpc.rpcGetPrivilegesOnEntities_4, mxsrpc.MXSRPCVERSION_V4, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 51, version 4: retrieves an access key.
   * @param accessKeyId access key id
   * @param cookie cookie used for authentication
   * @return access key result
   */
  public resMxsString rpcRetrieveAccessKey_4(mxsString accessKeyId, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString accessKeyId;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        accessKeyId.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.accessKeyId = accessKeyId;
    args$.cookie = cookie;

    // Make remote call:
    resMxsString result$ = new resMxsString();
    client.call(mxsrpc.rpcRetrieveAccessKey_4, mxsrpc.MXSRPCVERSION_V4, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 52, version 4: changes a password.
   * @param data password change data
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcChangePassword_4(mxsBytes data, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsBytes data;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        // data and cookie are both mxsBytes, with data first; the two are told apart only by
        // position.
        data.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.data = data;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    client.call(mxsrpc.rpcChangePassword_4, mxsrpc.MXSRPCVERSION_V4, args$, result$);

    // Decode result:
    return result$;
  }

  /** Remote procedure 53, version 4: marks an object as reducible to a single instance.
   * @param objectId object identifier
   * @param cookie cookie used for authentication
   * @return error code
   */
  public mxsErrorCode rpcMarkReducibleToSingleInstance_4(mxsString objectId, mxsBytes cookie)
    throws org.acplt.oncrpc.OncRpcException, java.io.IOException
  {
    // Encode arguments:
    class XdrAble$ implements org.acplt.oncrpc.XdrAble
    {
      public mxsString objectId;
      public mxsBytes cookie;
      public void xdrEncode(org.acplt.oncrpc.XdrEncodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
        objectId.xdrEncode(xdr);
        cookie.xdrEncode(xdr);
      }
      public void xdrDecode(org.acplt.oncrpc.XdrDecodingStream xdr)
        throws org.acplt.oncrpc.OncRpcException, java.io.IOException
      {
      }
    };
    XdrAble$ args$ = new XdrAble$();
    args$.objectId = objectId;
    args$.cookie = cookie;

    // Make remote call:
    mxsErrorCode result$ = new mxsErrorCode();
    client.call(mxsrpc.rpcMarkReducibleToSingleInstance_4, mxsrpc.MXSRPCVERSION_V4, args$, result$);

    // Decode result:
    return result$;
  }
}
