/*
 * Builds a read-only, file-like view of a stored object's attributes, captured once when the
 * object is constructed. The constructor reads one batch of the object's attributes and keeps only
 * the recognised MXFS keys, each read with a typed default so the stored value is an Integer,
 * String, Long or Boolean. It then adds a timestamp fallback and the system length, creation time
 * and modification time. Every accessor reads from that snapshot map, and nothing refreshes it
 * afterwards, so later changes on the server are not visible. File-type checks combine the
 * category, file name and link-source entries.
 */
package com.om.mxs.client.japi.metadata;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.MXFSFileAttributes;
import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.util.OID;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

public class MXFSFileAttributesImpl implements MXFSFileAttributes {
	private static final Logger _logger = Logger.getLogger(MXFSFileAttributesImpl.class.getName());
	private MxsObject _object;

	public static final String FSID = "MXFS";
	public static final String ID = "MXFS";
	public static final Integer VERSION = 1;

	public static final String GENERATOR = "MXFS_GENERATOR";
	public static final String COMPATIBLE = "MXFS_COMPATIBLE";
	public static final String CATEGORY = "MXFS_CATEGORY";
	public static final String MIMETYPE = "MXFS_MIMETYPE";
	public static final String EXTENSION = "MXFS_FILEEXT";
	public static final String FILENAME = "MXFS_FILENAME";
	public static final String FILENAME_UPPER = "MXFS_FILENAME_UPPER";
	public static final String USER = "MXFS_USERNAME";
	public static final String PARENTOID = "MXFS_PARENTOID";
	public static final String DATE_YEAR = "MXFS_ARCHYEAR";
	public static final String DATE_MONTH = "MXFS_ARCHMONTH";
	public static final String DATE_DAY = "MXFS_ARCHDAY";
	public static final String OWNERUID = "MXFS_OWNERUID";
	public static final String OWNERGID = "MXFS_OWNERGID";
	public static final String DESCRIPTION = "MXFS_DESCRIPTION";

	public static final String IN_TRASH = "MXFS_INTRASH";
	public static final String ENCRYPTED = "MXFS_ENCRYPTED";
	public static final String LINK_SRC = "MXFS_LINK_SRC";
	public static final String PATH = "MXFS_PATH";

	/**
	 * This uses the same key string as DATE_DAY, so both constants name one attribute.
	 */
	public static final String DATE_DAY_OF_YEAR = "MXFS_ARCHDAY";
	public static final String DATE_WEEK_OF_YEAR = "MXFSWEEK_OF_YEAR";

	public static final String SIZE = "MXFS_SIZE";
	public static final String TIMESTAMP = "MXFS_TIMESTAMP";
	public static final String TIMEBASEDUID = "MXFS_TIMEBASEDUID";

	private static final String SYS_ATTR = "__mxs__";
	public static final String RTN_ATTR = "__mxs__rtn_attr";
	public static final String SYS_LENGTH = SYS_ATTR + "length";
	public static final String SYS_CREATION_TIME = SYS_ATTR + "creationTime";
	public static final String SYS_MODIFICATION_TIME = SYS_ATTR + "modifiedTime";

	private transient final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	private transient final Lock _rlock = _lock.readLock();
	private transient final Lock _wlock = _lock.writeLock();

	/**
	 * Filled only during construction. Keys whose attributes were absent, or whose reads failed,
	 * stay unmapped, and their getters return null.
	 */
	private Map<String, Object> _attributes = new HashMap<String, Object>();

	public MXFSFileAttributesImpl(MxsObject object) throws IOException {
		_object = object;
		initilise(_attributes);
	}

	private void initilise(Map<String, Object> map) throws IOException {
		// Only the attributes returned in this one call with a batch size of 100 are examined; any
		// other attribute keys are ignored.
		Set<Attribute> attributes = _object.getAttributeView().set(100);
		for (Iterator<Attribute> iterator = attributes.iterator(); iterator
				.hasNext();) {
			Attribute attr = iterator.next();
			// Category and date values use an int default, so they are stored as Integer, which is
			// the type getCategory() casts to.
			if (attr.getKey().equals(CATEGORY)
					|| attr.getKey().equals(DATE_DAY_OF_YEAR)
					|| attr.getKey().equals(DATE_DAY)
					|| attr.getKey().equals(DATE_WEEK_OF_YEAR)
					|| attr.getKey().equals(DATE_MONTH)
					|| attr.getKey().equals(DATE_YEAR)) {
				map.put(attr.getKey(), attr.getValue(0));
			} else if (attr.getKey().equals(EXTENSION)
					|| attr.getKey().equals(FILENAME)
					|| attr.getKey().equals(FILENAME_UPPER)
					|| attr.getKey().equals(DESCRIPTION)
					|| attr.getKey().equals(USER)
					|| attr.getKey().equals(PARENTOID)
					|| attr.getKey().equals(MIMETYPE)
					|| attr.getKey().equals(PATH)
					|| attr.getKey().equals(LINK_SRC)) {
				map.put(attr.getKey(), attr.getValue(""));
			} else if (attr.getKey().equals(SIZE)) {
				map.put(attr.getKey(), attr.getValue(0L));
			} else if (attr.getKey().equals(TIMESTAMP)) {
				map.put(attr.getKey(), attr.getValue(0L));
			} else if (attr.getKey().equals(TIMEBASEDUID)) {
				// The generated OID string is created on every pass through this branch, even when
				// the attribute exists, because Java evaluates the argument before the call.
				map.put(attr.getKey(), attr.getValue(OID.generateOID()
						.toString()));
			} else if (attr.getKey().equals(IN_TRASH)
					|| attr.getKey().equals(ENCRYPTED)) {
				map.put(attr.getKey(), attr.getValue(false));
			}
		}
		try {
			// Modification time is used as the timestamp only when no MXFS timestamp was found,
			// and a read failure is logged rather than thrown.
			if (!map.containsKey(TIMESTAMP))
				map.put(TIMESTAMP,
						new Long(_object.getAttributeView().readLong(
								SYS_MODIFICATION_TIME)));
		} catch (IOException e) {
			_logger.warning("Could not get timestamp attribute for OID: "
					+ _object.getId());
		}

		try {
			// SIZE is always overwritten here with the system length, replacing any value taken
			// from the MXFS size attribute above.
			map.put(SIZE, new Long(_object.getAttributeView().readLong(
					SYS_LENGTH))); // put the key size into map as Object key
									// size value is a long so wrap in long
			map.put(SYS_CREATION_TIME, new Long(_object
					.getAttributeView().readLong(SYS_CREATION_TIME)));
			// All three system reads share one try block, so if an earlier read fails, the later
			// keys are never written.
			map.put(SYS_MODIFICATION_TIME, new Long(_object
					.getAttributeView().readLong(SYS_MODIFICATION_TIME)));

		} catch (IOException e) {
			_logger.warning("Could not system attribute for OID: "
					+ _object.getId());
		}

	}

	public Object getAttribute(String key) {

		return _attributes.get(key);
	}

	@Override
	public String getName() {
		return (String) this.getAttribute(FILENAME);
	}

	@Override
	public String getParent() {
		return (String) this.getAttribute(PARENTOID);
	}

	@Override
	public Long creationTime() {
		return (Long) this.getAttribute(SYS_CREATION_TIME);
	}

	@Override
	public Object fileKey() {
		return _object.getId();
	}

	@Override
	public boolean isDirectory() {
		boolean directory = false;
		// Category 1 means directory; with no category the object is never treated as a directory.
		if (getCategory() != null)
			directory = getCategory() == 1;
		return directory;
	}

	private Integer getCategory() {
		return ((Integer) this.getAttribute(CATEGORY));
	}

	@Override
	public boolean isOther() {
		// Counts as "other" only when the object has neither a category nor a file name.
		return getCategory() == null && getName() == null;
	}

	@Override
	public boolean isRegularFile() {
		boolean isFile = false;
		if (getCategory() != null)
			isFile = getCategory() != 1 && !isSymbolicLink();
		return isFile;
	}

	@Override
	public boolean isSymbolicLink() {
		return this.getLink() != null;
	}

	private String getLink() {
		return (String) _attributes.get(LINK_SRC);
	}

	@Override
	public Long lastAccessTime() {
		// Access time is never collected, so this always returns null.
		return null;
	}

	@Override
	public Long lastModifiedTime() {
		return (Long) this.getAttribute(SYS_MODIFICATION_TIME);
	}

	@Override
	public long size() {
		// Only this getter takes the read lock; the map itself is written only in the constructor.
		_rlock.lock();
		try {
			return (Long) this.getAttribute(SIZE);
		} finally {
			_rlock.unlock();
		}
	}
}
