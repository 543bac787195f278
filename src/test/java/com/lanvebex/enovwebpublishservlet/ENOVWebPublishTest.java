/*
 * Starts the servlet host once for the class on a free local port, with its vault in a JUnit
 * temporary folder and standard output captured, then drives ENOVWebPublish over HTTP. Every
 * request is built by post as gzip-compressed WebPublish XML whose files travel MIME Base64
 * encoded; annotate, query and extract are shaped posts for the archive types used here. Uids of
 * stored objects come from query answers or, through lastStoredUid, from the captured log. The
 * host, log and vault are shared by all tests and never cleared, so each test queries uids no
 * other test posts.
 */
package com.lanvebex.enovwebpublishservlet;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catjsystem.CATServletManager;
import com.lanvebex.catjsystem.CATSession;
import com.lanvebex.catjwsinfra.CATServiceException;
import com.lanvebex.catjwsinfra.SessionToken;
import com.lanvebex.pprgenericws.IdentifierArrayHolder;
import com.lanvebex.pprgenericws.pprreplica.AttributeDef;
import com.lanvebex.pprgenericws.pprreplica.AttributeType;
import com.lanvebex.pprgenericws.pprreplica.ClassDef;
import com.lanvebex.pprgenericws.pprreplica.Instance;
import com.lanvebex.pprgenericws.pprreplica.Model;
import com.lanvebex.pprgenericws.pprreplica.Replica;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the jobs through the host, as its main starts it with the servlet. */
class ENOVWebPublishTest {
    /**
     * The exact answer to a query that finds nothing; tests compare whole strings, so the
     * servlet's output must match it byte for byte, prolog included.
     */
    private static final String EMPTY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><QUERYRESULT></QUERYRESULT>";
    /**
     * Receives all standard output from startHost on and is never reset, so older lines stay and
     * lastStoredUid must take the newest match.
     */
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * JUnit fills this static field before the BeforeAll method runs, which startHost relies on
     * when it reads vault.
     */
    @TempDir
    static Path vault;
    private static String address;

    @BeforeAll
    static void startHost() throws Exception {
        // Must be set before the first request: each vault session reads vault.folder to place its
        // per-vault-name subfolders, which the tests open as vault.resolve("DefaultVault") and
        // vault.resolve("V").
        System.setProperty("vault.folder", vault.toString());
        System.setOut(new PrintStream(log, true));
        // "0" makes the host bind a free port; with a single argument main serves its default
        // class, ENOVWebPublish, and returns once the server is started.
        CATServletManager.main(new String[] {"0"});
        address = CATServletManager.getURI(null, "ENOVWebPublish");
    }

    /** POSTs an archive carrying files given as name, content, name, content... */
    private static String post(String archiveName, String... files) throws Exception {
        // The archive name's extension selects the job (.wva, .wvb, .wvq, .wve, .wvp; n.txt is
        // refused). Names are inserted raw, so they must not hold a double quote or <; contents
        // may hold anything, as they go Base64 encoded.
        StringBuilder xml = new StringBuilder("<WebPublish><ArchiveName>").append(archiveName).append("</ArchiveName>");
        // Arguments pair up, so their count must be even; an odd count fails on files[i + 1].
        // post("e.wve", "Extract.xml", x) is one pair, so only i = 0 runs.
        for (int i = 0; i < files.length; i += 2) {
            xml.append("<FileBase64 Name=\"").append(files[i]).append("\">")
                .append(Base64.getMimeEncoder().encodeToString(files[i + 1].getBytes(UTF_8))).append("</FileBase64>");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so the body is read only after this block.
        try (GZIPOutputStream gzip = new GZIPOutputStream(body)) {
            gzip.write(xml.append("</WebPublish>").toString().getBytes(UTF_8));
        }
        HttpResponse<String> response = HttpClient.newHttpClient().send(
            HttpRequest.newBuilder(URI.create(address)).POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(),
            HttpResponse.BodyHandlers.ofString());
        // Every job, a refused one included, must answer 200; an exception in the servlet makes
        // the host answer 500 and fails here.
        assertEquals(200, response.statusCode());
        return response.body();
    }

    private static String uids(String... uids) {
        // uids("A", "B") gives <UID value="A"/><UID value="B"/>; no arguments give an empty
        // string.
        return Stream.of(uids).map(uid -> "<UID value=\"" + uid + "\"/>").collect(Collectors.joining());
    }

    private static void annotate(String name, String viewerType, String... about) throws Exception {
        post(name + ".wva", "ViewerType", viewerType, "UIDList", "<UIDLIST>" + uids(about) + "</UIDLIST>", "AnnotHeaderName", name);
    }

    private static String query(String content) throws Exception {
        return post("q.wvq", "Query.xml", "<REQUEST>" + content + "</REQUEST>");
    }

    private static String extract(String uid) throws Exception {
        return post("e.wve", "Extract.xml", "<REQUEST>" + uids(uid) + "</REQUEST>");
    }

    private static String lastStoredUid() {
        Matcher m = Pattern.compile("UID of stored WEC :(\\S+)").matcher(log.toString());
        // Keeps the last match, the uid from the most recent store; it stays null if nothing was
        // stored, so call it right after a post that stores.
        String uid = null;
        while (m.find()) uid = m.group(1);
        return uid;
    }

    private static long vaultFiles() throws Exception {
        try (Stream<Path> files = Files.walk(vault)) {
            return files.filter(Files::isRegularFile).count();
        }
    }

    @Test
    void queryAnswersQueryResult() throws Exception {
        assertEquals(EMPTY, query(uids("nothing-stored")));
    }

    @Test
    void unknownArchiveIsRefusedAndStoresNothing() throws Exception {
        // The same files as an annotation, but the .txt name gets an empty 200 answer, and a later
        // query shows nothing was stored about refused.
        assertEquals("", post("n.txt", "UIDList", "<UIDLIST>" + uids("refused") + "</UIDLIST>", "AnnotHeaderName", "n"));
        assertEquals(EMPTY, query(uids("refused")));
    }

    @Test
    void annotationIsFoundByQueryAndExtracted() throws Exception {
        post("n.wva", "UIDList", "<UIDLIST>" + uids("A1", "B1") + "</UIDLIST>", "AnnotHeaderName", "Note",
            "AnnotHeaderCreator", "alice", "AnnotHeaderDate", "2026-12-15", "Shape.xml", "<?xml version=\"1.0\"?><Shape>circle</Shape>");
        // Querying with B1 alone finds an annotation about A1 and B1; the group captures the uid
        // up to its closing quote.
        Matcher found = Pattern.compile("<RESULT name=\"Note\" creator=\"alice\" date=\"2026-12-15\" uid=\"(UID/[^\"]+)\" />").matcher(query(uids("B1")));
        assertTrue(found.find());
        // Only Shape.xml comes back, without its XML declaration; UIDList and the header files are
        // not among the scripts.
        assertEquals("<SCRIPTS><Shape>circle</Shape></SCRIPTS>", extract(found.group(1)));
    }

    @Test
    void bookmarkIsStoredAndExtracted() throws Exception {
        // The bookmark is not looked up by query, so its uid is taken from the log.
        post("v.wvb", "UIDList", "<UIDLIST>" + uids("A2") + "</UIDLIST>", "Camera.xml", "<Camera zoom=\"2\"/>");
        assertEquals("<SCRIPTS><Camera zoom=\"2\"/></SCRIPTS>", extract(lastStoredUid()));
    }

    @Test
    void queryTypeAndViewerRules() throws Exception {
        annotate("Both", "3", "P", "Q");
        annotate("OnlyP", "3", "P");
        // type 0 lists only objects about every queried uid: Both, not OnlyP.
        String every = query("<QUERY type=\"0\"/>" + uids("P", "Q"));
        assertTrue(every.contains("name=\"Both\""));
        assertFalse(every.contains("name=\"OnlyP\""));
        String any = query("<QUERY type=\"1\"/>" + uids("P", "Q"));
        // type 1 lists objects about any queried uid, yet Both, about P and Q, must appear once;
        // split with limit -1 gives one part more than matches, so 2 - 1 = 1.
        assertEquals(1, any.split("name=\"Both\"", -1).length - 1);
        assertTrue(any.contains("name=\"OnlyP\""));

        // Viewer type 2 is matched by a 2D VIEWER filter and not by 3D.
        annotate("Flat", "2", "R");
        assertTrue(query("<VIEWER type=\"2D\"/>" + uids("R")).contains("name=\"Flat\""));
        assertEquals(EMPTY, query("<VIEWER type=\"3D\"/>" + uids("R")));
    }

    @Test
    void queryWithoutUidAndUnknownUidAnswerEmpty() throws Exception {
        assertEquals(EMPTY, query(""));
        assertEquals("<SCRIPTS></SCRIPTS>", extract("UID/Workspace/default/unknown"));
    }

    @Test
    void publishZipsTheFilesIntoTheVault() throws Exception {
        post("p.wvp", "ENOVIAWebProperties.xml", "<ENOVIAWebProperties><Server>s</Server></ENOVIAWebProperties>",
            "WebViewer.js", "a('ENOVIAWebViewer.jar'); b('lib/ENOVIAWebViewer.jar'); load('./ENOVIAWebProperties.xml');",
            "Publish.wvp", "<?xml version=\"1.0\"?><?xml-stylesheet type=\"text/xsl\" href=\"Publish.xsl\"?>"
                + "<Publish><Image><Property name=\"Path\">images/pic.jpg</Property></Image></Publish>",
            "Notes.txt", "published");
        assertEquals("<SCRIPTS>published</SCRIPTS>", extract(lastStoredUid()));
        List<Path> files;
        // No vault name is set here, so the files land under DefaultVault; the count of three
        // holds only while no other test writes there.
        try (Stream<Path> list = Files.list(vault.resolve("DefaultVault"))) {
            // File names begin with a random id, so the order varies between runs; the checks
            // search one joined string rather than index the list.
            files = list.sorted().collect(Collectors.toList());
        }
        assertEquals(3, files.size());
        String all = "";
        for (Path file : files) {
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(file))) {
                ZipEntry entry = zip.getNextEntry();
                // Each vault file must be a zip with exactly one entry, named temp.
                assertEquals("temp", entry.getName());
                all += file.getFileName() + ":" + new String(zip.readAllBytes(), UTF_8) + "\n";
                assertEquals(null, zip.getNextEntry());
            }
        }
        // The relative load must become the host's FFDocAccess address with the properties
        // document's URL-encoded uid, whose [-0-9a-f]+ part is the generated id. Pattern.quote
        // keeps ? and % literal, and . does not cross lines, so the match stays inside the
        // WebViewer.js entry.
        assertTrue(Pattern.compile("_WebViewer\\.js:.*load\\('" + Pattern.quote(CATServletManager.getURI(null,
            "FFDocAccess?DOCID=UID%2FWorkspace%2Fdefault%2FDocument%23Document_ID%23")) + "[-0-9a-f]+%3FNickname%3DENOVIAWebProperties\\.xml'\\)").matcher(all).find(), all);
        assertTrue(all.contains("_WebViewer.js:a('ENOVIAWebViewer.jar'); b('lib/ENOVIAWebViewer.jar');"), all);
        // The declaration must gain encoding="UTF-8" while the stylesheet instruction and content
        // stay; all is the failure message, showing every entry.
        assertTrue(all.contains("_Publish.wvp:<?xml version=\"1.0\" encoding=\"UTF-8\"?><?xml-stylesheet type=\"text/xsl\" href=\"Publish.xsl\"?>"
            + "<Publish><Image><Property name=\"Path\">images/pic.jpg</Property>"), all);
    }

    /**
     * Builds a Replica whose one model of class className holds one instance with the String
     * attributes DNAME, WID, DBLOB and DOWNER. All four are declared, but missing, when not null,
     * gets no value; DBLOB gets the byte 1, the others "x".
     */
    private static Replica replica(String className, String missing) {
        ClassDef classDef = new ClassDef(className);
        Replica replica = new Replica("Document");
        Model model = new Model(classDef);
        replica.getModels().add(model);
        Instance instance = model.createInstance();
        for (String attribute : new String[] {"DNAME", "WID", "DBLOB", "DOWNER"}) {
            classDef.getAttributes().add(new AttributeDef(attribute, AttributeType.String));
            if (!attribute.equals(missing)) instance.setValue(attribute, attribute.equals("DBLOB") ? new byte[] {1} : "x");
        }
        return replica;
    }

    @Test
    void createObjectsRules() throws Exception {
        // createObjects runs on this thread, not through the host, so this thread needs the
        // current session that serve would otherwise set.
        new CATSession().makeCurrent();
        ENOVWebPublish servlet = new ENOVWebPublish();
        SessionToken token = new SessionToken("test");
        long before = vaultFiles();
        // A class other than Document gets this string back, with no exception.
        assertEquals("Object send unknow", servlet.createObjects(token, replica("Part", null), new IdentifierArrayHolder()));
        for (String missing : new String[] {"DNAME", "WID", "DBLOB", "DOWNER"}) {
            assertThrows(CATServiceException.class, () -> servlet.createObjects(token, replica("Document", missing), new IdentifierArrayHolder()));
        }
        // None of the five calls above wrote to the vault.
        assertEquals(before, vaultFiles());

        // The servlet takes this setting as vault name, so the file lands in vault/V; finally
        // clears it so other tests, in any order, use DefaultVault.
        System.setProperty("WorkspaceDBConfig.CurrentVaultUsed", "V");
        try {
            String uid = servlet.createObjects(token, replica("Document", null), new IdentifierArrayHolder());
            assertTrue(uid.startsWith("UID/Workspace/default/Document%23Document_ID%23"), uid);
        } finally {
            System.clearProperty("WorkspaceDBConfig.CurrentVaultUsed");
        }
        try (Stream<Path> list = Files.list(vault.resolve("V"))) {
            assertEquals(1, list.count());
        }

        // A regular file where the vault folder should be makes creating that folder fail.
        Files.createFile(vault.resolve("NotAFolder"));
        System.setProperty("WorkspaceDBConfig.CurrentVaultUsed", "NotAFolder");
        try {
            assertThrows(IOException.class, () -> servlet.createObjects(token, replica("Document", null), new IdentifierArrayHolder()));
            Hashtable table = new Hashtable();
            // Under the same failing vault putInVaultTable throws nothing and adds no entry.
            servlet.putInVaultTable(new byte[] {1}, "WebViewer.js", CATSession.getCurrentSession(), table);
            assertTrue(table.isEmpty(), table.toString());
        } finally {
            System.clearProperty("WorkspaceDBConfig.CurrentVaultUsed");
        }
    }
}
