/*
 * Shared constants: integer codes for category values and the attribute key strings used to build
 * searches and to recognise lines in search results.
 */
package com.om.mxs.client.tools;

/**
 * Being abstract with a private constructor, the class cannot be instantiated; only its static
 * members are used.
 */
public abstract class ToolsConstants {

    static final int MXFS_CATEGORY_UNKNOWN = 0;
    /**
     * SearchForLargeFolders compares the parsed MXFS_CATEGORY value against this code to decide
     * whether to recurse.
     */
    static final int MXFS_CATEGORY_FOLDER = 1;
    static final int MXFS_CATEGORY_MOVIES = 2;
    static final int MXFS_CATEGORY_MUSIC = 3;
    static final int MXFS_CATEGORY_DOCUMENTS = 4;
    static final int MXFS_CATEGORY_IMAGES = 5;
    static final int MXFS_CATEGORY_VAULTS = 6;

    /**
     * SearchForLargeFolders matches result lines with startsWith on these keys, and none of the
     * three it checks is a prefix of another.
     */
    static final String MXFS_CATEGORY = "MXFS_CATEGORY";
    static final String MXFS_FILENAME = "MXFS_FILENAME";
    static final String MXFS_PATH = "MXFS_PATH";
    static final String MXFS_PARENTOID = "MXFS_PARENTOID";
    static final String MXFS_INTRASH = "MXFS_INTRASH";

    static final String MXFS_LINK_SRC = "MXFS_LINK_SRC";

    static final String MXFS_TIMESTAMP = "MXFS_TIMESTAMP";
    static final String MXFS_CREATION_TIME = "MXFS_CREATION_TIME";
    static final String MXFS_ACCESS_TIME = "MXFS_ACCESS_TIME";
    static final String MXFS_MODIFICATION_TIME = "MXFS_MODIFICATION_TIME";

    static final String MXS_CREATION_TIME = "__mxs__creationTime";
    static final String MXS_LENGTH = "__mxs__length";
    static final String MXS_ONLINE_STATUS = "__mxs__online";
    static final String MXS_ALL = "__mxs__all";
    static final String MXS_RTN_ATTR = "__mxs__rtn_attr";

    private ToolsConstants() {
    }
}
