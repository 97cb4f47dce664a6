/*
 * The constructor reserves a security guard proxy, builds a secure executor over it and fetches
 * the first page, so a failure there comes out as an IOException from construction. hasNext pulls
 * further pages through the same command object while the buffer is empty and the command reports
 * more. next takes entries from the front of that buffer.
 */
package com.om.mxs.client;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.SecurityGuardProxy;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.CommandFactory;
import com.om.mxs.client.internal.command.SearchAuditsCmd;
import com.om.mxs.client.stubs.mxsSearchTerm;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.resMxsObjectIdList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Iterator over the audit entries of the vault that match a term, fetched page by page with {@link SearchAuditsCmd}
 * (the first page in the constructor). The entries are strings in the format of japi.audit.AuditInternalUtils.
 */
class InternalRpcAuditSearchIterator implements Iterator<String> {
    private static final Logger _logger = Logger.getLogger(InternalRpcAuditSearchIterator.class.getName());

    private final mxsSearchTerm _term;

    private final SearchTerm _searchterm;

    private final CommandExecutor.CommandExecutorReusable _ce;

    private final SearchAuditsCmd _cmd;

    /**
     * Entries fetched but not yet returned by next, in the order the server sent them.
     */
    private final List<String> _lastBunch = new ArrayList<>();

    InternalRpcAuditSearchIterator(InternalRpcClient client, int atOnce, SearchTerm term) throws IOException {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Create audit search iterator, atOnce: " + atOnce + ", term: " + term);
        }

        SecurityGuardProxy sg = client.reserveSG();
        if (sg == null) {
            _logger.warning("Cannot get security guard for the server");
            // Without a security guard no executor can be built, so construction fails with the
            // unknown-node code.
            throw new TaggedIOException(MxsErrors.MXSERR_UNKNOWNNODE);
        }

        _searchterm = term;
        _term = new mxsSearchTerm(term.convertToRpcTerm());
        _ce = client.getCommandExecutor().getSecureComplete(sg);
        _cmd = CommandFactory.newSearchAudit(_term, atOnce);

        getNextBatch();
    }

    @Override
    public boolean hasNext() {
        // A loop because a page may come back empty while more remain. It stops once an entry is
        // buffered or the command reports no more.
        while (_lastBunch.isEmpty() && _cmd.hasMore()) {
            try {
                getNextBatch();
            } catch (IOException e) {
                _logger.log(Level.WARNING, "Failed to get next audit entries, search term: " + _searchterm, e);
                // Iterator methods cannot throw checked exceptions, so a failed page fetch is
                // rethrown unchecked to the caller of hasNext or next.
                throw new RuntimeException("Failed to get next audit entries, search term: " + _searchterm, e);
            }
        }
        return !_lastBunch.isEmpty();
    }

    @Override
    public String next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return _lastBunch.remove(0);
    }

    private void getNextBatch() throws IOException {
        // The same command object runs again for each page, and its hasMore decides whether
        // hasNext asks for another.
        _ce.executeCommand(_cmd);

        resMxsObjectIdList res = _cmd.getResult();
        // A null result ends the fetch with an IOException, and nothing from this page is
        // buffered.
        if (res == null) {
            _logger.warning("Null result in AuditSearchIterator!");
            throw new IOException("Invalid result from the server");
        }

        mxsString[] entries = res.value.objectArray.value;

        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Got batch of " + entries.length + " audit entries, for term: " + _searchterm);
        }

        for (mxsString entry : entries) {
            _lastBunch.add(entry.value);
        }
    }
}
