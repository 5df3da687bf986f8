package BrateVia;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class Pkcs7ProcessorTest {

    /**
     * A setting without "=" reads the value; with "=" it writes it.
     */
    private static String set(Pkcs7Processor p, String setting) {
        return p.getOrSetOption(new ParameterSet(setting));
    }

    @Test
    public void readsAndWritesSettings() {
        Pkcs7Processor p = new Pkcs7Processor(null, null);
        assertEquals("true", set(p, "IncludeHeaders"));
        set(p, "includeheaders=false");
        // Names match regardless of case: writing "includeheaders" changes what "IncludeHeaders"
        // reads.
        assertEquals("false", set(p, "IncludeHeaders"));
        set(p, "LogLevel=3");
        assertEquals("3", set(p, "LogLevel"));
        set(p, "OAEPRSAHashAlgorithm=sha512");
        assertEquals("sha512", p.getOaepRsaHashAlgorithm());
        // An unknown setting name gives code 100, and an unsupported format gives code 10220.
        try {
            set(p, "NoSuchSetting=1");
            fail();
        } catch (EdiException e) {
            assertEquals(100, e.getCode());
        }
        try {
            p.setFormat("XML");
            fail();
        } catch (EdiException e) {
            assertEquals(10220, e.getCode());
        }
    }

    @Test
    public void logsToListenerAndFileByLevel() throws Exception {
        final List<String> seen = new ArrayList<String>();
        LogListener listener = new LogListener() {
            public void onLog(int level, String event, String name) { seen.add(level + " " + name + " " + event); }
            public void onLogEvent(int level, String event) { }
            public void onStringData(String a, String b, String c, String d) { }
            public void onBinaryData(String a, String b, String c, byte[] d) { }
        };
        Pkcs7Processor p = new Pkcs7Processor(listener, null);
        File dir = Files.createTempDirectory("smime").toFile();
        set(p, "LogDirectory=" + dir.getPath());
        set(p, "LogFileName=msg1");
        set(p, "LogLevel=2");
        // With LogLevel 2, level 1 reaches both the listener and the file, while level 3 reaches
        // neither.
        p.log(1, "Signing message.", "Info");
        p.log(3, "Too verbose.", "Debug");
        p.writeOutput(".dat", "body".getBytes(), 0, 4);
        assertEquals("[1 Info Signing message.]", seen.toString());
        String log = new String(Files.readAllBytes(new File(dir, "msg1.log").toPath()));
        // Each file line is a timestamp, level and name in brackets, then the message, ending in
        // CRLF.
        assertTrue(log, log.matches("\\[\\d{4}-\\d\\d-\\d\\d [\\d:.]+\\] \\[1\\] \\[Info\\] Signing message\\.\r\n"));
        assertEquals("body", new String(Files.readAllBytes(new File(dir, "msg1.dat").toPath())));
        // The files go first, since File.delete does not remove a directory that still has
        // entries.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }
}
