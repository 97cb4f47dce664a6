/*
 * Reads existing objects by id, running threads-per-oid tasks for each oid on a fixed pool sized
 * to the total task count. A shared CountDownLatch releases all tasks together. Each task opens a
 * read-only channel on its object and reads block-sized chunks until the object ends, or, in time
 * mode, rewinds at the end and keeps reading until the time runs out. main parses and validates
 * arguments before connecting. execute sums bytes and per-task speeds, prints them, and always
 * shuts down the pool and disposes the vault.
 */
package com.om.mxs.client.tools;

import static com.om.mxs.client.tools.ToolsUtils.calculateSpeedMBPerSec;
import static com.om.mxs.client.tools.ToolsUtils.formatResult;
import static com.om.mxs.client.tools.ToolsUtils.getKey;
import static com.om.mxs.client.tools.ToolsUtils.getValue;
import static com.om.mxs.client.tools.ToolsUtils.out;

import com.om.mxs.client.japi.AccessOption;
import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.SeekableByteChannel;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 
 * This utility reads objects from the vault and reports basic timings
 * 
 *
 */
public class PerfObjectReader {
	
	private static final String KEY_VAULTFILE = "--vaultfile";
	private static final String KEY_OIDS = "--oids";
	private static final String KEY_BS = "--blocksize";
	/**
	 * Counts threads per oid; e.g. 3 oids with --threads-per-oid=4 give 12 tasks, 12 pool threads
	 * and a latch count of 12. MAX_THREAD_NUM bounds only this per-oid value.
	 */
	private static final String KEY_THREADS = "--threads-per-oid";
	private static final String KEY_TIME = "--time";
	private static final String KEY_HELP = "--help";
	private static final String KEY_HELP_SHORTENED = "-h";
	
	private static final int MAX_THREAD_NUM = 128;
	
	private final Vault _vault;
	private final Config _cfg;
	private final ExecutorService _pool;
	private final CountDownLatch _latch;
	
	PerfObjectReader(Config cfg) throws IOException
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
		// Matches the number of tasks setupThreads creates, so every task can be running when the
		// latch opens. Needs a validated Config with non-null oids.
		int totalThreadNum = _cfg.numThreadsPerObject * _cfg.oids.length;
		_pool = Executors.newFixedThreadPool(totalThreadNum);
		_latch = new CountDownLatch(totalThreadNum);
	}

	/**
	 * Failed tasks are reported by oid and excluded. Speeds are summed across tasks, so the
	 * printed average is an aggregate rate.
	 */
	private void execute() throws Exception
	{
		try
		{
			List<ObjectReaderTask> tasks = setupThreads();
			
			double totalSpeed = 0.0;
			long totalBytes = 0;
			
			long start = System.currentTimeMillis();
			List<Future<Result>> results = _pool.invokeAll(tasks);
			for (Future<Result> future : results)
			{
				Result r = future.get();
				if (r.failed)
				{
					out("WARNING! Thread failed to read object " + r.oid);
					continue;
				}
				totalBytes += r.bytesRead;
				totalSpeed += r.speed;
			}
			
			long took = System.currentTimeMillis() - start;
			out("Finished reading with " + (_cfg.oids.length * _cfg.numThreadsPerObject) + " threads. Test took " + took + " ms to read total of " + totalBytes + " bytes, average read speed " + formatResult(totalSpeed) + " [MB/s]");	
		}
		finally
		{
			_pool.shutdownNow();
			_vault.dispose();
		}
	}
		
	/**
	 * Tasks are grouped by oid in argument order; each task opens its own channel on its object.
	 */
	private List<ObjectReaderTask> setupThreads()
	{
		List<ObjectReaderTask> tasks = new ArrayList<ObjectReaderTask>();
		for (String oid : _cfg.oids)
		{
			for (int i = 0; i < _cfg.numThreadsPerObject; i++)
			{
				tasks.add(new ObjectReaderTask(oid.trim()));
			}
			
		}
		return tasks;
	}
	
	
	
	/**
	 * runTimeSecs of -1 selects reading each object once to its end; the default block is 128 KiB.
	 */
	static class Config
	{
		File vaultFile;
		String[] oids;
		int sizeBlockBytes = 128 * 1024;
		int numThreadsPerObject = 1;
		int runTimeSecs = -1;
		@Override
		public String toString() {
			return "Config [vaultFile=" + vaultFile + ", oid=" + StringUtils.arrayToString(oids) + ", sizeBlockBytes="
					+ sizeBlockBytes + ", numThreadsPerObject=" + numThreadsPerObject + ", runTimeSecs=" + runTimeSecs
					+ "]";
		}
		
	}
	
	private static void parseArgs(String[] args, Config cfg)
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
				case KEY_OIDS:
						// Splits on commas and drops the whitespace around them, e.g. "a, b ,c"
						// gives [a, b, c]. String.split drops trailing empty entries, so "a,b,"
						// gives [a, b], while "a,,b" keeps an empty entry that validateConfig
						// rejects.
						cfg.oids = val.split("\\s*,\\s*");
					break;
				case KEY_BS:
					cfg.sizeBlockBytes = (int) ArgumentParser.parseToBytes(val);
					break;
				case KEY_THREADS:
					cfg.numThreadsPerObject = Integer.parseInt(val);
					break;
				case KEY_TIME:
					cfg.runTimeSecs = Integer.parseInt(val);
					break;
				case KEY_HELP:
				case KEY_HELP_SHORTENED:
					exit(null, 1);
				break;
				default:
					throw new IllegalArgumentException("Invalid option " + arg);
			}
		}
	}
	
	/**
	 * Validates the configuration for this tool
	 * @param cfg
	 */
	private static void validateConfig(Config cfg)
	{
		StringBuilder errs = new StringBuilder(); 
		if (cfg.vaultFile == null)
		{
			errs.append("Missing argument ").append(KEY_VAULTFILE).append("\n");
		}
		else if (!cfg.vaultFile.exists())
		{
			errs.append("Vault file does not exist: " + cfg.vaultFile.getAbsolutePath()).append("\n");
		}
		else if (!cfg.vaultFile.isFile())
		{
			errs.append("Vault file path does not point to a file: "+ cfg.vaultFile.getAbsolutePath()).append("\n");
		}
		
		if (cfg.oids == null || cfg.oids.length == 0)
		{
			errs.append("Missing argument ").append(KEY_OIDS).append("\n");
		}
		else
		{
			for (String oid : cfg.oids)
			{
				if (oid == null || oid.trim().isEmpty())
				{
					errs.append("Empty objectId detected").append("\n");
				}
			}
		}
		
		if (cfg.sizeBlockBytes < 1024) 
		{
			errs.append(KEY_BS).append(" given was less than the allowed minimum 1kb").append("\n");
		}
		else if (cfg.sizeBlockBytes > 256 * (1024 * 1024))
		{
			errs.append(KEY_BS).append(" given was greater than the allowed maximum 256 MB").append("\n");
		}
		
		if (cfg.numThreadsPerObject < 1)
		{
			errs.append(KEY_THREADS).append(" must be a value greater than 0").append("\n");
		}
		else if (cfg.numThreadsPerObject > MAX_THREAD_NUM)
		{
			errs.append(KEY_THREADS).append(" must be a value less than ").append(MAX_THREAD_NUM).append("\n");
		}
		
		String output = errs.toString();
		if (!output.trim().isEmpty())
		{
			throw new IllegalArgumentException("Invalid arguments given: " + output);
		}
		
		if (cfg.numThreadsPerObject < 1) 
		{
			cfg.numThreadsPerObject = 1;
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
	
	private static void usage()
	{
		out("This utility reads specified object from a vault and reports basic timings of the operation");
		out("Usage:");
		out("\t--vaultfile=absolute_path_to_file --oids=list_of_objectIds [--blocksize=128kb] [--threads-per-oid=1] ");
		out();
		out("--vaultfile\t- absolute path to the vault file");
		out("--oids\t\t- A comma seperated list of object ids to read. Each provided object will be read in it's own thread");
		out("--blocksize\t- number of bytes to read with a single read request. ");
		out("\t\t  Allowed format 128k, 256kB, 1MB, 16mb etc. Minimum 1kB, maximum 256 MB");
		out("--threads-per-oid\t- number of threads per object");
		out();
	}
	
	public static void main(String[] args)
	{
		Config cfg = new Config();
		
		try
		{
			parseArgs(args, cfg);
			validateConfig(cfg);
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("ERROR parsing arguments: " + e.getMessage() + "\n");
			exit(null, 1);
		}
		

		try 
		{
			PerfObjectReader reader = new PerfObjectReader(cfg);
			reader.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
			exit(null, 1);
		}
	}
		
	/**
	 * Speed is fixed at construction from bytesRead and milliseconds; failed is set afterwards by
	 * call.
	 */
	private class Result
	{
		private final String oid;
		private final long bytesRead;
		private final double speed;
		private boolean failed;
		
		Result(String oid, long bytesRead, long tookMs)
		{
			this.oid = oid;
			this.bytesRead = bytesRead;
			this.speed = calculateSpeedMBPerSec(bytesRead, tookMs);
		}
		
		void failed()
		{
			this.failed = true;
		}
	}
	
	private class ObjectReaderTask implements Callable<Result>
	{
		private final String oid;
		/**
		 * Grows with every successful read and is reported even if the task fails partway through.
		 */
		private long bytesRead = 0;
		ObjectReaderTask(String oid)
		{
			this.oid = oid;
		}
		
		public Result call() throws Exception
		{
			boolean failed = false;
			_latch.countDown();
			// Waits at most 10 seconds for all tasks; a timeout becomes a failed Result, and the
			// timer starts only after the wait.
			boolean passed = _latch.await(10, TimeUnit.SECONDS);

			long start = System.currentTimeMillis();
			try
			{
				if (!passed)
				{
					throw new RuntimeException("Time out passed waiting for all threads to begin (10 seconds)");
				}
				executeRead();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				failed = true;
			}
			long took = System.currentTimeMillis() - start;
			
			Result r = new Result(oid, bytesRead, took);
	
			if (failed)
			{
				r.failed();
			}
			
			return r;
		}
		
		private void executeRead() throws IOException
		{
			MxsObject o = _vault.getObject(oid);
			int blockSize = _cfg.sizeBlockBytes;
			// Opened read-only with the configured block size and closed when the block exits; a
			// positive runTimeSecs selects time mode.
			try (SeekableByteChannel is = o.newSeekableObjectChannel(EnumSet.of(AccessOption.READ), blockSize))
			{
				if (_cfg.runTimeSecs > 0)
				{
					executeReadForTime(is, blockSize, _cfg.runTimeSecs * 1000);
				}
				else
				{
					executeReadFullFile(is, blockSize);
				}
			}
		}
	
		/**
		 * Reads of 0 or fewer bytes rewind to position 0, so an object of any size is read
		 * repeatedly until timeoutMs has elapsed.
		 */
		private void executeReadForTime(SeekableByteChannel is, int blockSize, long timeoutMs) throws IOException
		{
			byte[] buf = new byte[blockSize];
			ByteBuffer bb = ByteBuffer.wrap(buf);
			int read = -1;
			long end = System.currentTimeMillis();
			long start = System.currentTimeMillis();
			while (timeoutMs > end - start)
			{
				read = is.read(bb);
				// Resets the buffer's position and limit so each read can fill the whole array
				// again.
				bb.clear();
				if (read > 0)
				{
					bytesRead += read;
				}
				else
				{
					// end of object reached, start over from the beginning
					is.position(0);
				}
				end = System.currentTimeMillis();
			}
		}
		
		/**
		 * Loops until read returns a negative value; zero-byte reads add nothing and the loop
		 * continues.
		 */
		private void executeReadFullFile(SeekableByteChannel is, int blockSize) throws IOException
		{
			byte[] buf = new byte[blockSize];
			ByteBuffer bb = ByteBuffer.wrap(buf);
			int read = -1;
			do
			{
				read = is.read(bb);
				bb.clear();
				
				if (read > 0)
				{
					bytesRead += read;
				}
				
			} while (read >= 0);
		}
	}
}
