/*
 * Tests ResRepository's Kotlin suspend methods against the local resource server, running each to
 * completion with runBlocking. It covers fetching a template with the files its widgets point at,
 * and reading compressed content. It also covers paged lists for templates, layouts, stickers,
 * backgrounds, filters and fonts, and download URLs built on the server base. A work saved through
 * TemplateRepository must read back as a template, and server errors must reach the caller. Each
 * test starts the server and resets the client's base URL first.
 */
package app.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evrovex.puzzle.helper.net.dto.BackgroundDownloadInfoDto;
import com.evrovex.puzzle.helper.net.dto.BackgroundListDto;
import com.evrovex.puzzle.helper.net.dto.FilterInfoDto;
import com.evrovex.puzzle.helper.net.dto.FontDownloadInfo;
import com.evrovex.puzzle.helper.net.dto.LayoutListDto;
import com.evrovex.puzzle.helper.net.dto.StickerBrandListDto;
import com.evrovex.puzzle.helper.net.dto.StickerListDto;
import com.evrovex.puzzle.helper.net.dto.TemplateListDto;
import com.evrovex.puzzle.model.Filter;
import com.evrovex.puzzle.model.FilterTag;
import com.evrovex.puzzle.model.Font;
import com.evrovex.puzzle.model.editor.BackgroundWidgetModel;
import com.evrovex.puzzle.model.editor.ImageWidgetModel;
import com.evrovex.puzzle.model.editor.PhotoFrameWidgetModel;
import com.evrovex.puzzle.model.editor.StickerWidgetModel;
import com.evrovex.puzzle.model.editor.TemplateModel;
import com.evrovex.puzzle.model.editor.TextWidgetModel;
import com.evrovex.puzzle.model.editor.base.WidgetBaseModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import net.api.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import resourceserver.ResourceServer;

@RunWith(RobolectricTestRunner.class)
public class ResRepositoryTest {
    private final ResRepository repo = new ResRepository();
    /**
     * Kept so expected download URLs can be built by appending paths to the same base the client
     * uses.
     */
    private String base;

    @Before
    public void startServer() throws Exception {
        base = ResourceServer.start();
        ApiClient.setBaseUrl(base);
    }

    /**
     * Calls a suspend method from Java: runBlocking supplies a continuation, the lambda passes it
     * as the method's last argument, and the thread blocks until the result returns or the failure
     * is rethrown.
     */
    private static <T> T run(Function1<Continuation<? super T>, Object> call) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> call.invoke(cont));
    }

    /**
     * Picks a template widget by position and casts it, so a widget of the wrong kind fails with
     * ClassCastException rather than a misleading assertion.
     */
    private static <T extends WidgetBaseModel> T widget(TemplateModel t, int index, Class<T> type) {
        return type.cast(t.getData().get(index));
    }

    @Test
    public void templateFetchPointsModelsAtDownloadedFiles() throws Exception {
        // t1 must give six widgets in fixed order, with background 0, photo frame 1, image 3,
        // sticker 4 and text 5; the indexes below rely on it.
        TemplateModel t = run(cont -> repo.getTemplateThenDownload("t1", cont));
        assertEquals(6, t.getData().size());
        assertEquals(1440, t.getSize().getHeight());

        // The background's local image path ends in background/bg1, so the file is stored by id
        // under a background folder.
        assertTrue(new File(widget(t, 0, BackgroundWidgetModel.class).getLocalImage()).getPath().endsWith("background/bg1"));
        PhotoFrameWidgetModel frame = widget(t, 1, PhotoFrameWidgetModel.class);
        assertEquals(359, frame.getOverrideSize().getWidth());
        // The frame's filter must be downloaded with content, not merely given a path.
        assertTrue(new File(frame.getLocalFilterPath()).length() > 0);
        assertTrue(new File(widget(t, 3, ImageWidgetModel.class).getImage()).exists());
        assertTrue(new File(widget(t, 4, StickerWidgetModel.class).getLocalImage()).exists());
        TextWidgetModel text = widget(t, 5, TextWidgetModel.class);
        assertTrue(text.isBold());
        // The zip is gone and the font file itself sits at localFont.
        File font = new File(text.getLocalFont());
        // The local font must be exactly as large as the system font file the server sends zipped,
        // which shows the archive was unpacked rather than kept.
        assertEquals(Files.size(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")), font.length());
        assertTrue(!new File(font.getPath() + ".zip").exists());
    }

    @Test
    public void compressedContentIsDecoded() throws Exception {
        // t2 must still parse to two widgets with the background's repeat flag set, and its frame
        // filter must be downloaded.
        TemplateModel t = run(cont -> repo.getTemplateThenDownload("t2", cont));
        assertEquals(2, t.getData().size());
        assertTrue(new File(widget(t, 1, PhotoFrameWidgetModel.class).getLocalFilterPath()).exists());
        assertTrue(widget(t, 0, BackgroundWidgetModel.class).getRepeat());
    }

    @Test
    public void listsReturnTheServersPage() throws Exception {
        List<TemplateListDto.Template> page2 = run(cont -> repo.getTemplateList(2, 2, 1, cont));
        assertEquals("t3", page2.get(0).getTemplateId());
        assertEquals(1, page2.size());
        // Moving the second argument from 2 to 3 takes the result from one template, t3, to none,
        // so asking past the end gives an empty list rather than an error.
        List<TemplateListDto.Template> pastEnd = run(cont -> repo.getTemplateList(2, 3, 1, cont));
        assertTrue(pastEnd.isEmpty());

        List<LayoutListDto.LayoutInfoDto> layouts = run(cont -> repo.getLayoutTemplateList(3, 1, Integer.MAX_VALUE, cont));
        assertEquals(1, layouts.size());
        // Layout cells keep their float fields; the third cell's left must equal 0.5 exactly,
        // since the delta is zero.
        assertEquals(0.5f, layouts.get(0).getCells().get(2).left, 0f);

        // A null brand argument is accepted and returns both brands.
        List<StickerBrandListDto.Brand> brands = run(cont -> repo.getStickerTabList(null, cont));
        assertEquals(2, brands.size());
        List<StickerListDto.Sticker> stickers = run(cont -> repo.getStickerList("b1", 2, 2, cont));
        assertEquals("s3", stickers.get(0).getPasterId());
        List<BackgroundListDto.Background> backgrounds = run(cont -> repo.getBackgroundList(1, Integer.MAX_VALUE, cont));
        assertEquals(3, backgrounds.size());

        List<FilterTag> tags = run(cont -> repo.getFilterTagList(cont));
        assertEquals("cool", tags.get(1).getId());
        List<Filter> filters = run(cont -> repo.getFilterList("warm", 1, Integer.MAX_VALUE, cont));
        assertEquals("f3", filters.get(1).getId());
        // Each filter listed under a tag carries that tag id back.
        assertEquals("warm", filters.get(1).getTagId());
        List<Font> fonts = run(cont -> repo.getFontList(cont));
        // Only the digest's length is checked: 32 characters, the hex length of an MD5.
        assertEquals(32, fonts.get(0).getMd5().length());
    }

    @Test
    public void downloadInfoGivesTheFileUrl() throws Exception {
        BackgroundDownloadInfoDto.Info bg = run(cont -> repo.getBackgroundDownloadInfo("bg2", cont));
        // Download-info URLs are absolute and built on the same base the client was pointed at, so
        // the files are served by this server.
        assertEquals(base + "files/img/F7EDEC-square.png", bg.getResImg());
        FilterInfoDto.FilterInfo lut = run(cont -> repo.getFilterDownloadInfo("f2", cont));
        assertEquals(base + "files/lut/D0DDF8.png", lut.getResImg());
        FontDownloadInfo.Info zip = run(cont -> repo.getFontDownloadInfo("fo2", cont));
        assertEquals(base + "files/font/fo2.zip", zip.getResImg());
    }

    @Test
    public void savedWorkComesBackAsATemplate() throws Exception {
        TemplateRepository store = new TemplateRepository();
        // Save needs an id from getWorkUUID first; the saved work is then fetched through the same
        // call as a server template.
        String workId = run(cont -> store.getWorkUUID("u1", cont));
        Map<String, Object> work = new HashMap<>();
        work.put("workId", workId);
        work.put("content", "{\"size\":{\"width\":100,\"height\":50},\"data\":[]}");
        run(cont -> store.save(work, cont));

        TemplateModel t = run(cont -> repo.getTemplateThenDownload(workId, cont));
        assertEquals(50, t.getSize().getHeight());
    }

    @Test
    public void errorsReachTheCaller() throws Exception {
        // expectFailure checks only that the server's message appears within the exception
        // message.
        expectFailure(cont -> repo.getTemplateData("t9", cont), "no template t9");
        expectFailure(cont -> repo.getStickerList("b9", 1, 10, cont), "no brand b9");

        // One asset that cannot be fetched fails the whole template.
        TemplateRepository store = new TemplateRepository();
        String workId = run(cont -> store.getWorkUUID("u1", cont));
        Map<String, Object> work = new HashMap<>();
        work.put("workId", workId);
        // The work's only widget is a sticker whose image the server does not have, so its
        // download returns 404.
        work.put("content", "{\"size\":{\"width\":10,\"height\":10},\"data\":[{\"type\":\"sticker\",\"stickerId\":\"gone\","
                + "\"image\":\"" + base + "files/none/gone.png\",\"disColor\":0,\"zIndex\":0,\"centerXRatio\":0.5,\"centerYRatio\":0.5,"
                + "\"widthRatio\":0.1,\"heightRatio\":0.1,\"alpha\":1,\"degree\":0,\"isFlipped\":false,\"isInteractive\":true}]}");
        run(cont -> store.save(work, cont));
        expectFailure(cont -> repo.getTemplateThenDownload(workId, cont), "404");
    }

    /**
     * fail() throws AssertionError, an Error rather than an Exception, so the catch does not
     * swallow it and a call that succeeds still fails the test; a wrong message is printed as the
     * assertion text.
     */
    private void expectFailure(Function1<Continuation<? super Object>, Object> call, String message) {
        try {
            run(call);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
