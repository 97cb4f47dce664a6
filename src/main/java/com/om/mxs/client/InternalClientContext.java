package com.om.mxs.client;

/**
 * Context of an {@link InternalRpcClient}, handed to the command factory for the commands that need the client
 * behind them (metadata, authentication, logout, password change). It carries no state of its own.
 */
public class InternalClientContext {

    public InternalClientContext() {
    }
}
