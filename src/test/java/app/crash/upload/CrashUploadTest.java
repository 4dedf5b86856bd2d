/*
 * Checks the crash path end to end across three application starts. An uncaught exception on a
 * worker thread is written to the .AGConnectCrash folder only while collection is on. A start with
 * no collector listening keeps the file, and a start with a CrashCollector at the configured URL
 * uploads and deletes it. The test's own default handler records every exception that the app
 * passes on.
 */
package app.crash.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import app.ServiceRegistry;
import app.config.ServicesConfig;
import app.observe.Registries;

import collector.CrashCollector;

import com.brirolia.mindly.base.MindlyHMSApplication;

import com.huawei.agconnect.crash.ICrash;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashUploadTest {
    @After
    public void resetRegistry() {
        Registries.reset();
    }

    /**
     * Receives both crashes, collected or not, since the assertion expects two entries.
     */
    private final List<Throwable> chained = new ArrayList<>();

    private void crash(String message) throws InterruptedException {
        // Thrown on its own thread so the handler runs without ending the test; join waits until
        // that thread, and so its handler, has finished.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    @Test(timeout = 20000)
    public void crashIsWrittenAndUploadedAtNextStartWhenTheCollectorIsUp() throws Exception {
        MindlyHMSApplication app = (MindlyHMSApplication) RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before onCreate so it is the handler the application finds in place when it
        // starts.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained.add(e));
        app.onCreate(); // the start that the crash ends
        File crashDir = new File(app.getFilesDir(), ".AGConnectCrash");

        ICrash crashSwitch = (ICrash) ServiceRegistry.INSTANCE.getService(ICrash.class);
        crashSwitch.enableCrashCollection(false);
        crash("not collected");
        String[] written = crashDir.list(); // the folder itself may not be made yet
        assertTrue(written == null || written.length == 0);
        crashSwitch.enableCrashCollection(true);
        crash("collected");
        assertEquals(2, chained.size());
        assertEquals(1, crashDir.list().length);

        app.onCreate(); // next start, collector down: the file stays for a later try
        // Waits for the failed upload's log line; the 20 s test timeout bounds the loop.
        while (ShadowLog.getLogsForTag("UploadFile").stream().noneMatch(l -> l.msg.equals("upload failed:"))) {
            Thread.sleep(50);
        }
        assertEquals(1, crashDir.list().length);

        URI collectorUrl = URI.create(ServicesConfig.fromContext(app).getString("service/analytics/collector_url"));
        File received = Files.createTempDirectory("crashlogs").toFile();
        CrashCollector collector = new CrashCollector(received);
        collector.start(collectorUrl.getHost(), collectorUrl.getPort());
        try {
            app.onCreate(); // the start after
            // Polls up to 100 times at 100 ms each, about 10 s, for the upload to empty the
            // folder.
            for (int i = 0; i < 100 && crashDir.list().length > 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(0, crashDir.list().length);
            // The collector's saved request must hold the app's headers and the collected
            // exception.
            String report = new String(Files.readAllBytes(new File(received, "1.txt").toPath()), "UTF-8");
            assertTrue(report.contains("X-hasdk-token: local-crash-collector-key"));
            assertTrue(report.contains("App-id: 100000001"));
            assertTrue(report.contains("App-ver: 1.0"));
            assertTrue(report.contains("java.lang.IllegalStateException: collected"));
        } finally {
            collector.stop();
            // Restores the handler so later tests in the process do not feed this list.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
