package com.om.mxs.client.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Digest of data that arrives with its offset. The digest covers contiguous data only: once an update does not start
 * where the previous one ended, the digest is lost and {@link #digest()} gives an empty array. Without a digest name
 * (none negotiated with the server) nothing is computed and the digest is empty as well.
 */
public class DigestCalculator
{
    private static final Logger _logger = Logger.getLogger(DigestCalculator.class.getName());

    private final String _name;
    private MessageDigest _md;
    private long _next = -1;

    private DigestCalculator(String name, MessageDigest md)
    {
        _name = name;
        _md = md;
    }

    /** @param digestName name of digest initialised (MD5, SHA1 etc.), may be null */
    public static DigestCalculator getCalculator(String digestName)
    {
        MessageDigest md = null;
        if (digestName != null && !digestName.isEmpty())
        {
            try
            {
                md = MessageDigest.getInstance(digestName);
            }
            catch (NoSuchAlgorithmException e)
            {
                _logger.log(Level.WARNING, "Unknown digest: " + digestName);
            }
        }
        return new DigestCalculator(digestName, md);
    }

    public synchronized void update(long offset, byte[] b, int off, int len)
    {
        if (_md == null)
        {
            return;
        }
        if (_next != -1 && offset != _next)
        {
            _logger.log(Level.FINE, "Non-contiguous data at " + offset + ", expected " + _next + ": no digest");
            _md = null;
            return;
        }
        _md.update(b, off, len);
        _next = offset + len;
    }

    public synchronized byte[] digest()
    {
        return _md == null ? new byte[0] : _md.digest();
    }

    @Override
    public String toString()
    {
        return "DigestCalculator[" + _name + (_md == null ? ", none" : ", next=" + _next) + "]";
    }
}
