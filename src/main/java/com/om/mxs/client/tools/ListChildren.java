/*
 * Command-line tool that resolves a vault path to an OID and lists the children of that folder.
 * The list command runs one search and prints each child with the attributes returned alongside
 * it, plus timings. The fetchattrs command gets only the child OIDs, submits one AttrsFetcher per
 * OID to a shared pool of eight threads, and queues the futures in submission order. A Printer
 * task on the same pool drains that queue, while main waits up to 30 seconds on a shared lock for
 * it to finish.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.tools.FastSearchUtils.FastSearchResult;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ListChildren {

    /**
     * Futures are held in submission order, not completion order, so one slow fetch at the head
     * delays printing of every later child.
     */
    private static final BlockingQueue<Future<ObjectMeta[]>> queue = new LinkedBlockingQueue<>();

    /**
     * The Printer and every AttrsFetcher share these eight threads, and the Printer holds one for
     * its whole run.
     */
    private static final ExecutorService _pool = Executors.newFixedThreadPool(8);
    private static final CompletionService<ObjectMeta[]> _ecs = new ExecutorCompletionService<>(_pool);

    /**
     * Written by main after the last submission and read by the Printer thread, so it must be
     * volatile for the loop to see the change.
     */
    private static volatile boolean _done = false;
    private static boolean _printed = false; // guarded by _workerDone
    /**
     * Monitor for the handshake: the Printer sets _printed and calls notifyAll, and execute waits
     * on it.
     */
    private static Object _workerDone = new byte[0];

    public static void main(String[] args) throws Exception {

        File vaultFile = VaultFileLoader.findVaultFileInCurrentDir();
        Vault v = ToolsUtils.createVault(vaultFile);

        Config cfg = new Config();
        parseAgrs(args, cfg);
        // The finally block shuts the pool down so its threads do not keep the JVM alive. Tasks
        // already queued still run to completion.
        try {
            if (cfg.cmd == null) {
                usage();
            } else {
                execute(v, cfg);
            }
        } finally {
            _pool.shutdown();
        }
    }

    private static void execute(Vault v, Config cfg) throws IOException, InterruptedException {
        if (cfg.cmd.equals("list")) {
            String path = cfg.path;

            long start = System.currentTimeMillis();
            FastSearchUtils fsu = new FastSearchUtils(v, cfg.queryPageSize, cfg.oidOnly);

            // A null, empty or "/" path yields "", which is then searched as the parent OID of
            // top-level objects. A missing or duplicated name throws instead.
            String parentOID = fsu.resolvePathToOID(path);
            long now1 = System.currentTimeMillis();
            if (parentOID == null) {
                exit("Cannot find OID for given path: " + path);
            }

            System.out.println("Children of: " + path + " (OID: " + parentOID + ")");

            // Trashed children are excluded. With oidOnly no return attributes are requested, so
            // each result prints as "oid=..." only.
            FastSearchResult[] res = fsu.findChildren(parentOID, false);
            long now2 = System.currentTimeMillis();
            // The total covers both path resolution and the child search.
            long took = now2 - start;

            for (FastSearchResult r : res) {
                System.out.println(r);
            }

            System.out.println("Found children: " + res.length);
            System.out.println("Took [ms]: " + took + ", pathResolve: " + (now1 - start) + " [ms], fastsearch children list: " + (now2 - now1) + " [ms]");

        } else if (cfg.cmd.equals("fetchattrs")) {

            String path = cfg.path;

            FastSearchUtils fsu = new FastSearchUtils(v, cfg.queryPageSize, cfg.oidOnly);

            long s1 = System.currentTimeMillis();
            String parentOID = fsu.resolvePathToOID(path);
            long t1 = System.currentTimeMillis() - s1;

            if (parentOID == null) {
                exit("Cannot find OID for given path: " + path);
            }

            System.out.println("Children of: " + path + " (OID: " + parentOID + ")");
            long s2 = System.currentTimeMillis();
            // This returns bare OIDs with no attributes, so each child's attributes are fetched by
            // a separate task below.
            String[] res = fsu.listObjectsWithParentOid(parentOID, false);

            long t2 = System.currentTimeMillis() - s2;

            System.out.println("Listed: " + res.length + " children, resolve took [ms]: " + t1 + ", search in [ms]: " + t2);

            // The Printer is started before any submission so that printing overlaps with
            // fetching.
            Printer w = new Printer();
            _pool.execute(w);

            for (String oid : res) {
                Future<ObjectMeta[]> f = _ecs.submit(new AttrsFetcher(v, oid));
                queue.add(f);
            }
            // This is set only after every future is queued. The Printer therefore stops only once
            // the queue is empty and no more futures can arrive.
            _done = true;

            // Wait for the printer to finish, at most 30 seconds
            long waitUntil = System.currentTimeMillis() + 30000;
            // The remaining time is recomputed against a fixed deadline so that spurious wakeups
            // cannot stretch the total wait past 30 seconds. On timeout, execute returns without
            // waiting any longer.
            synchronized (_workerDone) {
                long left = 30000;
                while (!_printed && left > 0) {
                    _workerDone.wait(left);
                    left = waitUntil - System.currentTimeMillis();
                }
            }

        } else {
            usage();
        }
    }

    // Prints the fetched attributes of each child as they become available
    private static class Printer implements Runnable {

        @Override
        public void run() {
            try {
                StringBuilder sb = new StringBuilder(1024 * 4);
                do {
                    // The 10-second timeout lets the loop recheck _done. A continue in a do-while
                    // jumps straight to the exit condition.
                    Future<ObjectMeta[]> f = queue.poll(10, TimeUnit.SECONDS);
                    if (f == null) {
                        continue;
                    }
                    ObjectMeta[] meta;
                    try {
                        // This blocks until that child's fetch ends. If the fetch failed, the
                        // stack trace is printed and only that child is skipped.
                        meta = f.get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        continue;
                    }

                    sb.setLength(0);
                    // Only the first element of each ObjectMeta array is printed.
                    sb.append("OID: ").append(meta[0].oid).append(", tookMs: " + meta[0].tookMs).append(" with attrs: ");
                    TreeMap<String, Attribute> attrs = meta[0].attrs;
                    for (Map.Entry<String, Attribute> entry : attrs.entrySet()) {
                        final String key = entry.getKey();
                        final Attribute value = entry.getValue();
                        final Object v = value.getValue();
                        sb.append(key).append("=").append(v).append(", ");
                    }
                    System.out.println(sb.toString());

                } while (queue.peek() != null || !_done);

            } catch (InterruptedException e) {
                System.out.println("Interrupted");

            } finally {
                // This runs even after an interrupt, so a waiting main is always woken.
                synchronized (_workerDone) {
                    _printed = true;
                    _workerDone.notifyAll();
                }
            }
        }
    }

    private static void usage() {
        System.out.println("Usage:");
        System.out.println("    --cmd=(list,fetchattrs) --path=/path/in/vault [--querypagesize=1000]");
        // Usage exits the JVM with status 0, so the finally block in main never runs on this path.
        System.exit(0);
    }

    private static void exit(String msg) {
        System.out.println("Error:" + msg);
        System.exit(1);
    }

    /**
     * Unrecognised arguments are ignored. A non-numeric page size makes parseInt throw
     * NumberFormatException. Any oidonly value other than "true" (in any case) yields false.
     */
    private static void parseAgrs(String[] args, Config cfg) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--cmd=")) {
                String val = args[i].substring("--cmd=".length());
                cfg.cmd = val;

            } else if (args[i].startsWith("--querypagesize=")) {
                String val = args[i].substring("--querypagesize=".length());
                cfg.queryPageSize = Integer.parseInt(val);

            } else if (args[i].startsWith("--path=")) {
                String val = args[i].substring("--path=".length());
                cfg.path = val;
            } else if (args[i].startsWith("--oidonly=")) {
                String val = args[i].substring("--oidonly=".length());
                cfg.oidOnly = Boolean.parseBoolean(val);
            }
        }
        // A page size that is absent (0) or negative falls back to 1000.
        if (cfg.queryPageSize <= 0) {
            System.out.println("Using default query page size: " + 1000);
            cfg.queryPageSize = 1000;
        }
        if (cfg.oidOnly) {
            System.out.println("Executing search with no fast search attributes queried");
        }
    }

    private static class Config {
        String cmd;
        String path;
        int queryPageSize;
        boolean oidOnly;

    }
}
