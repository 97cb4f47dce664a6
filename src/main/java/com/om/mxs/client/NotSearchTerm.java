package com.om.mxs.client;

/** A term that matches when its one term does not. */
class NotSearchTerm extends SearchTerm {

    private final SearchTerm _term;

    NotSearchTerm(SearchTerm term) {
        _term = term;
    }

    /** @return the negated term, as the only element */
    SearchTerm[] getTerms() {
        return new SearchTerm[] { _term };
    }
}
