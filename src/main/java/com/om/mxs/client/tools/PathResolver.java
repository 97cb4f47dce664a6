package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.Vault;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
* Resolves full object path using its filename, MXFS_PARENTOID attributes, recursively resolving each parent object
* attributes. Has support for cacheing intermediate/parent objects.
*/
class PathResolver {
 
   // cache
   private PathResolverCache _cache;
  
 private PathResolver(PathResolverCache cache) {
   _cache = cache;
 }
  
 /**
  * Every resolve fetches each ancestor from the vault again.
  */
 public static PathResolver newWithoutCache() {
   // no cache at all
   return new PathResolver(new NoCache());
 }
  
 static PathResolver newWithCache(int capacity) {
   return new PathResolver(new SizeLimitedCache(capacity));
 }
  
 /**
  * Resolves the full path of an object from its parent chain and its filename.
  */
 ResolvedPathInfo resolve(Vault vault, FastSearchUtils.FastSearchResult fromObject) throws PathResolveException {
   ResolvedPathInfo res = new ResolvedPathInfo(fromObject);
    
   // look for parent
   String parentOID = fromObject.getAttr("MXFS_PARENTOID");
   if (parentOID == null) {
     throw exceptionObjectHasNoParent(fromObject.getOid());
   }
    
   // use HashSet to keep track of visits within the same thread and avoid circular infinite loop
   HashSet<String> visitedOids = new HashSet<String>();
   // Seeding the object's own OID makes an ancestor that points back to it fail as circular.
   visitedOids.add(fromObject.getOid());
   // The parent chain is resolved before the filename check, so fetch and ancestry errors take
   // precedence over a missing filename.
   String parentPath = resolveRecursively(vault, parentOID, visitedOids);

   // no trailing slash for the object itself
   String filename = fromObject.getAttr("MXFS_FILENAME");
   if (filename == null || filename.isEmpty()) {
     throw exceptionObjectHasNoFilename(fromObject.getOid());
   }
   // Folder paths end in '/', e.g. "/docs/" + "a.txt" gives "/docs/a.txt". The object itself is
   // never cached.
   res.fullPath = parentPath + filename;
   return res;
 }

 int size() {
   return _cache.size();
 }
  
 /**
  * Recursion depth equals the number of ancestors up to the root or the first cached folder.
  */
 private String resolveRecursively(Vault vault, String oid, Set<String> visitedOids) throws PathResolveException {

   // An empty parent OID marks the root.
   if (oid.isEmpty()) {
     return "/"; // root found! return slash
   }

   // first try to read from cache
   String path = _cache.get(oid);
   // A cache hit ends the walk before the cycle check.
   if (path != null) {
     return path;
   }

   // check for circular ancestry!
   if (visitedOids.contains(oid)) {
     throw exceptionCircularAncestry(oid);
   }
   visitedOids.add(oid); // remember the OID

   // read minimal object info (oid, parent_oid, filename, file_category)
   // only directory paths are cached
   try {
     MinimalFileInfo info = fetchMinimalInfo(vault, oid);

     // check invariants that must hold
     if (info.filename == null || info.filename.isEmpty()) {
       throw exceptionObjectHasNoFilename(oid);
     }
     String parentOid = info.parentOid;
     if (parentOid == null) {
       throw exceptionObjectHasNoParent(oid);
     }

     // still here; go further up
     String parentPath = resolveRecursively(vault, parentOid, visitedOids);
     // A missing MXFS_CATEGORY falls back to unknown, which counts as a non-folder.
     if (info.isDirectory()) {
       // add trailing slash for directories
       String dirPath = parentPath + info.filename + "/";
       // Keyed by the fetched OID; e.g. root gives "/", folder "docs" under it gives "/docs/".
       _cache.put(info.oid, dirPath);
       return dirPath;
     } else {
       // no trailing slash for non-directories
       return parentPath + info.filename;
     }

   } catch(IOException e) {
     // Only this level's fetch lands here; deeper failures already arrive as PathResolveException.
     // This is the only error the checker retries.
     throw exceptionCannotFetchInfo(oid, e);
   }
 }

 private static MinimalFileInfo fetchMinimalInfo(Vault vault, String oid) throws IOException {
   AttrsFetcher fetcher = new AttrsFetcher(vault, oid);
     ObjectMeta meta = fetcher.fetch();
     return MinimalFileInfo.from(meta);
 }

 // resolved full path for an object
 static class ResolvedPathInfo {
   FastSearchUtils.FastSearchResult inputObject; // input
   String fullPath;
    
   private ResolvedPathInfo(FastSearchUtils.FastSearchResult inputObject) {
     this.inputObject = inputObject;
   }
    
   String fullPath() {
     return fullPath;
   }
    
   @Override
   public String toString() {
     return "object:" + inputObject + " has expectedPath: " + fullPath();
   }
 }
  
 private static class MinimalFileInfo {
   String oid;
   String filename;
   String parentOid;
   int category;

   static MinimalFileInfo from(ObjectMeta meta) {
     MinimalFileInfo res = new MinimalFileInfo();
     TreeMap<String, Attribute> attrs = meta.attrs;

     res.oid = meta.oid;
     res.filename = getStringOrDefault(attrs, "MXFS_FILENAME", null);
     res.parentOid = getStringOrDefault(attrs, "MXFS_PARENTOID", null);
     res.category = getIntOrDefault(attrs, "MXFS_CATEGORY", ToolsConstants.MXFS_CATEGORY_UNKNOWN);
     return res;
   }

   boolean isDirectory() {
     return category == ToolsConstants.MXFS_CATEGORY_FOLDER;
   }

   private static int getIntOrDefault(Map<String, Attribute> attrs, String key, int defaultVal) {
     Attribute attr = attrs.get(key);
     if (attr == null) {
       return defaultVal;
     }
     // Assumes the category is stored as an Integer; another type throws ClassCastException.
     Integer val = (Integer) attr.getValue();
     return val == null ? defaultVal : val.intValue();
   }

   private static String getStringOrDefault(Map<String, Attribute> attrs, String key, String defaultVal) {
     Attribute attr = attrs.get(key);
     return attr == null ? defaultVal : (String) attr.getValue();
   }
    
   @Override
   public String toString() {
     return "{oid=" + oid +
             ";filename=" + filename +
             ";parentOid=" + parentOid +
             "}";
   }
 }
  
 //
 // exception building routines
 //

 private static PathResolveException exceptionCircularAncestry(String oid) {
   return buldException(PathResolveException.Error.ObjectHasCircularAncestors, oid, null);
 }

 private static PathResolveException exceptionObjectHasNoFilename(String oid) {
   return buldException(PathResolveException.Error.ObjectHasNoFilename, oid, null);
 }

 private static PathResolveException exceptionObjectHasNoParent(String oid) {
   return buldException(PathResolveException.Error.ObjectHasNoParent, oid, null);
 }

 private static PathResolveException exceptionCannotFetchInfo(String oid, Exception cause) {
   return buldException(PathResolveException.Error.CannotFetchObjectInfo, oid, cause);
 }

 private static PathResolveException buldException(PathResolveException.Error err, String oid, Exception cause) {
   PathResolveException exc = new PathResolveException(oid, err);
   // Allowed once because the constructor sets no cause; a null cause is accepted.
   exc.initCause(cause);
   return exc;
 }

 //
 // 'light' cache implementation
 //
 
 abstract static class PathResolverCache {
   protected abstract String get(String oid);
   protected abstract int size();
   protected abstract void put(String oid, String path);
 }

 //
 // private classes
 //

 private static class CachedInfo {
   String resolvedPath;
 }

 // no-cache implementation
 private static class NoCache extends PathResolverCache {
   @Override
   protected String get(String oid) {
     return null;
   }

   @Override
   protected void put(String oid, String path) {
   }
   
   @Override
   protected int size() {
     return 0;
   }
 }

 // size-limited simple cache implementation; evicts an arbitrary entry when full
 private static class SizeLimitedCache extends PathResolverCache {
   /**
    * Methods are synchronized because one resolver is shared by all worker threads.
    */
   private Map<String, CachedInfo> map = new HashMap<String, CachedInfo>();
   private int capacity;

   private SizeLimitedCache(int capacity) {
     this.capacity = capacity;
   }

   @Override
   protected synchronized String get(String oid) {
     CachedInfo info = map.get(oid);
     if (info == null) {
       return null;
     }
     return info.resolvedPath;
   }

   @Override
   protected synchronized void put(String oid, String path) {
     // Null or empty paths are not stored.
     if (path == null || path.isEmpty()) {
       return;
     }

     // bounded capacity
     if (map.size() >= capacity) {
       // check if already in cache and just overwrite
       CachedInfo existing = map.get(oid);
       // Updating a key already present needs no eviction, even at capacity.
       if (existing != null) {
         existing.resolvedPath = path;
         return;
       }

       // evict the first entry in key set iteration order
       Iterator<String> it = map.keySet().iterator();
       // HashMap order is unspecified, so the evicted entry is arbitrary; size never exceeds
       // capacity. E.g. capacity 2 holding a and b: putting c drops a or b.
       it.next();
       it.remove();
     }

     CachedInfo toCache = new CachedInfo();
     toCache.resolvedPath = path;
     map.put(oid, toCache);
   }

   @Override
   protected synchronized int size() {
     return map.size();
   }
 }
  
 static class PathResolveException extends Exception {
   private static final long serialVersionUID = 1L;
   private final Error err;
   private final String oid;
    
   enum Error {
     ObjectHasNoParent,
     CannotFetchObjectInfo,
     ObjectHasNoFilename,
     ObjectHasCircularAncestors
   }
    
   PathResolveException(String oid, Error err) {
     this.oid = oid;
     this.err = err;
   }
    
   Error getError() {
     return this.err; 
   }
    
   @Override
   public String getMessage() {
     // The message omits the cause; getCause() holds the underlying IOException.
     return  "Error " + err + " for object " + oid; 
   }
 }
}
