package com.om.mxs.client.japi;

import com.om.mxs.client.Client;
import com.om.mxs.client.ClientFactory;
import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.japi.audit.AuditEntry;
import com.om.mxs.client.japi.audit.AuditEntryDescription;
import com.om.mxs.client.japi.audit.AuditInternalUtils;
import com.om.mxs.client.japi.audit.AuditSearchTerm;
import com.om.mxs.client.japi.metadata.AttributesViewFactory;
import com.om.mxs.client.japi.metadata.VaultAttributes;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

/**
 * Wraps a Client that is either passed in or built lazily from UserInfo. After dispose, every
 * client access throws IllegalStateException.
 */
public class Vault {

    /**
     * Lets other packages reach the client. The private constructor means only Vault creates it.
     * It goes through client(), so it fails once the vault is disposed.
     */
    public final class VaultInternalContext {
        private VaultInternalContext(){}
        public Client getClient() { return Vault.this.client(); }
    }
    
	/**
	 * Gets vault attributes.
	 * 
	 * @return
	 * @throws IOException
	 */
	public VaultAttributes getAttributes () throws IOException {
		try {
			return AttributesViewFactory.getVaultAttributes(_vc);
		} catch (IOException ex) {
			throw ExceptionUtils.wrap(ex);
		}
	}

	/**
	 * Returns vault identifier.
	 * 
	 * @return
	 */
	public String getId () {
	    // An id passed with the client wins over the one in UserInfo.
	    if( _vaultId != null ) {
	        return _vaultId;
	    }
	    
	    if( _userinfo != null )
	    {
	        return _userinfo.getVault();
	    }        
	    
	    throw new IllegalArgumentException("Missing connection details");
	}
	
	/**
	 * Gets an object in the vault with the specified identifier.
	 * 
	 * @param objectId
	 * @return
	 */
	public MxsObject getObject (String objectId) {
	    // client() already rejects a disposed vault. This also rejects a client that was disposed
	    // on its own.
	    if (client().isDisposed()) {
	        throw new IllegalStateException("Connection closed (client disposed)");
	    }
		return new MxsObject(this, objectId);
	}

	/**
	 * Creates a new object in this vault.
	 * 
	 * @return
	 * @throws IOException 
	 */
	public MxsObject createObject () throws IOException {
		try {
		    String id = client().createObject();
		    return new MxsObject(this, id);
		} catch (IOException ex) {
			throw ExceptionUtils.wrap(ex);
		}
	}
	
	/**
	 * Creates a new object in this vault.
	 * 
     * @return
     * @throws IOException 
	 */
	public MxsObject createObject (Attribute[] attributes) throws IOException {
		try {
			// Each caller attribute is converted to its internal form. A null array or a null
			// element throws NullPointerException.
			com.om.mxs.client.Attribute[] attrs = new com.om.mxs.client.Attribute[attributes.length];
			for (int i = 0; i < attributes.length; i++) {
				attrs[i] = attributes[i].getInternalAttribute();
			}

			String id = client().createObject(null, attrs);
			return new MxsObject(this, id);
		} catch (IOException ex) {
		    throw ExceptionUtils.wrap(ex);
		}
	}

	/**
	 * See <code>searchObjectsIterator(SearchTerm term, int atOnce)</code> return value.
	 * 
	 * @param term
	 * @return
	 * @throws IOException 
	 */
	public Set<String> searchObjects (SearchTerm term, int atOnce) throws IOException {
	    try {
	        return client().lookupObjects(atOnce, term.getInternalTerm());
	    } catch (IOException ex) {		
	        throw ExceptionUtils.wrap(ex);
	    }
	}

	/**
	 * See <code>searchObjectsIterator(Attribute attribute, int atOnce)</code> return value.
	 * 
	 * @param attribute
	 * @return
	 * @throws IOException 
	 */
	public Set<String> searchObjects (Attribute attribute, int atOnce) throws IOException {
        try {
            return client().lookupObjects(atOnce, attribute.getInternalAttribute());
        } catch (IOException ex) {      
            throw ExceptionUtils.wrap(ex);
        }
	}

	/**
	 * Iterator to be used to search attributes objects.
	 * 
     * The <code>atOnce</code> parameter defines the fragmentation of underlying iterator over messages sent by server.
	 * 
	 * @param term
	 * @return
     * @throws IOException 
	 */
	public Iterator<String> searchObjectsIterator (SearchTerm term, int atOnce) throws IOException {
		try {
			return client().lookupObjectsIterator(atOnce, term.getInternalTerm());
		} catch (IOException ex) {
	        throw ExceptionUtils.wrap(ex);
		}
	}

	/**
	 * Iterator to be used to search attributes objects.
	 * 
	 * The <code>atOnce</code> parameter defines the fragmentation of underlying iterator over messages sent by server.
	 * 
	 * @param attribute
	 * @param atOnce 
	 * @return
     * @throws IOException 
	 */
	public Iterator<String> searchObjectsIterator (Attribute attribute, int atOnce) throws IOException {
		try {
			return client().lookupObjectsIterator(atOnce, attribute.getInternalAttribute());
		} catch (IOException ex) {
	        throw ExceptionUtils.wrap(ex);
	    }
	}

	/**
	 * Status of the vault client connection. 
	 * 
	 * @return true if connected or false otherwise
	 */
	public boolean online () {
		// A disposed vault surfaces here as IllegalStateException and is reported as offline
		// rather than thrown.
		try {
		    return client().isConnected();
		} catch (IOException ex) {
			//TODO depending on the exception, we should warn
		}
		catch (IllegalStateException ex) {
			//TODO depending on the exception, we should warn
		}
		return false;
	}

    public UserCapabilities getUserCapabilities() throws IOException {
        try {
            return new UserCapabilities(client());
        } catch (IOException ex) {
            throw ExceptionUtils.wrap(ex);
        }
    }

	/** 
	 * @return <code>true</code> if the vault exists, <code>false</code> if the vault doesn't exist (error code <code>304</code>). 
	 * 
     * @throws IOException on any other error.
	 */
	public boolean exist() throws IOException {
		try {
		    // The statistics call serves only as an existence probe. Only MXSERR_INVALIDVAULT maps
		    // to false. An untagged error yields -1 and is rethrown.
		    client().getVaultStatistics();
			return true;
        } catch (IOException ex) {
        	int errorCode = getErrorCode(ex);
        	if (errorCode == MxsErrors.MXSERR_INVALIDVAULT) {
                return false;
            } else {
                throw ExceptionUtils.wrap(ex);
            }
		}
	}
	
    public void addAuditEntry(AuditEntryDescription description) throws IOException {
        try {
            com.om.mxs.client.Attribute[] attributes = AuditInternalUtils.encode(_vc, description);
            // Audit entries are stored as attributes on the object named "__mxs__user_audit".
            client().addAttribute("__mxs__user_audit", attributes);
        } catch (IOException ex) {
            throw ExceptionUtils.wrap(ex);
        }
    }

    public Iterator<AuditEntry> searchAudits(long fromMs) throws IOException{
        try {
            // Long.MAX_VALUE leaves the range open at the top.
            return searchAudits(fromMs, Long.MAX_VALUE);
        } catch (IOException ex) {
            throw ExceptionUtils.wrap(ex);
        }
    }

    public Iterator<AuditEntry> searchAudits(long fromMs, long toMs) throws IOException {
        try {
            return searchAudits(fromMs, toMs, null);
        } catch (IOException ex) {
            throw ExceptionUtils.wrap(ex);
        }
    }

    public Iterator<AuditEntry> searchAudits(long fromMs, AuditSearchTerm term) throws IOException {
        try {
            return searchAudits(fromMs, Long.MAX_VALUE, term);
        } catch (IOException ex) {
            throw ExceptionUtils.wrap(ex);
        }
    }

    public Iterator<AuditEntry> searchAudits(long fromMs, long toMs, AuditSearchTerm term) throws IOException {
        try {
            // Bounds are checked before any iterator is built, and fromMs == toMs is accepted.
            // These IllegalStateExceptions are not caught by the IOException handler.
            if (fromMs < 0) {
                throw new IllegalStateException("Parameter 'fromMs' has to be >= 0");
            }
            if (toMs < fromMs) {
                throw new IllegalStateException("Parameter 'toMs' has to >= 'fromMs'");
            }

            return AuditInternalUtils.createIterator(_vc, fromMs, toMs, term);

        } catch (IOException ex) {
            throw ExceptionUtils.wrap(ex);
        }
    }

	/**
	 * Vault constructor.
	 * 
	 * @param user
	 */
	@Deprecated
	Vault (UserInfo user) {
		// Calling client() here builds the client eagerly, so bad connection details fail in the
		// constructor.
		_userinfo = user;
		_client = client();
	}
	
	/**
	 * If the vault is disposed this method will throw an IllegalStateException.
	 * 
	 * @return vault's client
	 */
	public Client getClient () {
	    if (_disposed)
	        throw new IllegalStateException("Vault already disposed");
	    
		return client();
	}

	/**
	 * Repeat calls are harmless. The flag is set under the same lock as client(), so no client can
	 * be created after dispose.
	 */
	public void dispose () {
		synchronized (_clientSync) {
		    if (_client != null) {
		        _client.dispose();
		    }
			_client = null;
			_disposed = true;
		}
	}


	/**
	 * Returns the error code contained in the exception
	 * @param e
	 * @return
	 */
	public static int getErrorCode (IOException e) {
	    // Returns -1 unless the exception or its direct cause is a TaggedIOException. Deeper
	    // causes are not inspected.
	    int result = -1;
	    if (e instanceof TaggedIOException) {
	        result = ((TaggedIOException)e).getError();
	    } else if (e.getCause() instanceof TaggedIOException) {
            result = ((TaggedIOException)e.getCause()).getError();
	    }
	    return result;
	}

	private final VaultInternalContext _vc = new VaultInternalContext();
    private final UserInfo         _userinfo;
	/**
	 * A private lock, so outside code cannot synchronize on it.
	 */
	private final Object _clientSync = new byte[0];
	private Client _client;
	private boolean _disposed;
	private String _vaultId; 
	/**
	 * With no UserInfo, the lazy path in client() cannot rebuild the client.
	 */
	Vault (Client client, String vaultId) {
	    _client = client;
        _vaultId = vaultId;
        _userinfo = null;
    }
	
	
	/**
	 * Creation happens under the lock, so concurrent first callers share one client.
	 */
	private Client client () {
		synchronized (_clientSync) {
		 
		    if (_disposed)
				throw new IllegalStateException("Vault already disposed: " + getId());
		    
			//this is a lazy loading client instantiation
			if (_client == null) {
			    if( _userinfo == null )
			    {
                    throw new IllegalArgumentException("Missing connection details information");
			    }
			    
				_client = ClientFactory.createClient(Utils.toConnectionInfo(_userinfo));
			}
			return _client;
		}
	}
}
