/*
 * Tests the signed upload and the work save against the local resource server, running each
 * suspend method with runBlocking. The upload test asks for a signature for a file name and
 * uploads with the signature's URL and headers. It then downloads from the signature's image URL
 * and compares the bytes. The other tests check that a business code other than zero surfaces as
 * an exception holding the server's message, and that work ids are fresh on each call and accepted
 * by save.
 */
package app.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.download.DownloadHelper;

import com.evrovex.puzzle.helper.net.dto.SignatureDto;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import net.api.ApiClient;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import resourceserver.ResourceServer;

/** CommonRepository's signed upload and TemplateRepository's work id and save. */
public class UploadAndSaveTest {
    /**
     * A fresh temporary folder per test, removed by the rule afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Static and run once, so every test shares one server and base URL.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        ApiClient.setBaseUrl(ResourceServer.start());
    }

    @Test
    public void signedUploadCanBeReadBackFromImgUrl() throws Exception {
        CommonRepository repo = new CommonRepository();
        File file = tmp.newFile("work.png");
        // Five known bytes let the round trip be compared exactly.
        Files.write(file.toPath(), new byte[] {1, 2, 3, 4, 5});

        SignatureDto dto = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> repo.getSignature("work-1.png", cont));
        SignatureDto.DataBean sign = dto.getData();
        Map<String, String> headers = new HashMap<>();
        // Only content type and host from the signature go with the upload, which targets the
        // upload URL from the same signature.
        headers.put("Content-Type", sign.getHeaders().getContentType());
        headers.put("Host", sign.getHeaders().getHost());
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> repo.uploadFile(sign.getUploadUrl(), headers, file, cont));

        File back = new File(tmp.getRoot(), "back.png");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> DownloadHelper.INSTANCE.downloadSuspend(sign.getImgUrl(), back, null, cont));
        // A ".png" name is signed with the content type image/png.
        assertEquals("image/png", sign.getHeaders().getContentType());
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(back.toPath()));
    }

    @Test
    public void busCodeOtherThanZeroThrowsBusMsg() throws Exception {
        try {
            // An empty file name is refused, and the server's message becomes the exception
            // message itself, with nothing added.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> new CommonRepository().getSignature("", cont));
            fail();
        } catch (Exception e) {
            assertEquals("fileName missing", e.getMessage());
        }
        Map<String, Object> unknown = new HashMap<>();
        unknown.put("workId", "never-issued");
        try {
            // Saving under an id the server never issued fails with a message naming that id.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> new TemplateRepository().save(unknown, cont));
            fail();
        } catch (Exception e) {
            assertEquals("unknown work never-issued", e.getMessage());
        }
    }

    @Test
    public void workIdThenSave() throws Exception {
        TemplateRepository repo = new TemplateRepository();
        String first = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> repo.getWorkUUID("u1", cont));
        String second = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> repo.getWorkUUID("u1", cont));
        // Two calls for the same user give two different non-empty ids, so each save has its own
        // work.
        assertTrue(!first.isEmpty() && !first.equals(second));

        Map<String, Object> work = new HashMap<>();
        work.put("workId", first);
        work.put("imgNum", 1);
        work.put("content", "{\"size\":{\"width\":10,\"height\":10},\"data\":[]}");
        // Passes if save returns without throwing; imgNum is sent along with the id and content.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> repo.save(work, cont));
    }
}
