/*
 * Gives a cluster client its remote operations: each call builds a command with CommandFactory,
 * runs it to completion through the shared CommandExecutor with the security guard proxy from
 * reserveSG, and turns failures into IOException through ExceptionUtils.wrap. Streams,
 * random-access objects and async drivers are built by ObjectAccessFactory on an already executed
 * open command. Metadata, search and audit iterators receive this client itself. The guard proxy
 * is fetched lazily and cached in _secguard, while reserveSG and dispose share the client's lock
 * and the disposed flag, so once dispose finishes every later guard request fails. Async handling
 * is chosen from the validated protocol name.
 */
package com.om.mxs.client;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.InternalDataConversions;
import com.om.mxs.client.internal.NodeFactory;
import com.om.mxs.client.internal.NodeFactoryInterface;
import com.om.mxs.client.internal.OperationThreadContext;
import com.om.mxs.client.internal.SecurityGuardProxy;
import com.om.mxs.client.internal.SecurityInit;
import com.om.mxs.client.internal.Session;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.command.AuthenticateCmd;
import com.om.mxs.client.internal.command.ChangePasswordCmd;
import com.om.mxs.client.internal.command.Command;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.CommandFactory;
import com.om.mxs.client.internal.command.DeleteObjectCmd;
import com.om.mxs.client.internal.command.DeleteObjectForcefullyCmd;
import com.om.mxs.client.internal.command.GetAppCapabilitiesCommand;
import com.om.mxs.client.internal.command.GetCapabilitiesOnVaultCommand;
import com.om.mxs.client.internal.command.GetClusterMetadataValueCmd;
import com.om.mxs.client.internal.command.GetMetadataListCmd;
import com.om.mxs.client.internal.command.GetMetadataValueCmd;
import com.om.mxs.client.internal.command.GetVaultMetadataValueCmd;
import com.om.mxs.client.internal.command.ListPrivilegesOnEntityCmd;
import com.om.mxs.client.internal.command.LogoutCmd;
import com.om.mxs.client.internal.command.MarkReducibleToSingleInstanceCommand;
import com.om.mxs.client.internal.command.OpenRaoExtCmd;
import com.om.mxs.client.internal.command.OpenReadCmd;
import com.om.mxs.client.internal.command.OpenWriteExtCmd;
import com.om.mxs.client.internal.command.RetrieveAccessKeyCmd;
import com.om.mxs.client.internal.command.TriggerDestubbingCommand;
import com.om.mxs.client.internal.command.UpdateMetadataCmd;
import com.om.mxs.client.japi.async.OperationInitResult;
import com.om.mxs.client.japi.cred.AccessKey;
import com.om.mxs.client.japi.cred.Credentials;
import com.om.mxs.client.japi.iam.AppCapability;
import com.om.mxs.client.japi.internal.AuthenticationSessionInfo;
import com.om.mxs.client.japi.internal.ListPrivilegesOnEntitiesRequest;
import com.om.mxs.client.japi.internal.ListPrivilegesOnEntitiesResult;
import com.om.mxs.client.rao.AsyncRWDriver;
import com.om.mxs.client.rao.AsyncReadWriteHandler;
import com.om.mxs.client.rao.RandomAccessObject;
import com.om.mxs.client.rao.RandomAccessObjectWithOffsets;
import com.om.mxs.client.utils.ExceptionUtils;
import com.om.mxs.client.utils.RpcUtils;
import com.om.mxs.client.utils.StringUtils;
import com.om.mxs.util.OID;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements cluster client for mxs. This is the main client interface,
 * through which all cluster requests will be resolved and sent. The client
 * fetches the security guard lazily on first use.
 *
 */
public class InternalRpcClient implements Client {

    	// Cluster addresses (trimmed, without duplicates)
	protected final String[] _addresses;
	/**
	 * TCP type that RpcUtils derives from _protocolName; reserveSG passes it with the addresses to
	 * the node factory when it fetches the guard.
	 */
	protected final int _rpcProtocol;
	/**
	 * Validated protocol name; the names "arpc" and "asrpc" select the async paths in
	 * createInputStream and isAsync, while createOutputStream asks RpcUtils.isAsync instead.
	 */
	protected final String _protocolName;
	
        // Client is marked disposed, when it is closed with dispose() method.
        protected boolean disposed = false; 
        
	/**
	 * Holds cluster id, vault, user and password; its cluster id string keys the guard lookup in
	 * reserveSG, and its vault is the fallback in getVaultForSession.
	 */
	private final Session _session;
	/**
	 * Null until the first reserveSG stores the factory result; a null result is stored as well,
	 * so the next reserveSG asks the factory again. dispose disposes it if present.
	 */
	private SecurityGuardProxy _secguard;
	
    	/**
    	 * Created with this client in the constructor; it supplies the guard and is disposed by
    	 * dispose whether or not a guard was ever fetched.
    	 */
    	private final NodeFactoryInterface _nodefactory;
	
    	/**
    	 * _verbose gates log() at INFO and _debug gates debug(); both are plain fields changed
    	 * through setVerbose and setDebug.
    	 */
    	protected boolean _verbose = false;
    	protected boolean _debug = false;

	/**
	 * Executor bound to the session and node factory; every command here runs through
	 * executeSecureComplete, and it is also handed to the streams and handlers built from those
	 * commands.
	 */
	private final CommandExecutor _ce;
	
	/**
	 * Shared by the add-metadata, authenticate, logout and change-password commands built by this
	 * client.
	 */
	private final InternalClientContext _clientContext;
	
    	/**
    	 * One logger for all instances, returned by getLogger.
    	 */
    	private final static Logger _logger = Logger.getLogger(InternalRpcClient.class.getName());

    	/** client constructor
	 *
	 * @param secure whether to connect via secure protocol
	 * @param address IPs (or hostnames) of the cluster
	 * @param vault vault to connect to
	 * @param user username, sets user property
	 * @param password Password for the user.
	 */
	public InternalRpcClient(boolean secure, List<String> address, String vault, String user, String password) {
		// Delegates with a null cluster id; the list becomes an array in a later constructor.
		this(null, secure, address, vault, user, password);
	}
	
	public InternalRpcClient(OID clusterId, boolean secure, String[] addresses) {
	    // Vault, user and password stay null in the session created from here.
	    this(clusterId, secure, addresses, null, null, null);
	}
	
	public InternalRpcClient(OID clusterId, boolean secure, List<String> addresses) {
	    this(clusterId, secure, addresses, null, null, null);
	}
	
	public InternalRpcClient(OID clusterId, boolean secure, List<String> addresses, 
		  String vault, String user, String password) {
	    // A null list throws NullPointerException here, before any field is set.
	    this(clusterId, secure, addresses.toArray(new String[addresses.size()]), vault, user, password);
	}
	
	public InternalRpcClient(OID clusterId, boolean secure, String[] addresses, 
	    	String vault, String user, String password) {
		// secure selects "srpc", otherwise "rpc"; the name is then validated in the main
		// constructor.
		this(clusterId, secure ? "srpc" : "rpc", addresses, vault, user, password);
	}

	InternalRpcClient(OID clusterId, String protocol, String[] addresses) {
		this(clusterId, protocol, addresses, null, null, null);
	}
	
	/**
	 * Steps run in dependency order: addresses and protocol first, then the session, then the node
	 * factory (which receives this), then the executor that needs both session and factory, and
	 * SecurityInit last. No guard is fetched here; that waits for the first reserveSG.
	 */
	public InternalRpcClient(OID clusterId, String protocol, String[] addresses, String vault, String user, String password) { 
	    	this._clientContext = new InternalClientContext();
	    	
		// This sanitized copy is what getCluster returns and what reserveSG sends to the factory;
		// the FINE log below prints the raw input array instead.
		_addresses = sanitizeAddresses(addresses);
		_protocolName = RpcUtils.getValidProtocolName(protocol);
		_rpcProtocol = RpcUtils.getTcpTypeForProtoName(_protocolName);
		if (_logger.isLoggable(Level.FINE)) {
		    StringBuilder sb = new StringBuilder();
		    for(int i = 0; i < addresses.length; i++) {
			sb.append(addresses[i]).append(", ");
		    }
		    _logger.log(Level.FINE, "Create new InternalRpcClient " + this + " and SG to: cluster=" + 
			clusterId + ", protocol="+_protocolName+", rpcProtocol: "+ _rpcProtocol + ", adr=" + sb.toString() + "vault=" + vault);
		}
		_session = Session.newSession(clusterId, vault, user, password, _protocolName);
		_nodefactory = new NodeFactory(this);
		_ce = new CommandExecutor(_session, _nodefactory);
		
		SecurityInit.initializeSecurity();
	}
	
	@Override
	protected void finalize() throws Throwable {
	    // If dispose was never called, garbage collection still releases the guard and node
	    // factory; when already disposed, dispose returns at once.
	    getLogger().log(Level.FINE, "Finalize client: " + this);
	    dispose();
	    super.finalize();
	}
	
	@Override
	public synchronized void dispose() {
	    // A second call returns here without disposing the guard or factory again.
	    if (disposed) {
		return;
	    }
	    
	    if (_logger.isLoggable(Level.FINE)) {
		_logger.log(Level.FINE, "Disposing the client: " + this);
	    }
	    
	    // Guard disposal errors are logged and swallowed so the node factory is still disposed and
	    // the client still ends up marked disposed.
	    try {
		SecurityGuardProxy sg = _secguard;
		if (sg != null) {
		    sg.dispose();
		}
	    }
	    catch (Exception e) {
	        getLogger().log(Level.WARNING, "Unexpected exception on closing secGuard: "+e.getMessage());
	    } 
	    
	    get_nodefactory().dispose();
	    
	    // Set last; from here on reserveSG throws IOException, so every operation needing the
	    // guard fails.
	    disposed = true;
	}
	
	@Override
	public OID getClusterId() {
	    return _session.get_clusterId();
	}
	
	@Override
	public String getUser() {
		return _session.getUser();
	}

	@Override
	public String getPwd() {
		return _session.getPassword();
	}

	@Override
	public String[] getCluster() {
		// Returns the same array instance held in the field.
		return _addresses;
	}

	@Override
	public void setVerbose(boolean verbose) {
		_verbose = verbose;
	}

	@Override
	public void setDebug(boolean debug) {
		_debug = debug;
	}
	
	@Override
	public String getVault() {
		return _session.getVault();
	}
	
	@Override
	public boolean isConnected() throws IOException {
	    SecurityGuardProxy sg;
	    // A null proxy from the factory is reported by exception rather than by returning false.
	    if ((sg = reserveSG()) == null) {
		throw new IOException("Not connected. Please, review your connection details");
	    } 

	    boolean connected = false;
	    try {
		connected = sg.isConnected();
	    } catch (Exception e) {
		throw ExceptionUtils.wrap(e);
	    }
	    
	    return connected;
	}

	@Override
	public long getClusterTime() throws IOException {
		// The 0L argument asks for a Long; when the cluster has no such attribute
		// getClusterAttribute returns null and the time reported is 0.
		Long val = (Long)getClusterAttribute("__mxs__clustersCurrentTime", 0L);
		return val == null ? 0 : val.longValue();
	}
	
	@Override
	public String createObject() throws IOException {
		return createObject(null, null);
	}

	@Override
	public String createObject(ByteSource source) throws IOException {
		return  createObject(source, null);
	}

	@Override
	public String createObject(ByteSource source, Attribute[] attributes) throws IOException {
		// Mode 1 with a null id creates a new object whose id is read back from the stream after
		// close.
		return createOrDatasyncObject(null, source, attributes, 1);
	}
	
	/**
	 * The source drives the write through nextOperation: 1 means next() supplies another chunk, -1
	 * after the loop aborts by cancelling and returning null, and any other value commits by
	 * closing. A null source is replaced by SimpleByteSource(0, 0). When an id is given, the
	 * committed object must report that same id.
	 */
	public String createOrDatasyncObject(String objectId, ByteSource source, Attribute[] attributes, int mode)	throws IOException {
		if (_verbose) {
			log("createOrDatasyncObject(): objectid = " + objectId);
		}

		ByteSource src = source == null ? new SimpleByteSource(0, 0) : source;
		String result;

		ObjectOutputStream stream = null;
		
		try {
		    	stream = createOutputStream(objectId, 0L, attributes, mode);
			while (src.nextOperation() == 1) {
				byte b[] = src.next();
				stream.write(b);
			}
			
			// Aborting?
			if (src.nextOperation() == -1) {
				stream.cancel();
				stream = null; // already cancelled, reset stream so the catch block does not cancel it again
				return null;
			}
			
			// Committing?
			stream.close();
			
			// A normal close of the stream indicates successfull creation
			// of the object. Now we could return the id.
			result = stream.getObjectId();
			stream = null; // reset the stream, so the catch block never tries to cancel it
		} 
		catch (Exception e) {		
		    	// Failures from open, write or close land here; the stream is still non-null only
		    	// if it was neither cancelled nor committed.
		    	getLogger().log(Level.FINE, "Exception on creating/closing stream: ", e);
			if (stream != null) {
				// in case close or write throws an exception and the stream was
				// not reset explicitly to null, try to cancel
				// as we don't want any dirty objects lying on the storage
				try {
					stream.cancel();
				} catch (IOException e1) {
					// we probably cant do anything about it anyways
				}
			}
			// The original exception is rethrown wrapped; a cancel error never replaces it.
			throw ExceptionUtils.wrap(e);
		}    
		
		if (_verbose) {
			log("Created object: " + result);
		}

		// With a given id, a mismatch with the id from the stream is logged and raised as an
		// unchecked RuntimeException rather than IOException.
		if (objectId != null && !objectId.equals(result)) {
			String message = "serious bug, !object.equals(result): "
					+ objectId + " != " + result;
			log(message);
			throw new RuntimeException(message);
		}
		return result;
	}
	
	@Override
	public ObjectOutputStream createOutputStream(String objectId, long offset, Attribute[] attributes, int mode) throws IOException {
	    // The async flag here comes from RpcUtils.isAsync, unlike the explicit name checks on the
	    // read paths.
	    boolean async = RpcUtils.isAsync(_protocolName);
	    if (_logger.isLoggable(Level.FINE)) {
		_logger.fine("Create output stream for oid: " + objectId + " and with mode: " + mode + ", async: " + async);
	    }
	    
	    OpenWriteExtCmd cmd;
	    try {
		// The open-write command runs to completion before the stream exists, so open errors
		// surface from this method as wrapped IOException.
		cmd = CommandFactory.newOpenWriteExt(objectId, offset, attributes, mode, async);
		if (mode == 7) {
			_ce.executeSecureComplete(reserveSG(), cmd);
		} else {
			_ce.executeSecureComplete(reserveSG(), cmd);
		}
	    } 
	    
	    catch (Exception e) {
		throw ExceptionUtils.wrap(e);
	    }

	    // The stream receives the executed command and the shared executor to carry on the write.
	    ObjectOutputStream stream = ObjectAccessFactory.createOutputStream(cmd, _ce);
    	    if (_logger.isLoggable(Level.FINE)) {
		_logger.fine("Output stream for: " + objectId + " created: " + stream);
	    }
	    
	    return stream;
	}
	
	@Override
	public ObjectInputStream createInputStream(String objectId, long offset) throws IOException {
	    // Default read chunk is 1024 * 1024 = 1,048,576 bytes.
	    return createInputStream(objectId, offset, 1024 * 1024);
	}
	
	@Override
	public ObjectInputStream createInputStream(String objectId, long offset, int readChunkBytes) throws IOException {
	    boolean async = false;
	    // Same test as isAsync: only "arpc" and "asrpc" count as async.
	    if ("arpc".equals(_protocolName) || "asrpc".equals(_protocolName)) {
		async = true;
	    }
	    
	    ObjectInputStream stream;
	    if (async) {
		// For an async client, open_rao_ext is used instead of open_read,
		// and the result is used for a random data access stream.
		
		OpenRaoExtCmd cmd = CommandFactory.newOpenRaoExt(objectId, "operation.read", null);
		try {
		    _ce.executeSecureComplete(reserveSG(), cmd);
		} catch (Exception e) {
		    throw ExceptionUtils.wrap(e);
		}
		
		// The start offset goes to the async stream, since this open command carries none.
		stream = ObjectAccessFactory.createAsyncInputStream(offset, cmd, _ce, readChunkBytes);
	    } else {
		// On the non-async path the offset travels in the open-read command itself.
		OpenReadCmd cmd = CommandFactory.newOpenRead(objectId, offset);
		try {
		    _ce.executeSecureComplete(reserveSG(), cmd);
		} catch (Exception e) {
		    throw ExceptionUtils.wrap(e);
		}
		
		stream = ObjectAccessFactory.createInputStream(cmd, _ce);
	    }
	    
	    return stream;
	}
	
	@Override
	public AsyncRWDriver getAsyncReadDriver(String objectId, String mode, Attribute[] attrs, int blocks) throws IOException {
	    // The mode and attribute rules of prepareRWTransaction apply, so only "r" or "rw" are
	    // accepted.
	    OpenRaoExtCmd cmd = prepareRWTransaction(objectId, mode, attrs);
	    return ObjectAccessFactory.getAsyncReadDriver(cmd, isAsync(), _ce, blocks);
	}

	@Override
	public AsyncReadWriteHandler getAsyncReadWriteHandler(String objectId, String mode, Attribute[] attrs, int blocks) throws IOException {
	    OpenRaoExtCmd cmd = prepareRWTransaction(objectId, mode, attrs);
	    return ObjectAccessFactory.getAsyncReadWriteHandler(cmd, isAsync(), _ce, blocks);
	}
	
	@Override
	public RandomAccessObject getRandomAccessObject(String objectId, String mode) throws IOException {
	    // Defaults are a 1 MiB read chunk and no attributes, which prepareRWTransaction turns into
	    // an empty array.
	    return getRandomAccessObject(objectId, mode, 1024 * 1024, null);
	}
	
	
	@Override
	public RandomAccessObject getRandomAccessObject(String objectId, String mode, int readChunkBytes, Attribute[] attrs) throws IOException {
	    OpenRaoExtCmd cmd = prepareRWTransaction(objectId, mode, attrs);
	    return ObjectAccessFactory.getRandomAccessObject(cmd, isAsync(), _ce, readChunkBytes);
	}
	
	@Override
	public RandomAccessObjectWithOffsets getRandomAccessObjectWithOffsets(String objectId, String mode, Attribute[] attrs)
		throws IOException {
	    OpenRaoExtCmd cmd = prepareRWTransaction(objectId, mode, attrs);
	    // Unlike the other random-access helpers, this factory call is not told whether the
	    // protocol is async.
	    return ObjectAccessFactory.getRandomAccessObjectWithOffsets(cmd, _ce);
	}
	
	private boolean isAsync() {
		return "arpc".equals(_protocolName) || "asrpc".equals(_protocolName);
	}
	
	/**
	 * Validates the mode, normalizes null inputs and runs an open_rao_ext command to completion,
	 * returning it for the caller to wrap. Example: mode "rw" with a null id and null attrs opens
	 * "operation.write" on "" with an empty attribute array; mode "w" or null fails with
	 * MXSERR_INVALIDPARAMETER before any request is sent.
	 */
	private OpenRaoExtCmd prepareRWTransaction(String objectId, String mode, Attribute[] attrs) throws IOException {
		if (mode == null) {
		    	throw ExceptionUtils.wrap(new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER));
		}

		// A null id is sent as the empty string.
		if (objectId == null) {
			objectId = "";
		}

		
		String op;
		if (mode.equals("r")) {
		    op = "operation.read";
		} else if (mode.equals("rw")) {
		    op = "operation.write";
		} else {
		    throw ExceptionUtils.wrap(new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER));
		}
		
		if (attrs == null) {
		    attrs = new Attribute[0];
		}
		
		OpenRaoExtCmd cmd = CommandFactory.newOpenRaoExt(objectId, op, attrs);
		
		try {
		    _ce.executeSecureComplete(reserveSG(), cmd);
		} catch (Exception e) {
		    throw ExceptionUtils.wrap(e);
		}
		
		return cmd;
	}

	// Attributes
	
	@Override
	public boolean getAttribute(String objectId, String key, boolean defaultValue) throws IOException {
		try {
			// The Boolean default also fixes the expected type; a value of another type throws
			// ClassCastException and a null result throws NullPointerException on unboxing, and
			// both come out wrapped as IOException. The int, long and float overloads below work
			// the same way.
			return (Boolean) getAttribute(objectId, key, Boolean.valueOf(defaultValue));
		}
		catch (Exception e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	@Override
	public int getAttribute(String objectId, String key, int defaultValue) throws IOException {
		try {
			return (Integer) getAttribute(objectId, key,
					new Integer(defaultValue));
		}
		catch (Exception e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	@Override
	public long getAttribute(String objectId, String key, long defaultValue) throws IOException {
		try {
			return (Long) getAttribute(objectId, key, Long.valueOf(defaultValue));
		}
		catch (Exception e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	@Override
	public float getAttribute(String objectId, String key, float defaultValue) throws IOException {
		try {
			return (Float) getAttribute(objectId, key, new Float(
					defaultValue));
		}
		catch (Exception e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	@Override
	public byte[] getAttribute(String objectId, String key) throws IOException {
		// Raw form: returns the decoded bytes when the command reports an attribute, and a wrapped
		// MXSERR_INVALIDATTRIBUTE otherwise instead of a default.
		GetMetadataValueCmd cmd = CommandFactory.getMetadataValueCommand(objectId, key);
		try {
			_ce.executeSecureComplete(reserveSG(), cmd);
		} catch (Exception e) {
			throw ExceptionUtils.wrap(e);
		}
		
		if (cmd.hasAttribute()) {
			if (_verbose) {
				log("Retrieved " + key + " from " + objectId);
			}
			return cmd.getDecodedAttribute();
		} else {
			throw ExceptionUtils.wrap(new TaggedIOException(MxsErrors.MXSERR_INVALIDATTRIBUTE));
		}
	}

	
	// Cluster Attributes
	
	@Override
	public Object getClusterAttribute(String key, Object datatype) throws IOException {
		// Shares the execute-and-decode path of object attributes, with no target id.
		GetClusterMetadataValueCmd cmd = CommandFactory.newGetClusterMetadataValueCommand(key);
		try {
		    return executeGetAttribute(cmd, null, datatype);
		} catch (IOException e) {
			// A missing value comes out of executeGetAttribute as a wrapped tagged error, so the
			// tag is read from the cause; only MXSERR_INVALIDATTRIBUTE becomes null, and every
			// other failure is rethrown unchanged.
			Throwable cause = e.getCause();

			if (cause instanceof TaggedIOException) {
				TaggedIOException tio = (TaggedIOException) cause;
				if (tio.getError() == MxsErrors.MXSERR_INVALIDATTRIBUTE) {				// no error in this case
					return null;
				}

				throw e;
			}
			throw e;
		}
	}
	
	// universal
	@Override
	public Object getAttribute(String objectId, String key, Object datatype) throws IOException {
	    GetMetadataValueCmd cmd = CommandFactory.getMetadataValueCommand(objectId, key);
	    return executeGetAttribute(cmd, objectId, datatype);
	}

	/**
	 * Runs the command, then decodes a non-empty value into the type of expectedDatatype through
	 * Attribute.getValue. An empty byte array counts as an absent attribute and yields a wrapped
	 * MXSERR_INVALIDATTRIBUTE. targetId only appears in the verbose log.
	 */
	private Object executeGetAttribute(GetMetadataValueCmd cmd, String targetId, Object expectedDatatype) throws IOException {
		String key = cmd.getKey();
		
		try {
			_ce.executeSecureComplete(reserveSG(), cmd);
		} catch (Exception e) {
			throw ExceptionUtils.wrap(e);
		}

		byte[] value = cmd.getValueBytes();
		if (value.length > 0) {
			if (_verbose) {
				log("Retrieved " + key + " from " + targetId);
			}

			Attribute attr = new Attribute(key, value, true, true);
			return attr.getValue(expectedDatatype);
		} else {
			throw ExceptionUtils.wrap(new TaggedIOException(MxsErrors.MXSERR_INVALIDATTRIBUTE));
		}
	}

	@Override
	public Set<Attribute> getAttributes(String objectId, int atOnce) throws IOException {
	    Set<Attribute> result = null;
	    
	    
	    GetMetadataListCmd cmd = CommandFactory.listMetadata(objectId, atOnce); 

		do {
			try {
				_ce.executeSecureComplete(reserveSG(), cmd);
			} catch (Exception e) {
			    	if (_logger.isLoggable(Level.FINE)) {
				    getLogger().log(Level.FINE, "Exception on " + cmd + " - getting attributes: " + objectId+" atOnce: "+atOnce, e);
				}
				
				throw ExceptionUtils.wrap(e);
			}
			
			if (result == null) {
			    int resSize = cmd.getResultSize();
			    // Capacity comes from the first page: with atOnce 100, a first page of 40 gets
			    // capacity 40, while a full page of 100 gets 200 to leave room for further pages.
			    int size = resSize < atOnce ? resSize : (resSize*2);
			    
			    result = new LinkedHashSet<Attribute>(size);
			}
			
			cmd.populateWithNotRemoved(result);
		} while (!cmd.isEof() && cmd.hasMore());
		
		if (result == null) {
		    result = Collections.emptySet();
		}
		
		return result;
	}

	@Override
	public Iterator<Attribute> getAttributesIterator(String objectId, int atOnce) throws IOException {
	    try {
	    	// The iterator receives this client; construction errors are wrapped as IOException.
	    	return new InternalRpcMetadataIterator(this, objectId, atOnce);
	    }
	    catch (Exception e) {
	    	throw ExceptionUtils.wrap(e);
	    }
	}

	@Override
	public VaultStats getVaultStatistics() throws IOException {
		// A vault in the thread's operation context takes precedence over the session vault.
		String vaultId = getVaultForSession();
			
		try {
			GetVaultMetadataValueCmd cmd = CommandFactory.newGetVaultMetadataValueCommand(vaultId, "__mxs__vaultquotabytes");
			_ce.executeSecureComplete(reserveSG(), cmd);
			byte[] value = cmd.getValueBytes();
			// Each value is read as an 8-byte big-endian long, ByteBuffer's default order; a
			// shorter value throws BufferUnderflowException, which is wrapped as IOException.
			long totalCapacity = ByteBuffer.wrap(value).getLong();
			
			// A second round trip reuses the variable for the used-space attribute after the quota
			// has been read.
			cmd = CommandFactory.newGetVaultMetadataValueCommand(vaultId, "__mxs__vaultspaceusedbytes");
			_ce.executeSecureComplete(reserveSG(), cmd);
			value = cmd.getValueBytes();
		
			long usedCapacity = ByteBuffer.wrap(value).getLong();
	    	return new VaultStats(totalCapacity, usedCapacity);
		} catch(Exception e) {
			throw ExceptionUtils.wrap(e);
		}
	}
	
	@Override
	public UserCapabilities getUserCapabilities() throws IOException {
		String vaultId = getVaultForSession();
		
		try {
			GetCapabilitiesOnVaultCommand cmd = CommandFactory.getCapabilitiesOnVaultsCommand(vaultId);
			_ce.executeSecureComplete(reserveSG(), cmd);
			String userCaps = cmd.getCapabilitiesString();
			String[] userTags = cmd.getUserTags();
			
			return new UserCapabilities(userCaps, userTags);
		} catch(Exception e) {
			throw ExceptionUtils.wrap(e);
		}
	}
	
	private String getVaultForSession() {
	    	// vault from the operation thread context, if set
		String vaultId = OperationThreadContext.getVaultIdIfPresent();
		
		if(vaultId == null) {
			vaultId = _session.getVault(); // otherwise the session's vault
		}
		
		return vaultId;
	}
	
	@Override
	public void addAttribute(String objectId, Attribute attribute) throws IOException {
	    	try {
		    // A null id is rejected before the size check or any request; the catch below wraps
		    // the tagged error.
		    if (objectId == null) {
			throw new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER);
		    }
		
		    // One attribute may have a key of at most 128 chars and a byte[] value of at most 63
		    // KiB, so it totals at most 128 + 64,512 = 64,640, below the 64 KiB batch limit.
		    checkSizeByteAttribute(attribute);
		
		    if (_verbose) {
			log("Adding " + attribute.getKey() + " on " + objectId);
		    }
		    
		    Command cmd = CommandFactory.newAddMd(objectId, attribute, _clientContext);
		    _ce.executeSecureComplete(reserveSG(), cmd);
	    	} catch (Exception e) {
			throw ExceptionUtils.wrap(e);
		}

		if (_verbose) {
		    	log("Added " + attribute.getKey() + " on " + objectId);
		}
	}
	
	@Override
	public void addAttribute(String objectId, Attribute[] attributes)	throws IOException {
	    	try {
			if (objectId == null) {
				throw new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER);
			}
			
			// Also enforces the 64 KiB total across the array; a null array throws
			// NullPointerException inside the check, which the catch wraps.
			checkSizeByteAttribute(attributes);
			
			if (_verbose) {
				log("Adding " + attributes.length + " attributes on " + objectId);
			}

			Command cmd = CommandFactory.newAddMd(objectId, attributes, _clientContext);
			_ce.executeSecureComplete(reserveSG(), cmd);
	    	} catch (Exception e) {
			throw ExceptionUtils.wrap(e);
		}

		if (_verbose) {
			log("Added " + attributes.length + " attributes on " + objectId);
		}
	}

	@Override
	public void updateAttribute(String objectId, Attribute attribute) throws IOException {
	    try {
			if (objectId == null) {
				throw new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER);
			}
			checkSizeByteAttribute(attribute);
			if (_verbose) {
				log("Update " + attribute.getKey() + " on " + objectId);
			}
			
			// Built directly rather than through the factory, and with no client context.
			Command cmd = new UpdateMetadataCmd(objectId, attribute);
			_ce.executeSecureComplete(reserveSG(), cmd);
	    } catch (Exception e) {
			throw ExceptionUtils.wrap(e);
		}
		
		if (_verbose) {
			log("Updated " + attribute.getKey() + " on " + objectId);
		}
	}
	
	/**
	 * Adds key length plus byte[] value length per attribute and fails once the running total
	 * exceeds 65,536. Example: a 10-char key with a 64,512-byte value gives 64,522, and adding a
	 * 100-char key with a 1,000-byte value gives 65,622 and fails. An empty array passes.
	 */
	private static void checkSizeByteAttribute(Attribute[] attrs) throws IOException {
		int size = 0;
		for (Attribute attribute : attrs) {
			size = size + checkSizeByteAttribute(attribute);
			if (size > 64 * 1024) {
			    	throw new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER);
			}
		}
	}

	/**
	 * Returns key length in chars plus byte[] length; values of any other type add nothing to the
	 * size. Rejects a null attribute, a null key or one over 128 chars, and a byte[] over 63 *
	 * 1024 = 64,512 bytes.
	 */
	private static int checkSizeByteAttribute(Attribute attribute) throws IOException {
		int size = 0;
		if (attribute==null)	{
		    throw new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER);
		}
		
		if (attribute.getKey() == null ||
			attribute.getKey().length()>128){
			throw new TaggedIOException("Invalid key", MxsErrors.MXSERR_INVALIDPARAMETER);
		}
		else{
			size = attribute.getKey().length();
		}
		
		if (attribute.getValue()!=null &&
			attribute.getValue() instanceof byte[]) {
				byte[] val = (byte[])attribute.getValue();
				if (val.length > 63*1024)	{
				    throw ExceptionUtils.wrap(new TaggedIOException("Attribute value length > 63kB", MxsErrors.MXSERR_INVALIDPARAMETER));
				}
				else{
				    size = size + val.length;
				}
		}
		
		return size;
	}

	@Override
	public void removeAttribute(String objectId, String key) throws IOException {
		if (_verbose) {
			log("Remove " + key + " from " + objectId);
		}
		try {
			if (objectId == null) {
				throw new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER);
			}
			// The key itself is not validated here.
			Command cmd = CommandFactory.removeMetadataCmd(objectId, key);
			_ce.executeSecureComplete(reserveSG(), cmd);
			
		} catch (Exception e) {
			throw ExceptionUtils.wrap(e);
		}

		if (_verbose) {
			log("Removed " + key + " from " + objectId);
		}
	}

	// lookup

	@Override
	public Iterator<String> lookupObjectsIterator(int atOnce, Attribute attribute) throws IOException {
	    try {
		return new InternalRpcSearchIterator(this, atOnce, attribute);
	    } catch (Exception e) {
		throw ExceptionUtils.wrap(e);
	    }
	}

	@Override
	public Iterator<String> lookupObjectsIterator(int atOnce, SearchTerm term) throws IOException {
	    try {
		return new InternalRpcSearchIterator(this, atOnce, term);
	    } catch (Exception e) {
		throw ExceptionUtils.wrap(e);
	    }
	}

	@Override
	public Iterator<String> lookupAuditsIterator(int atOnce, SearchTerm term) throws IOException {
	    try {
		return new InternalRpcAuditSearchIterator(this, atOnce, term);
	    } catch (Exception e) {
		throw ExceptionUtils.wrap(e);
	    }
	}

	@Override
	public Set<String> lookupObjects(int atOnce, Attribute attribute) throws IOException {
	    	Iterator<String> iterator;
	    	try {
	    	    iterator = lookupObjectsIterator(atOnce, attribute);
	    	} catch (Exception ex) {
	    	    throw ExceptionUtils.wrap(ex);
		}
	    	
	    	Set<String> result = new LinkedHashSet<String>();
	    	while (iterator.hasNext()) {
	    	    	result.add(iterator.next());
	    	}
	    	
	    	return result;
	}
	
	@Override
	public Set<String> lookupObjects(int atOnce, SearchTerm term) throws IOException {
	    Iterator<String> iterator;
	    try {
		iterator = lookupObjectsIterator(atOnce, term);
	    } catch (Exception ex) {
		throw ExceptionUtils.wrap(ex);
	    }
	    
	    Set<String> result = new LinkedHashSet<String>();
	    while (iterator.hasNext()) {
		    result.add(iterator.next());
	    }
	    
	    return result;
	}
	
	@Override
	public java.util.Iterator<EntityInfo> createEntitySearchIterator(SearchTerm term, int targetType, int atOnce) throws IOException {
		// Unlike the other iterator factories, construction errors here are not wrapped.
		return new InternalRpcSearchWithMdIterator(this, term, targetType, atOnce);
	}


	@Override
	public void importObject(String objectId, long objectOffset, ByteSync sync) throws IOException {
		// Default read chunk is 1 MiB.
		importObject(objectId, objectOffset, sync, 1024 * 1024);
	}
	
	@Override
	public void importObject(String objectId, long objectOffset, ByteSync sync, int readChunkSize) throws IOException {
		if (_verbose) {
			log("Importing object: " + objectId);
		}

		// A null sink is replaced by SimpleByteSync(0).
		if (sync == null) {
			sync = new SimpleByteSync(0);
		}

		ObjectInputStream is = null;
		try {
			is = createInputStream(objectId, objectOffset, readChunkSize);
			// source is available, so we can pull from it
			int blockSize = sync.next();
			while (blockSize > 0) {
				byte b[] = new byte[blockSize];
				// A read of 0 keeps the same blockSize and loops again.
				int read = is.read(b);

				if (read > 0) {
					sync.setNext(b, 0, read);
					blockSize = sync.next();
				} else if (read == 0) {
					// blocked - see the API doc of InputStream.read()
				} else {
					// EOF
					break;
				}
			}
			
			// Aborting?
			if (blockSize == -1) {
				is.cancel();
			} else {
				is.close();
			}
		} catch (IOException e) {
			// Only IOException reaches this cancel; the original error is rethrown wrapped.
			if (is != null) {
				// in case close throws an exception.. 
				try {
					getLogger().log(Level.FINE, "Cancel reading object: {0}", 
						      objectId);
					is.cancel();
				} catch (Exception e2) {
					log("Could not cancel import of: " + objectId + ". Reason: " + e2.getMessage());
				}
			}
			throw ExceptionUtils.wrap(e);
		}
		
		if (_verbose) {
			log("Import of the object finished: " + objectId);
		}
	}
	
	
	@Override
	public void deleteObject(String objectId) throws IOException {
		// Built directly; the id is not checked for null here.
		Command cmd = new DeleteObjectCmd(objectId);
		try {
			_ce.executeSecureComplete(reserveSG(), cmd);
		} catch (Exception e) {
			throw ExceptionUtils.wrap(e);
		}

		if (_verbose) {
			log("Deleted object " + objectId);
		}

		return;
	}
	
	@Override
	public void deleteObjectForcefully(String objectId) throws IOException {
	    	Command cmd = new DeleteObjectForcefullyCmd(objectId);
		try {
			_ce.executeSecureComplete(reserveSG(), cmd);
		} catch (Exception e) {
			throw ExceptionUtils.wrap(e);
		}

		if (_verbose) {
			log("Deleted object (forcefully)" + objectId);
		}

		return;
	}
	
	@Override
	public int getErrorCode(IOException e) {
		// Gives -1 when neither the exception nor its direct cause is a TaggedIOException; only
		// one level of cause is inspected.
		int result = -1;
		if (e instanceof TaggedIOException) {
			result = ((TaggedIOException) e).getError();
		} else {
			Throwable cause = e.getCause();
			if (cause instanceof TaggedIOException) {
				result = ((TaggedIOException) cause).getError();
			}
		}

		return result;
	}

	@Override
	public void makeOffline(String objectId) throws IOException {
    	// Opens in mode 6 and closes at once with no data; a failed open throws before any stream
    	// exists, so only a failed close is cancelled.
    	ObjectOutputStream os = createOutputStream(objectId, 0, null, 6);
    	try {
    	    os.close();
    	} catch (IOException e) {
    	    cancelObjectOutputStreamSilently(os);
    	    throw e;
    	} catch (Exception e) {
    		cancelObjectOutputStreamSilently(os);
    		// Non-IO exceptions are rethrown unchecked after the cancel.
    		throw new RuntimeException(e);
    	}
	}

	@Override
	public ObjectOutputStream makeOnline(String objectId) throws IOException {
		// Null or empty ids are rejected up front; the caller owns the returned mode-7 stream.
		if(objectId == null || objectId.isEmpty())
			throw new IllegalArgumentException("Object ID null or empty: " + objectId);
		return createOutputStream(objectId, 0, null, 7);
	}

	@Override
	public OperationInitResult initiateDestubbing(String objectId)	throws IOException {
		try {
			// The result is read from the command after it completes.
			TriggerDestubbingCommand cmd = CommandFactory.triggerMakeOnlineCmd(objectId);
			_ce.executeSecureComplete(reserveSG(), cmd);
			return cmd.getResult();
		} catch(Exception e) {
			throw ExceptionUtils.wrap(e);
		}
	}
	
	/**
	 * Cancel errors are logged at FINE and dropped so the caller's own exception is the one
	 * propagated.
	 */
	private static void cancelObjectOutputStreamSilently(ObjectOutputStream oos) {
	    try {
		if (oos != null) {
		    oos.cancel();
		}
	    } catch (Exception ex) {
	        _logger.log(Level.FINE, "Exception during cancelling output stream", ex);
	    }
	}
	
	/**
	 * Only reserveSG calls this, under its lock.
	 */
	private void set_secguard(SecurityGuardProxy secguard) {
	    _secguard = secguard;
	    if (secguard == null) {
	        getLogger().log(Level.FINE, "Security guard set to null!");
	    }
	}
	
	/**
	 * Returns the security guard proxy of this client. On first use it is
	 * fetched from the node factory and kept for later calls.
	 * @return Proxy to SecureGuard connection, may be null if the factory returned none
	 * @throws IOException if the client has been disposed. 
	 */
	protected synchronized SecurityGuardProxy reserveSG() throws IOException {
	        // Checked under the same lock as dispose, so no guard is fetched after dispose has
	        // completed.
	        if (disposed) {
	            throw new IOException("Connection closed (client disposed)");
	        }
	        
		SecurityGuardProxy sg = _secguard;
		// On first use, or after an earlier null result, the factory is asked with the cluster id
		// string, protocol type and sanitized addresses.
		if (sg == null) {
		    sg = get_nodefactory().getSecurityGuard(_session.get_clusterId().toString(), _rpcProtocol, _addresses);
		    if (sg == null) {
			String ips = StringUtils.arrayToString(_addresses);
			getLogger().log(Level.WARNING, "Security guard connection received from factory = null for: {0}", ips);
		    }
		    // Stored even when null, so later calls retry the factory.
		    set_secguard(sg);
		}
		
		return sg;
	}
	
	NodeFactoryInterface get_nodefactory() {
	    return _nodefactory;
	}
	
	Session getSession() {
	    return _session;
	}
	
	CommandExecutor getCommandExecutor() {
	    return _ce;
	}
	
	/**
	 * Messages go out at INFO only while _verbose is set; debug below does the same under _debug.
	 */
	protected void log(final Object message) {
		if (_verbose) {
		    getLogger().log(Level.INFO, String.valueOf(message));
		}
	}

	protected void debug(final Object message) {
		if (_debug) {
		    getLogger().log(Level.INFO, String.valueOf(message));
		}
	}
	
	protected final static Logger getLogger() {
	    return _logger;
	}

	@Override
	public boolean isDisposed() {
	    return disposed;
	}
	
        @Override
        public AuthenticationSessionInfo authenticate(Credentials cred) throws IOException {
            try {
                // Credentials and client context go into the command; the internal result is
                // converted to the public session info.
                AuthenticateCmd cmd = CommandFactory.newAuthenticateOverSecure(cred, _clientContext);
                _ce.executeSecureComplete(reserveSG(), cmd);
                AuthenticateCmd.AuthenticationResultInternal authRes = cmd.getResult();

                return InternalDataConversions.asSessionInfo(authRes);
            } catch (Exception e) {
                throw ExceptionUtils.wrap(e);
            }
        }

        @Override
        public void logout() {
            // Never throws: failures, including a disposed client, are logged as warnings and
            // suppressed.
            LogoutCmd cmd = CommandFactory.newLogoutCommand(_clientContext);
            try {
                _ce.executeSecureComplete(reserveSG(), cmd);
            } catch (Exception e) {
                getLogger().log(Level.WARNING, "Failure during logout (Exception suppressed). Error: ", e);
            }
        }

        @Override
        public void changePassword(char[] pwd) throws IOException {
            ChangePasswordCmd cmd = CommandFactory.newChangePasswordCommand(pwd, _clientContext);
            try {
                _ce.executeSecureComplete(reserveSG(), cmd);
            } catch (Exception e) {
                throw ExceptionUtils.wrap(e);
            } finally {
                // Runs whether the call succeeds or fails, so the command's cached password is
                // always erased.
                cmd.eraseCachedPassword();
            }
        }

        @Override
        public ListPrivilegesOnEntitiesResult listPrivilegesOnEntities(ListPrivilegesOnEntitiesRequest req) throws IOException {
            ListPrivilegesOnEntityCmd cmd = CommandFactory.listPrivilegesOnEntities(req);
            try {
                _ce.executeSecureComplete(this.reserveSG(), cmd);
            } catch (Exception e) {
                throw ExceptionUtils.wrap(e);
            }

            return cmd.getResult();
        }

		@Override
		public AccessKey retrieveAccessKey(String accessKeyId) throws IOException {
			RetrieveAccessKeyCmd cmd = CommandFactory.retrieveAccessKey(accessKeyId);
			try {
				_ce.executeSecureComplete(this.reserveSG(), cmd);
			} catch (Exception e) {
				throw ExceptionUtils.wrap(e);
			}

			return cmd.getResult();
		}

        @Override
        public Set<AppCapability> getAppCapabilities(String appName) throws IOException {
            GetAppCapabilitiesCommand cmd = CommandFactory.getAppCapabiliesCommand(appName);
            try {
		_ce.executeSecureComplete(this.reserveSG(), cmd);
            } catch (Exception e) {
                throw ExceptionUtils.wrap(e);
            }

            return cmd.getResult();
        }


	@Override
	public void markReducibleToSingleInstance(String objectId) throws IOException {
		MarkReducibleToSingleInstanceCommand cmd = CommandFactory.markReducibleToSingleInstanceCommand(objectId);
		try {
			_ce.executeSecureComplete(this.reserveSG(), cmd);
		} catch (Exception e) {
			throw ExceptionUtils.wrap(e);
		}
	}
    
    /**
     * Method will iterate the provided list of addresses and perform basic trimming. 
     * It skips null addresses, trims whitespace from both ends, drops empty entries
     * and removes duplicates.
     * 
     * @param addresses The source list of addresses to sanitize.
     * @return clean list of addresses for connection. 
     */
    private static String[] sanitizeAddresses(String[] addresses) {
	// HashSet drops duplicates but keeps no input order, so the returned order may differ from the
	// input. Example: {" a ", "a", null, ""} yields {"a"}. A null array throws
	// NullPointerException in the loop.
	Set<String> addr = new HashSet<String>();
	for (String adr : addresses) {
	    if (adr != null) {
		adr = adr.trim();
		if (!adr.isEmpty()) {
		    addr.add(adr);
		}
	    }
	}
	
	return addr.toArray(new String[addr.size()]);
    }

}
