/*
 * Represents a search query as a tree: leaf terms match a key against a value with a
 * SimpleSearchOp, and AND, OR and NOT nodes combine child terms. Static factories build the tree,
 * and toString renders it as nested brackets. The two conversion methods map the tree to and from
 * the recursive RPC term structure. There, leaves carry a UTF-8 key and an encoded value with no
 * children, while composite nodes carry only an operator and children. Both conversions and
 * toString recurse through the children, so nested trees are walked depth first.
 */
package com.om.mxs.client;

import com.om.mxs.client.japi.audit.AuditSearchInternalContext;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.term;
import com.om.mxs.client.stubs.termArray;

import java.nio.charset.StandardCharsets;

public abstract class SearchTerm {
    private static final byte[] EMPTY_ARRAY = new byte[0];
    private static final byte[] EMPTY_STRING_ENCODED = "".getBytes(StandardCharsets.UTF_8);

    /**
     * This private overload takes the raw value bytes. convertFromRpcTerm reaches it because a
     * byte[] argument selects this more specific overload over the Object one.
     */
    private static SearchTerm simple(String fullKey, byte[] fullVal) {
        return new SimpleSearchTerm(fullKey, fullVal);
    }

    public static SearchTerm simple(String key, Object value) {
        return new SimpleSearchTerm(key, value);
    }

    public static SearchTerm simple(Attribute attribute) {
        return new SimpleSearchTerm(attribute);
    }

    /**
     * Rejects a null context up front, then builds the leaf with the operation taken from the
     * context.
     */
    public static SearchTerm simple(String key, Object value, AuditSearchInternalContext context) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }
        return new SimpleSearchTerm(key, value, false, context.getOp());
    }

    public static SearchTerm AND(SearchTerm[] terms) {
        return new AndSearchTerm(terms);
    }

    public static SearchTerm OR(SearchTerm[] terms) {
        return new OrSearchTerm(terms);
    }

    public static SearchTerm NOT(SearchTerm term) {
        return new NotSearchTerm(term);
    }

    /**
     * Renders leaves as <key=value> and composites as NAME[child,child]; for example, an AND of
     * leaves a=1 and b=2 prints AND[<a=1>,<b=2>]. Appending a child calls its toString, which
     * recurses.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder(128);

        if (this instanceof SimpleSearchTerm) {
            SimpleSearchTerm st = (SimpleSearchTerm) this;

            sb.append("<");
            sb.append(st.getKey());
            sb.append("=");
            sb.append(st.getValue());
            sb.append(">");
        } else if (this instanceof AndSearchTerm) {
            AndSearchTerm t = (AndSearchTerm) this;

            sb.append("AND[");
            SearchTerm[] terms = t.getTerms();

            for (int i = 0; i < terms.length; i++) {

                if (i > 0) {
                    sb.append(",");
                }

                sb.append(terms[i]);
            }

            sb.append("]");
        } else if (this instanceof OrSearchTerm) {
            OrSearchTerm t = (OrSearchTerm) this;

            sb.append("OR[");
            SearchTerm[] terms = t.getTerms();

            for (int i = 0; i < terms.length; i++) {

                if (i > 0) {
                    sb.append(",");
                }

                sb.append(terms[i]);
            }

            sb.append("]");
        } else if (this instanceof NotSearchTerm) {
            NotSearchTerm t = (NotSearchTerm) this;

            sb.append("NOT[");
            SearchTerm[] terms = t.getTerms();

            for (int i = 0; i < terms.length; i++) {

                if (i > 0) {
                    sb.append(",");
                }

                sb.append(terms[i]);
            }

            sb.append("]");
        } else {
            sb.append("UnknownSearchTerm:").append(getClass().getName());
        }

        return sb.toString();
    }

    /**
     * Converts the children first, bottom up, before looking at this node's operator.
     */
    static SearchTerm convertFromRpcTerm(term rpcterm) {

        term[] kids = rpcterm.array.value;

        SearchTerm[] convertedKids = new SearchTerm[kids.length];
        for (int i = 0; i < kids.length; i++) {
            convertedKids[i] = convertFromRpcTerm(kids[i]);
        }

        int rpcop = rpcterm.xoperator.value;
        // A node with no children is always rebuilt as an EQ leaf, whatever operator it carried,
        // so leaf operators such as GT are not restored here.
        if (kids.length == 0) {
            rpcop = SimpleSearchOp.EQ.value();
        }

        SimpleSearchOp[] values = SimpleSearchOp.values();
        // Indexes values() by the wire code, which works because each constant's code equals its
        // declaration position; a code outside 0 to 14 raises ArrayIndexOutOfBoundsException.
        SimpleSearchOp op = values[rpcop];
        switch (op) {
            case EQ:
                return simple(new String(rpcterm.key.value, StandardCharsets.UTF_8), rpcterm.value.value);
            case AND:
                return AND(convertedKids);
            case OR:
                return OR(convertedKids);
            case NOT:
                // Keeps only the first child; the earlier check guarantees that at least one
                // exists.
                return NOT(convertedKids[0]);
            // Reached when a node that has children carries a comparison operator.
            default:
                throw new IllegalStateException("Illegal term.value.xoperator: " + rpcterm.xoperator.value);
        }
    }

    /**
     * Inverse of convertFromRpcTerm for the tree shape; it is final, so every subtype is encoded
     * the same way.
     */
    final term convertToRpcTerm() {

        term term = new term();

        if (this instanceof SimpleSearchTerm) {
            SimpleSearchTerm st = (SimpleSearchTerm) this;

            term.key = new mxsBytes(st.getKey().getBytes(StandardCharsets.UTF_8));
            term.value = new mxsBytes(st.getEncodedValue());
            term.array = new termArray(new term[0]);
            // The leaf keeps its own operator here, unlike the decoding side, which rebuilds every
            // leaf as EQ.
            term.xoperator = new mxsUInt32(st.getOperation().value());
        } else {
            int rpcop;
            SearchTerm[] kids;
            if (this instanceof AndSearchTerm) {
                rpcop = SimpleSearchOp.AND.value();
                kids = ((AndSearchTerm) this).getTerms();
            } else if (this instanceof OrSearchTerm) {
                rpcop = SimpleSearchOp.OR.value();
                kids = ((OrSearchTerm) this).getTerms();
            } else if (this instanceof NotSearchTerm) {
                rpcop = SimpleSearchOp.NOT.value();
                kids = ((NotSearchTerm) this).getTerms();
            } else {
                // Subtypes other than the four known ones cannot be encoded and fail here.
                throw new IllegalStateException("Unknown SearchTerm subtype: " + this);
            }

            term[] convertedKids = new term[kids.length];
            for (int i = 0; i < kids.length; i++) {
                convertedKids[i] = kids[i].convertToRpcTerm();
            }

            // Composite nodes send an empty key and value, so their meaning comes only from the
            // operator and the children.
            term.key = new mxsBytes(EMPTY_STRING_ENCODED);
            term.value = new mxsBytes(EMPTY_ARRAY);
            term.array = new termArray(convertedKids);
            term.xoperator = new mxsUInt32(rpcop);
        }

        return term;
    }
}
