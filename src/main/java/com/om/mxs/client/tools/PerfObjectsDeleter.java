/*
 * Parses command-line options into a Config, opens a vault from the given file, and forcefully
 * deletes the listed object ids across a fixed pool of worker threads, then prints the deleted
 * count and an aggregate rate. main calls parseConfig, which prints usage and exits the process on
 * any parse or validation error, then builds the deleter and calls execute. setupTasks splits the
 * id array into numThreads contiguous slices, one DeleteObjectTask each. Every task counts down a
 * shared latch sized to numThreads, so deletion starts in all threads together. execute shuts down
 * the pool and disposes the vault when it finishes, whether or not it succeeded.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.MxsObject;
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

public class PerfObjectsDeleter {

	private static final String KEY_VAULTFILE = "--vaultfile";
	private static final String KEY_OIDS = "--oids";
	private static final String KEY_THREADS = "--threads";

	private static final String KEY_HELP = "--help";
	private static final String KEY_HELP_SHORTENED = "-h";
	private static final int MAX_THREAD_NUM = 128;

	private final Config _cfg;
	private Vault _vault;
	private final ExecutorService _pool;
	/**
	 * Sized to the thread count, which equals the number of tasks setupTasks creates, so each
	 * task's countDown moves it one step toward zero; it is used once and never reset.
	 */
	private final CountDownLatch _latch;

	PerfObjectsDeleter(Config cfg) throws IOException {
		// open a connection if possible
		try {
			_vault = ToolsUtils.createVault(cfg.vaultFile);
		} catch (IOException e) {
			throw new IOException("Failed to establish connection", e);
		}
		_cfg = cfg;
		// The pool has as many threads as there are tasks, so all tasks can reach the latch at
		// once; a smaller pool would leave tasks blocked at the barrier until its 10-second
		// timeout.
		_pool = Executors.newFixedThreadPool(cfg.numThreads);
		_latch = new CountDownLatch(cfg.numThreads);
	}

	void dispose() {
		_pool.shutdown();
	}

	private void execute() throws Exception {
		try {
			List<DeleteObjectTask> tasks = setupTasks();
			double totalOpsPerSec = 0;
			long totalDeleted = 0;
			long start = System.currentTimeMillis();
			// invokeAll blocks until every task completes; a latch timeout or an error inside
			// deleteObjects is caught in the task and reported through Result.failed rather than
			// thrown from get().
			List<Future<Result>> results = _pool.invokeAll(tasks);
			for (Future<Result> future : results) {
				Result res = future.get();
				if (res.failed) {
					ToolsUtils.out("WARNING! Thread failed to delete objects: " + StringUtils.arrayToString(res.oids));
					continue;
				}
				// The total rate is the sum of each successful thread's own rate, not the deleted
				// count divided by the wall-clock time measured here; failed threads add neither
				// rate nor count.
				totalOpsPerSec += res.opsPerSec;
				totalDeleted += res.oids.length;
			}
			long took = System.currentTimeMillis() - start;
			String perf = ToolsUtils.formatResult(totalOpsPerSec);
			ToolsUtils.out("Finished deleting: Operation took " + StringUtils.formatMs(took) + ". Deleted " + totalDeleted + " files. Total files deleted per second: " + perf);
		} finally {
			_pool.shutdown();
			_vault.dispose();
		}
	}

	/**
	 * checks the distribution of oids in relation with the available threads and creates a list of tasks to be executed dividing the work as best as possible.
	 */
	private List<DeleteObjectTask> setupTasks() {
		List<DeleteObjectTask> tasks = new ArrayList<>();
		ObjsPerThread opt = new ObjsPerThread(_cfg.oids.length, _cfg.numThreads);

		// When the ids don't divide evenly, the first numThreads-1 tasks get equal slices and the
		// last gets the remainder, so the task count still equals numThreads and matches the
		// latch.
		int mainThreads = opt.unevenThreads ? _cfg.numThreads - 1 : _cfg.numThreads;
		int offset = 0;
		for (int i = 0; i < mainThreads; i++) {
			String[] _oids = new String[opt.numObjsPerThread];
			// offset advances by each slice length, so slices are contiguous and never overlap;
			// e.g. 10 ids on 4 threads gives slices of length 3 at offsets 0, 3 and 6, and a last
			// slice of length 1 at 9.
			System.arraycopy(_cfg.oids, offset, _oids, 0, _oids.length);
			offset += _oids.length;
			tasks.add(new DeleteObjectTask(_oids));
		}

		if (opt.unevenThreads) {
			String[] _oids = new String[opt.numObjsForLastThread];
			System.arraycopy(_cfg.oids, offset, _oids, 0, _oids.length);
			tasks.add(new DeleteObjectTask(_oids));
		}

		return tasks;
	}

	private static void usage() {
		ToolsUtils.out("!!! This tool is used to permanently delete object from a given vault. Use carefully !!!");
		ToolsUtils.out("Usage:");
		ToolsUtils.out("\t" + KEY_VAULTFILE + "=absolute_path_to_file" + " " + KEY_OIDS + "=list_of_objectIds" + " [" + KEY_THREADS + "=1]");
		ToolsUtils.out();
		ToolsUtils.out("");
		ToolsUtils.out(KEY_VAULTFILE + "\t\t- absolute path to the vault file");
		ToolsUtils.out(KEY_OIDS + "\t\t- A comma seperated list of object ids to delete");
		ToolsUtils.out(KEY_THREADS + "\t\t- the number of threads to be used. Objects will be distributed across threads optimally. Default 1. Max: " + MAX_THREAD_NUM);
		ToolsUtils.out();
	}

	private static void exit(Vault vault, int error) {
		if (vault != null) {
			vault.dispose();
		}
		usage();
		System.exit(error);
	}

	private static Config parseConfig(String[] args) {
		Config cfg = new Config();
		try {
			parseAgrs(args, cfg);
			validateArgs(cfg);
		} catch (Exception e) {
			ToolsUtils.out("Error: " + e.getMessage());
			exit(null, 1);
		}
		return cfg;
	}

	private static void parseAgrs(String[] args, Config cfg) throws IOException {
		for (String arg : args) {
			String key = ToolsUtils.getKey(arg);
			String val = ToolsUtils.getValue(arg);
			switch (key) {
			case KEY_VAULTFILE:
				cfg.vaultFile = new File(val);
				break;
			case KEY_OIDS:
				// Whitespace around each comma is dropped, so "a , b" gives ["a","b"].
				cfg.oids = val.split("\\s*,\\s*");
				break;
			case KEY_THREADS:
				cfg.numThreads = Integer.parseInt(val);
				break;
			case KEY_HELP:
			// Help options set nothing and only avoid the invalid-option error; with no other
			// options, validation then fails and the usage text is printed.
			case KEY_HELP_SHORTENED:
				break;
			default:
				throw new IllegalArgumentException("Invalid option " + arg);
			}
		}
	}

	private static void validateArgs(Config cfg) {
		// Every problem is collected before throwing, so one run reports all invalid options
		// together.
		StringBuilder errs = new StringBuilder();
		if (cfg.vaultFile == null) {
			errs.append("Must specify ").append(KEY_VAULTFILE).append("\n");
		} else if (!cfg.vaultFile.exists()) {
			errs.append("Vault file does not exist: " + cfg.vaultFile.getAbsolutePath()).append("\n");
		} else if (!cfg.vaultFile.isFile()) {
			errs.append("Vault file path does not point to a file: " + cfg.vaultFile.getAbsolutePath()).append("\n");
		}
		if (cfg.oids == null || cfg.oids.length == 0) {
			errs.append("Must specify ").append(KEY_OIDS).append(" with at least one object id").append("\n");
		}
		if (cfg.numThreads < 1) {
			errs.append(KEY_THREADS).append(" must be a value greater than 0").append("\n");
		} else if (cfg.numThreads > MAX_THREAD_NUM) {
			errs.append(KEY_THREADS).append(" must be a value less than ").append(MAX_THREAD_NUM).append("\n");
		}
		String output = errs.toString();
		if (!output.trim().isEmpty()) {
			throw new IllegalArgumentException("Invalid arguments given: " + output);
		}
	}

	private static class Config {
		File vaultFile;
		String[] oids;
		int numThreads = 1;
	}

	public static void main(String[] args) throws Exception {
		Config cfg = parseConfig(args);
		try {
			PerfObjectsDeleter deleter = new PerfObjectsDeleter(cfg);
			deleter.execute();
		} catch (Exception e) {
			e.printStackTrace();
			exit(null, 1);
		}
	}

	private class ObjsPerThread {
		private final boolean unevenThreads;
		private final int numObjsPerThread;
		private final int numObjsForLastThread;

		/**
		 * E.g. 8 objects on 4 threads gives 2 each with no remainder; 10 on 4 gives 10/3 = 3 each
		 * for three threads and 10 % 3 = 1 for the last. Every count divides by 1, so the uneven
		 * branch needs numThreads of at least 2 and numThreads - 1 is never zero.
		 */
		ObjsPerThread(int numObjs, int numThreads) {
			if (numObjs % numThreads == 0) {
				unevenThreads = false;
				numObjsPerThread = numObjs / numThreads;
				numObjsForLastThread = 0;
			} else {
				unevenThreads = true;
				numObjsPerThread = numObjs / (numThreads - 1);
				numObjsForLastThread = numObjs % (numThreads - 1);
			}
		}

		@Override
		public String toString() {
			return "[unevenThreads? " + unevenThreads + ", objsPerThread=" + numObjsPerThread + ", objsLastThread=" + numObjsForLastThread + "]";
		}
	}

	private class DeleteObjectTask implements Callable<Result> {

		private final String[] oids;

		DeleteObjectTask(String[] oids) {
			this.oids = oids;
		}

		@Override
		public Result call() throws Exception {
			boolean failed = false;
			// Counting down before awaiting makes the latch a start barrier: each thread waits
			// until all numThreads tasks have arrived, or gives up after 10 seconds.
			_latch.countDown();
			boolean passed = _latch.await(10, TimeUnit.SECONDS);

			// Timing starts after the barrier, so the measured time covers only the deletions and
			// not the wait for other threads.
			long start = System.currentTimeMillis();
			try {
				if (!passed) {
					throw new RuntimeException("Time out passed waiting for all threads to begin (10 seconds)");
				}

				deleteObjects();

			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
			long took = System.currentTimeMillis() - start;

			ToolsUtils.out("Deleted objects: " + StringUtils.arrayToString(oids));

			Result r = new Result(oids, took);
			if (failed) {
				r.failed();
			}
			return r;
		}

		private void deleteObjects() throws Exception {
			for (String oid : oids) {
				MxsObject object = _vault.getObject(oid);
				object.deleteForcefully();
			}
		}
	}

	private class Result {
		private final String[] oids;
		private double opsPerSec;
		private boolean failed = false;

		Result(String[] oids, long tookMs) {
			this.oids = oids;
			// Ids per millisecond scaled to seconds; Math.max turns a 0 ms run into 1 ms to avoid
			// dividing by zero, e.g. 3 ids in 0 ms gives 3000 ops/s.
			this.opsPerSec = ((oids.length * 1000d) / Math.max(tookMs, 1));
		}

		void failed() {
			failed = true;
		}
	}
}
