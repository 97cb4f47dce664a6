package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.SearchTerm;
import com.om.mxs.client.japi.Vault;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
The constructor takes a Vault and a search page size.

The FastSearchUtils provides methods to help during searches.
In other terms, this class helps retrieving objects residing in a vault, from their respective names.
A good example: moving from a file path to an OID for that file.
You provide the file path and the FastSearchUtils will provide you with the corresponding OID.

To identify the OID of a folder DEMO at the root of the vault:
FastSearchUtils utils = new FastSearchUtils(vault, 200);
String oid = utils.resolvePathToOID("/DEMO");

The last parameter (200) defines the page size for the searches.
It basically states the result's number that will be returned as part of single search.

The "resolvePathToOID" method walks the path one name at a time, searching the children of each folder
for the one whose MXFS_FILENAME matches. It fails if a name is missing or matches more than one child.

Also any needed attribute can be added to the FastSearchUtils method calls, which will return the associated values after the search completes.

5 types of methods:
1) Base methods (buildTerms, buildFinalSearchTerm, buildWithOrTerms)
2) Find Exact methods (resolvePathToOID, listObjectsWithParentOid)
3) Single Search (findWithParentAndReturnAttrs, searchFast: given an array of attributes to search for)
4) Big Search with a single search term (iterate, iterateReturningCoreAttributes)
5) Specific methods to search children of a parent OID with simple inTrash flag (findReturningCoreAttributes, findChildren, findChildrenWithCompleteMxfsAttrs)
 */
public class FastSearchUtils {

    /**
     * The attributes returned by the core-attribute searches unless the instance is oid-only.
     * findChildren asks for the same four names by listing them itself.
     */
    static final String[] CORE_FILE_ATTRS = new String[]{
            "MXFS_FILENAME",        //string file name
            "MXFS_CATEGORY",
            "__mxs__creationTime",
            "__mxs__length"
    };

    private final Vault _vault;
    private final int _searchPageSize;
    private final boolean _oidOnly;

    // searchPageSize: persize de page a ser pedida. (200 por exemplo)
    public FastSearchUtils(Vault vault, int searchPageSize) {
        // Defaults to returning attributes as well as OIDs.
        this(vault, searchPageSize, false);
    }

    /**
     * With oidOnly=true, the core-attribute and child searches add no return-attribute terms.
     * Results then carry only their OID, and getAttrs() returns null. The page size is stored as
     * given, with no range check.
     */
    public FastSearchUtils(Vault vault, int searchPageSize, boolean oidOnly) {
        _searchPageSize = searchPageSize;
        _oidOnly = oidOnly;
        if (vault == null) {
            throw new NullPointerException("Illegal argument. The argument cannot be null: vault");
        }
        _vault = vault;
    }

    // Resolves path to oid by listing children with MXFS_FILENAME attribute
    // Example path: /some/dir
    String resolvePathToOID(String path) throws IOException {
        // Null, empty and "/" all mean the vault root, whose OID is returned as the empty string.
        // The first search below uses that same value as its parent.
        if (path == null || path.isEmpty() || path.equals("/")) {
            return "";
        } else if (path.startsWith("/")) {
            // "/a/b".split("/") gives ["", "a", "b"], so the walk starts at index 1. A trailing
            // slash adds nothing because split drops trailing empty strings, but a doubled slash
            // yields an empty name to look up.
            String[] split = path.split("/");
            String parent = "";
            for (int i = 1; i < split.length; i++) {
                // This runs one search per path level, so "/a/b/c" costs three searches. Each one
                // lists every child of the current folder that is not in trash.
                FastSearchResult[] children = searchFast(new Attribute[]{new Attribute("MXFS_PARENTOID", parent),
                        new Attribute("MXFS_INTRASH", false)}, "MXFS_FILENAME");
                String lookName = split[i];

                FastSearchResult found = null;
                for (FastSearchResult r : children) {
                    // Fast search MXFS_FILENAME ..
                    String name = r.getValue("MXFS_FILENAME");
                    // Names compare exactly, including case.
                    if (lookName.equals(name)) {
                        // Scanning continues after a match, so a second child with the same name
                        // is reported rather than one being picked.
                        if (found != null) {
                            throw new IllegalStateException("Could not uniquely determine path: " + path + " (duplicates found). You should probably start at parent folder");
                        }
                        found = r;
                    }
                }
                if (found == null) {
                    throw new RuntimeException("Could not find path: " + path);
                }
                // The found child becomes the parent for the next level. After the last level it
                // is the result.
                parent = found.oid;
            }
            return parent;
        } else {
            throw new IllegalArgumentException("Path should be empty or start with '/' but was: " + path);
        }
    }

    // listObjectsWithParentOid
    // includeInTrash=true -> Do not add MXFS_INTRASH attribute to FastSeach query, no matter its value
    String[] listObjectsWithParentOid(String parentOID, boolean includeInTrash) throws IOException {
        // Returns OIDs only. No return-attribute terms are added, whatever oidOnly is, and the
        // order follows the set returned by the vault.
        LinkedList<SearchTerm> list = new LinkedList<>();

        // Building search Term: MXFS_PARENTOID = parentOID
        list.add(SearchTerm.createSimpleTerm(new Attribute("MXFS_PARENTOID", parentOID)));

        // If includeInTrash=false -> Add MXFS_INTRASH attribute to search with value false: MXFS_INTRASH=false
        if (!includeInTrash) {
            list.add(SearchTerm.createSimpleTerm(new Attribute("MXFS_INTRASH", false)));
        }

        // Building final search term: (MXFS_PARENTOID = parentOID AND MXFS_INTRASH = false)
        SearchTerm[] terms = list.toArray(new SearchTerm[list.size()]);
        SearchTerm term = SearchTerm.createANDTerm(terms);

        Set<String> set = _vault.searchObjects(term, _searchPageSize);
        return set.toArray(new String[set.size()]);
    }

    // Searches the children of the given parent, returning the given attributes for each one
    public FastSearchResult[] findWithParentAndReturnAttrs(String parentOID, String... keys) throws IOException {
        // {"parentOID":parentOID}
        Attribute a = new Attribute("MXFS_PARENTOID", parentOID);
        SearchTerm term = buildFinalSearchTerm(new Attribute[]{a}, keys);
        return doSearchAndGetAll(term);
    }

    // Same as previous, but purely based on query attributes
    public FastSearchResult[] searchFast(final Attribute[] termAttrs, String... keys) throws IOException {
        SearchTerm term = buildFinalSearchTerm(termAttrs, keys);
        return doSearchAndGetAll(term);
    }

    /**
     * A lazy form of searchFast: results are parsed one at a time as the vault iterator pages
     * through them.
     */
    public Iterator<FastSearchResult> iterate(final Attribute[] termAttrs, String... keys) throws IOException {
        SearchTerm term = buildFinalSearchTerm(termAttrs, keys);
        return iterate(term);
    }

    public Iterator<FastSearchResult> iterateReturningCoreAttributes(final Attribute... termAttrs) throws IOException {
        SearchTerm term = buildTermReturningCoreFileAttributes(termAttrs);
        return iterate(term);
    }

    public FastSearchResult[] findReturningCoreAttributes(final Attribute... termAttrs) throws IOException {
        SearchTerm term = buildTermReturningCoreFileAttributes(termAttrs);
        return doSearchAndGetAll(term);
    }

    // This actually does a search
    public Iterator<FastSearchResult> iterate(final SearchTerm term) throws IOException {
        // Pages are fetched _searchPageSize at a time. next() on the returned iterator can yield
        // null for an empty entry, so callers must check.
        Iterator<String> it = _vault.searchObjectsIterator(term, _searchPageSize);
        return new FastSearchResultIterator(it);
    }

    // Uses FastSearch to locate the children of the given parent oid.
    // [] for no children
    public FastSearchResult[] findChildren(String parentOID, boolean includeInTrash) throws IOException {

        LinkedList<SearchTerm> list = new LinkedList<>();

        // ('MXFS_PARENTOID' = 'parentOID')
        list.add(SearchTerm.createSimpleTerm(new Attribute("MXFS_PARENTOID", parentOID)));
        if (!includeInTrash) {
            // 'MXFS_INTRASH' = 'false'
            list.add(SearchTerm.createSimpleTerm(new Attribute("MXFS_INTRASH", false)));
        }

        // With oidOnly set, the search returns OIDs only, and each result's getAttrs() is null.
        if (!_oidOnly) {
            // Specifies the file name of an object
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_FILENAME"));

            // Specifies the category of the object
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_CATEGORY"));

            // Specifies the date and time when the object was created
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "__mxs__creationTime"));

            // Returns object length
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "__mxs__length"));
        }

        SearchTerm[] terms = list.toArray(new SearchTerm[list.size()]);
        SearchTerm term = SearchTerm.createANDTerm(terms);

        return doSearchAndGetAll(term);
    }

    // Uses FastSearch to locate the children of the given parent oid.
    // [] for no children
    public FastSearchResult[] findChildrenWithCompleteMxfsAttrs(String parentOID, boolean includeInTrash) throws IOException {

        LinkedList<SearchTerm> list = new LinkedList<>();

        // ('MXFS_PARENTOID' = 'parentOID')
        list.add(SearchTerm.createSimpleTerm(new Attribute("MXFS_PARENTOID", parentOID)));
        if (!includeInTrash) {
            // 'MXFS_INTRASH' = 'false'
            list.add(SearchTerm.createSimpleTerm(new Attribute("MXFS_INTRASH", false)));
        }
        // Requests ten return attributes instead of the four in findChildren. These are skipped
        // entirely when oidOnly is set.
        if (!_oidOnly) {
            // Specifies the file name of an object
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_FILENAME"));

            // Specifies the category of the object (object type)
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_CATEGORY"));

            // MXFS_LINK_SRC
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_LINK_SRC"));

            // Returns the timestamp of an object.
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_TIMESTAMP"));

            // Returns the creation date of an object.
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_CREATION_TIME"));

            // Returns the modification date of an object.
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_MODIFICATION_TIME"));

            // Returns the access date of an object.
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "MXFS_ACCESS_TIME"));

            // Specifies the date and time when the object was created
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "__mxs__creationTime"));

            // Returns object length
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "__mxs__length"));

            // This shows if the object has an online copy.
            list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", "__mxs__online"));
        }
        SearchTerm[] terms = list.toArray(new SearchTerm[list.size()]);
        SearchTerm term = SearchTerm.createANDTerm(terms);

        return doSearchAndGetAll(term);
    }

    /**
     * Matches objects that satisfy any one of termAttrs, then ANDs in the return-attribute terms.
     * For example, attrs A and B with return X give AND(OR(A, B), rtn X). termAttrs must not be
     * null.
     */
    static SearchTerm buildWithOrTerms(Attribute[] termAttrs, String... attributesToReturn) {
        List<SearchTerm> list = new ArrayList<>();

        // Terms
        SearchTerm[] terms = buildTerms(termAttrs);
        SearchTerm orTerm = SearchTerm.createORTerm(terms);
        list.add(orTerm);

        // Return Attributes like MXFS_PARENTOID:
        if (attributesToReturn != null) {
            for (String k : attributesToReturn) {
                list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", k));
            }
        }
        SearchTerm[] ta = list.toArray(new SearchTerm[list.size()]);
        return SearchTerm.createANDTerm(ta);
    }

    // Applies search and converts resultset to java objects
    private FastSearchResult[] doSearchAndGetAll(final SearchTerm term) throws IOException {

        // Reads every page into memory before returning, and the order follows the set. Null
        // entries are dropped.
        Set<String> set = _vault.searchObjects(term, _searchPageSize);
        List<FastSearchResult> res = new LinkedList<>();

        for (String s : set) {
            FastSearchResult r = parse(s);
            if (r != null) {
                res.add(r);
            }
        }

        return res.toArray(new FastSearchResult[res.size()]);
    }

    /**
     * Only attrs is used for the search. With oidOnly set, no attributes are requested.
     */
    private SearchTerm buildTermReturningCoreFileAttributes(final Attribute... attrs) {
        List<SearchTerm> list = new ArrayList<>();

        // Add incoming attributes
        if (attrs != null) {
            for (Attribute a : attrs) {
                list.add(SearchTerm.createSimpleTerm(a));
            }
        }

        // Return requested core attrs
        final String[] returnAttrs = _oidOnly ? new String[]{} : FastSearchUtils.CORE_FILE_ATTRS;
        return buildFinalSearchTerm(attrs, returnAttrs);
    }

    // attrs: Array de atributos usados para construir el SearchTerm (Termino de busqueda)
    // return atributos: Array de atributos a mostrar despues de la busqueda para cada resultado
    private static SearchTerm buildFinalSearchTerm(final Attribute[] attrs, String[] returnAttributes) {
        SearchTerm[] terms = buildTerms(attrs);
        return buildFinalAndSearchTerm(terms, returnAttributes);
    }

    /**
     * Search and return terms all go into one AND. A null returnAttributes means no attributes are
     * returned.
     */
    private static SearchTerm buildFinalAndSearchTerm(final SearchTerm[] terms, String[] returnAttributes) {

        List<SearchTerm> list = new ArrayList<>();
        Collections.addAll(list, terms);
        if (returnAttributes != null) {
            for (String k : returnAttributes) {
                list.add(SearchTerm.createSimpleTerm("__mxs__rtn_attr", k));
            }
        }
        return SearchTerm.createANDTerm(list.toArray(new SearchTerm[list.size()]));
    }

    /**
     * attrs must not be null. An empty array gives an empty term list.
     */
    private static SearchTerm[] buildTerms(Attribute[] attrs) {
        LinkedList<SearchTerm> list = new LinkedList<>();
        for (Attribute a : attrs) {
            SearchTerm st = SearchTerm.createSimpleTerm(a);
            list.add(st);
        }
        return list.toArray(new SearchTerm[list.size()]);
    }

    /**
     * The text holds the OID on its first line, then one key=value per line. For example,
     * "X\nMXFS_FILENAME=a=b" gives key MXFS_FILENAME with value "a=b", because only the first '='
     * splits. Lines without '=' are ignored, and a later duplicate key overwrites an earlier one.
     * An empty string gives a result with an empty OID.
     */
    static FastSearchResult parse(final String text) {

        if (text == null) {
            return null;
        }
        FastSearchResult oinfo = null;

        String[] attrs = text.split("\n");
        for (int i = 0; i < attrs.length; i++) {
            // OID line
            if (i == 0) {
                oinfo = new FastSearchResult(attrs[0]);

            } else {
                int index = attrs[i].indexOf("=");
                if (index != -1) {
                    final String key = attrs[i].substring(0, index);
                    final String value = attrs[i].substring(index + 1);
                    // oinfo is set on the first pass, so it is non-null here.
                    oinfo.put(key, value);
                }
            }
        }
        return oinfo;
    }

    private static class FastSearchResultIterator implements Iterator<FastSearchResult> {

        private Iterator<String> it;

        FastSearchResultIterator(Iterator<String> it) {
            this.it = it;
        }

        @Override
        public boolean hasNext() {
            return it.hasNext();
        }

        @Override
        public FastSearchResult next() {
            String s = it.next();
            // An empty entry comes back as null rather than as a result with an empty OID, and
            // hasNext() may still be true afterwards.
            if (s == null || s.isEmpty()) {
                return null;
            }
            return parse(s);
        }

        @Override
        public void remove() {
            // Results cannot be removed through this iterator.
            throw new RuntimeException("Not implemented");
        }
    }

    public static class FastSearchResult {

        private final String oid;
        /**
         * Created on the first put, so it stays null when the search returned no attributes.
         */
        private Map<String, String> attrsMap;

        FastSearchResult(String oid) {
            this.oid = oid;
        }

        public String getOid() {
            return oid;
        }

        String getValue(final String key) {
            if (attrsMap == null) {
                return null;
            }
            return attrsMap.get(key);
        }

        void put(final String key, final String value) {
            if (attrsMap == null) {
                attrsMap = new HashMap<>();
            }
            attrsMap.put(key, value);
        }

        /**
         * Returns the live map, or null when no attribute was parsed.
         */
        public Map<String, String> getAttrs() {
            return attrsMap;
        }

        @Override
        public String toString() {
            if (attrsMap == null) {
                return "oid=" + oid;
            }
            return "[oid:" + oid + ", attrs:" + attrsMap + "]";
        }

        /**
         * Same lookup as getValue.
         */
        String getAttr(final String key) {
            if (attrsMap == null) {
                return null;
            }
            return attrsMap.get(key);
        }
    }
}
