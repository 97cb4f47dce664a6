package com.om.mxs.client.utils;

import java.util.concurrent.atomic.AtomicLong;

/** Counts the bytes received by asynchronous reads. */
public class ReadMetrics
{
    private static final AtomicLong _bytesRead = new AtomicLong();

    private ReadMetrics()
    {
    }

    public static void updateRead(int bytes)
    {
        _bytesRead.addAndGet(bytes);
    }
}
