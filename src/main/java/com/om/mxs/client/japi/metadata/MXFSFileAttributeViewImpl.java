package com.om.mxs.client.japi.metadata;

import com.om.mxs.client.japi.MXFSFileAttributeView;
import com.om.mxs.client.japi.MXFSFileAttributes;
import com.om.mxs.client.japi.MxsObject;

import java.io.IOException;

/**
 * MXFS attribute view of an object: each read fetches the attributes anew.
 */
public class MXFSFileAttributeViewImpl implements MXFSFileAttributeView {
    private final MxsObject _object;

    public MXFSFileAttributeViewImpl(MxsObject object) {
        _object = object;
    }

    @Override
    public MXFSFileAttributes readAttributes() throws IOException {
        return new MXFSFileAttributesImpl(_object);
    }
}
