package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * Runs the vendor stand-in (stubs/standin/VendorStandIn.java) in a child JVM on 127.0.0.1:80/443.
 * The child ends when this JVM closes its stdin, that is when the test run ends.
 */
public final class StandIn {
    public static final File DIR = new File("target/stand-in");
    private static Process process;

    public static synchronized void start() throws IOException {
        if (process != null) return;
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        process = new ProcessBuilder(java, "stubs/standin/VendorStandIn.java", DIR.getPath(), "--until-stdin-closes")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.equals("ready")) {
            System.out.println(line);
        }
        if (line == null) throw new IOException("The stand-in did not start: ports 80/443 on 127.0.0.1 need root or CAP_NET_BIND_SERVICE and must be free");
    }

    /** Paths the stand-in has been asked for since the log was last cleared. */
    public static List<String> requests() throws IOException {
        File log = new File(DIR, "requests.log");
        return log.exists() ? Files.readAllLines(log.toPath()) : Collections.emptyList();
    }

    public static void clearLogs() {
        new File(DIR, "requests.log").delete();
        new File(DIR, "diagnostics.log").delete();
    }
}
