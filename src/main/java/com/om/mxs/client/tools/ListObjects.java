/*
 * Command-line tool with three modes: list the vaults the user can reach, run a metadata search
 * built from key=value terms, or run a Lucene-style content search, optionally filtered by trash
 * state. doParseArgs builds a Config that every other method reads through _cfg. doValidateConfig
 * requires exactly one search unless vaults are listed, and fills in a default page size.
 * doExecute first prepares an optional text or CSV writer, then dispatches to one mode and closes
 * the writer in a finally block. Each hit is printed and handed to that shared writer.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.vault.VaultInfo;
import com.om.mxs.client.utils.StringUtils;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This utility lists objects of a vault given perform specified search.
 */
public class ListObjects extends SingleVaultToolBaseClass {

    /**
     * Serves both as the initial Config page size and as the replacement for any non-positive
     * --querypagesize value.
     */
    private static final int DEFAULT_QUERY_PAGE_SIZE = 1000;


    public static void main(String[] args) {
        SingleVaultToolBaseClass listObjects = new ListObjects(args);
        listObjects.execute();
    }

    public ListObjects(String[] args) {
        super(args);
    }

    /**
     * Stays null until doParseArgs runs; the other overrides dereference it, so they depend on
     * parsing having happened first.
     */
    private Config _cfg;

    @Override
    protected void doExecute() throws IOException {
        // Runs before the timer starts, so opening the output file is not counted. It ends the run
        // if the target file already exists.
        configOutputIfNeeded();

        final long start = System.currentTimeMillis();

        try {
            // Listing vaults takes precedence over any search option. When no branch matches, only
            // the finish time is printed.
            if (_cfg.listVaults) {
                listVaults();

            } else if (_cfg.mdbSearchTerm != null) {
                executeFastSearch();

            } else if (_cfg.contentSearchQuery != null) {
                executeContentSearch();
            }

            long took = System.currentTimeMillis() - start;
            ToolsUtils.out("Finished in " + StringUtils.formatMs(took));
        } finally {
            // The writer is closed even when a search throws, so buffered lines already written
            // still reach the file.
            closeOutput();
        }
    }

    private void listVaults() throws IOException {
        int count = 0;
        // Uses mxs() rather than vault(), because setupVault skips opening a vault in this mode.
        Iterator<VaultInfo> vaults = mxs().listVaults();
        while (vaults.hasNext()) {
            VaultInfo info = vaults.next();
            ToolsUtils.out("id:" + info.getId() + ", name:'" + info.getName() + "'");
            count += 1;
        }

        ToolsUtils.out("Listed " + count + " vault(s)");
    }

    /**
     * Executes search using Fast Search Utils by performing regular MXS search using given search terms.
     * It takes into account _intrashstate_ parameter if present.
     */
    private void executeFastSearch() throws IOException {
        // An empty attribute list, for example from --returnattrs='', switches FastSearchUtils to
        // returning object IDs only.
        boolean oidOnly = _cfg.returnAttrs.length == 0;
        FastSearchUtils fsu = new FastSearchUtils(vault(), _cfg.queryPageSize, oidOnly);

        List<Attribute> filter = new LinkedList<>();
        Attribute[] attrTerms = parseMdSearchTerms(_cfg.mdbSearchTerm);
        Collections.addAll(filter, attrTerms);
        // The trash state becomes one more attribute in the same filter, so it is combined with
        // the user's terms rather than replacing them.
        if (_cfg.inTrashState != null) {
            filter.add(new Attribute("MXFS_INTRASH", _cfg.inTrashState.booleanValue()));
        }

        int count = 0;
        // Results are pulled through an iterator in pages of queryPageSize, so they are counted
        // and written one at a time.
        Iterator<FastSearchUtils.FastSearchResult> it = fsu.iterate(filter.toArray(new Attribute[filter.size()]), _cfg.returnAttrs);
        while (it.hasNext()) {
            FastSearchUtils.FastSearchResult r = it.next();
            count++;
            if (_cfg.printResults) {
                ToolsUtils.out(r);
            }
            write(r);
        }

        ToolsUtils.out("Found objects: " + count);
    }

    /**
     * EXecutes content search query
     */
    private void executeContentSearch() throws IOException {
        String givenQuery = _cfg.contentSearchQuery;

        String query = transformContentSearchQuery(givenQuery);

        if (_cfg.inTrashState != null) {
            // The user query is wrapped in parentheses so that an OR inside it cannot escape the
            // trash condition. For example, "a OR b" with --intrashstate=false becomes "(a OR b)
            // AND _mxs_boolean_MXFS_INTRASH:false".
            query = "(" + query + ") AND _mxs_boolean_MXFS_INTRASH:" + _cfg.inTrashState.toString();
        }

        if (_cfg.returnAttrs.length > 0) {
            // The requested return attributes are appended on a separate line as a comma-joined
            // "keywords:" list after the query text.
            query = query + "\nkeywords:" + StringUtils.join(_cfg.returnAttrs, ",");
        }

        ToolsUtils.out("Executing content search query: '" + query + "'");

        // The query travels as the UTF-8 bytes of the value of the __mxs__content attribute.
        Attribute contentQuery = new Attribute("__mxs__content", StandardCharsets.UTF_8.encode(query));

        int count = 0;
        Iterator<String> it = vault().searchObjectsIterator(contentQuery, _cfg.queryPageSize);
        while (it.hasNext()) {
            String s = it.next();
            count += 1;

            // A result string is parsed only when it will be printed or written; with
            // --disable-print and no output file, results are just counted.
            if (_cfg.printResults || _cfg.writer != null) {
                FastSearchUtils.FastSearchResult res = FastSearchUtils.parse(s);
                if (_cfg.printResults) {
                    ToolsUtils.out(res);
                }

                write(res);
            }
        }

        ToolsUtils.out("Found objects: " + count);
    }

    /**
     * Performs various transformations on a content search query:
     * * any _exists_ is transformed to *
     * * any _notexists_ is transformed to expression (*:* AND NOT <key>:*)
     */
    private String transformContentSearchQuery(String givenQuery) {
        // ":_notexists_" does not contain ":_exists_", so the earlier blanket replacement of
        // ":_exists_" leaves every not-exists marker intact for the loop.
        String NOT_EXISTS_SUFFIX = ":_notexists_";
        String EXISTS_SUFFIX = ":_exists_";

        String query = givenQuery.trim();
        // The query is trimmed first, so a query of only whitespace is rejected as empty.
        if (query.isEmpty()) {
            exitWithError("Given content search query cannot be empty");
        }

        query = query.replace(EXISTS_SUFFIX, ":*");

        /*
         * first get key, then quote all _notexists_
         * search for: '<key>:_notexists_'
         * replace with '(*:* AND NOT <key>:*)'
         */

        int notExistsAt = -1;
        // Each pass removes one ":_notexists_" occurrence, so the loop ends once none are left.
        // The key is the text after the last space before the marker. For example, "a:* AND
        // liked:_notexists_" becomes "a:* AND  (*:* AND NOT liked:*)".
        while ((notExistsAt = query.indexOf(NOT_EXISTS_SUFFIX) )>= 0) {
            String substring = query.substring(0, notExistsAt);
            int termStartAt = substring.lastIndexOf(" ");
            // When the marker's term is the first term, no space precedes it and the key starts at
            // index 0.
            termStartAt = (termStartAt < 0) ? 0 : (termStartAt + 1);

            String init = query.substring(0, termStartAt);
            init += " (*:* AND NOT " + query.substring(termStartAt, notExistsAt) + ":*)";

            notExistsAt += NOT_EXISTS_SUFFIX.length();
            String end = query.substring(notExistsAt);

            query = init + end;
        }

        // Trimming removes the leading space that the inserted " (" leaves when the replaced term
        // began the query.
        return query.trim();
    }

    private Attribute[] parseMdSearchTerms(String searchTerm) {
        // A lone "*" matches every object through the __mxs__all attribute instead of being parsed
        // as a pair.
        if ("*".equals(searchTerm)) {
            return new Attribute[]{new Attribute("__mxs__all", true)};
        }

        List<Attribute> attrs = new LinkedList<>();
        // Pairs are split on ';' and then at the first '=', so "a=b=c" yields key "a" and value
        // "b=c". An empty segment, such as the one in "a=1;;b=2", has no '=' and is rejected, as
        // is a pair whose key is empty.
        String[] pairs = searchTerm.split(";");
        for (String p : pairs) {
            int index = p.indexOf('=', 0);
            if (index <= 0) {
                exitWithError("Cannot parse search term: '" + p + "'");
            }
            String k = p.substring(0, index);
            String v = p.substring(index + 1);

            Attribute a = asAttribute(k, v);
            attrs.add(a);
        }

        return attrs.toArray(new Attribute[attrs.size()]);
    }

    /**
     * This methods tries to guess the datatype of a given key and thus create an Attribute.
     * @param v string representation of the value.
     */
    private static Attribute asAttribute(String k, String v) {
        // add data type here as needed
        if (k.equals("MXFS_CATEGORY")) {
            return new Attribute(k, Integer.parseInt(v));

        } else if (k.equals("MXFS_INTRASH")) {
            return new Attribute(k, Boolean.parseBoolean(v));

        } else if (k.equals("__mxs__length")) {
            return new Attribute(k, Long.parseLong(v));

        } else if (k.equals("__mxs__creationTime")) {
            return new Attribute(k, Long.parseLong(v));

        } else {
            return new Attribute(k, v); // default datatype must be string
        }
    }


    @Override
    void usage() {
        ToolsUtils.out("This utility list objects in a vault by performing a search, either regular or content search (Lucene syntax).");
        ToolsUtils.out("Cluster connection can be specified either using --ips option or via existing vault file using --vaultfile.");
        ToolsUtils.out("If none of those options are given, current directory will be scanned for a vault file.");
        ToolsUtils.out("");

        ToolsUtils.out("Usage:");
        // connection
        printConnectionOptions();

        // searches
        ToolsUtils.out(" search queries:");
        ToolsUtils.out("    --searchterm='term1;term2;...termN'");
        ToolsUtils.out("    or");
        ToolsUtils.out("    --contentsearchquery='some expressions'");

        // options
        ToolsUtils.out(" other options:");
        ToolsUtils.out("    [--returnattrs='MXFS_FILENAME,MXFS_CATEGORY,__mxs__creationTime,__mxs__length']");
        ToolsUtils.out("    [--intrashstate=true|false] [--querypagesize="+DEFAULT_QUERY_PAGE_SIZE+"]");
        ToolsUtils.out("    [--disable-print]");
        ToolsUtils.out("    [--listvaults]");
        ToolsUtils.out("    [--output-type=txt|csv] [--output-path=output file] [--csv-sep=separator]");

        // other
        printHelpVersionOptions();


        ToolsUtils.out("");
        ToolsUtils.out("Description:");
        printHelpVersionDescription();
        printConnectionDescription();

        ToolsUtils.out("--listvaults        - lists basic information about vaults executing user has access to and finishes");
        ToolsUtils.out("--intrashstate      - list only objects with specified status in Trash (MXFS_INTRASH attribute)");
        ToolsUtils.out("                      This option is combined with other terms. If not specified Trash state of the object is nt taken into account.");
        ToolsUtils.out("--searchterm        - semi-colon separated list of key-value pars (attributes) objects should match");
        ToolsUtils.out("                      Values of the attributes are always interpreted as Strings, therefore using ints probably will not return expected results");
        ToolsUtils.out("                      Values of the attributes should be quoted if they contain whitespace character(s)");
        ToolsUtils.out("                      Examples: ");
        ToolsUtils.out("                                --searchterm=*");
        ToolsUtils.out("                                       # to find all objects");
        ToolsUtils.out("                                --searchterm='MXFS_FILENAME=some filename.txt;ExtraAttr=abc'");
        ToolsUtils.out("                                       # to find objects with have both specified filename and additional attribute");
        ToolsUtils.out("                                --searchterm='*'");
        ToolsUtils.out("                                       # to find all objects");

        ToolsUtils.out("--contentsearchquery - performs content-search query using Lucene syntax");
        ToolsUtils.out("                      Please note the following: ");
        ToolsUtils.out("                      - key names have to be specified using datatype prefix (using single underscore), e.g. _mxs_long_, _mxs_string_ etc.");
        ToolsUtils.out("                      - if prefix is not specified, term will be evaluated using Lucene tokens");
        ToolsUtils.out("                      - key name is separated from the value using ':' and not '=' character");
        ToolsUtils.out("                      - name of internal MatrixStore attributes can be specified using __mxs__ prefix (with double underscores), e.g. __mxs__length etc.");
        ToolsUtils.out("                      - default operator for joining terms if not specified is OR, not AND");
        ToolsUtils.out("                      - you can use ||, &&, ! in place of OR, AND, NOT respectively. Make sure there is no spaces between ! and the following term");
        ToolsUtils.out("                      - special term value _exists_ can be used to specify that a matching object must have a given attribute, but its value is irrelevant");
        ToolsUtils.out("                      - special term value _notexists_ can be use to specify that a matching object cannot have a given attribute (regardless of its value)");
        ToolsUtils.out("                      Examples: ");
        ToolsUtils.out("                                --contentsearchquery='*:*'");
        ToolsUtils.out("                                       # to find all objects using content search query");
        ToolsUtils.out("                                --contentsearchquery='_mxs_boolean___mxs__online:true'");
        ToolsUtils.out("                                       # finds all online files (note 3 underscores after boolean but only 2 before online)");
        ToolsUtils.out("                                --contentsearchquery='_mxs_string_MXFS_FILENAME:*.txt AND _mxs_long___mxs__length:[4096 TO *]'");
        ToolsUtils.out("                                       # finds all txt files which have size >= 4096 bytes");
        ToolsUtils.out("                                --contentsearchquery='_mxs_string_MXFS_PATH:\\/pictures\\/* AND _mxs_string_MXFS_FILENAME:*&*.png'");
        ToolsUtils.out("                                       # finds all png files with path starting with /picture/ but include only those which have filename with & character");
        ToolsUtils.out("                                       # Note character / has been escaped with backslash, but & has not (it would be required for && however).");
        ToolsUtils.out("                                       # Following special characters and sequences have to be escaped: + - && || ! ( ) { } [ ] ^ \" ~ * ? : \\ /");
        ToolsUtils.out("                                --contentsearchquery='_mxs_string_MXFS_FILENAME:*.jpg AND NOT _mxs_string_MXFS_PATH:*\\/thumbnails\\/*'");
        ToolsUtils.out("                                       # finds all jpg files which do not have subdirectory /thumbnails/ anywhere in the MXFS_PATH attribute");
        ToolsUtils.out("                                --contentsearchquery='(_mxs_string_MXFS_FILENAME:*.txt OR _mxs_string_MXFS_FILENAME:*.pdf) AND _mxs_string_color:_exists_ AND _mxs_string_liked:_notexists_'");
        ToolsUtils.out("                                       # finds all txt and pdf files which have attribute 'color' (with any value) but do not have attribute 'liked'");
        ToolsUtils.out("--returnattrs       - comma-separated list of attributes (key/values) to return");
        ToolsUtils.out("                      e.g. --returnattrs='MXFS_FILENAME,__mxs__length,MXFS_PATH'");
        ToolsUtils.out("                      If empty value is given then only object IDs will be returned");
        ToolsUtils.out("--querypagesize     - size of a single internal result page used during search");
        ToolsUtils.out("--disable-print     - disable printing of results. This can be useful for measuring search performance. Default: false");
        ToolsUtils.out("--output-type       - If specified, write to the given type of output file. Default: None");
        ToolsUtils.out("    --output-path       - If 'output-type' is given then this parameter allows you to specify the file to write to (excluding file extension). File must not already exist. Default: ./vaultId");
        ToolsUtils.out("    --csv-sep           - If 'output-type=csv' is given, then this parameter can be used to specify the csv separator used. Default:,");
        ToolsUtils.out("");
    }

    @Override
    void doParseArgs(String[] args) {
        // Options may repeat, and a later occurrence overwrites an earlier one. A non-numeric page
        // size throws from Integer.parseInt.
        Config cfg = new Config();

        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.startsWith("--searchterm=")) {
                cfg.mdbSearchTerm = ArgumentParser.parseValue(arg);
            } else if (arg.startsWith("--contentsearchquery=")) {
                cfg.contentSearchQuery = ArgumentParser.parseValue(arg);
            } else if (arg.startsWith("--returnattrs=")) {
                String returnAttrs = ArgumentParser.parseValue(arg);
                cfg.returnAttrs = tokenizeReturnAttributes(returnAttrs);
            } else if (arg.startsWith("--intrashstate=")) {
                String val = ArgumentParser.parseValue(arg);
                // Boolean.valueOf maps any value other than "true" (ignoring case) to false, so a
                // mistyped value still filters for objects outside the trash.
                cfg.inTrashState = Boolean.valueOf(val);
            } else if (arg.startsWith("--querypagesize=")) {
                String val = ArgumentParser.parseValue(arg);
                cfg.queryPageSize = Integer.parseInt(val);
            } else if (arg.equals("--disable-print")) {
                cfg.printResults = false;
            } else if (arg.equals("--listvaults")) {
                cfg.listVaults = true;
            } else if (arg.startsWith("--output-type")) {
                cfg.outputType = OutputType.getType(ArgumentParser.parseValue(arg));
            } else if (arg.startsWith("--output-path")) {
                cfg.outputPath = new File(ArgumentParser.parseValue(arg));
            } else if (arg.startsWith("--csv-sep")) {
                cfg.csvSeparator = ArgumentParser.parseValue(arg);
            } else if (isBasicArgument(arg)) {
                // basic arguments are handled by the base class
            } else {
                exitWithError("Unrecognized option: '" + arg + "'");
            }
        }
        // The Config is published only after every argument has been accepted.
        _cfg = cfg;
    }

    /**
     * Blank entries are dropped and duplicates are merged through a HashSet, so " a, ,b,a" yields
     * {a, b}. The returned order is the set's iteration order, not the order given, and that order
     * becomes the CSV column order.
     */
    private static String[] tokenizeReturnAttributes(String returnAttrsString) {
        String str = returnAttrsString.trim();
        String[] keys = str.split(",");
        Set<String> list = new HashSet<>();
        for (String key : keys) {
            String trimmed = key.trim();
            if (!trimmed.isEmpty()) {
                list.add(trimmed);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    @Override
    protected void validateVaultId() {
        // Listing vaults needs no vault ID, so the base-class check is skipped in that mode.
        if (!_cfg.listVaults) {
            super.validateVaultId();
        }
    }

    @Override
    void doValidateConfig() {
        Config cfg = _cfg;

        if (!cfg.listVaults) {
            if (cfg.mdbSearchTerm == null && cfg.contentSearchQuery == null) {
                exitWithError("Please specify either searchterm, contentsearchquery or listvaults option");
            }

            if (cfg.mdbSearchTerm != null && cfg.contentSearchQuery != null) {
                exitWithError("Please use either searchterm or contentsearchquery, not both");
            }
        }

        // Setting zero or a negative number here restores the default of 1000 and reports it.
        if (cfg.queryPageSize <= 0) {
            cfg.queryPageSize = DEFAULT_QUERY_PAGE_SIZE;
            ToolsUtils.out("Using default query page size: " + cfg.queryPageSize);
        }
    }

    private void configOutputIfNeeded() {
        // output specified only if not listing vaults
        if (!_cfg.listVaults && _cfg.outputType != null) {
            File outputPath = _cfg.outputPath;
            String ext = _cfg.outputType.getExtension();
            // The extension is always appended. For example, --output-path=out with csv gives
            // "<absolute path>/out.csv", and without a path the file is "<vaultId>.txt" in the
            // working directory.
            String name = (outputPath == null ? vault().getId() : outputPath.getAbsolutePath()) + "." + ext;

            _cfg.outputPath = new File(name);
            // Existing files are refused rather than overwritten.
            if (_cfg.outputPath.exists()) {
                exitWithError("Output file already exists. Cannot overwrite file " + _cfg.outputPath.getAbsolutePath());
            }

            setupWriter(_cfg);
        }
    }

    private void setupWriter(Config cfg) {
        if (cfg.outputType != null) {
            try {
                switch (cfg.outputType) {
                    case Plaintext:
                        cfg.writer = new WriterText(cfg.outputPath);
                        break;
                    case CSV:
                        // The separator defaults to a comma when --csv-sep was not given.
                        String separator = (cfg.csvSeparator != null) ? cfg.csvSeparator : ",";
                        // CSV columns come from returnAttrs, so the header is written even when
                        // the search finds nothing.
                        cfg.writer = new WriterCSV(cfg.outputPath, cfg.returnAttrs, separator);
                        break;
                    default:
                        exitWithError("Programming error: Unable to understand output type " + cfg.outputType);
                }
            } catch (IOException e) {
                exitWithError("Setting up output stream failed: " + e.getMessage());
            }
        }
    }

    /**
     * A failure to close is only reported, so it does not replace an exception already thrown by
     * the search.
     */
    private void closeOutput() {
        try {
            if (_cfg.writer != null) {
                _cfg.writer.close();
            }
        } catch (IOException e) {
            ToolsUtils.out("ERROR: Failed to close writer for " + _cfg.outputPath);
        }
    }

    @Override
    protected void setupVault() throws IOException {
        // The vault is opened only for searches; listing vaults relies on mxs() alone.
        if (!_cfg.listVaults) {
            super.setupVault();
        }
    }

    private static class Config {
        String mdbSearchTerm;
        String contentSearchQuery;
        boolean listVaults = false;
        /**
         * Defaults to the core file attributes, so the search is not oid-only unless --returnattrs
         * is given an empty list.
         */
        String[] returnAttrs = FastSearchUtils.CORE_FILE_ATTRS;
        int queryPageSize = DEFAULT_QUERY_PAGE_SIZE;
        /**
         * Null means no trash filter at all, which is distinct from false.
         */
        Boolean inTrashState;
        boolean printResults = true;

        OutputType outputType;
        File outputPath;
        String csvSeparator;

        /**
         * Created by setupWriter and closed by closeOutput; stays null when no output type is set,
         * and write then does nothing.
         */
        MyWriter writer;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // output
    ///////////////////////////////////////////////////////////////////////////////

    private enum OutputType {

        /** Outputs using FastSearchResult.toString method*/
        Plaintext("txt"),
        /** Outputs all the returned attributes into csv file*/
        CSV("csv");

        private final String extension;


        OutputType(String extension) {
            this.extension = extension;
        }

        String getExtension() {return extension;}

        /**
         * Matching is on the extension, ignoring case, so "CSV" and "txt" are accepted but
         * "Plaintext" is not. An unknown value throws with the enum names listed.
         */
        static OutputType getType(String input) {
            for (OutputType o : values()) {
                if (input.equalsIgnoreCase(o.extension)) {
                    return o;
                }
            }
            throw new RuntimeException("Could not find output type '" + input + "'. Must use one of: " + printableOptions());
        }

        private static String printableOptions() {
            return Arrays.asList(OutputType.values()).toString();
        }

    }

    /**
     * Extends Closeable so that closeOutput can close either writer kind through one reference.
     */
    private interface MyWriter extends Closeable{

        void write(FastSearchUtils.FastSearchResult res) throws IOException;

    }

    private void write(FastSearchUtils.FastSearchResult res) throws IOException{
        if (_cfg.writer != null) {
            _cfg.writer.write(res);
        }
    }

    /**
     * Writes one result per line using the result's toString; FileWriter encodes with the platform
     * default charset.
     */
    private class WriterText implements MyWriter {

        private final BufferedWriter out;

        WriterText(File outputFile) throws IOException {
            out = new BufferedWriter(new FileWriter(outputFile));
        }

        @Override
        public void write(FastSearchUtils.FastSearchResult res) throws IOException {
            out.write(res.toString());
            out.write("\n");
        }

        @Override
        public void close() throws IOException {
            if (out != null) {
                out.close();
            }
        }
    }

    private class WriterCSV implements MyWriter {

        private final BufferedWriter out;
        private final String[] attrKeys;
        private final String sep;


        WriterCSV(File outputFile, String[] attrKeys, String separator) throws IOException {
            out = new BufferedWriter(new FileWriter(outputFile));
            this.attrKeys = attrKeys;
            this.sep = separator;
            // The header row is written as soon as the file is opened, before any result arrives.
            out.write(formatKeys());
            out.write("\n");
        }

        @Override
        public void write(FastSearchUtils.FastSearchResult res) throws IOException {
            out.write(formatResult(res));
            out.write("\n");
        }

        @Override
        public void close() throws IOException {
            if (out != null) {
                out.close();
            }
        }

        /**
         * The header is unquoted, while data fields are quoted. For example, keys [MXFS_FILENAME,
         * __mxs__length] with ";" give "OID;MXFS_FILENAME;__mxs__length".
         */
        private String formatKeys() {
            StringBuilder sb = new StringBuilder();
            sb.append("OID");
            for (int i=0; i<attrKeys.length; i++) {
                sb.append(sep);
                sb.append(attrKeys[i]);
            }

            return sb.toString();
        }

        /**
         * Every field is wrapped in double quotes with embedded quotes doubled, and a missing
         * attribute becomes an empty quoted field. For example, OID X with filename a"b.txt and no
         * length gives "X","a""b.txt","".
         */
        private String formatResult(FastSearchUtils.FastSearchResult res) {
            StringBuilder sb = new StringBuilder();
            sb.append("\"").append(res.getOid()).append("\"");

            for (String key : attrKeys) {
                sb.append(sep);
                String val = res.getValue(key);
                if (val == null) {
                    val = "";
                }
                sb.append("\"").append(val.replace("\"", "\"\"")).append("\"");
            }

            return sb.toString();
        }

    }


}
