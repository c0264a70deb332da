/*
 * Runs DownloadHelper against the stub resource server, started once for the class. The flow form
 * must report pending, then rising progress, then the finished file; a missing resource must fail
 * and remove the file; the suspend form must return the written file. After every successful
 * download no descriptor on the file may stay open.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import resourceserver.ResourceServer;

public class DownloadHelperTest {
    private static String base;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws IOException {
        base = ResourceServer.start();
    }

    private List<DownloadState> states(String url, File file) throws Exception {
        List<DownloadState> states = new ArrayList<>();
        // Blocks until the flow completes, appending each emitted state to the list in order.
        BuildersKt.<Object>runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                FlowKt.toList(DownloadHelper.INSTANCE.download(url, file, null), states, cont));
        return states;
    }

    /** Whether this process still holds a descriptor on the file (Linux /proc). */
    private static boolean isOpen(File file) throws IOException {
        // Each entry under /proc/self/fd is a symlink to what that descriptor points at; comparing
        // against the file's real path still matches when the temp folder is reached through a
        // symlink.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath())) return true;
            } catch (IOException gone) {
                // the descriptor closed while listing
            }
        }
        return false;
    }

    @Test
    public void downloadReportsPendingProgressThenDownloaded() throws Exception {
        File file = tmp.newFile("lut.png");
        List<DownloadState> states = states(base + "files/lut/FFE0B0.png", file);

        assertTrue(states.get(0) instanceof DownloadState.Pending);
        DownloadState last = states.get(states.size() - 1);
        assertTrue(last instanceof DownloadState.Downloaded);
        assertEquals(file, ((DownloadState.Downloaded) last).getFile());
        // A 512x512 LUT takes many 8 KB chunks; the percent rises to 100.
        int previous = -1;
        // Every state between the first and the last must be an Interrupted progress report; the
        // cast fails the test otherwise.
        for (DownloadState s : states.subList(1, states.size() - 1)) {
            int percent = ((DownloadState.Interrupted) s).getPercent();
            assertTrue(percent >= previous);
            previous = percent;
        }
        // More than four states means at least three progress reports between Pending and
        // Downloaded.
        assertTrue(states.size() > 4);
        assertEquals(100, previous);
        assertEquals(file.length(), Files.size(file.toPath()));
        assertTrue(file.length() > 8 * 1024);
        assertFalse(isOpen(file));
    }

    @Test
    public void badUrlFailsAndLeavesNoFile() throws Exception {
        // newFile creates the file beforehand, so the exists check below shows that the failed
        // download deletes it.
        File file = tmp.newFile("missing.png");
        List<DownloadState> states = states(base + "files/none/x.png", file);
        assertEquals(1, states.size());
        assertTrue(((DownloadState.Failed) states.get(0)).getException().getCause() instanceof IOException);
        assertFalse(file.exists());

        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                    DownloadHelper.INSTANCE.downloadSuspend(base + "files/none/x.png", file, null, cont));
            fail();
        } catch (Exception expected) {
            // The flow wraps the IOException as the cause of its failure, while the suspend form
            // throws it directly, with the status code in its message.
            assertTrue(expected instanceof IOException && expected.getMessage().contains("404"));
        }
    }

    @Test
    public void downloadSuspendWritesTheFile() throws Exception {
        // Unlike in the other tests, the file is not created beforehand; the download must create
        // it.
        File file = new File(tmp.getRoot(), "dot.png");
        File written = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                DownloadHelper.INSTANCE.downloadSuspend(base + "files/img/FF7A45-circle.png", file, null, cont));
        assertEquals(file, written);
        byte[] png = Files.readAllBytes(file.toPath());
        // The first four bytes must be the PNG signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
        assertFalse(isOpen(file));
    }
}
