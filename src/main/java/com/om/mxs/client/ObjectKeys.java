/*
 * Defines string constants for metadata and attribute keys. Keys beginning "__mxs__" cover object,
 * cluster, store, vault and user properties, keys beginning "MXFS_" name searchable attributes,
 * and one key holds the application id. As interface fields they are public static final constants
 * that any class can read or inherit.
 */
package com.om.mxs.client;

public interface ObjectKeys {
		
	/**
	 * Object metadata parameters.
	 */
	public static final String MXS										= "__mxs__";
	/**
	 * Every key from here through USER_CAPABILITIES begins with the MXS value "__mxs__", so a
	 * startsWith(MXS) test matches each of them.
	 */
	public static final String LOCKED									= "__mxs__locked";
	public static final String IN_COMPLIANT_STORE						= "__mxs__inCompliantStore";
	public static final String STORES_CURRENT_RETENTION_PERIOD			= "__mxs__storesCurrentRetentionPeriod";
	public static final String CLUSTERS_ID								= "__mxs__clustersId";
	public static final String CLUSTERS_NAME							= "__mxs__clustersName";
	public static final String CLUSTERS_CURRENT_TIME					= "__mxs__clustersCurrentTime";
	public static final String OBJECT_ID								= "__mxs__id";
	public static final String OBJECT_CREATION_TIME						= "__mxs__creationTime";
	public static final String OBJECT_MODIFIED_TIME						= "__mxs__modifiedTime";
	public static final String OBJECT_ACCESSED_TIME						= "__mxs__accessedTime";
	public static final String OBJECT_LENGTH							= "__mxs__length";
	public static final String OBJECT_CALC_ADLER32						= "__mxs__calc_adler32";
	public static final String OBJECT_CALC_MD5							= "__mxs__calc_md5";
	public static final String OBJECT_CHECKSUM_ERROR					= "__mxs__checksum_error";
	public static final String OBJECT_LOCATION							= "__mxs__location";
	public static final String OBJECT_ONLINE							= "__mxs__online";
	public static final String OBJECT_LINKFROM							= "__mxs__linkfrom";
	public static final String OBJECT_LINKTO							= "__mxs__linkto";
	public static final String OBJECT_INDEXED                                                      = "__mxs__indexed";
	public static final String OBJECT_HAS_REPLICA                                                      = "__mxs__objecthasreplica";
        /**
         * The suffix of this key mixes upper and lower case, so code that matches keys exactly
         * must use it as written.
         */
        public static final String OBJECT_IS_MARKED_REDUCIBLE                                    =      "__mxs__reducibleToSingleInstance";
	
	/**
	 * Vault parameters.
	 */
	public static final String VAULT_SPACE_QUOTA_BYTES                                 = "__mxs__vaultquotabytes";        
	/**
	 * Vault keys follow the same prefix rule as the object keys above.
	 */
	public static final String VAULT_SPACE_USED_BYTES                               = "__mxs__vaultspaceusedbytes";
        /**
         * This value ends with "=", which no other key here does; the "=" is part of the constant
         * itself.
         */
        public static final String USER_HAS_TAG                                        = "__mxs__userHasTag=";
        public static final String USER_CAPABILITIES                        = "__mxs__userCapabilities";
	
	/**
	 * MXFS attributes for which you can search. 	
	 */
	public static final String MXFS												= "MXFS_";
	/**
	 * Every MXFS_ key starts with the MXFS value, so startsWith(MXFS) matches all ten.
	 * APPLICATION_ID starts with "MXS_" in upper case, so it matches neither the MXFS test nor a
	 * startsWith(MXS) test on "__mxs__".
	 */
	public static final String MXFS_CREATION_TIME								= "MXFS_CREATION_TIME";
	public static final String MXFS_MODIFICATION_TIME							= "MXFS_MODIFICATION_TIME";
	public static final String MXFS_ACCESS_TIME	                                = "MXFS_ACCESS_TIME";
	public static final String MXFS_ARCHIVE_TIME                                = "MXFS_ARCHIVE_TIME";
	public static final String MXFS_CREATIONYEAR                                = "MXFS_CREATIONYEAR";
	public static final String MXFS_CREATIONMONTH                               = "MXFS_CREATIONMONTH";
	public static final String MXFS_CREATIONDAY                               = "MXFS_CREATIONDAY";
	public static final String MXFS_ARCHYEAR                               = "MXFS_ARCHYEAR";
	public static final String MXFS_ARCHMONTH                               = "MXFS_ARCHMONTH";
	public static final String MXFS_ARCHDAY                               = "MXFS_ARCHDAY";

	/**
	 * MXS applicationId.
	 */
	public static final String APPLICATION_ID									= "MXS_APPLICATION_ID";
}
