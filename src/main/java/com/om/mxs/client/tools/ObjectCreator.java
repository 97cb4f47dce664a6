/*
 * Creates a chosen number of zero-filled objects in a vault from the command line and reports the
 * write speed of each thread and in total. main parses and checks the arguments into a Config, the
 * constructor opens the vault and a fixed thread pool, and execute splits the object count into
 * ObjectsCreatorTask callables that run together on that pool. Each task writes its share through
 * createObject and records OIDs, failures and speed in its own Result, which execute then prints
 * and sums. All tasks share the vault, the config and an atomic name counter, and execute releases
 * the pool and vault when it ends.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.MxsOutputStream;
import com.om.mxs.client.japi.ObjectTypedAttributeView;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class ObjectCreator {

    /**
     * Shared by every task so that each object gets its own "file-N" name; incrementAndGet numbers
     * from 1, and which thread gets which number is not fixed.
     */
    private final AtomicInteger _fileCount = new AtomicInteger(0);

    private final Vault _vault;
    private final Config _cfg;
    private final ExecutorService _pool;

    /**
     * Any failure to open the vault is rethrown with a connection message, so main prints it and
     * exits with status 1. The pool has one thread per configured thread.
     */
    private ObjectCreator(Config cfg) throws IOException {

        try {
            _vault = ToolsUtils.createVault(cfg.vaultFile);
        } catch (IOException e) {
            throw new IOException("Failed to establish connection", e);
        }

        _cfg = cfg;
        _pool = Executors.newFixedThreadPool(cfg.threadNum);
    }

    /**
     * parseConfig ends the JVM itself on bad arguments, so the constructor only ever sees a
     * validated config.
     */
    public static void main(final String args[]) {

        Config cfg = parseConfig(args);

        try {
            ObjectCreator creator = new ObjectCreator(cfg);
            creator.execute();
        } catch (Exception e) {
            e.printStackTrace();
            exit(null, 1);
        }
    }

    private static void usage() {

        ToolsUtils.out("This utility creates objects in a vault");
        ToolsUtils.out("It expects a vault file in a current directory or specified using --vaultfile option");

        ToolsUtils.out("Usage:");
        ToolsUtils.out("    --vaultfile=absolute_path_to_file --size=objectsize [--blocksize=64k] [--num-objects=1] [--threads=1] [--parent-oid=\"\"] [--print-oids=false]");
        ToolsUtils.out();
        ToolsUtils.out("--vaultfile     - absolute path to the vault file");
        ToolsUtils.out("--num-objects   - total number of objects to create. Creation work is spread among specified number of threads. Default: 1");
        ToolsUtils.out("--size          - size of the object to be created e.g. 23k, 10m, 5g");
        ToolsUtils.out("--blocksize     - size of a block of data send to the server during transmission e.g. 64k, 1m. Default 64k");
        ToolsUtils.out("--threads       - the number of worker threads used to spread operations between. Default: 1");
        ToolsUtils.out("--parent-oid    - OID of a parent which should be used when creating objects. Default empty (root directory)");
        ToolsUtils.out("--print-oids    - print OIDs of created objects. Default: false");
        ToolsUtils.out();
    }

    /**
     * Runs all tasks at once and blocks in invokeAll until each has finished, then prints each
     * thread's object count, failures and average speed. The total speed is the sum of the
     * per-thread averages, not total bytes over the elapsed time. The finally block shuts the pool
     * down and disposes the vault even when future.get throws.
     */
    private void execute() throws Exception {

        try {

            List<ObjectsCreatorTask> tasks = setupTasks();

            double totalSpeed = 0;

            List<String> oids = new ArrayList<>();

            long start = System.currentTimeMillis();

            List<Future<Result>> results = _pool.invokeAll(tasks);

            for (Future<Result> future : results) {

                Result res = future.get();
                String speedOfThread = ToolsUtils.formatResult(res.speed);
                ToolsUtils.out("Thread created " + res.oids.size() + " objects. Failures: " + res.failureCount + ". Reported average speed [MB/s]: " + speedOfThread);

                totalSpeed += res.speed;
                if (_cfg.printOids) {
                    oids.addAll(res.oids);
                }
            }

            long took = System.currentTimeMillis() - start;
            // numObjects is widened to long before the multiply, and the figure counts every
            // requested object, including ones that failed.
            long totalSize = _cfg.numObjects * _cfg.sizeBytes;

            String speed = ToolsUtils.formatResult(totalSpeed);
            ToolsUtils.out("Finished writing: Operation took " + StringUtils.formatMs(took) + ". Total data size " + StringUtils.formatBytes1024(totalSize) + " (" + totalSize + " bytes), average write speed " + speed + " [MB/s]");
            if (_cfg.printOids) {
                printObjectsCreated(oids);
            }
        } finally {
            _pool.shutdownNow();
            _vault.dispose();
        }
    }

    /**
     * Splits numObjects over threadNum tasks. The first threadNum-1 tasks get the average, with
     * one extra for each of the first mod tasks, and the last task takes what is left. For 10
     * objects on 3 threads the average is 3 and mod is 1, giving 4, 3 and 3. With fewer objects
     * than threads, e.g. 2 on 5, the average is 0, the loop is skipped and a single task of 2 is
     * made.
     */
    private List<ObjectsCreatorTask> setupTasks() {

        int totalNumObjects = _cfg.numObjects;
        int numThreads = _cfg.threadNum;

        int avgNumObjects = totalNumObjects / numThreads;
        int mod = totalNumObjects % numThreads;

        List<ObjectsCreatorTask> tasks = new ArrayList<>();

        int added = 0;

        if (avgNumObjects > 0) {

            for (int i = 0; i < numThreads - 1; i++) {

                int forThread = ((mod > 0) && (i < mod)) ? avgNumObjects + 1 : avgNumObjects;
                tasks.add(new ObjectsCreatorTask(forThread));
                added = added + forThread;
            }
        }

        int lastBatchObjects = totalNumObjects - added;

        if (lastBatchObjects > 0) {
            tasks.add(new ObjectsCreatorTask(lastBatchObjects));
        }

        return tasks;
    }

    /**
     * Joins the OIDs into one bracketed, comma-separated line; an empty list prints "[]".
     */
    private static void printObjectsCreated(List<String> oids) {

        String msg = "[";

        for (int i = 0; i < oids.size(); i++) {
            msg = msg + oids.get(i);
            if (i < oids.size() - 1) {
                msg = msg + ",";
            }
        }

        msg = msg + "]";

        ToolsUtils.out("Created objects: " + msg);
    }

    /**
     * Any exception thrown while parsing, such as a NumberFormatException from a non-numeric
     * count, is caught here: its message and the usage text are printed and the process exits with
     * status 1. Long.MIN_VALUE in sizeBytes marks that --size was never given.
     */
    private static Config parseConfig(String[] args) {

        Config cfg = new Config();

        try {

            parseAgrs(args, cfg);

            if (cfg.vaultFile == null) {
                throw new IOException("Missing argument --vaultfile");
            }

            if (cfg.sizeBytes == Long.MIN_VALUE) {
                throw new IOException("Missing argument --size");
            }

            if (cfg.sizeBytes < 0) {
                throw new IOException("Negative size in bytes. Check --size argument");
            }

            if (cfg.numObjects <= 0) {
                throw new IOException("Negative or zero number of objects to create. Check --num-objects argument");
            }

            if (cfg.threadNum < 1) {
                throw new IOException("Negative or zero number of threads. Check --threads argument");
            }

            if (cfg.threadNum > 128) {
                throw new IOException("Number of threads higher than maximum 128 (given " + cfg.threadNum + "). Check --threads argument");
            }

        } catch (Exception e) {
            ToolsUtils.out("Error: " + e.getMessage());
            exit(null, 1);
        }

        return cfg;
    }

    /**
     * Options are matched by prefix; --blocksize, --threads and --num-objects are matched without
     * the "=", and their values come from the helper parsers. An unknown argument throws, and -h
     * or --help prints usage and exits with status 1.
     */
    private static void parseAgrs(String[] args, Config cfg) {

        for (int i = 0; i < args.length; i++) {

            String arg = args[i];

            if (arg.startsWith("--vaultfile=")) {
                String val = arg.substring("--vaultfile=".length());
                File f = new File(val);
                if (!f.exists()) {
                    throw new IllegalArgumentException("Vault file does not exist: " + f);
                }
                if (!f.isFile()) {
                    throw new IllegalArgumentException("Vault file path does not point to a file: " + f);
                }
                cfg.vaultFile = f;
            } else if (arg.startsWith("--size=")) {
                long size = ArgumentParser.parseNumberOfBytes(arg);
                cfg.sizeBytes = size;
            } else if (arg.startsWith("--blocksize")) {
                long size = ArgumentParser.parseNumberOfBytes(arg);
                if (size <= 0) {
                    throw new IllegalArgumentException("Block size has to be > 0");
                }
                // The 100 MB cap keeps the int cast below from overflowing.
                if (size > 100 * 1024 * 1024) {
                    throw new IllegalArgumentException("Block size cannot be greater than 100MB");
                }
                cfg.sizeBlockBytes = (int) size;
            } else if (arg.startsWith("--threads")) {
                String val = ToolsUtils.getValue(arg);
                cfg.threadNum = Integer.parseInt(val);
            } else if (arg.startsWith("--num-objects")) {
                String val = ToolsUtils.getValue(arg);
                cfg.numObjects = Integer.parseInt(val);
            } else if (arg.startsWith("--parent-oid=")) {
                String val = arg.substring("--parent-oid=".length());
                cfg.parentOid = val;
            } else if (arg.equals("--print-oids")) {
                cfg.printOids = true;
            } else if (arg.equals("-h") || arg.equals("--help")) {
                exit(null, 1);
            } else {
                throw new IllegalArgumentException("Invalid option " + arg);
            }
        }
    }

    /**
     * Disposes the vault when one is passed, prints usage and ends the JVM with the given status.
     */
    private static void exit(Vault vault, int error) {
        if (vault != null) {
            vault.dispose();
        }
        usage();
        System.exit(error);
    }

    /**
     * One unit of pool work; it creates its objects one after another and carries on after a
     * failure.
     */
    private class ObjectsCreatorTask implements Callable<Result> {

        private int objectsToCreate;

        public ObjectsCreatorTask(int objectsToCreate) {
            this.objectsToCreate = objectsToCreate;
        }

        /**
         * A failed creation only raises the failure count and prints its stack trace. bytesTotal
         * grows by the configured size for each success only, and the speed is that total over the
         * task's whole elapsed time, failed attempts included.
         */
        @Override
        public Result call() throws Exception {

            Result result = new Result();

            long start = System.currentTimeMillis();
            long bytesTotal = 0;

            for (int i = 0; i < objectsToCreate; i++) {

                try {
                    String oid = createObject();
                    result.addOid(oid);
                    bytesTotal += _cfg.sizeBytes;
                } catch (Exception e) {
                    result.failed();
                    e.printStackTrace();
                }
            }

            long tookMs = System.currentTimeMillis() - start;

            result.done(bytesTotal, tookMs);
            return result;
        }

        /**
         * Writes the attributes on a new object before any data, then streams size bytes of zeros
         * as whole blocks followed by one partial block. For a size of 150k with 64k blocks, two
         * blocks of 65536 bytes are written, then 22528 bytes. try-with-resources closes the
         * stream before the object's ID is returned.
         */
        private String createObject() throws IOException {

            MxsObject o = _vault.getObject(null);

            ObjectTypedAttributeView view = o.getAttributeView();

            view.writeString("creator", "objectcreator");
            view.writeString("MXFS_PARENTOID", _cfg.parentOid);
            view.writeBoolean("MXFS_INTRASH", false);
            view.writeString("MXFS_FILENAME", "file-" + _fileCount.incrementAndGet());
            view.writeInt("MXFS_CATEGORY", ToolsConstants.MXFS_CATEGORY_UNKNOWN);

            try (MxsOutputStream stream = o.newOutputStream()) {

                long size = _cfg.sizeBytes;
                int blockSizeBytes = _cfg.sizeBlockBytes;
                int blocks = (int) (size / blockSizeBytes);
                // A single zero buffer is reused for every full block.
                byte[] b = new byte[blockSizeBytes];

                for (int i = 0; i < blocks; i++) {
                    stream.write(b);
                }

                // write the part of the object that does not fill a whole block
                int rest = (int) (size % blockSizeBytes);
                if (rest > 0) {
                    stream.write(new byte[rest]);
                }
            }

            return o.getId();
        }
    }

    /**
     * Option values and their defaults: 64 KiB blocks, one object, one thread, an empty parent OID
     * and OID printing off.
     */
    private static class Config {

        File vaultFile;
        long sizeBytes = Long.MIN_VALUE;
        int sizeBlockBytes = 64 * 1024;
        int numObjects = 1;
        int threadNum = 1;

        String parentOid = "";

        boolean printOids;
    }

    /**
     * Results of one task; each task fills its own instance, and execute reads it only after that
     * task's future completes.
     */
    private class Result {

        private final List<String> oids = new LinkedList<>();
        private double speed;
        private int failureCount;

        Result() {
        }

        void failed() {
            failureCount++;
        }

        void addOid(String oid) {
            oids.add(oid);
        }

        void done(long bytes, long tookMs) {
            speed = ToolsUtils.calculateSpeedMBPerSec(bytes, tookMs);
        }
    }
}
