package com.om.mxs.client.japi;

/**
 * The file-system attributes (MXFS) of an object, as read by {@link MXFSFileAttributeView#readAttributes()}.
 * Times are in milliseconds since the epoch.
 */
public interface MXFSFileAttributes {

    /** @return the file name (MXFS_FILENAME), or null */
    String getName();

    /** @return the id of the parent folder object (MXFS_PARENTOID), or null */
    String getParent();

    Long creationTime();

    /** @return the object id */
    Object fileKey();

    boolean isDirectory();

    boolean isOther();

    boolean isRegularFile();

    boolean isSymbolicLink();

    Long lastAccessTime();

    Long lastModifiedTime();

    /** @return the length of the object's data in bytes */
    long size();
}
