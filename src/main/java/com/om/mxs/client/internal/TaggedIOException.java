/*
 * Pairs an IOException with a numeric error code: each constructor stores the code and adds the
 * text built by describe to the message.
 */
package com.om.mxs.client.internal;

import com.om.mxs.client.api.ErrorMapping;

import java.io.IOException;

/**
 * An IOException tagged with a MatrixStore error code (see {@link com.om.mxs.client.api.MxsErrors}).
 */
public class TaggedIOException extends IOException {

	private static final long serialVersionUID = -3425318925618357312L;

	private final int _error;

	public TaggedIOException(int error) {
		super(describe(error));
		_error = error;
	}

	public TaggedIOException(String message, int error) {
		// The caller's message comes first, so "open failed" with code 5 reads "open failed,
		// MatrixStore error 5", plus the mapped text when one exists.
		super(message + ", " + describe(error));
		_error = error;
	}

	public TaggedIOException(int error, Throwable cause) {
		super(describe(error), cause);
		_error = error;
	}

	public TaggedIOException(String message, int error, Throwable cause) {
		super(message + ", " + describe(error), cause);
		_error = error;
	}

	/** @return the MatrixStore error code */
	public int getError() {
		return _error;
	}

	private static String describe(int error) {
		// ErrorMapping may return null for an unknown code; then the message holds only the
		// number.
		final String text = ErrorMapping.getErrorMessage(error);
		return "MatrixStore error " + error + (text == null ? "" : ": " + text);
	}
}
