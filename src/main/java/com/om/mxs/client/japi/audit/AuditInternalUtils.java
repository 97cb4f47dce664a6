package com.om.mxs.client.japi.audit;

import com.om.mxs.client.SearchTerm;
import com.om.mxs.client.SimpleSearchOp;
import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes and reads the user audit entries of a vault.
 * <br>
 * An entry is written as the attributes of its description, added to the target <code>__mxs__user_audit</code>;
 * the server records the time. The audit search returns each entry as a string:
 * the entry id, then one line <code>key=value</code> per attribute, values as plain text, with the time as
 * <code>__mxs__creationTime=&lt;ms&gt;</code>; the time range is searched on that key.
 */
public class AuditInternalUtils {
    static final String TIME_KEY = "__mxs__creationTime";

    /** How many entries a search fetches per request. */
    private static final int AT_ONCE = 100;

    private AuditInternalUtils() {
    }

    public static com.om.mxs.client.Attribute[] encode(Vault.VaultInternalContext ctx, AuditEntryDescription description) throws IOException {
        Attribute[] attributes = description.getAttributes();
        com.om.mxs.client.Attribute[] result = new com.om.mxs.client.Attribute[attributes.length];
        for (int i = 0; i < attributes.length; i++) {
            result[i] = attributes[i].getInternalAttribute();
        }
        return result;
    }

    /**
     * @return the entries added from <code>fromMs</code> to <code>toMs</code> (both included) that match the term (if any)
     */
    public static Iterator<AuditEntry> createIterator(Vault.VaultInternalContext ctx, long fromMs, long toMs, AuditSearchTerm term) throws IOException {
        List<SearchTerm> terms = new ArrayList<SearchTerm>();
        terms.add(SearchTerm.simple(TIME_KEY, fromMs, new AuditSearchInternalContext(SimpleSearchOp.GTE)));
        terms.add(SearchTerm.simple(TIME_KEY, toMs, new AuditSearchInternalContext(SimpleSearchOp.LTE)));
        if (term != null) {
            for (Attribute a : term.getAttributes()) {
                terms.add(SearchTerm.simple(a.getInternalAttribute()));
            }
        }
        try {
            final Iterator<String> it = ctx.getClient().lookupAuditsIterator(AT_ONCE, SearchTerm.AND(terms.toArray(new SearchTerm[terms.size()])));
            return new Iterator<AuditEntry>() {
                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public AuditEntry next() {
                    return decode(it.next());
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /** Reads an entry as the audit search returns it. */
    static AuditEntry decode(String text) {
        String[] lines = text.split("\n");
        long time = 0;
        List<Attribute> attributes = new ArrayList<Attribute>();
        // lines[0] is the entry id
        for (int i = 1; i < lines.length; i++) {
            int index = lines[i].indexOf('=');
            if (index == -1) {
                continue;
            }
            String key = lines[i].substring(0, index);
            String value = lines[i].substring(index + 1);
            if (key.equals(TIME_KEY)) {
                time = Long.parseLong(value);
            } else {
                attributes.add(new Attribute(key, value));
            }
        }
        return new AuditEntry(time, attributes.toArray(new Attribute[attributes.size()]));
    }
}
