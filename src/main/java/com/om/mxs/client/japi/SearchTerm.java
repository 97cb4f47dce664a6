package com.om.mxs.client.japi;

/**
 * A term to search the objects of a vault with ({@link Vault#searchObjects(SearchTerm, int)}):
 * an attribute to match, or an AND / OR / NOT of other terms.
 * <br>
 * It wraps the term the client library sends ({@link com.om.mxs.client.SearchTerm}).
 */
public class SearchTerm {

    private final com.om.mxs.client.SearchTerm _term;

    private SearchTerm(com.om.mxs.client.SearchTerm term) {
        _term = term;
    }

    /**
     * @return a term matching the objects that have the given attribute with the same value
     */
    public static SearchTerm createSimpleTerm(Attribute attribute) {
        return new SearchTerm(com.om.mxs.client.SearchTerm.simple(attribute.getInternalAttribute()));
    }

    /**
     * @return a term matching the objects that have the given string attribute; also used with the
     * special keys, e.g. <code>("__mxs__rtn_attr", key)</code> to have <code>key</code> returned with each result
     */
    public static SearchTerm createSimpleTerm(String key, String value) {
        return new SearchTerm(com.om.mxs.client.SearchTerm.simple(key, value));
    }

    /**
     * @return a term matching the objects that all the given terms match
     */
    public static SearchTerm createANDTerm(SearchTerm[] terms) {
        return new SearchTerm(com.om.mxs.client.SearchTerm.AND(toInternal(terms)));
    }

    /**
     * @return a term matching the objects that any of the given terms matches
     */
    public static SearchTerm createORTerm(SearchTerm[] terms) {
        return new SearchTerm(com.om.mxs.client.SearchTerm.OR(toInternal(terms)));
    }

    /**
     * @return a term matching the objects that the given term does not match
     */
    public static SearchTerm createNOTTerm(SearchTerm term) {
        return new SearchTerm(com.om.mxs.client.SearchTerm.NOT(term.getInternalTerm()));
    }

    private static com.om.mxs.client.SearchTerm[] toInternal(SearchTerm[] terms) {
        com.om.mxs.client.SearchTerm[] result = new com.om.mxs.client.SearchTerm[terms.length];
        for (int i = 0; i < terms.length; i++) {
            result[i] = terms[i].getInternalTerm();
        }
        return result;
    }

    public com.om.mxs.client.SearchTerm getInternalTerm() {
        return _term;
    }
}
