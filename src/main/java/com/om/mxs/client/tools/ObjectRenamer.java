/*
 * Finds and renames objects in one vault whose MXFS_FILENAME attribute matches either a literal
 * string or a user-supplied regex. A literal string can be anchored to the start or end of the
 * name. Arguments are parsed into a Config by doParseArgs and checked by doValidateConfig, both
 * hooks overridden from the base class. doExecute then builds the Pattern, refuses to reuse an
 * existing CSV file, and passes every object returned by a match-all fast search through
 * doReplacement. Each matching name is logged as an "old<sep>new" CSV line and, unless dry-run is
 * set, written back to the object's attribute.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.MxsObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ObjectRenamer extends SingleVaultToolBaseClass {
    private static final String ARG_SEARCH_MATCH = "--match";
    private static final String ARG_REPLACE_TYPE = "-type";
    private static final String ARG_SEARCH_REGEX = "--regex";
    private static final String ARG_REPLACE_STR = "--replace";
    private static final String ARG_DRY_RUN = "--dry-run";
    private static final String ARG_DRY_RUN_SHORTHAND = "-d";
    private static final String ARG_CSV_FILE = "--output-file";
    private static final String ARG_CSV_SEP = "--csv-separator";

    private static final String DEFAULT_CSV_SEP = ",";
    private static final String NAME_PREFIX = "rename_output";
    /**
     * Gives the default output name minute resolution, so two runs in the same minute against the
     * same vault produce the same name, and the second run is refused by the exists check in
     * doExecute.
     */
    private static final SimpleDateFormat dateformatter = new SimpleDateFormat("yy_MM_dd-HH_mm");

    /**
     * doParseArgs replaces this instance wholesale; the default only keeps the field non-null
     * before parsing.
     */
    private Config _cfg = new Config();

    public static void main(String[] args) throws IOException {
        SingleVaultToolBaseClass renamer = new ObjectRenamer(args);
        renamer.execute();
    }

    public ObjectRenamer(String[] args) throws IOException {
        super(args);
        // The base constructor runs first; with no arguments at all the usage text is printed and
        // the process ends with status 0.
        if (args.length == 0) {
            usage();
            System.exit(0);
        }
    }

    @Override
    protected void doExecute() {
        long start = System.currentTimeMillis();

        Pattern pattern = setupPattern();
        File outfile = setupOutputFile();
        // Checked before any object is touched, so an earlier run's log is never overwritten; the
        // exit status is 0 even on this error.
        if (outfile.exists()) {
            ToolsUtils.out("Error! Output file " + outfile.getAbsolutePath() + " already exists. Cannot continue");
            System.exit(0);
        }

        System.out.println("Writing output to: " + outfile.getAbsolutePath() + ". Using pattern '" + pattern + "' and replacement '" + _cfg.replacement
                + "'");
        if (_cfg.dryRun) {
            System.out.println("Performing dry-run");
        }
        // try-with-resources closes the writer. An IOException from the search or from an
        // attribute write stops the loop and is printed, and the elapsed time is still reported.
        // Objects already renamed stay renamed.
        try (BufferedWriter out = new BufferedWriter(new FileWriter(outfile))) {
            Iterator<FastSearchUtils.FastSearchResult> it = listAll();
            while (it.hasNext()) {
                doReplacement(out, pattern, it.next());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        long took = System.currentTimeMillis() - start;
        System.out.println("Finished in " + took + " ms");
    }

    Pattern setupPattern() {
        String regex;
        if (_cfg.usingCharReplacement()) {
            // Pattern.quote makes the search text literal, and the trailing + lets a run of
            // repeats match once. Example: toFindChar "_", type All, replacement "-" turns
            // "a__b_c" into "a-b-c".
            regex = "(?:" + Pattern.quote(_cfg.toFindChar) + ")+";
            if (_cfg.replaceType.equals(ReplaceType.End)) {
                // End anchors to the absolute end of input. Example: "(?:\Q_\E)+\z" on "a__b__"
                // matches only the final "__", giving "a__b-" with replacement "-".
                regex += "\\z";
            }
            if (_cfg.replaceType.equals(ReplaceType.Start)) {
                // Start anchors to the absolute beginning, so only the leading run of "__x_" is
                // replaced. All adds no anchor.
                regex = "\\A" + regex; // \A must be explicity present for Start boundary
            }
        } else {
            // In regex mode the user's expression is compiled unchanged and the replace type is
            // not used.
            regex = _cfg.toFindRegex;
        }
        return Pattern.compile(regex);
    }

    private File setupOutputFile() {
        if (_cfg.outputfile != null) {
            return new File(_cfg.outputfile);
        } else {
            String date = dateformatter.format(new Date());
            return new File(NAME_PREFIX + "_" + vault().getId() + "_" + date + ".csv");
        }
    }

    private void doReplacement(BufferedWriter out, Pattern pattern, FastSearchUtils.FastSearchResult res) throws IOException {
        // The name comes from the search result, so no extra fetch is needed just to test for a
        // match.
        String origname = res.getValue("MXFS_FILENAME");
        Matcher matcher = pattern.matcher(origname);
        // Names without a match are skipped and produce no CSV line.
        if (!matcher.find()) {
            return;
        }
        // replaceAll resets the matcher, so the match already found by find() is included. In char
        // mode the replacement is quoted, so "$" and "\" stay literal. In regex mode it is passed
        // raw, so group references such as $1 are interpreted by Matcher.
        String newname = matcher.replaceAll(_cfg.usingCharReplacement() ? Matcher.quoteReplacement(_cfg.replacement) : _cfg.replacement);
        // The CSV line is written before the rename and is also written in dry-run mode, so a dry
        // run previews exactly what would change.
        out.write(origname + _cfg.csvSep + newname + "\n");
        if (!_cfg.dryRun) {
            // The object is fetched by its oid and the new name is written into the same attribute
            // that was searched.
            MxsObject obj = vault().getObject(res.getOid());
            obj.getAttributeView().writeString("MXFS_FILENAME", newname);
        }
    }

    private Iterator<FastSearchUtils.FastSearchResult> listAll() throws IOException {
        // Searching on the attribute __mxs__all set to true selects every object, and only
        // MXFS_FILENAME is requested back for each result.
        Attribute[] findAll = new Attribute[] { new Attribute("__mxs__all", true) };
        String returnAttr = "MXFS_FILENAME";
        FastSearchUtils fsu = new FastSearchUtils(vault(), 10);
        return fsu.iterate(findAll, returnAttr);
    }

    @Override
    void doParseArgs(String[] args) {
        // Builds a fresh Config so the arguments can come in any order. Keys match
        // case-insensitively, a repeated key keeps its last value, and unrecognised keys are
        // ignored.
        Config cfg = new Config();
        for (int i = 0; i < args.length; i++) {
            String key = ToolsUtils.getKey(args[i]);
            String value = ToolsUtils.getValue(args[i]);
            if (key.equalsIgnoreCase(ARG_SEARCH_MATCH))
                cfg.setCharToFind(value);
            else if (key.equalsIgnoreCase(ARG_SEARCH_REGEX))
                cfg.setRegexToFind(value);
            else if (key.equalsIgnoreCase(ARG_REPLACE_TYPE))
                cfg.setReplacementType(value);
            else if (key.equalsIgnoreCase(ARG_REPLACE_STR))
                cfg.setReplacementString(value);
            else if (key.equalsIgnoreCase(ARG_DRY_RUN) || key.equalsIgnoreCase(ARG_DRY_RUN_SHORTHAND))
                cfg.enableDryRun();
            else if (key.equalsIgnoreCase(ARG_CSV_FILE))
                cfg.setCSVFile(value);
            else if (key.equalsIgnoreCase(ARG_CSV_SEP))
                cfg.setCSVSeparator(value);
        }
        _cfg = cfg;
    }

    @Override
    void doValidateConfig() {
        // Exactly one search method must be given; each failure exits at once.
        if (_cfg.toFindChar == null && _cfg.toFindRegex == null)
            exitWithError("Must select the search method. Use either " + ARG_SEARCH_MATCH + " or " + ARG_SEARCH_REGEX);
        if (_cfg.toFindChar != null && _cfg.toFindRegex != null)
            exitWithError("Both search methods have been selected. Use either " + ARG_SEARCH_MATCH + " or " + ARG_SEARCH_REGEX);

        StringBuilder sb = new StringBuilder();
        boolean err = false;
        // A type is only required in char mode. Invalid comes from an unrecognised -type value.
        // Errors here are collected so a missing type and a missing replacement are reported
        // together.
        if (_cfg.toFindChar != null && (_cfg.replaceType == null || _cfg.replaceType.equals(ReplaceType.Invalid))) {
            err = true;
            sb.append("Need to supply a valid 'type'. Use one of: " + ReplaceType.printableValues() + " with argument " + ARG_REPLACE_TYPE).append("\n");
        }
        if (_cfg.replacement == null) {
            err = true;
            sb.append("Need to supply a replacement string. Use argument " + ARG_REPLACE_STR).append("\n");
        }
        if (err) {
            exitWithError(sb.toString());
        }
    }

    @Override
    void usage() {
        ToolsUtils.out(
                "Utility to find and replace given characters in object filenames. If an object name matches, it's original and new name will be logged in a csv file. Object name will be updated if 'dry-run' is not specified");
        ToolsUtils.out("Usage: ");
        printConnectionOptions();

        ToolsUtils.out(" Search options:");
        ToolsUtils.out("    " + ARG_SEARCH_MATCH + "=toMatch  " + ARG_REPLACE_TYPE + "=[start|end|all]");
        ToolsUtils.out("    or");
        ToolsUtils.out("    " + ARG_SEARCH_REGEX + "=toFind");

        ToolsUtils.out(" Other options:");
        ToolsUtils.out("    " + ARG_REPLACE_STR + "=toReplace");
        ToolsUtils.out("    [-d, --dry-run]");
        ToolsUtils.out("    [--output-file]");
        ToolsUtils.out("    [--csv-separator]");
        printHelpVersionOptions();

        ToolsUtils.out();
        ToolsUtils.out("Description:");
        printHelpVersionDescription();
        printConnectionDescription();

        ToolsUtils.out(ARG_SEARCH_MATCH + "             - Supply a string or character to find");
        ToolsUtils.out("   " + ARG_REPLACE_TYPE + "                - Specify search boundaries. Mandatory when using search method '" + ARG_SEARCH_MATCH
                + "'");
        ToolsUtils.out("                            Start: Replace only instances of the string found at the beginning of the filename");
        ToolsUtils.out("                            End: Replace only instances of the string found at the end of the filename");
        ToolsUtils.out("                            All: Replace all instance of the string in the filename");

        ToolsUtils.out(
                ARG_SEARCH_REGEX + "             - Supply a regex to match against. It is recommended that you use a dry-run before running a custom regex");
        ToolsUtils.out("                       Note: Remember that backslashes need to be escaped. To search for '\\' use --regex=\\\\\\\\");

        ToolsUtils.out(ARG_REPLACE_STR + "           - Replace the matching substrings with this string");
        ToolsUtils.out("                        Examples: ");
        ToolsUtils.out("                            -replace=       Remove the substring");
        ToolsUtils.out("                            -replace=_      Replace the substring with the '_' character");
        ToolsUtils.out("                            '-replace= '    Replace the substring with a space");
        ToolsUtils.out(ARG_DRY_RUN_SHORTHAND + ", " + ARG_DRY_RUN + "       - If specified, we will only log what changes would be made, changes will not be applied to objects");
        ToolsUtils.out(ARG_CSV_FILE + "       - The csv output file to log the file names to. File must not already exist. Defaults to " + NAME_PREFIX
                + "_vaultId_currentDate.csv");
        ToolsUtils.out(ARG_CSV_SEP + "     - The separator to use to split the csv fields. Defaults to " + DEFAULT_CSV_SEP);
    }

    private static class Config {
        private boolean dryRun = false;
        /**
         * Stays true unless setRegexToFind runs. doValidateConfig rules out having both methods
         * set.
         */
        private boolean useCharReplacement = true;
        private String toFindChar = null;
        private ReplaceType replaceType = null;
        private String toFindRegex;
        private String replacement;
        private String csvSep = DEFAULT_CSV_SEP;
        private String outputfile = null;

        void enableDryRun() {
            this.dryRun = true;
        }

        void setCharToFind(String toFind) {
            this.toFindChar = toFind;
        }

        void setReplacementString(String replacement) {
            this.replacement = replacement;
        }

        void setReplacementType(String type) {
            replaceType = ReplaceType.getReplaceType(type);
        }

        void setRegexToFind(String toFind) {
            this.toFindRegex = toFind;
            // Switches both pattern building and replacement quoting to regex mode.
            this.useCharReplacement = false;
        }

        void setCSVSeparator(String sep) {
            this.csvSep = sep;
        }

        void setCSVFile(String output) {
            this.outputfile = output;
        }

        boolean usingCharReplacement() {
            return useCharReplacement;
        }
    }

    private enum ReplaceType {
        Start,
        End,
        All,
        Invalid;

        /**
         * Matches enum names case-insensitively, so "start", "END" and "All" are accepted. Any
         * other value prints an error and returns Invalid rather than null, and doValidateConfig
         * then rejects it.
         */
        static ReplaceType getReplaceType(String type) {
            for (ReplaceType rt : ReplaceType.values()) {
                if (rt.name().equalsIgnoreCase(type))
                    return rt;
            }
            ToolsUtils.out("Error: Unable to recognise replacement type '" + type + "'. Please use one of: " + printableValues());
            return ReplaceType.Invalid;
        }

        static String printableValues() {
            // Produces the enum names in declaration order, for example "[Start, End, All,
            // Invalid]".
            return Arrays.asList(ReplaceType.values()).toString();
        }
    }
}
