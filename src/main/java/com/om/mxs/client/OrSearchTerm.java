package com.om.mxs.client;

/** A term that matches when any of its terms matches. */
class OrSearchTerm extends SearchTerm {

    private final SearchTerm[] _terms;

    OrSearchTerm(SearchTerm[] terms) {
        _terms = terms;
    }

    SearchTerm[] getTerms() {
        return _terms;
    }
}
