/* Part of the stand-in MatrixStore server, which stands in for a real MatrixStore cluster: evaluates a search term
 * (attribute terms with every SimpleSearchOp, AND, OR, NOT, __mxs__all, __mxs__rtn_attr, and __mxs__content queries
 * in Lucene syntax, evaluated with Apache Lucene over fields _mxs_<type>_<key>) against the attributes of one item. */
package com.om.mxs.standin;

import com.om.mxs.client.TypedAttribute;
import com.om.mxs.client.stubs.term;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.DelegatingAnalyzerWrapper;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.index.memory.MemoryIndex;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;

final class Search {

    /** Tests one item's attributes (key -> typed value); null means "no opinion" (return-attribute terms). */
    private interface Node {
        Boolean test(Map<String, byte[]> attrs);
    }

    private static final int AND = 0, OR = 1, NOT = 2, EQ = 3, EQ_IC = 4, GT = 5, GTE = 6, LT = 7, LTE = 8,
            STARTS_WITH = 9, STARTS_WITH_IC = 10, ENDS_WITH = 11, ENDS_WITH_IC = 12, HAS = 13, HAS_IC = 14;

    /** Field of the content search made of every value's words, used by terms without a field. */
    private static final String ALL_FIELD = "_mxs_all";

    private static final Analyzer ANALYZER = new DelegatingAnalyzerWrapper(Analyzer.PER_FIELD_REUSE_STRATEGY) {
        private final Analyzer _words = new StandardAnalyzer();
        private final Analyzer _whole = new Analyzer() {
            @Override
            protected TokenStreamComponents createComponents(String fieldName) {
                return new TokenStreamComponents(new WholeValue());
            }
        };

        @Override
        protected Analyzer getWrappedAnalyzer(String fieldName) {
            return fieldName.equals(ALL_FIELD) || fieldName.startsWith("_mxs_text_") ? _words : _whole;
        }
    };

    private final Node _root;
    private final Set<String> _returnKeys = new LinkedHashSet<>();

    /** @throws Store.Err 102 for a content query Lucene cannot parse */
    Search(term t) throws Store.Err {
        _root = compile(t);
    }

    boolean matches(Map<String, byte[]> attrs) {
        Boolean b = _root.test(attrs);
        return b == null || b;
    }

    /** The result entry: the id, then "key=value" lines for the requested return attributes the item has. */
    String entry(String id, Map<String, byte[]> attrs) {
        StringBuilder sb = new StringBuilder(id);
        for (String key : _returnKeys) {
            byte[] raw = attrs.get(key);
            Object v = raw == null ? null : TypedAttribute.getTypedData(raw);
            if (v != null) {
                sb.append('\n').append(key).append('=').append(text(v));
            }
        }
        return sb.toString();
    }

    private Node compile(term t) throws Store.Err {
        int op = t.xoperator.value;
        term[] kids = t.array.value;
        if (kids.length == 0) {
            return leaf(Store.utf8(t.key.value), TypedAttribute.getTypedData(t.value.value), op < EQ ? EQ : op);
        }
        final List<Node> nodes = new ArrayList<>();
        for (term kid : kids) {
            nodes.add(compile(kid));
        }
        if (op == NOT) {
            final Node n = nodes.get(0);
            return a -> {
                Boolean b = n.test(a);
                return b == null ? null : !b;
            };
        }
        final boolean and = op != OR;
        return a -> {
            Boolean result = null;
            for (Node n : nodes) {
                Boolean b = n.test(a);
                if (b != null) {
                    if (b != and) {
                        return b;
                    }
                    result = b;
                }
            }
            return result;
        };
    }

    private Node leaf(final String key, final Object value, final int op) throws Store.Err {
        switch (key) {
            case "__mxs__rtn_attr":
                _returnKeys.add(text(value));
                return a -> null;
            case "":
            case "__mxs__all":
                return a -> true;
            case "__mxs__content":
                return content(text(value));
            default:
                return a -> {
                    byte[] raw = a.get(key);
                    return raw != null && compare(op, TypedAttribute.getTypedData(raw), value);
                };
        }
    }

    private static boolean compare(int op, Object stored, Object wanted) {
        if (stored == null || wanted == null) {
            return false;
        }
        String s = text(stored), w = text(wanted);
        switch (op) {
            case EQ:
                if (stored instanceof byte[] && wanted instanceof byte[]) {
                    return Arrays.equals((byte[]) stored, (byte[]) wanted);
                }
                return order(stored, wanted) == 0;
            case EQ_IC:
                return s.equalsIgnoreCase(w);
            case GT:
                return order(stored, wanted) > 0;
            case GTE:
                return order(stored, wanted) >= 0;
            case LT:
                return order(stored, wanted) < 0;
            case LTE:
                return order(stored, wanted) <= 0;
            case STARTS_WITH:
                return s.startsWith(w);
            case STARTS_WITH_IC:
                return lower(s).startsWith(lower(w));
            case ENDS_WITH:
                return s.endsWith(w);
            case ENDS_WITH_IC:
                return lower(s).endsWith(lower(w));
            case HAS:
                return s.contains(w);
            case HAS_IC:
                return lower(s).contains(lower(w));
            default:
                return false;
        }
    }

    /** Numbers compare by value, everything else by its text. */
    private static int order(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            boolean whole = !(a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double);
            return whole ? Long.compare(((Number) a).longValue(), ((Number) b).longValue())
                    : Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return text(a).compareTo(text(b));
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    /** Plain text of a value: strings as they are, numbers in decimal, booleans true/false, bytes as UTF-8. */
    static String text(Object v) {
        return v instanceof byte[] ? Store.utf8((byte[]) v) : String.valueOf(v);
    }

    /** A content query: the Lucene query on the first line, then optionally "keywords:a,b" naming return attributes. */
    private Node content(String text) throws Store.Err {
        String[] lines = text.split("\n");
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].startsWith("keywords:")) {
                for (String k : lines[i].substring("keywords:".length()).split(",")) {
                    if (!k.trim().isEmpty()) {
                        _returnKeys.add(k.trim());
                    }
                }
            }
        }
        final Query query;
        try {
            query = new ContentQueryParser().parse(lines[0]);
        } catch (ParseException e) {
            throw new Store.Err(102);
        }
        return a -> document(a).search(query) > 0;
    }

    /** The item as a Lucene document: one field _mxs_<type>_<key> per attribute, and ALL_FIELD with every value. */
    private static MemoryIndex document(Map<String, byte[]> attrs) {
        MemoryIndex index = new MemoryIndex();
        for (Map.Entry<String, byte[]> e : attrs.entrySet()) {
            byte[] raw = e.getValue();
            Object v = raw.length == 0 ? null : TypedAttribute.getTypedData(raw);
            if (v == null) {
                continue;
            }
            String field = "_mxs_" + typeName(raw[0]) + "_" + e.getKey();
            if (v instanceof Integer) {
                index.addField(new IntPoint(field, (Integer) v), ANALYZER);
            } else if (v instanceof Long) {
                index.addField(new LongPoint(field, (Long) v), ANALYZER);
            } else {
                index.addField(field, text(v), ANALYZER);
            }
            index.addField(ALL_FIELD, text(v), ANALYZER);
        }
        return index;
    }

    private static String typeName(byte type) {
        switch (type) {
            case TypedAttribute.TYPE_BOOLEAN:
                return "boolean";
            case TypedAttribute.TYPE_TEXT:
                return "text";
            default:
                return TypedAttribute.typeCodeName(type);
        }
    }

    /** Lucene's classic query syntax, with leading wildcards, and numeric ranges and values on int and long fields. */
    private static final class ContentQueryParser extends QueryParser {
        ContentQueryParser() {
            super(ALL_FIELD, ANALYZER);
            setAllowLeadingWildcard(true);
        }

        @Override
        protected Query getFieldQuery(String field, String text, boolean quoted) throws ParseException {
            Query q = numeric(field, text, text, true, true);
            return q != null ? q : super.getFieldQuery(field, text, quoted);
        }

        @Override
        protected Query getRangeQuery(String field, String from, String to, boolean fromIncl, boolean toIncl)
                throws ParseException {
            Query q = numeric(field, from, to, fromIncl, toIncl);
            return q != null ? q : super.getRangeQuery(field, from, to, fromIncl, toIncl);
        }

        @Override
        protected Query getWildcardQuery(String field, String text) throws ParseException {
            Query q = "*".equals(text) ? numeric(field, null, null, true, true) : null;
            return q != null ? q : super.getWildcardQuery(field, text);
        }

        private static Query numeric(String field, String from, String to, boolean fromIncl, boolean toIncl)
                throws ParseException {
            boolean isLong = field.startsWith("_mxs_long_");
            if (!isLong && !field.startsWith("_mxs_int_")) {
                return null;
            }
            try {
                long lo = from == null || from.equals("*") ? Long.MIN_VALUE : Long.parseLong(from) + (fromIncl ? 0 : 1);
                long hi = to == null || to.equals("*") ? Long.MAX_VALUE : Long.parseLong(to) - (toIncl ? 0 : 1);
                if (isLong) {
                    return LongPoint.newRangeQuery(field, lo, hi);
                }
                return IntPoint.newRangeQuery(field, (int) Math.max(lo, Integer.MIN_VALUE), (int) Math.min(hi, Integer.MAX_VALUE));
            } catch (NumberFormatException e) {
                throw new ParseException("Not a number in the query on " + field);
            }
        }
    }

    /** Makes the whole value one token (for string, boolean and other untokenized fields). */
    private static final class WholeValue extends Tokenizer {
        private final CharTermAttribute _term = addAttribute(CharTermAttribute.class);
        private boolean _done;

        @Override
        public boolean incrementToken() throws IOException {
            if (_done) {
                return false;
            }
            clearAttributes();
            char[] buf = new char[1024];
            for (int n; (n = input.read(buf)) > 0; ) {
                _term.append(new String(buf, 0, n));
            }
            _done = true;
            return true;
        }

        @Override
        public void reset() throws IOException {
            super.reset();
            _done = false;
        }
    }
}
