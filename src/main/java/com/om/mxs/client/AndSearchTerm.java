package com.om.mxs.client;

/** A term that matches when all of its terms match. */
class AndSearchTerm extends SearchTerm {

    private final SearchTerm[] _terms;

    AndSearchTerm(SearchTerm[] terms) {
        _terms = terms;
    }

    SearchTerm[] getTerms() {
        return _terms;
    }
}
