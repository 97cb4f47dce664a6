/*
 * Runs each command-line tool's main against a shared archive vault and checks its printed output,
 * the files it writes, or the attributes it changes. setUp starts the cluster, writes a vault file
 * and opens the vault. It then builds a small MXFS tree: a folder dir holding a and b, a trashed
 * object, and an object that is deleted again. Every test reuses these objects, and some add or
 * rename their own objects or rewrite a's MXFS_PATH. Output is checked with assertHas, which looks
 * for fragments, more often than as whole text.
 */
package com.om.mxs.client.tools;

import static com.om.mxs.client.StandInCluster.*;
import static org.junit.Assert.*;

import com.om.mxs.client.StandInCluster;
import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.MatrixStore;
import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.MxsOutputStream;
import com.om.mxs.client.japi.ObjectTypedAttributeView;
import com.om.mxs.client.japi.UserInfo;
import com.om.mxs.client.japi.Vault;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.zip.Adler32;

import org.junit.BeforeClass;
import org.junit.Test;

/** The command-line tools, each run through its main on objects made here, in the archive vault of the stand-in. */
@SuppressWarnings("deprecation")
public class ToolsTest {

    /**
     * Lets a method reference such as ListObjects::main be passed to run. Its throws Exception
     * clause fits any tool main that declares checked exceptions.
     */
    interface Main { void main(String[] args) throws Exception; }

    /**
     * Key=value lines of a vault file that logs in with the access key pair. vaultFileRules builds
     * login variants by removing the user and password lines.
     */
    static final String VF_TEXT = "addresses=" + HOST + "\ncluster=" + CLUSTER_ID + "\nvault=" + ARCHIVE_VAULT_ID
            + "\nuser=" + ACCESS_KEY_ID + "\npassword=" + ACCESS_KEY_SECRET + "\n";
    /**
     * Flags for tools that take the host, vault and login directly instead of a vault file.
     */
    static final String IPS = "--ips=" + HOST, VID = "--vaultid=" + ARCHIVE_VAULT_ID, LG = "--login=" + LOGIN,
            PW = "--pwd=" + PASSWORD;
    /**
     * A random hex tag without dashes, put into the names made here. Searches and paths use it to
     * pick out these objects among others in the vault.
     */
    static final String TAG = UUID.randomUUID().toString().replace("-", "");
    static Vault v;
    /**
     * vf is the vault file's path and dir the folder /TAG (category 1). a and b are its category-0
     * children; trashed has MXFS_INTRASH true; gone no longer exists.
     */
    static String vf, dir, a, b, trashed, gone;

    @BeforeClass
    public static void setUp() throws Exception {
        // Must come first: openVault below connects to the cluster that this starts.
        StandInCluster.start();
        vf = temp(VF_TEXT).getPath();
        v = MatrixStore.openVault(new UserInfo(HOST, CLUSTER_ID, ARCHIVE_VAULT_ID, ACCESS_KEY_ID, ACCESS_KEY_SECRET));
        // An empty parent OID places dir at the top, the same value resolvePathToOID gives for
        // "/". null data leaves the folder without content.
        dir = mk("", TAG, 1, false, null);
        v.getObject(dir).getAttributeView().writeString("MXFS_PATH", "/" + TAG);
        a = mk(dir, TAG + "-1", 0, false, "hello");
        // a gets an MXFS_PATH that does not match its place under dir. PathChecker then reports it
        // as bad and later corrects it, while b's matching path gives OK.
        v.getObject(a).getAttributeView().writeString("MXFS_PATH", "/wrong");
        b = mk(dir, TAG + "-2", 0, false, "world");
        v.getObject(b).getAttributeView().writeString("MXFS_PATH", "/" + TAG + "/" + TAG + "-2");
        trashed = mk("", TAG + "-t", 0, true, "old");
        gone = mk("", TAG + "-g", 0, false, "x");
        // Written and then force-deleted, which leaves an OID that no longer exists.
        // ObjectValidator and ChecksumFetcher use it for their error cases.
        v.getObject(gone).deleteForcefully();
    }

    /**
     * Creates an object with the four MXFS attributes, writes data as UTF-8 content only when data
     * is non-null, and returns the new OID. Here category 1 is used for folders and 0 for files.
     */
    static String mk(String parent, String name, int category, boolean inTrash, String data) throws IOException {
        MxsObject o = v.createObject(new Attribute[] {new Attribute("MXFS_PARENTOID", parent),
                new Attribute("MXFS_FILENAME", name), new Attribute("MXFS_CATEGORY", category),
                new Attribute("MXFS_INTRASH", inTrash)});
        if (data != null) {
            try (MxsOutputStream os = o.newOutputStream()) {
                os.write(data.getBytes("UTF-8"));
            }
        }
        return o.getId();
    }

    /**
     * With null text the file is deleted again, leaving an unused path for a tool to write to.
     * deleteOnExit still covers whatever the tool creates at that path.
     */
    static File temp(String text) throws IOException {
        File f = File.createTempFile("tools", ".txt");
        f.deleteOnExit();
        if (text == null) {
            f.delete();
        } else {
            Files.write(f.toPath(), text.getBytes("UTF-8"));
        }
        return f;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** Runs a tool's main and gives what it printed on stdout. */
    static String run(Main m, String... args) throws Exception {
        // Swaps System.out for a UTF-8 buffer and restores it in finally, so a failing tool does
        // not leave later tests printing into this buffer. The buffer is read back with the same
        // charset.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            m.main(args);
        } finally {
            System.setOut(old);
        }
        return out.toString("UTF-8");
    }

    /** Runs a tool with a vault file in the current directory, as those reading one from there need. */
    static String runInCwd(Main m, String... args) throws Exception {
        // For tools run without a vault file argument. The file is removed in finally even when
        // the tool throws.
        File f = new File("ttools-test.vault");
        Files.write(f.toPath(), VF_TEXT.getBytes("UTF-8"));
        try {
            return run(m, args);
        } finally {
            f.delete();
        }
    }

    /**
     * The failure message quotes the whole output, which shows what was printed instead.
     */
    static void assertHas(String out, String... parts) {
        for (String p : parts) {
            assertTrue("no '" + p + "' in:\n" + out, out.contains(p));
        }
    }

    static boolean exists(String oid) throws IOException {
        return v.getObject(oid).exists();
    }

    @Test
    public void listObjectsListsVaults() throws Exception {
        // Expects the cluster to hold 2 vaults, one being the archive vault named 'Archive vault'.
        assertHas(run(ListObjects::main, IPS, LG, PW, "--listvaults"),
                "id:" + ARCHIVE_VAULT_ID + ", name:'Archive vault'\n", "Listed 2 vault(s)");
    }

    @Test
    public void listObjectsSearchesByTermsToTxtAndCsv() throws Exception {
        // A path without extension; the tool adds .csv or .txt after --output-type, which is where
        // the checks below read.
        File base = temp(null);
        // Two conditions joined by ';'. They match a and b, the category-0 children of dir, but
        // not dir itself (category 1), hence "Found objects: 2".
        String term = "--searchterm=MXFS_PARENTOID=" + dir + ";MXFS_CATEGORY=0";
        String out = run(ListObjects::main, "--vaultfile=" + vf, term, "--returnattrs=MXFS_FILENAME",
                "--output-type=csv", "--output-path=" + base);
        assertHas(out, "[oid:" + a + ", attrs:{MXFS_FILENAME=" + TAG + "-1}]", "Found objects: 2");
        File csv = new File(base + ".csv");
        csv.deleteOnExit();
        // The CSV header is OID followed by the requested attributes, and every value in a row is
        // quoted.
        assertHas(read(csv), "OID,MXFS_FILENAME\n", "\"" + b + "\",\"" + TAG + "-2\"\n");
        // An empty --returnattrs asks for no attributes, so the txt file holds only oid= lines. A
        // page size of 1 checks that both results still arrive when they span pages.
        run(ListObjects::main, "--vaultfile=" + vf, term, "--returnattrs=", "--querypagesize=1", "--output-type=txt",
                "--output-path=" + base);
        File txt = new File(base + ".txt");
        txt.deleteOnExit();
        assertHas(read(txt), "oid=" + a + "\n", "oid=" + b + "\n");
    }

    @Test
    public void listObjectsContentSearch() throws Exception {
        // All three clauses must hold for a. The length range [5 TO *] is met by "hello" (5
        // bytes), and MXFS_PATH exists because setUp wrote one.
        String out = runInCwd(ListObjects::main, "--returnattrs=", "--contentsearchquery=_mxs_string_MXFS_FILENAME:"
                + TAG + "-1 AND _mxs_long___mxs__length:[5 TO *] AND _mxs_string_MXFS_PATH:_exists_");
        assertHas(out, "oid=" + a + "\nFound objects: 1\n");
        // the trash state applies to the whole query, here two terms joined by the default OR
        out = runInCwd(ListObjects::main, "--returnattrs=", "--intrashstate=false", "--contentsearchquery=_mxs_string_MXFS_FILENAME:"
                + TAG + "-1 _mxs_string_MXFS_FILENAME:" + TAG + "-t");
        // TAG-t matches the second term by name, but it is in the trash, so a is the only result.
        assertHas(out, "oid=" + a + "\nFound objects: 1\n");
    }

    @Test
    public void objectReaderReadsIntoAFile() throws Exception {
        File f = temp(null);
        // Two reads on two threads, yet the file must hold "world" once, not twice. "bytes: 5" is
        // the length of "world".
        String out = run(ObjectReader::main, "--vaultfile=" + vf, "--oid=" + b, "--sleep=0", "--count=2", "--threads=2",
                "--outfile=" + f);
        assertHas(out, "Finished reading: " + b + " bytes: 5 ", "Finished reading with 2 threads.");
        assertEquals("world", read(f));
    }

    @Test
    public void objectCreatorMakesObjectsWithMxfsAttributes() throws Exception {
        String cdir = mk("", TAG + "c", 1, false, null);
        // 2500 bytes in 1k blocks is 1024 + 1024 + 452. The stored __mxs__length must still be
        // exactly 2500 despite the partial last block.
        String out = run(ObjectCreator::main, "--vaultfile=" + vf, "--size=2500", "--blocksize=1k", "--num-objects=2",
                "--threads=2", "--parent-oid=" + cdir, "--print-oids");
        // (?s) lets .* cross line breaks. "...Created objects: [o1,o2]\n" becomes "o1,o2", which
        // is then split on commas.
        String[] oids = out.replaceAll("(?s).*Created objects: \\[(.*)\\]\n", "$1").split(",");
        assertEquals(2, oids.length);
        for (String oid : oids) {
            ObjectTypedAttributeView view = v.getObject(oid).getAttributeView();
            assertEquals(2500, view.readLong("__mxs__length"));
            assertEquals(cdir, view.readString("MXFS_PARENTOID"));
            assertEquals("objectcreator", view.readString("creator"));
            assertTrue(view.readString("MXFS_FILENAME").startsWith("file-"));
            assertEquals(0, view.readInt("MXFS_CATEGORY"));
            assertFalse(view.readBoolean("MXFS_INTRASH"));
        }
    }

    @Test
    public void objectsDeleterDeletesGivenAndListedObjects() throws Exception {
        String x = mk("", TAG + "-x", 0, false, "x"), y = mk("", TAG + "-y", 0, false, "y");
        // Deletes by --oid first. x is then listed again in the file so that the tool meets an
        // object that is already a tombstone.
        assertHas(run(ObjectsDeleter::main, "--vaultfile=" + vf, "--oid=" + x), "Deleted " + x + "\n");
        assertFalse(exists(x));
        // Three kinds of line: a live OID (y), an already deleted one (x), and text that is not an
        // OID. Each must give its own message.
        File list = temp(y + "\n" + x + "\nnot an oid\n");
        assertHas(run(ObjectsDeleter::main, "--vaultfile=" + vf, "--todeletelistfile=" + list), "Deleted " + y + "\n",
                "Already a tombstone: " + x, "Skipping line (expected OID): not an oid");
        assertFalse(exists(y));
    }

    @Test
    public void objectRenamerRenamesByMatchAndByRegex() throws Exception {
        String r = mk("", "ren" + TAG + "-1", 0, false, null);
        File dry = temp(null), real = temp(null);
        assertHas(run(ObjectRenamer::main, IPS, VID, LG, PW, "--match=ren" + TAG, "-type=start", "--replace=new",
                "--dry-run", "--output-file=" + dry), "Performing dry-run");
        assertEquals("ren" + TAG + "-1,new-1\n", read(dry));
        mk("", TAG + "[x]", 0, false, null); // the text to match is not a pattern
        File dry2 = temp(null);
        // -type=end replaces the trailing "[x]" literally: TAG[x] becomes TAGy. ren…-1 is not
        // listed because it does not end in [x].
        run(ObjectRenamer::main, "--vaultfile=" + vf, "--match=[x]", "-type=end", "--replace=y", "--dry-run",
                "--output-file=" + dry2);
        assertEquals(TAG + "[x]," + TAG + "y\n", read(dry2));
        assertEquals("ren" + TAG + "-1", v.getObject(r).getAttributeView().readString("MXFS_FILENAME"));
        // The regex without dry-run matches "n"+TAG+"-1" at the end of "ren"+TAG+"-1". "n_$1" puts
        // the captured digit back, giving "ren_1", which is then stored as MXFS_FILENAME.
        run(ObjectRenamer::main, "--vaultfile=" + vf, "--regex=n" + TAG + "-(\\d)$", "--replace=n_$1",
                "--output-file=" + real);
        assertEquals("ren" + TAG + "-1,ren_1\n", read(real));
        assertEquals("ren_1", v.getObject(r).getAttributeView().readString("MXFS_FILENAME"));
    }

    @Test
    public void objectValidatorReportsValidAndInvalid() throws Exception {
        // The input has a header line, a line of b with an extra tab-separated column, and a line
        // with only gone's OID. These tool arguments are key=value without dashes.
        File objs = temp("oid\tname\n" + b + "\tx\n" + gone + "\n"), out = temp(null);
        run(ObjectValidator::main, "objects=" + objs, "vaultfile=" + vf, "out=" + out);
        String res = read(out);
        assertHas(res, "Valid object: " + b + "\n", "Invalid object: " + gone + ". Error: ");
        assertTrue(res, res.contains("312"));
    }

    @Test
    public void pathCheckerChecksThenCorrects() throws Exception {
        String expected = "expectedPath=</" + TAG + "/" + TAG + "-1>";
        assertHas(run(PathChecker::main, "--vaultfile=" + vf, "--print-correct"),
                "BAD PathBadNotCorrected " + a + " " + expected, "OK " + b + " attributes=");
        assertHas(run(PathChecker::main, "--vaultfile=" + vf, "--auto-correct", "--num-worker-threads=2"),
                "FIXED " + a + " " + expected);
        assertEquals("/" + TAG + "/" + TAG + "-1", v.getObject(a).getAttributeView().readString("MXFS_PATH"));
    }

    @Test
    public void checkArchiveTimePrintsNamePathAndCreation() throws Exception {
        // The creation time is taken as milliseconds for Date and formatted with the tool's
        // pattern in the default time zone. CheckArchiveTime takes two plain arguments, the vault
        // file and a file of OIDs, and its output must match exactly.
        long created = v.getObject(b).getAttributeView().readLong("__mxs__creationTime");
        assertEquals("Object " + b + " [name=" + TAG + "-2, path=/" + TAG + "/" + TAG + "-2] was created at: "
                + new SimpleDateFormat("d MMM yyyy, HH:mm:ss S").format(new Date(created)) + "\n",
                run(CheckArchiveTime::main, vf, temp(b + "\n").getPath()));
    }

    @Test
    public void listInTrashListsTrashedObjects() throws Exception {
        // With --oidonly=false attributes are printed too. a is not in the trash, so it must not
        // appear.
        String out = runInCwd(ListInTrash::main, "--oidonly=false");
        assertHas(out, "[oid:" + trashed + ", attrs:{", "MXFS_FILENAME=" + TAG + "-t", "Found children: ");
        assertFalse(out.contains(a));
    }

    @Test
    public void listChildrenFetchesAttributesAndLists() throws Exception {
        // fetchattrs first: it uses the class's one thread pool, which main shuts down at its end
        String out = runInCwd(ListChildren::main, "--cmd=fetchattrs", "--path=/" + TAG);
        assertHas(out, "Listed: 2 children", "OID: " + a + ", tookMs: ", "MXFS_FILENAME=" + TAG + "-1, ");
        out = runInCwd(ListChildren::main, "--cmd=list", "--path=/" + TAG);
        // The list command names the folder and its OID and then finds both children, a and b.
        assertHas(out, "Children of: /" + TAG + " (OID: " + dir + ")\n", "[oid:" + b + ", attrs:{", "Found children: 2\n");
    }

    @Test
    public void searchForLargeFoldersWithVaultFileAndCredentials() throws Exception {
        // The exact line, including its two spaces before [path. dir, with 2 children, is reported
        // at size=1.
        String line = "Folder " + TAG + " has 2 children  [path=/" + TAG + "] [oid=" + dir + "]\n";
        assertHas(run(SearchForLargeFolders::main, "file=" + vf, "size=1"), line);
        // The same search with the credentials given on the command line, first as login and
        // password, then as access key id and secret in the same user= and pass= slots.
        String[] args = {"cid=" + CLUSTER_ID, "ips=" + HOST, "vaultid=" + ARCHIVE_VAULT_ID, "user=" + LOGIN,
                "pass=" + PASSWORD, "size=1"};
        assertHas(run(SearchForLargeFolders::main, args), line);
        args[3] = "user=" + ACCESS_KEY_ID; // an access key is told from a user name by its form
        args[4] = "pass=" + ACCESS_KEY_SECRET;
        assertHas(run(SearchForLargeFolders::main, args), line);
    }

    @Test
    public void checksumFetcherGivesMd5AndAdler32() throws Exception {
        // Expected checksums of b's content "world", computed here. %032x keeps leading zeros in
        // the 32-digit MD5 hex, and Adler32 is printed as its unsigned long value.
        Adler32 adler = new Adler32();
        adler.update("world".getBytes("UTF-8"));
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("world".getBytes("UTF-8"))));
        // gone gives an ERR_MD5 entry rather than stopping the run, so b's line is still printed.
        String out = runInCwd(ChecksumFetcher::main, "--oids=" + b + "," + gone, "--md5", "--adler32");
        assertHas(out, b + ";MD5:" + md5 + ";Adler32:" + adler.getValue() + "\n", gone + ";ERR_MD5:");
        // A leading space and a trailing blank line must not disturb the result: the output is
        // exactly b's one line. Without --md5 or --adler32 only the MD5 is printed.
        File in = temp(" " + b + "\n\n");
        assertEquals(b + ";MD5:" + md5 + "\n", run(ChecksumFetcher::main, "--vaultfile=" + vf, "--infile=" + in));
    }

    @Test
    public void perfToolsCreateReadAndDelete() throws Exception {
        // With --threads=2 and no object count, this run gives 2 objects of 2500 bytes.
        String out = run(PerfObjectCreator::main, "--vaultfile=" + vf, "--size=2500", "--blocksize=1k", "--threads=2");
        String[] oids = out.replaceAll("(?s).*Created objects: \\[(.*)\\]\n", "$1").split(",");
        assertEquals(2, oids.length);
        assertEquals(2500, v.getObject(oids[0]).getAttributeView().readLong("__mxs__length"));
        // 2 OIDs × 2 threads per OID = 4 threads, and 4 × 2500 = 10000 bytes, so each thread reads
        // its whole object.
        assertHas(run(PerfObjectReader::main, "--vaultfile=" + vf, "--oids=" + oids[0] + "," + oids[1],
                "--blocksize=1k", "--threads-per-oid=2"), "Finished reading with 4 threads.", "total of 10000 bytes");
        // 3 objects on 2 threads: the second thread gets none, which must not make the rate NaN
        String z = mk("", TAG + "-z", 0, false, null);
        out = run(PerfObjectsDeleter::main, "--vaultfile=" + vf, "--oids=" + oids[0] + "," + oids[1] + "," + z,
                "--threads=2");
        assertHas(out, "Deleted 3 files.");
        assertFalse(out, out.contains("NaN"));
        assertFalse(exists(oids[0]) || exists(z));
    }

    @Test
    public void vaultFileRules() throws Exception {
        try {
            // Only addresses is given. The message names vault, although cluster and the
            // credentials are missing too.
            ToolsUtils.createVault(temp("addresses=" + HOST + "\n"));
            fail();
        } catch (IOException e) {
            assertEquals("Invalid or missing property vault in vault file", e.getMessage());
        }
        // without an access key (user) the base-class tools log in with login/loginPwd
        String text = VF_TEXT.replaceAll("(user|password)=.*\n", "") + "login=" + LOGIN + "\nloginPwd=" + PASSWORD;
        assertHas(run(ListObjects::main, "--vaultfile=" + temp(text), "--searchterm=MXFS_FILENAME=" + TAG + "-1",
                "--returnattrs="), "oid=" + a + "\nFound objects: 1\n");
        // a login of another space than the default one names it
        String[] editor = SPACE_LOGIN.split(":"); // space:login
        text = VF_TEXT.replaceAll("(user|password)=.*\n", "") + "spaceName=" + editor[0] + "\nlogin=" + editor[1]
                + "\nloginPwd=" + SPACE_PASSWORD;
        assertHas(run(ListObjects::main, "--vaultfile=" + temp(text), "--searchterm=MXFS_FILENAME=" + TAG + "-1",
                "--returnattrs="), "oid=" + a + "\nFound objects: 1\n");
    }

    @Test
    public void pathResolutionRules() throws Exception {
        FastSearchUtils fsu = new FastSearchUtils(v, 1000);
        // The root resolves to the empty parent OID that mk gives top-level objects.
        assertEquals("", fsu.resolvePathToOID("/"));
        assertEquals(b, fsu.resolvePathToOID("/" + TAG + "/" + TAG + "-2"));
        // The three-argument constructor must resolve the same path to the same OID.
        assertEquals(b, new FastSearchUtils(v, 1000, true).resolvePathToOID("/" + TAG + "/" + TAG + "-2"));
        // A folder with two children of the same name and one trashed child, used for the failing
        // cases below.
        String twice = mk("", TAG + "d", 1, false, null);
        mk(twice, "same", 0, false, null);
        mk(twice, "same", 0, false, null);
        mk(twice, "trashed", 0, true, null);
        // Three paths that must fail: a duplicate name, a child in the trash, and TAG without a
        // leading slash.
        for (String path : new String[] {"/" + TAG + "d/same", "/" + TAG + "d/trashed", TAG}) {
            try {
                fsu.resolvePathToOID(path);
                fail(path);
            } catch (RuntimeException e) {
                // Picks the expected message prefix: TAG alone needs a path that is empty or
                // starts with a slash, "same" is ambiguous, and the trashed child counts as not
                // found.
                assertTrue(e.getMessage(), e.getMessage().startsWith(path.equals(TAG) ? "Path should be empty or start"
                        : path.endsWith("same") ? "Could not uniquely determine path" : "Could not find path"));
            }
        }
    }
}
