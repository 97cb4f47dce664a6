package com.om.mxs.client.api;

/**
 *
 * Interface containing all error codes of the client API
 */
public interface MxsErrors {
	/** No error code */
	static final int MXSERR_NOERR = 0;
	/** Base for client error */
	static final int MXSERR_CLIENT = 0x64;
	/** Base for network error */
	static final int MXSERR_NETWORK = 0xC8;
	/** Base for server error */
	static final int MXSERR_SERVER = 0x12C;
	/** Error when an operation is invalid */
	static final int MXSERR_INVALIDOPERATION = MXSERR_CLIENT;
	/** Error when the object reference is invalid */
	static final int MXSERR_INVALIDREFERENCE = MXSERR_CLIENT + 1;
	/** Error when a parameter is invalid */
	static final int MXSERR_INVALIDPARAMETER = MXSERR_CLIENT + 2;
	/** Error when there is a file system error on the client side */
	static final int MXSERR_FILESYS = MXSERR_CLIENT + 3;
	/** Error when the object is closed */
	static final int MXSERR_CLOSEDOBJECT = MXSERR_CLIENT + 4;
	/** Error when the client is out of memory */
	static final int MXSERR_OUTOFMEMORY = MXSERR_CLIENT + 5;
	/** Error when an unexpected result was received */
	static final int MXSERR_UNEXPECTEDRESULT = MXSERR_CLIENT + 6;
	/** Error when the server was unable to allocate a data buffer */
	static final int MXSERR_NOMEM = MXSERR_CLIENT + 7;
	/** Programming error : the expected type is different from the real type */
	static final int MXSERR_TYPEMISMATCH = MXSERR_CLIENT + 8;
	/** Programming error : iteration has no more elements */
	static final int MXSERR_NOSUCHELEMENT = MXSERR_CLIENT + 9;
	/** Error when data checksum does not match the supplied one */
	static final int MXSERR_CHECKSUMERROR = MXSERR_CLIENT + 10;
	/** Error when the given server can not be contacted */
	static final int MXSERR_UNKNOWNNODE = MXSERR_NETWORK;
	/** Error when the connection to the given server is broken */
	static final int MXSERR_CONNECTIONBROKEN = MXSERR_NETWORK + 1;
	/** Error when data was not correctly sent or received */
	static final int MXSERR_BADTRANSMISSION = MXSERR_NETWORK + 2;
	/** Unknown error occurred in the server */
	static final int MXSERR_UNKNOWN = MXSERR_SERVER;
	/** Error occurred when the operation is not allowed for the current user */
	static final int MXSERR_OPERATIONNOTALLOWED = MXSERR_SERVER + 1;
	/** Error occurred when the server is too busy to answer */
	static final int MXSERR_SERVERBUSY = MXSERR_SERVER + 2;
	/** Error occurred when the given cluster id is unknown */
	static final int MXSERR_INVALIDCLUSTER = MXSERR_SERVER + 3;
	/** Error occurred when the given vault number is unknown */
	static final int MXSERR_INVALIDVAULT = MXSERR_SERVER + 4;
	/** Error occurred when the given user id is unknown */
	static final int MXSERR_INVALIDUSER = MXSERR_SERVER + 5;
	/** Error occurred when the given object id is unknown */
	static final int MXSERR_INVALIDOBJECT = MXSERR_SERVER + 6;
	/** Error occurred when the entity to create already exists */
	static final int MXSERR_EXISTINGOBJECT = MXSERR_SERVER + 7;
	/** Error occurred when the requested operation is not yet supported */
	static final int MXSERR_OPERATIONNOTSUPPORTED = MXSERR_SERVER + 8;
	/** Error occurred when no more data can be read */
	static final int MXSERR_EOF = MXSERR_SERVER + 9;
	/** Error occurred when the object has a retention period and it has not expired */
	static final int MXSERR_OBJECTINRETENTION = MXSERR_SERVER + 10;
	/** Error occurred when the server was unable to lock the object (it happens when the object is already locked by someone else) */
	static final int MXSERR_UNABLETOLOCKOBJECT = MXSERR_SERVER + 11;
	/** Error occurred when the object is a tombstone */
	static final int MXSERR_TOMBSTONE = MXSERR_SERVER + 12;
	/** Error occurred when the security guard is running on another node */
	static final int MXSERR_NOTSECGUARD = MXSERR_SERVER + 13;
	/** Amber status */
	static final int MXSERR_AMBERSTATUS = MXSERR_SERVER + 14;
	/** Red status */
	static final int MXSERR_REDSTATUS = MXSERR_SERVER + 15;
	/** Error occurred when the given attribute does not exist */
	static final int MXSERR_INVALIDATTRIBUTE = MXSERR_SERVER + 16;
	/** Error occurred when the given key already exists */
	static final int MXSERR_EXISTINGATTRIBUTE = MXSERR_SERVER + 17;
	/** Quota hard limit exceeded on the vault associated to the user */
	static final int MXSERR_QUOTAEXCEEDED = MXSERR_SERVER + 18;
	/** Data protection quota exceeded globally on MatrixStore */
	static final int MXSERR_MXSQUOTAEXCEEDED = MXSERR_SERVER + 19;
	/** Data protection object is online */
	static final int MXSERR_OBJECTONLINE = MXSERR_SERVER + 20;
	/** Data protection object is offline */
	static final int MXSERR_OBJECTOFFLINE = MXSERR_SERVER + 21;
	/** An entity could not be found */
	static final int MXSERR_ENTITYNOTFOUND = MXSERR_SERVER + 22;

}
