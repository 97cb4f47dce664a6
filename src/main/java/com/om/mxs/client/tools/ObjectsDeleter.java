/*
 * Permanently deletes objects from a vault, taking IDs from a comma-separated --oid argument or
 * from a file with one ID per line. main parses and checks the arguments into Config, and execute
 * picks the ID source, with --oid winning when both are given. doExecute opens the vault, filters
 * each ID and submits a DeleteObject task to an eight-thread pool. A shared counter goes up per
 * submission and down when each task ends; the main thread polls it every five seconds until it
 * reaches zero, then dispose shuts the pool and releases the vault.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.Vault;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ObjectsDeleter {

	private final Config _cfg;
	private Vault _vault;
	private final ExecutorService _pool;
	private final ExecutorCompletionService<String> _ecs ;
	/**
	 * Static, so it counts tasks from submission until each task's finally block runs.
	 */
	private static AtomicInteger _counter = new AtomicInteger();
	
	ObjectsDeleter(Config cfg) {
		_cfg = cfg;
		_pool = Executors.newFixedThreadPool(8);
		_ecs = new  ExecutorCompletionService<String>(_pool);
	}
	
	void dispose()  {
		// shutdown lets already submitted tasks finish; from main this runs after doExecute has
		// waited for the counter to reach zero.
		_pool.shutdown();
		if (_vault != null) _vault.dispose();
	}
	
	private void execute() throws Exception {
		ObjectIdSource src;
		if (_cfg.oid != null) {
			println("Deleting objects given in --oid parameter");
			src = new ObjectIdList(_cfg.oid);
		} else if (_cfg.toDeleteListFile != null) {
			println("Deleting objects given in file");
			src = new FileBasedObjectId(_cfg.toDeleteListFile);
		} else {
			throw new IOException("Undefined object ID source");
		}
		try {
			doExecute(src);
		} finally {
			src.close();
		}
	}
	
	private void doExecute(ObjectIdSource src) throws Exception {
		String oid;
		try {
			// The vault is opened before any task is submitted, because every DeleteObject reads
			// _vault.
			_vault = ToolsUtils.createVault(_cfg.vaultFile);
		} catch (IOException e) {
			throw new IOException("Failed to establish connection", e);
		}
		
		while ((oid = src.getNext()) != null) {
			oid = oid.trim();
			if (oid.isEmpty())
				continue;
			// After trimming, lines longer than 45 characters or containing an inner space are
			// reported and skipped as not being OIDs; blank lines are skipped silently.
			if (oid.length() > 45) {
				println("Skipping line (expected OID): " + oid);
				continue;
			}
			if (oid.contains(" ")) {
				println("Skipping line (expected OID): " + oid);
				continue;
			}
			_ecs.submit(new DeleteObject(oid));
			_counter.incrementAndGet();
		}
		
		// Polls every five seconds and prints progress until every submitted task has decremented
		// the counter.
		while(_counter.get()>0) {
			Thread.sleep(5000);
			println("Remaining to delete: " + _counter.get());
		}

	}

	private class DeleteObject implements Callable<String> {

		private final String oid;

		DeleteObject(String oid) {
			this.oid = oid;
		}
		
		@Override
		public String call() throws Exception {
			try {
				MxsObject object = _vault.getObject(oid);
				object.deleteForcefully();
				print("Deleted "+oid, null);
			} catch (IOException e) {
				Throwable cause = e.getCause();
				// A tombstone error is recognised only as a TaggedIOException wrapped as the cause
				// of an IOException. It is reported without a stack trace; other failures print
				// one. The finally block decrements the counter on every path, including that
				// early return.
				if (cause instanceof TaggedIOException) {
					TaggedIOException ex = (TaggedIOException)cause;
					if (ex.getError() == MxsErrors.MXSERR_TOMBSTONE) {
						println("Already a tombstone: "+oid);
						return "";
					}
				}
				print("Failed to delete: "+oid, e);
			} catch (Exception e) {
				print("Failed to delete: "+oid, e);
			} finally {
				_counter.decrementAndGet();
			}
			return "";
		}
	}
	
	/**
	 * Both printing methods are static synchronized, so output from the worker threads comes out
	 * whole, line by line.
	 */
	private static synchronized void println(String msg) {
		System.out.println(msg);
	}
	
	private static synchronized void print(String msg, Exception e) {
		System.out.println(msg);
		if (e!=null)
			e.printStackTrace();
	}
	
	private static void usage() {
		System.out.println("");
		System.out.println("!!! This tool is used to permanently delete object from a given vault. Use carefully !!!");
		System.out.println("It expects to provide a list of objects to be deleted as a text file, one bare objectId per line");
		System.out.println("Alternatively you can specify list of objects on command line, separating them with comma character.");
		System.out.println("");
		System.out.println("Usage:");
		System.out.println("    --vaultfile=absolute_path_to_file --oid=[objectId1,objectId2,...] --todeletelistfile=absolute_path_to_file");
		System.out.println();
		System.out.println("--vaultfile           - absolute path to a vault file");
		System.out.println("--oid                 - comma-separated list of IDs of objects to be deleted. Takes precedence over --todeletelistfile");
		System.out.println("--todeletelistfile    - absolute path to a file with a list of objectId to delete (one objectId per line)");
		System.out.println();
	}

	/**
	 * Prints the usage text and ends the process with the given status.
	 */
	private static void exit(Vault vault, int error) {
		if (vault!=null) vault.dispose();
		usage();
		System.exit(error);
	}
	
	private static void parseAgrs(String[] args, Config cfg) throws IOException {
		for (int i=0; i<args.length; i++) {
			if (args[i].startsWith("--vaultfile=")) {
				// The substring offsets equal the prefix lengths: 12 for "--vaultfile=", 6 for
				// "--oid=" and 19 for "--todeletelistfile=". Arguments with other prefixes are
				// ignored.
				String val = args[i].substring(12);
				File f = new File(val);
				if (!f.exists())
					throw new IOException("Vault file does not exist: "+f);
				if (!f.isFile())
					throw new IOException("Vault file path does not point to a file: "+f);
				cfg.vaultFile = f;
			} else if (args[i].startsWith("--oid=")) {
				cfg.oid = args[i].substring(6);
			} else if (args[i].startsWith("--todeletelistfile=")) {
				File f = new File(args[i].substring(19));
				if (!f.exists())
					throw new IOException("File with list of objects to delete does not exist: "+f);
				if (!f.isFile())
					throw new IOException("Path does not point to a file: "+f);
				cfg.toDeleteListFile = f;
			} 
		}
	}
	
	private static class Config {
		File vaultFile;
		File toDeleteListFile;
		String oid;
	}
	
	private interface ObjectIdSource {
		String getNext() throws IOException;
		void close();
	}
	
	private class ObjectIdList implements ObjectIdSource {
		private List<String> coll = new LinkedList<>();
		private Iterator<String> it;
		
		ObjectIdList(String list) {
			if (list==null)
				return;
			if (list.isEmpty() == false) {
				// Empty entries are dropped after trimming, so "a, ,b" yields "a" and "b".
				String split[] = list.split(",");
				for (String s : split) {
					String oid = s.trim();
					if (oid.isEmpty()==false)
						coll.add(oid);
				}
			}
			it = coll.iterator();
		}
		
		public String getNext() throws IOException {
			if (it.hasNext())
				return it.next();
			return null;
		}

		public void close() {
			// Drops the references; the source is not used after close.
			coll = null;
			it = null;
		}
	}
	
	private class FileBasedObjectId implements ObjectIdSource {

		private final BufferedReader br;

		FileBasedObjectId(File f) throws IOException {
			this.br = new BufferedReader(new FileReader(f));
		}
		
		public void close() {
			try {
				// Close errors are swallowed so that closing never hides an earlier failure.
				br.close();
			} catch (IOException e) {};
		}

		public String getNext() throws IOException {
			return br.readLine();
		}
	}
	
	/**
	 * It expects to provide a list of objects to be deleted as a text file, one bare objectId per line
	 */
	public static void main(String[] args) throws Exception {
		Config cfg = new Config();
		try {
			parseAgrs(args,cfg);
			// A missing vault file, or no ID source at all, prints the error and usage and exits
			// with status 1.
			if (cfg.vaultFile == null) 
				throw new IOException("Missing argument --vaultfile");
			if (cfg.oid == null && cfg.toDeleteListFile == null) 
				throw new IOException("Missing argument. Please specify either --oid or --todeletelistfile");
		} catch (IOException e) {
			System.out.println("ERROR parsing arguments: "+e.getMessage());
			exit(null,1);
		}
		
		ObjectsDeleter del = new ObjectsDeleter(cfg);
		try {
			del.execute();
		} finally {
			del.dispose();
		}
	}
	
}
