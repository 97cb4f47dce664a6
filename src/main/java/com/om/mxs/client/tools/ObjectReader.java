/*
 * Reads one object from a vault over and over and prints timings and throughput, optionally saving
 * the data to a local file. main parses and checks the arguments into a Config, the constructor
 * opens the vault and a fixed pool, and execute submits threadNum identical TestRunner tasks. Each
 * task runs doExecute, which repeats executeRead for the set number of iterations with a sleep
 * between them and returns its average speed; execute adds up those averages. All tasks share the
 * vault and the config, and execute releases the pool and vault when it ends.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.MxsInputStream;
import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ObjectReader {

    private final Vault _vault;
    private final Config _cfg;
    private final ExecutorService _pool;

    /**
     * A failure to open the vault is rethrown with a connection message; the pool has one thread
     * per configured thread.
     */
    ObjectReader(Config cfg) throws IOException {

        try {
            _vault = ToolsUtils.createVault(cfg.vaultFile);
        } catch (IOException e) {
            throw new IOException("Failed to establish connection", e);
        }

        _cfg = cfg;
        _pool = Executors.newFixedThreadPool(cfg.threadNum);
    }

    /**
     * Blocks until every task is done; the speed printed is the sum of each thread's average MB/s.
     * A failed task shows up as an ExecutionException from future.get, and the finally block still
     * shuts the pool down and disposes the vault.
     */
    private void execute() throws Exception {

        try {

            List<TestRunner> tasks = setupThreads();
            double totalSpeed = 0;

            long start = System.currentTimeMillis();

            // invoke all
            List<Future<Double>> results = _pool.invokeAll(tasks);

            for (Future<Double> future : results) {
                double sresult = future.get();
                totalSpeed += sresult;
            }

            long took = System.currentTimeMillis() - start;
            System.out.println("Finished reading with " + _cfg.threadNum + " threads. Test took " + took + " ms speed [MB/s] " + totalSpeed);

        } finally {
            _pool.shutdownNow();
            _vault.dispose();
        }

    }

    /**
     * Creates exactly threadNum tasks. They hold no state of their own, since each reads the same
     * oid from the shared config.
     */
    private List<TestRunner> setupThreads() {

        List<TestRunner> tasks = new ArrayList<>();

        for (int i = 0; i < _cfg.threadNum; i++) {
            tasks.add(new TestRunner());
        }

        return tasks;
    }

    /**
     * Returns the mean of the per-iteration speeds. When a count below 1 has been raised to
     * Integer.MAX_VALUE, the loop in effect runs until it is interrupted. An interrupt during the
     * sleep sets the interrupt flag again and returns the mean over the i+1 iterations done; for
     * example, 10, 20 and 30 MB/s, interrupted after the third, gives 20. An IOException from a
     * read ends the loop and propagates to the caller.
     */
    private double doExecute() throws IOException {

        double totalSpeed = 0;

        for (int i = 0; i < _cfg.numIters; i++) {
            long start = System.currentTimeMillis();
            long readBytes = executeRead();

            long took = System.currentTimeMillis() - start;

            double speed = ToolsUtils.calculateSpeedMBPerSec(readBytes, took);
            totalSpeed += speed;

            System.out.println("Iteration " + i + " Finished, took " + took + " ms (" + StringUtils.formatMs(took) + ")");
            System.out.println("==========");

            if (_cfg.iterSleep != 0) {
                try {
                    Thread.sleep(_cfg.iterSleep);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return totalSpeed / (i + 1);
                }
            }
        }

        return totalSpeed / _cfg.numIters;
    }

    /**
     * Opens the object with the configured chunk size and reads it to the end into one reused
     * buffer, copying each chunk to the target file when a path is set, and returns the byte
     * count. Separate timers cover opening, reading, writing, closing the input, and flushing and
     * closing the output, and are printed together with the total.
     */
    private long executeRead() throws IOException {

        String oid = _cfg.oid;
        MxsObject o = _vault.getObject(oid);

        int readChunkSize = _cfg.readChunkBytes;

        FileOutputStream fos = null;

        if (_cfg.targetPath == null || _cfg.targetPath.isEmpty()) {
            System.out.println("Object will be read into memory (no write)");
        } else {
            System.out.println("Object will be written at path: " + _cfg.targetPath);
            // Opening the stream creates the file; validateConfig has already rejected a path that
            // existed at start-up.
            fos = new FileOutputStream(_cfg.targetPath);
        }

        long t0 = 0, t1 = 0, t2 = 0, t4 = 0, t3 = 0, t5 = 0;

        long start = System.currentTimeMillis();
        long readBytes = 0;

        MxsInputStream is = null;
        try {

            is = o.newInputStream(readChunkSize);
            t0 = System.currentTimeMillis() - start;

            byte[] buf = new byte[readChunkSize];
            int read = -1;
            // Ends only when read returns a negative value; a read of 0 bytes loops again without
            // counting or writing anything.
            do {
                long s1 = System.currentTimeMillis();
                read = is.read(buf);
                t1 += System.currentTimeMillis() - s1;

                if (read > 0 && fos != null) {
                    long s2 = System.currentTimeMillis();
                    fos.write(buf, 0, read);
                    t2 += System.currentTimeMillis() - s2;
                }
                if (read > 0) {
                    readBytes += read;
                }
            } while (read >= 0);

        } catch (IOException e) {
            if (fos != null) {
                fos.close();
            }
            throw e;
        } finally {
            long s3 = System.currentTimeMillis();
            if (is != null) {
                is.close();
            }
            t3 = System.currentTimeMillis() - s3;
        }

        // Only reached after the loop has succeeded, so the output is flushed and closed here,
        // each step timed on its own.
        if (fos != null) {

            long s4 = System.currentTimeMillis();
            fos.flush();
            t4 = System.currentTimeMillis() - s4;

            long s5 = System.currentTimeMillis();
            fos.close();
            t5 = System.currentTimeMillis() - s5;
        }

        long took = System.currentTimeMillis() - start;

        String speed = ToolsUtils.calculateSpeedMBperSecFormatted(readBytes, took);
        System.out.println("Finished reading: " + oid + " bytes: " + readBytes + " speed [MB/s] " + speed);
        System.out.println("Operation timings [ms]:");
        System.out.println("\ttotal: " + took);
        System.out.println("\topen read: " + t0);
        System.out.println("\tread: " + t1);
        System.out.println("\tclose read: " + t3);
        System.out.println("\twrite: " + t2);
        System.out.println("\tflush write: " + t4);
        System.out.println("\tclose write: " + t5);

        return readBytes;
    }

    /**
     * Options are matched by prefix, and unknown arguments are ignored. Only the checks that must
     * happen at parse time are done here, such as a chunk size that is positive and fits an int;
     * defaults and clamping come later in validateConfig. An empty --outfile value leaves
     * targetPath null, so the object is only read into memory.
     */
    private static void parseArgs(String[] args, Config cfg) {

        for (int i = 0; i < args.length; i++) {

            if (args[i].startsWith("--vaultfile=")) {
                String val = args[i].substring("--vaultfile=".length());
                File f = new File(val);
                if (!f.exists()) {
                    throw new IllegalArgumentException("Vault file does not exist: " + f);
                }
                if (!f.isFile()) {
                    throw new IllegalArgumentException("Vault file path does not point to a file: " + f);
                }
                cfg.vaultFile = f;
            } else if (args[i].startsWith("--oid=")) {
                String val = args[i].substring("--oid=".length());
                if (val == null || val.isEmpty()) {
                    throw new IllegalArgumentException("Invalid object ID: '" + val + "'");
                }
                cfg.oid = val;

            } else if (args[i].startsWith("--chunksize=")) {
                long numBytes = ArgumentParser.parseNumberOfBytes(args[i]);

                if (numBytes <= 0) {
                    throw new IllegalArgumentException("Chunksize has to be > 0, not: " + numBytes + ". Please check value of --chunksize parameter");
                }

                if (numBytes > Integer.MAX_VALUE) {
                    throw new IllegalArgumentException("Chunksize cannot be greater than " + Integer.MAX_VALUE);
                }

                cfg.readChunkBytes = (int) numBytes;

            } else if (args[i].startsWith("--outfile=")) {
                String val = args[i].substring("--outfile=".length());
                cfg.targetPath = (val == null || val.isEmpty()) ? null : val;

            } else if (args[i].startsWith("--count=")) {
                String val = args[i].substring("--count=".length());
                cfg.numIters = Integer.parseInt(val);

            } else if (args[i].startsWith("--sleep=")) {
                String val = args[i].substring("--sleep=".length());
                cfg.iterSleep = Integer.parseInt(val);

            } else if (args[i].startsWith("--threads")) {
                String val = ToolsUtils.getValue(args[i]);
                cfg.threadNum = Integer.parseInt(val);
            }
        }
    }

    /**
     * Rejects a missing vault file or oid and a target file that already exists, and clamps the
     * rest: a count below 1 becomes Integer.MAX_VALUE, a negative sleep becomes 0, a chunk under
     * 1024 bytes is raised to 1024 with a notice, and a thread count below 1 becomes 1. Of the
     * numeric settings, only a chunk above 256 MB is refused.
     */
    private static void validateConfig(Config cfg) {

        if (cfg.vaultFile == null) {
            throw new IllegalArgumentException("Missing argument --vaultfile");
        }

        if (cfg.oid == null || cfg.oid.isEmpty()) {
            throw new IllegalArgumentException("Missing argument --oid");
        }

        if (cfg.targetPath != null && new File(cfg.targetPath).exists()) {
            throw new IllegalArgumentException("Target file: " + cfg.targetPath + " already exists. Aborting");
        }

        if (cfg.numIters < 1) {
            cfg.numIters = Integer.MAX_VALUE;
        }

        if (cfg.iterSleep < 0) {
            cfg.iterSleep = 0;
        }

        if (cfg.readChunkBytes < 1024) {
            System.out.println("Using minimum allowed chunk size 1kB");
            cfg.readChunkBytes = 1024;
        }

        if (cfg.readChunkBytes > 256 * 1024 * 1024) {
            throw new IllegalArgumentException("Maximum read chunk size is 256 MB, was: " + cfg.readChunkBytes + " bytes");
        }

        if (cfg.threadNum < 1) {
            cfg.threadNum = 1;
        }
    }

    /**
     * Disposes the vault when it is not null, prints usage and ends the JVM with the given status.
     */
    private static void exit(Vault vault, int error) {
        if (vault != null) {
            vault.dispose();
        }
        usage();
        System.exit(error);
    }

    private static void usage() {
        System.out.println("This utility reads specified object from a vault and reports basic timings of the operation");
        System.out.println();
        System.out.println("Usage:");
        System.out.println("    --vaultfile=absolute_path_to_file --oid=objectID [--chunksize=128kB] [--count=1] [--sleep=0] [--threads=1] [--outfile=/path/to/target/file]");
        System.out.println();
        System.out.println("--vaultfile     - absolute path to the vault file");
        System.out.println("--oid           - ID of an object to read");
        System.out.println("--chunksize     - number of bytes to read with a single read request.");
        System.out.println("                  Allowed format 128k, 256kB, 1MB, 16mb etc. Minimum 1kB, maximum 256 MB");
        System.out.println("--outfile       - path to an output file, does not write if not specified");
        System.out.println("--count=n       - number of iterations (complete reads) to perform, default 1");
        System.out.println("                  Zero and negative numbers mean infinite number of iterations");
        System.out.println("--sleep=n       - number of milliseconds to sleep between each iteration, default 1000 (1 sec)");
        System.out.println("--threads=n     - number of threads to run");
        System.out.println("");
    }

    /**
     * Defaults: 128 KiB chunks, one iteration, 1000 ms of sleep, one thread and no target path.
     */
    static class Config {

        File vaultFile;
        String oid;
        int readChunkBytes = 128 * 1024;
        String targetPath;
        int numIters = 1;
        int iterSleep = 1000;
        int threadNum = 1;

        @Override
        public String toString() {
            return "Config [vaultFile=" + vaultFile + ", oid=" + oid + ", readChunkBytes=" + readChunkBytes + ", targetPath=" + targetPath + ", numIters=" + numIters + ", iterSleep=" + iterSleep + ", threads=" + threadNum + "]";
        }
    }

    /**
     * A bad argument, including a non-numeric count (NumberFormatException is an
     * IllegalArgumentException), prints the message, then usage, and exits with status 1. Failures
     * while opening the vault or reading print the stack trace to standard output and exit the
     * same way.
     */
    public static void main(final String args[]) {

        Config cfg = new Config();

        try {

            parseArgs(args, cfg);
            validateConfig(cfg);

        } catch (IllegalArgumentException e) {
            System.out.println("ERROR parsing arguments: " + e.getMessage() + "\n");
            exit(null, 1);
        }

        try {
            ObjectReader reader = new ObjectReader(cfg);
            reader.execute();

        } catch (Exception e) {
            e.printStackTrace(System.out);
            exit(null, 1);

        }
    }

    /**
     * Holds no state: each instance runs doExecute against the shared vault and config and returns
     * that thread's average MB/s.
     */
    private class TestRunner implements Callable<Double> {

        @Override
        public Double call() throws Exception {
            double speed = doExecute();
            return speed;
        }
    }
}
