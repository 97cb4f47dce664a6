package com.om.mxs.client;

import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsPacket;

/**
 * The packets of an asynchronous write, numbered from 0, keeping the last ones for resending: {@link #get(long)}
 * gives a kept packet and {@link #get()} then gives the packets put after it, one by one.
 */
class PacketCache {

    private final mxsPacket[] _packets;

    /** Number of packets put so far, which is the id of the next packet. */
    long _writePos;

    /** Id of the packet {@link #get()} gives next. */
    private long _readPos;

    PacketCache(int size) {
        _packets = new mxsPacket[size];
    }

    /** Wraps the data into the next packet and keeps it. */
    mxsPacket put(byte[] data) {
        mxsPacket packet = new mxsPacket();
        packet.packetId = new mxsInt64(_writePos);
        packet.value = new mxsBytes(data);
        _packets[(int) (_writePos % _packets.length)] = packet;
        _writePos++;
        return packet;
    }

    /** @return the packet with that id, or null if it is not kept */
    mxsPacket get(long packetId) {
        if (!isKept(packetId)) {
            return null;
        }
        _readPos = packetId + 1;
        return _packets[(int) (packetId % _packets.length)];
    }

    /** @return the packet after the one given last, or null when there is none */
    mxsPacket get() {
        if (!isKept(_readPos)) {
            return null;
        }
        return _packets[(int) (_readPos++ % _packets.length)];
    }

    private boolean isKept(long packetId) {
        return packetId >= 0 && packetId < _writePos && packetId >= _writePos - _packets.length;
    }
}
