package com.om.mxs.client.rao;

import com.om.mxs.client.utils.StringUtils;

/**
 * Data class for blocks from ARaoRead operation
 */
public class Block
{

	/**
	 * Offset (where read starts)
	 */
	public final long offset;
	/**
	 * The read data
	 */
	public final byte[] data;

	public Block(long offset, byte[] data)
	{
		this.offset = offset;
		this.data = data;
	}

	@Override
	public String toString()
	{
		// -1 marks null data, distinct from 0 for an empty array.
		int len = data == null ? -1 : data.length;
		return "{offset=" + offset + ", len=" + len + ", data=" + StringUtils.getHexString(data) + '}';
	}

}
