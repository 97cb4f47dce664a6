package com.om.mxs.client;

/**
 * Base of the client's object input streams, each reading within one transaction on the server.
 */
abstract class InternalObjectInputStream extends ObjectInputStream {

    /** @return the id of the read transaction */
    abstract long get_transactionId();
}
