/*
 * Parses command-line options into a Config, opens a vault and runs one write task per configured
 * thread on a fixed pool of the same size. Each task counts down a shared CountDownLatch and waits
 * for it, so all writes begin together. Each task then creates one new object with a set of
 * attributes and streams zero-filled blocks into it, either for a fixed time or up to a target
 * size. Per-task Results come back through Futures, and execute sums them, prints the totals and
 * the created oids, then shuts the pool down and disposes the vault.
 */
package com.om.mxs.client.tools;

import static com.om.mxs.client.tools.ToolsUtils.calculateSpeedMBPerSec;
import static com.om.mxs.client.tools.ToolsUtils.formatResult;
import static com.om.mxs.client.tools.ToolsUtils.getKey;
import static com.om.mxs.client.tools.ToolsUtils.getValue;
import static com.om.mxs.client.tools.ToolsUtils.out;

import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.MxsOutputStream;
import com.om.mxs.client.japi.ObjectTypedAttributeView;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * This utility creates objects in the vault
 * 
 *
 */
public class PerfObjectCreator {
	
	/**
	 * Option names compared in parseAgrs against the key ToolsUtils.getKey extracts from each
	 * argument.
	 */
	private static final String KEY_VAULTFILE = "--vaultfile";
	private static final String KEY_SIZE = "--size";
	private static final String KEY_BS = "--blocksize";
	private static final String KEY_TIME = "--time";
	private static final String KEY_THREADS = "--threads";
	private static final String KEY_PARENT = "--parent-oid";
	private static final String KEY_HELP = "--help";
	private static final String KEY_HELP_SHORTENED = "-h";
	
	/**
	 * Upper bound for --threads, enforced in validateArgs and quoted by usage.
	 */
	private static final int MAX_THREAD_NUM = 128;
	
	/**
	 * Shared by all tasks; incrementAndGet gives each created object a distinct name within one
	 * run (file-1, file-2, ...) in the order tasks reach createObject.
	 */
	private final AtomicInteger _fileCount = new AtomicInteger(0);
	private final Vault _vault;
	private final Config _cfg;
	private final ExecutorService _pool;
	/**
	 * Its count equals the thread count, so it opens only after every task has called countDown.
	 */
	private final CountDownLatch _latch;
	
	private PerfObjectCreator(Config cfg) throws IOException
	{
		try
		{
			_vault = ToolsUtils.createVault(cfg.vaultFile);
		}
		catch (IOException e)
		{
			throw new IOException("Failed to establish connection", e);
		}
		_cfg = cfg;
		// Pool size and latch count both equal threadNum, matching the threadNum tasks built by
		// setupTasks, so every task can run at once and reach the latch.
		_pool = Executors.newFixedThreadPool(cfg.threadNum);
		_latch = new CountDownLatch(cfg.threadNum);
	}
	
	
	public static void main(String[] args)
	{
		// parseConfig exits the process on any bad argument, so cfg is always validated here.
		Config cfg = parseConfig(args);
		
		try 
		{
			PerfObjectCreator creator = new PerfObjectCreator(cfg);
			creator.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			exit(null, 1);
		}
	}
	
	private static void usage()
	{
		out("This utility creates objects in a vault");
		out("Usage:");
		out("\t--vaultfile=absolute_path_to_file --size=objectsize [--blocksize=64k] [--time=secs] [--threads=1] [--parent-oid=\"\"] ");
		out();
		out("--vaultfile\t\t- absolute path to the vault file");
		out("--size\t\t\t- size of each object to be created e.g. 23k, 10m, 5g");
		out("--blocksize\t\t- size of a block of data send to the server during transmission e.g. 64k, 1m. Default 64k");
		out("--threads\t\t- the number of threads to be used. One object will be created per thread. Default: 1. Max: " + MAX_THREAD_NUM);
		out("--parent-oid\t\t- OID of a parent which should be used when creating objects. Default empty (root directory)");
		out();
	}

	/**
	 * invokeAll blocks until every task has finished, and the outer timer includes the latch wait.
	 * Speeds are summed, not averaged: 4 successful threads at 50 MB/s each report 200 MB/s. A
	 * failed task adds neither bytes nor an oid.
	 */
	private void execute() throws Exception
	{
		try
		{
			List<ObjectsCreatorTask> tasks = setupTasks();
			
			double totalSpeed = 0.0;
			long totalSize 	= 0;
			List<String> oids = new ArrayList<String>();
			
			long start = System.currentTimeMillis();
			List<Future<Result>> results = _pool.invokeAll(tasks);
			for (Future<Result> future : results)
			{
				Result res = future.get();
				if (res.failed)
				{
					out("WARNING! Thread failed to create object");
					continue;
				}
				
				totalSpeed += res.speed;
				totalSize += res.bytesWritten;
				oids.add(res.oid);				
				out("Thread had speed of " + formatResult(res.speed));
			}
			
			long took = System.currentTimeMillis() - start;
			String speed = formatResult(totalSpeed);
			out("Finished writing: Operation took " + StringUtils.formatMs(took) + ". Total data size " + StringUtils.formatBytes1024(totalSize) + " (" + totalSize + " bytes), average write speed " + speed + " [MB/s]");
			printObjectsCreated(oids);	
		}
		finally
		{
			// Runs even if invokeAll or get throws, so the pool threads are stopped and the vault
			// released on every path.
			_pool.shutdownNow();
			_vault.dispose();
		}
	}
	
	private List<ObjectsCreatorTask> setupTasks()
	{
		List<ObjectsCreatorTask> tasks = new ArrayList<ObjectsCreatorTask>();
		for (int i = 0; i < _cfg.threadNum; i++)
		{
			tasks.add(new ObjectsCreatorTask());
		}
		return tasks;
	}
	
	/**
	 * Joins oids with commas and no trailing comma, e.g. [a,b,c]; an empty list prints [].
	 */
	private static void printObjectsCreated(List<String> oids)
	{
		String msg = "[";
		for (int i = 0; i < oids.size(); i++)
		{
			msg += oids.get(i);
			if (i < oids.size() -1) msg += ",";
		}
		msg += "]";
		out("Created objects: " + msg);
	}
	
	
	/**
	 * Any parse or validation error prints the message and usage and exits with status 1.
	 */
	private static Config parseConfig(String[] args)
	{
		Config cfg = new Config();
		
		try
		{
			parseAgrs(args, cfg);
			validateArgs(cfg);
		}
		catch (Exception e)
		{
			out("Error: " + e.getMessage());
			exit(null, 1);
		}
		
		return cfg;
	}
	
	/**
	 * Later occurrences of the same option overwrite earlier ones; an unknown key throws
	 * IllegalArgumentException, which parseConfig catches.
	 */
	private static void parseAgrs(String[] args, Config cfg)
	{
		for (String arg : args)
		{
			String key = getKey(arg);
			String val = getValue(arg);
			switch (key)
			{
				case KEY_VAULTFILE:
					cfg.vaultFile = new File(val);
					break;
				case KEY_SIZE:
					cfg.sizeBytes = ArgumentParser.parseToBytes(val);
					break;
				case KEY_BS:
					// Cast to int; validateArgs then limits the result to the range 1 byte to 100
					// MB.
					cfg.sizeBlockBytes = (int) ArgumentParser.parseToBytes(val);
					break;
				case KEY_TIME:
					cfg.runTimeSecs = Integer.parseInt(val);
					break;
				case KEY_THREADS:
					cfg.threadNum = Integer.parseInt(val);
					break;
				case KEY_PARENT:
					cfg.parentOid = val;
					break;
				case KEY_HELP:
				case KEY_HELP_SHORTENED:
					// Help prints usage and exits with status 1, the same status as an error.
					exit(null, 1);
				break;
				default:
					throw new IllegalArgumentException("Invalid option " + arg);
			}
		}
	}
	
	/**
	 * Collects every problem into one message instead of stopping at the first.
	 */
	private static void validateArgs(Config cfg)
	{
		StringBuilder errs = new StringBuilder(); 
		if (cfg.vaultFile == null)
		{
			errs.append("Must specify ").append(KEY_VAULTFILE).append("\n");
		}
		else if (!cfg.vaultFile.exists())
		{
			errs.append("Vault file does not exist: " + cfg.vaultFile.getAbsolutePath()).append("\n");
		}
		else if (!cfg.vaultFile.isFile())
		{
			errs.append("Vault file path does not point to a file: "+ cfg.vaultFile.getAbsolutePath()).append("\n");
		}
		
		// Both fields default to -1, so at least one of --size or --time must be given with a
		// value of zero or more.
		if (cfg.sizeBytes < 0 && cfg.runTimeSecs < 0)
		{
			errs.append("Must specify either ").append(KEY_SIZE).append(" or ").append(KEY_TIME).append("\n");
		}
		
		if (cfg.sizeBlockBytes <= 0) 
		{
			errs.append(KEY_BS).append(" must be greater than 0").append("\n");
		}
		else if (cfg.sizeBlockBytes > 100 * (1024 * 1024))
		{
			errs.append(KEY_BS).append(" must be less than 100MB").append("\n");
		}
		
		if (cfg.threadNum < 1)
		{
			errs.append(KEY_THREADS).append(" must be a value greater than 0").append("\n");
		}
		else if (cfg.threadNum > MAX_THREAD_NUM)
		{
			errs.append(KEY_THREADS).append(" must be a value less than ").append(MAX_THREAD_NUM).append("\n");
		}
		
		String output = errs.toString();
		if (!output.trim().isEmpty())
		{
			throw new IllegalArgumentException("Invalid arguments given: " + output);
		}
	}
	
	
	/**
	 * Exit the application
	 * 
	 * @param vault
	 * @param error
	 */
	private static void exit(Vault vault, int error)
	{
		// Every caller in this class passes null, so no vault is disposed here.
		if (vault != null)
		{
			vault.dispose();
		}
		usage();
		System.exit(error);
	}
	
	/**
	 * One instance per thread; createObject fills oid and sizeBytes, and call copies them into the
	 * Result. oid stays null if creation fails before getId.
	 */
	private class ObjectsCreatorTask implements Callable<Result>
	{
		private String oid = null;
		private long sizeBytes = 0;
		
		public Result call() throws Exception
		{
			boolean failed = false;
			_latch.countDown();
			// Waits at most 10 seconds for the other tasks; a timeout is turned into a failed
			// Result rather than an exception.
			boolean passed = _latch.await(10, TimeUnit.SECONDS);

			// Timing starts after the latch, so the wait is excluded from the reported speed.
			long start = System.currentTimeMillis();
			try
			{
				if (!passed)
				{
					throw new RuntimeException("Time out passed waiting for all threads to begin (10 seconds)");
				}
				
				createObject();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				failed = true;
			}
			long took = System.currentTimeMillis() - start;
			
			Result r = new Result(oid, sizeBytes, took);
	
			if (failed)
			{
				r.failed();
			}
			
			return r;
		
		}

		private void createObject() throws IOException
		{
			// The id is read back with getId only after the try-with-resources block has closed
			// the stream.
			MxsObject o = _vault.getObject(null);
			ObjectTypedAttributeView view = o.getAttributeView();
			view.writeString("creator", "perfobjectcreator");
			view.writeString("MXFS_PARENTOID", _cfg.parentOid);
			view.writeBoolean("MXFS_INTRASH", false);
			view.writeString("MXFS_FILENAME", "file-" + _fileCount.incrementAndGet());
			view.writeInt("MXFS_CATEGORY", ToolsConstants.MXFS_CATEGORY_UNKNOWN);
			try (MxsOutputStream stream = o.newOutputStream())
			{
				// A positive --time takes precedence over --size when both are given.
				if (_cfg.runTimeSecs > 0)
				{
					createForTime(stream);
				}
				else
				{
					createForSize(stream);
				}
			}
			this.oid = o.getId();
		}

		/**
		 * Elapsed time is checked before each write, so the last block can run past the limit;
		 * only whole blocks are written and counted.
		 */
		private void createForTime(MxsOutputStream stream) throws IOException
		{
			int blockSizeBytes = _cfg.sizeBlockBytes;
			byte[] b = new byte[blockSizeBytes];
			
			// Seconds to milliseconds, e.g. --time=30 gives 30000.
			long timeoutMs = _cfg.runTimeSecs * 1000;
			long end = System.currentTimeMillis();
			long start = System.currentTimeMillis();
			
			while (timeoutMs > end - start)
			{
				stream.write(b);
				this.sizeBytes += b.length;
				end = System.currentTimeMillis();
			}
		}

		/**
		 * Example: size 150k with 64k blocks gives blocks = 2 (131072 bytes) and rest = 22528, for
		 * 153600 bytes in total.
		 */
		private void createForSize(MxsOutputStream stream) throws IOException
		{
			long size = _cfg.sizeBytes;
			int blockSizeBytes = _cfg.sizeBlockBytes;
			int blocks = (int) (size / blockSizeBytes);
			byte[] b = new byte[blockSizeBytes];
			for (int i = 0; i < blocks; i++)
			{
				stream.write(b);
				this.sizeBytes += b.length;
			}
			// write the part of the object that does not fill a whole block
			int rest = (int) (size % blockSizeBytes);
			if (rest > 0)
			{
				stream.write(b, 0, rest);
				this.sizeBytes += rest;
			}
		}
	}
	
	
	/**
	 * Configuration for this tool created from the arguments given at command line
	 */
	private static class Config 
	{
		File vaultFile;
		/**
		 * -1 for sizeBytes and runTimeSecs means the option was not given.
		 */
		long sizeBytes = -1;
		int sizeBlockBytes = 64*1024;
		int runTimeSecs = -1;
		int threadNum = 1;
		String parentOid = "";
	}
	
	
	/**
	 * Speed is derived once at construction from bytes and milliseconds; failed is set afterwards
	 * by call.
	 */
	private class Result
	{
		private final String oid;
		private final long bytesWritten;
		private double speed = 0;
		private boolean failed = false;
		
		Result(String oid, long bytes, long tookMs)
		{
			this.oid = oid;
			this.bytesWritten = bytes;
			this.speed = calculateSpeedMBPerSec(bytes, tookMs);
		}
		
		void failed()
		{
			this.failed = true;
		}
	}
}
