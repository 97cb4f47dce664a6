package com.om.mxs.client;

/** Thrown when a stored attribute value cannot be decoded. */
public class CouldNotDecodeAttribute extends RuntimeException {

    public CouldNotDecodeAttribute(String message) {
        super(message);
    }
}
