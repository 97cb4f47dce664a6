/*
 * Command-line tool that checks, and on request rewrites, the MXFS_PATH attribute of every object
 * in a vault. It parses options into a Config, opens the vault and builds a pipeline: a FastSearch
 * producer streams objects with parent, category, path and filename attributes; a pool of
 * ObjectPathChecker workers resolves each expected path through one shared caching PathResolver; a
 * single ResultsCollector tallies outcomes and prints a line per object. Output goes through
 * synchronized out methods, and fatal problems end the process with status 1.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.ObjectTypedAttributeView;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Checks and optionally corrects the MXFS_PATH attribute of all objects in a vault. Objects are listed using the
 * FastSearch engine and their expected paths are resolved from the parent chain.
 */
public class PathChecker {

  /**
   * Runs the tool: parse and validate options, open the vault, run the check, then dispose the
   * vault in the finally block once execute returns or throws.
   */
  public static void main(String[] args) throws Exception {
    Config cfg = buildConfig(args);
    String msg = cfg.autoCorrect ? "Executing in auto-correction mode" : "Executing in dry run mode";
    out(msg);
    out("Using configuration: " + cfg);

    Vault v = null;
    try {
      v = ToolsUtils.createVault(cfg.vaultFile);
    } catch (IOException e) {
      // exit calls System.exit, so it never returns and v is non-null in the next block.
      exit("Failed to initialise vault using file " + cfg.vaultFile, e);
    }
    
    try {
      execute(cfg, v);
    } finally {
      if (v != null) {
        // make sure to free up all native java resources and allocated connections
        v.dispose();
      }
    }
  }
  
  /**
   * Builds the pipeline, blocks until it finishes (up to 24 hours) or fails, then prints timing,
   * stats and cache size.
   */
  private static void execute(Config cfg, Vault vault) throws Exception {

    // create a producer of objects
    long totalTimeoutMs = TimeUnit.HOURS.toMillis(24);
    // both values of each attribute are OR-ed, so every object is matched
    Attribute[] termAttrs = new Attribute[]{
            new Attribute("MXFS_INTRASH", false), // not in trash can
            new Attribute("MXFS_INTRASH", true), // in trash can
            new Attribute("__mxs__online", true), // online
            new Attribute("__mxs__online", false), // offline
    };
    // Parent OID and filename feed PathResolver.resolve, MXFS_PATH is compared with the resolved
    // value, and the category is part of the attribute set printed per object.
    String[] returnAttrs = new String[]{"MXFS_PARENTOID", "MXFS_CATEGORY", "MXFS_PATH", "MXFS_FILENAME"};
    // Combining each attribute's true and false terms with OR lets the search return every object
    // whether trashed or not and online or offline.
    PipelineFactory.Producer<FastSearchUtils.FastSearchResult> searcher = FastSearcherFactory.producerUsingOrOperator(vault, termAttrs, returnAttrs);
    
    // create common resolver
    PathResolver pathResolver = PathResolver.newWithCache(cfg.cacheCapacity);

    // create workers
    int numThreads = cfg.numWorkerThreads;
    // All workers share the vault, the resolver and the auto-correct flag. The resolver's cache
    // methods are synchronized, so directory paths resolved by one worker are reused by the
    // others.
    ObjectPathChecker[] transformers = new ObjectPathChecker[numThreads];
    for (int i=0; i<transformers.length; i++) {
      transformers[i] = new ObjectPathChecker(vault, pathResolver, cfg.autoCorrect);
    }

    // create consumer for processed results
    ResultsCollector collector = new ResultsCollector(cfg);

    // build execution pipeline connecting everything together
    long startTotal = System.currentTimeMillis();
    PipelineFactory.Pipeline pipeline = null;
    // Stays false if start() throws, so the finally block does not wait on a pipeline that never
    // ran.
    boolean started = false;
    try {
      pipeline = PipelineFactory.PipelineBuilder.newPipeline(searcher) // fast search results
                                .attach(transformers)  // check/fix path
                                .attach(collector);    // print/collect stats

      // start; the flag marks a successful start
      pipeline.start();
      started = true;
      
    } finally {
      // check operation result
      if (pipeline != null) {
        // A failure recorded inside the pipeline aborts the whole run: the stack trace is printed,
        // the pipeline is cancelled and exit terminates the process, so the stats below are not
        // printed.
        if (pipeline.hadException()) {
          out("Operation had a failure", pipeline.getException());
          pipeline.cancel();
          exit("Execution aborted due to error", pipeline.getException());
        } else if (started) {
          // Waiting happens here in the finally block, so the elapsed time and stats below reflect
          // the finished run.
          pipeline.awaitUntilFinished(totalTimeoutMs);
        }
        // Reached after a normal wait as well as when start() threw, so cancel runs on every path
        // that leaves this block without exiting.
        pipeline.cancel();
      }
    }
    
    // print collected stats
    long tookTotal = System.currentTimeMillis() - startTotal;
    // The elapsed time covers building, starting and waiting for the pipeline, not option parsing
    // or vault creation.
    out("Operation finished, took: " + StringUtils.formatMs(tookTotal));
    out("Stats: " + collector.stats);
    out("Cached paths: " + pathResolver.size());
  }
  
  /**
   * Transforms a FastSearchUtils.FastSearchResult to a ObjectPathCheckResult. On occasions where the internal 
   * implementation needs to be stopped returns null from transformation.
   */
  private static class ObjectPathChecker implements PipelineFactory.Transformer<FastSearchUtils.FastSearchResult, ObjectPathCheckResult> {
    /**
     * Shared by both retry loops. With 4 tries, a resolution that keeps failing to fetch sleeps 3
     * times 10 s, so up to 30 s per object; a failing write sleeps 3 times 1 s.
     */
    private static final int maxNumTries = 4;
    
    private Vault vault;
    private PathResolver resolver;
    private boolean autoCorrect;
    
    ObjectPathChecker(Vault vault, PathResolver resolver, boolean autoCorrect) {
      this.vault = vault;
      this.resolver = resolver;
      this.autoCorrect = autoCorrect;
    }
    
    /**
     * Returns null only when interrupted, which the collector ignores. Any other exception becomes
     * an OperationFailedUnexpectedly result, so one bad object never stops the pipeline.
     */
    @Override
    public ObjectPathCheckResult transform(FastSearchUtils.FastSearchResult element) {
      ObjectPathCheckResult r = new ObjectPathCheckResult();
      r.inputObject = element;

      try {
        doExecute(element, r);
      } catch (InterruptedException e) {
        // thread interrupted
        Thread.currentThread().interrupt();
        // Re-setting the interrupt flag lets the pipeline thread see the interruption after this
        // method returns.
        return null; // stop, do not build result
      } catch (Exception e) {
        out("Operation failed for object: " + element, e);
        r.code = ObjectPathCheckResult.ResultCode.OperationFailedUnexpectedly;
        r.e = e;
      }

      return r;
    }
    
    // throws only if execution needs to be stopped; the result is guaranteed to be filled for other cases
    private void doExecute(FastSearchUtils.FastSearchResult input, ObjectPathCheckResult r) throws InterruptedException {

      // try to resolve the expected path
      PathResolver.ResolvedPathInfo rp;
      try {
        // Resolution failures are recorded in the result rather than thrown, so they are counted
        // as FailedToResolve by the collector.
        rp = tryToResolve(input);
      } catch (PathResolver.PathResolveException e) {
        // if failed to resolve just return current result
        r.code = ObjectPathCheckResult.ResultCode.FailedToResolve;
        r.e = e;
        return;
      }
      String expectedPath = rp.fullPath();
      r.expectedPath = expectedPath;
      
      // check if path is correct
      if (expectedPath.equals(input.getAttr("MXFS_PATH"))) {
        // A missing MXFS_PATH makes equals return false, so such objects are treated as bad paths.
        r.code = ObjectPathCheckResult.ResultCode.PathOk;
      } else if (autoCorrect) {
        // try to correct path
        try {
          // The object's OID from the search result is used for the write, and the path is the
          // freshly resolved one.
          tryToCorrect(input.getOid(), expectedPath);
          r.code = ObjectPathCheckResult.ResultCode.PathBadAndFixed;
        } catch (Exception e) {
          r.code = ObjectPathCheckResult.ResultCode.PathBadNotCorrected;
          r.e = e;
        }
      } else {
        // Dry run: mismatches are reported but nothing is written and r.e stays null.
        r.code = ObjectPathCheckResult.ResultCode.PathBadNotCorrected;
      }
    }

    /**
     * Only CannotFetchObjectInfo is retried; the other errors describe the data itself and would
     * fail the same way again. lastExc is set on every failed try, so the final throw never throws
     * null.
     */
    private PathResolver.ResolvedPathInfo tryToResolve(FastSearchUtils.FastSearchResult input)
            throws PathResolver.PathResolveException, InterruptedException {

      PathResolver.PathResolveException lastExc = null;

      for (int i=0; i<maxNumTries; i++) {
        try {
          return resolver.resolve(vault, input);
        } catch (PathResolver.PathResolveException e) {
          lastExc = e;
          // Missing parent, missing filename and circular ancestry are rethrown immediately.
          if (e.getError() != PathResolver.PathResolveException.Error.CannotFetchObjectInfo) {
            throw e; // do not retry for irrecoverable errors
          }
          
          // sleep before retry
          if (i != maxNumTries-1) {
            // No sleep after the last try, so the failure is reported without a final pause. An
            // interrupt during sleep propagates to transform.
            Thread.sleep(10000);
          }
        }
      }

      throw lastExc;
    }

    /**
     * Each try re-fetches the object before writing. Only IOException is retried; any other
     * exception, like the IOException after the last try, reaches doExecute's catch and yields
     * PathBadNotCorrected.
     */
    private void tryToCorrect(String oid, String wantedPath) throws IOException, InterruptedException {
      IOException lastExc = null;

      for (int i=0; i<maxNumTries; i++) {
        try {
          MxsObject object = vault.getObject(oid);
          ObjectTypedAttributeView view = object.getAttributeView();
          view.writeString("MXFS_PATH", wantedPath);
          return;
        } catch (IOException e) {
          lastExc = e;
          
          // sleep before retry
          if (i != maxNumTries-1) {
            Thread.sleep(1000);
          }
        }
      }
      
      throw lastExc;
    }
  }
  
  /**
   * Per-object outcome passed from a worker to the collector. code is always set on results that
   * transform returns; expectedPath is null when resolution failed or never ran.
   */
  private static class ObjectPathCheckResult {
    FastSearchUtils.FastSearchResult inputObject;
    String expectedPath;
    ResultCode code;
    Exception e;

    enum ResultCode {
      PathOk,
      PathBadAndFixed,
      PathBadNotCorrected,
      FailedToResolve,
      OperationFailedUnexpectedly,
    }
  }
  
  /**
   * Consumes ObjectPathCheckResult objects to collect stats and print to output.
   */
  private static class ResultsCollector implements PipelineFactory.Consumer<ObjectPathCheckResult> {
    /**
     * Counters updated by consume and printed by execute after the pipeline finishes.
     */
    private Stats stats = new Stats();
    private Config cfg;
    
    ResultsCollector(Config cfg) {
      this.cfg = cfg;
    }
    
    @Override
    public void consume(ObjectPathCheckResult  element) {
      // Null is what a worker returns after an interrupt; such elements are not counted at all.
      if (element == null) {
        return; // nothing to do
      }
      
      // Counts every non-null result, so objectsChecked equals the sum of correct, incorrect,
      // failed-to-resolve and unexpected-failure counts.
      stats.objectsChecked++;
      
      // Prints the literal text null when no exception was recorded, as in dry-run mismatches.
      String errMsg = element.e == null ? "null" : element.e.getMessage();
      switch (element.code) {
      case PathOk:
        stats.objectsWithPathCorrect++;
        
        if (cfg.printCorrect) {
          out("OK " + element.inputObject.getOid() +
              " attributes=<" + element.inputObject.getAttrs() + ">");
        }
        
        break;
      case FailedToResolve:
        stats.objectsFailedToResolvePath++;
        // Resolution failures also count as not corrected, so numNotCorrected can exceed
        // objectsWithPathIncorrect.
        stats.numNotCorrected++; // not corrected
        
        out("ERR FailedToResolvePath " + element.inputObject.getOid() +
            " err=<" + errMsg + ">"+
            " attributes=<" + element.inputObject.getAttrs() + ">");
        
        break;
      case PathBadAndFixed:
        stats.objectsWithPathIncorrect++;
        stats.numFixed++;
        
        out("FIXED " + element.inputObject.getOid() + 
            " expectedPath=<" + element.expectedPath + ">" +
            " attributes=<" + element.inputObject.getAttrs() + ">");
        
        break;
      case PathBadNotCorrected:
        stats.objectsWithPathIncorrect++;
        stats.numNotCorrected++;
        
        out("BAD PathBadNotCorrected " + element.inputObject.getOid() + 
            " expectedPath=<" + element.expectedPath + ">" +
            " err=<" + errMsg + "> attributes=<" + element.inputObject.getAttrs() + ">");
        
        break;
      case OperationFailedUnexpectedly:
        // Unexpected failures touch no other counter besides objectsChecked.
        stats.numUnexpectedFailures++;
        
        // expectedPath may print as null here when the failure happened before resolution
        // finished.
        out("ERR OperationFailedUnexpectedly " + element.inputObject.getOid() + 
            " expectedPath=<" + element.expectedPath + ">" +
            " err=<" + errMsg + "> attributes=<" + element.inputObject.getAttrs() + ">");
        
        break;
      default:
        out("Result code not handled: " + element.code + ". Element: " + element);
      }
    }
  }
  
  /**
   * Plain int counters with no synchronization of their own.
   */
  private static class Stats {
    int objectsChecked; // how many objects processed
    int objectsWithPathCorrect; // how many objects have correct path
    int objectsWithPathIncorrect; // how many objects have incorrect path
    int numFixed; // how many times an incorrect path was corrected
    int numNotCorrected; // how many times an incorrect path was failed to correct
    int numUnexpectedFailures; //  a number of times processing had unexpected internal failure
    /**
     * Also counted in numNotCorrected by the collector.
     */
    int objectsFailedToResolvePath;

    @Override
    public String toString() {
      return "[objectsChecked="+objectsChecked
              + ", objectsWithPathCorrect="+objectsWithPathCorrect
              + ", objectsWithPathIncorrect="+objectsWithPathIncorrect
              + ", numFixed="+numFixed 
              + ", numNotCorrected="+numNotCorrected
              + ", objectsFailedToResolvePath="+objectsFailedToResolvePath
              + ", numUnexpectedFailures="+numUnexpectedFailures
              + "]";
    }
  }

  /*
   * Basic command line parsing and configuration. 
   */
  
  private static void usage() {
    out("This utility inspects and optionally corrects MXFS_PATH attribute of all objects in a vault.");
    out("Usage: ");
    out("    [--help, -h] [--vaultfile=/path/to/vaultfile] [--auto-correct] [--print-correct] [--num-path-resolvers=16] [--cache-size=100000]");
    out("");
    out("--help, -h             - usage (this) information");
    out("--vaultfile            - path to a vault file to act on");
    out("                         If not specified program attempts to load vault file from a current directory.");
    out("--auto-correct         - perform auto-correction of invalid MXFS_PATH attributes. Default off");
    out("--print-correct        - print information about objects with MXFS_PATH attribute correct. Default off");
    out("--num-worker-threads   - number of internal threads used to resolve and fix directory paths. Default 16, maximum 128");
    out("                         This number affects performance and can be adjusted if required.");
    out("--cache-size           - number of resolved paths cached internally for performance reasons.");
    out("                         This number improves performance but also increases memory requirements.");
    out("");
  }
  
  /**
   * Prints the optional message and the usage text, then terminates; callers never continue after
   * this call.
   */
  private static void exitWithUsage(String msg) {
    if (msg != null) {
      out(msg+"\n");
    }
    usage();
    exit(null);
  }
  
  private static void exit(String msg) {
    exit(msg, null);
  }

  /**
   * Always ends the process with status 1, including for --help.
   */
  private static void exit(String msg, Exception e) {
    if (msg != null && !msg.isEmpty()) {
      out("Error: " + msg);
    }
    if (e != null) {
      out(e);
    }
    out("");
    System.exit(1);
  }
  
  /**
   * All out overloads are static synchronized on the same class lock, so lines from concurrent
   * workers do not interleave. out(String, Exception) prints a message and its stack trace as one
   * unit.
   */
  private synchronized static void out(Object msg) {
    System.out.println(msg);
  }

  private synchronized static void out(Exception e) {
    out(null, e);
  }
  
  private synchronized static void out(String msg, Exception e) {
    if (msg != null && !msg.isEmpty()) {
      System.out.println(msg);
    }
    e.printStackTrace(System.out);
  }
  
  /**
   * Options are applied in order, so a repeated option overrides the earlier value. The vault file
   * is checked for existence as soon as it is seen, while missing or out-of-range values are
   * handled later by validate.
   */
  private static Config buildConfig(String[] args) {
    Config cfg = new Config();
    for (int i=0; i<args.length; i++) {
      String arg = args[i];
      
      if (arg.startsWith("--vaultfile=")) {
        String val = arg.substring("--vaultfile=".length());
        File f = new File(val);
        if (!f.exists()) {
          exit("Vault file does not exist: " + f);
        }
        if (!f.isFile()) {
          exit("Vault file path does not point to a file: " + f);
        }

        cfg.vaultFile = f;

      } else if (arg.equals("--help") || arg.equals("-h")) {
        exitWithUsage(null);

      } else if (arg.equals("--auto-correct")) {
        cfg.autoCorrect = true;

      } else if (arg.equals("--print-correct")) {
        cfg.printCorrect = true;

      } else if (arg.startsWith("--num-worker-threads=")) {
        // A non-numeric value makes Integer.parseInt throw NumberFormatException, which nothing
        // here catches.
        cfg.numWorkerThreads = parseInteger(arg);
        
      } else if (arg.startsWith("--cache-size=")) {
        cfg.cacheCapacity = parseInteger(arg);

      } else {
        exitWithUsage("Unrecognized option: '" + arg + "'");
      }
    }
    
    cfg.validate();
    
    return cfg;
  }
  
  /**
   * Takes everything after the first '=': for "--cache-size=500" the index is 12 and the result is
   * 500. Both callers only pass arguments that contain '=', so the index check does not fire for
   * them.
   */
  private static int parseInteger(String arg) {
    int index = arg.indexOf('=');
    if (index < 0)
      throw new IllegalArgumentException("Argument does not have value: " + arg);
    
    return Integer.parseInt(arg.substring(index + 1));
  }
  
  /**
   * Defaults: dry run, no printing of correct objects, 16 workers and 100000 cached directory
   * paths.
   */
  private static class Config {
    File vaultFile;
    boolean autoCorrect;
    boolean printCorrect;
    int numWorkerThreads = 16;
    int cacheCapacity = 100000;
    
    /**
     * Requires a vault file and a positive thread count, and clamps larger counts: 200 becomes 128
     * while 0 exits with usage.
     */
    void validate() {
      if (vaultFile == null) {
        exitWithUsage("Missing argument --vaultfile");
      }
      if (numWorkerThreads <= 0) {
        exitWithUsage("Invalid (negative or zero) numer of path resolver threads: " + numWorkerThreads);
      }
      if (numWorkerThreads > 128) {
        numWorkerThreads = 128;
      }
    }
    
    @Override
    public String toString() {
      return "[vaultFile=" + vaultFile + ", autoCorrect=" + autoCorrect + ", printCorrect="
          + printCorrect + ", numWorkerThreads=" + numWorkerThreads + ", cacheCapacity="
          + cacheCapacity + "]";
    }
  }
}
