/*
 * Normalizes protocol names and maps them to integer protocol types. getValidProtocolName
 * lowercases the input and falls back to srpc with a logged warning. getTcpTypeForProtoName then
 * expects one of the four exact lowercase names, giving -6 for the secure names and 6 for the
 * plain ones.
 */
package com.om.mxs.client.utils;

import java.util.logging.Logger;

public class RpcUtils
{
    private static final Logger _logger = Logger.getLogger(RpcUtils.class.getName());

    public static final String PROTO_NAME_RPC = "rpc";
    public static final String PROTO_NAME_SRPC = "srpc";
    public static final String PROTO_NAME_ARPC = "arpc";
    public static final String PROTO_NAME_ASRPC = "asrpc";
    
    private static final String DEFAULT_PROTOCOL_NAME = RpcUtils.PROTO_NAME_SRPC; 

    /**
     * "asrpc" is mapped to "srpc" before validation, so it is never returned; for example, "RPC"
     * gives "rpc", "ASRPC" gives "srpc", and "tcp" logs a warning and gives "srpc".
     */
    public static String getValidProtocolName(String protocol)
    {
        if (protocol == null) throw new NullPointerException("Protocol cannot be null");
        String pn = protocol.toLowerCase();
        
        if (pn.equals(PROTO_NAME_ASRPC)) pn = PROTO_NAME_SRPC;
        
        String res;
        if (!pn.equals(PROTO_NAME_SRPC) && !pn.equals(PROTO_NAME_ASRPC) 
                && !pn.equals(PROTO_NAME_RPC) && !pn.equals(PROTO_NAME_ARPC))
        {
            _logger.warning("Unrecognized protocol: '" + protocol + "'. Using: " + DEFAULT_PROTOCOL_NAME);
            res = DEFAULT_PROTOCOL_NAME;
        }
        else
        {
            res = pn;
        }
        return res;
    }
    
    /**
     * Compares case-sensitively and throws IllegalArgumentException for anything else, so callers
     * should pass the result of getValidProtocolName rather than raw input.
     */
    public static int getTcpTypeForProtoName(String protocol)
    {
        int proto;
        if (protocol.equals(PROTO_NAME_SRPC) || protocol.equals(PROTO_NAME_ASRPC))
        {
           proto = -6;
        }
        else if (protocol.equals(PROTO_NAME_RPC) || protocol.equals(PROTO_NAME_ARPC))
        {
           proto = 6;
        }
        else throw new IllegalArgumentException("Unrecognized protocol name: " + protocol);
        return proto;
    }

    /**
     * The constants are the receivers of equals, so a null name returns false instead of throwing.
     */
    public static boolean isAsync(String protocolName)
    {
        return PROTO_NAME_ARPC.equals(protocolName) || PROTO_NAME_ASRPC.equals(protocolName);
    }
    
    /**
     * Both 6 and -6 map to -6; any other value throws.
     */
    public static int getSecureVersionOf(int protocol)
    {
        int res;
        if (protocol == 6 || protocol == -6)
        {
            res = -6; // srpc
        }
        else
        {
            throw new IllegalArgumentException("Unsupported protocol type: " + protocol);
        }
        return res;
    }
}
