/*
 * Lists vaults by starting an entity search on the given Client and adapting each returned
 * EntityInfo into a VaultInfo as it is read.
 */
package com.om.mxs.client.japi.vault;

import com.om.mxs.client.Client;
import com.om.mxs.client.EntityInfo;
import com.om.mxs.client.SearchTerm;

import java.io.IOException;
import java.util.Iterator;

public class VaultInfoLister {

    private VaultInfoLister() {
    }

    public static Iterator<VaultInfo> listVaults(Client proxied) throws IOException {
        SearchTerm term = SearchTerm.simple("", "");
        Iterator<EntityInfo> search = proxied.createEntitySearchIterator(term, 0, 100);
        return new VaultInfoIterator(search);
    }

    /**
     * Converts lazily: nothing is wrapped until next(), and hasNext and next delegate to the
     * search iterator, so its end and its exceptions pass through unchanged.
     */
    private static class VaultInfoIterator implements Iterator<VaultInfo> {
        private final Iterator<EntityInfo> internalIt;

        public VaultInfoIterator(Iterator<EntityInfo> internalIt) {
            this.internalIt = internalIt;
        }

        @Override
        public boolean hasNext() {
            return this.internalIt.hasNext();
        }

        @Override
        public VaultInfo next() {
            return new VaultInfoImpl(internalIt.next());
        }

        @Override
        public void remove() {
            // Results are read-only; removal never reaches the search.
            throw new UnsupportedOperationException();   
        }           
    }
}
