package app.media;

import android.content.Context;

import com.evrovex.puzzle.model.editor.BackgroundWidgetModel;
import com.evrovex.puzzle.model.editor.ImageWidgetModel;
import com.evrovex.puzzle.model.editor.StickerWidgetModel;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import a9.f_2;
import d9.l_2;
import k9.o_2;

/**
 * Maps editor resources to files in one folder per kind, next to the app cache directory. Every
 * *File method picks a name the same way: it uses the model's id when o_2.t is false for it, and
 * otherwise takes a name from the resource URL.
 */
public final class ResourceFiles {

    /**
     * A single shared instance, created when the class loads. The class keeps no state.
     */
    public static final ResourceFiles instance;

    static {
        ResourceFiles resourceFiles = new ResourceFiles();
        instance = resourceFiles;
    }

    /**
     * The folder sits in the parent of getCacheDir, not in the cache itself. It is created on
     * demand, and the File is returned whether or not mkdirs succeeded.
     */
    public final File getBackgroundDir(Context context) {
        File dirs = new File(context.getCacheDir().getParent(), "app_flutter/resourceFile/background");
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        return dirs;
    }

    public final File getBackgroundFile(Context context, BackgroundWidgetModel bgModel) {
        try {
            String exists;
            l_2.f(context, "context");
            l_2.f(bgModel, "bgModel");
            // The id always wins when o_2.t is false for it. The image URL is read only as a
            // fallback.
            if (!o_2.t(bgModel.getBgId())) {
                exists = bgModel.getBgId();
            } else {
                // When o_2.t holds for both the id and the image, there is no name to use, so null
                // is returned instead of a file.
                if (!!o_2.t(bgModel.getImage())) {
                    return null;
                }
                exists = f_2.b(new File((new URL(bgModel.getImage())).getFile()));
            }
            return getBackgroundFileById(context, exists);
        } catch (MalformedURLException e) {
            // Lets the MalformedURLException escape without a throws clause, so callers still
            // receive the checked type.
            throw rethrowUnchecked(e);
        }
    }

    public final File getBackgroundFileById(Context context, String backgroundId) {
        l_2.f(context, "context");
        l_2.f(backgroundId, "backgroundId");
        // Resolving a path by id also creates the background folder, through getBackgroundDir.
        return new File(getBackgroundDir(context), backgroundId);
    }

    public final File getFilterDir(Context context) {
        File dirs = new File(context.getCacheDir().getParent(), "app_flutter/resourceFile/filter");
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        return dirs;
    }

    public final File getFilterFile(Context context, String filterId, String filter) {
        try {
            String exists;
            l_2.f(context, "context");
            l_2.f(filterId, "filterId");
            l_2.f(filter, "filter");
            // Same rule as backgrounds: filterId first, and the filter URL only as a fallback.
            if (!o_2.t(filterId)) {
                exists = filterId;
            } else {
                if (!!o_2.t(filter)) {
                    return null;
                }
                exists = f_2.b(new File((new URL(filter)).getFile()));
            }
            return getFilterFileById(context, exists);
        } catch (MalformedURLException e) {
            throw rethrowUnchecked(e);
        }
    }

    public final File getFilterFileById(Context context, String filterId) {
        l_2.f(context, "context");
        l_2.f(filterId, "filterId");
        return new File(getFilterDir(context), filterId);
    }

    public final File getFontDir(Context context) {
        File dirs = new File(context.getCacheDir().getParent(), "app_flutter/resourceFile/font");
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        return dirs;
    }

    public final File getFontFile(Context context, String fontId, String font) {
        try {
            String exists;
            l_2.f(context, "context");
            l_2.f(fontId, "fontId");
            l_2.f(font, "font");
            if (!o_2.t(fontId)) {
                exists = fontId;
            } else {
                if (!!o_2.t(font)) {
                    return null;
                }
                exists = f_2.b(new File((new URL(font)).getFile()));
            }
            return getFontFileById(context, exists);
        } catch (MalformedURLException e) {
            throw rethrowUnchecked(e);
        }
    }

    public final File getFontFileById(Context context, String fontId) {
        l_2.f(context, "context");
        l_2.f(fontId, "fontId");
        return new File(getFontDir(context), fontId);
    }

    public final File getImageDir(Context context) {
        File dirs = new File(context.getCacheDir().getParent(), "app_flutter/resourceFile/image");
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        return dirs;
    }

    public final File getImageFile(Context context, ImageWidgetModel model) {
        try {
            String exists;
            l_2.f(context, "context");
            l_2.f(model, "model");
            if (!o_2.t(model.getImageId())) {
                exists = model.getImageId();
            } else {
                if (!!o_2.t(model.getImage())) {
                    return null;
                }
                exists = f_2.b(new File((new URL(model.getImage())).getFile()));
            }
            return getImageFileById(context, exists);
        } catch (MalformedURLException e) {
            throw rethrowUnchecked(e);
        }
    }

    public final File getImageFileById(Context context, String imageId) {
        l_2.f(context, "context");
        l_2.f(imageId, "imageId");
        return new File(getImageDir(context), imageId);
    }

    public final File getStickerDir(Context context) {
        File dirs = new File(context.getCacheDir().getParent(), "app_flutter/resourceFile/sticker");
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        return dirs;
    }

    public final File getStickerFile(Context context, StickerWidgetModel stickerModel) {
        try {
            String exists;
            l_2.f(context, "context");
            l_2.f(stickerModel, "stickerModel");
            if (!o_2.t(stickerModel.getStickerId())) {
                exists = stickerModel.getStickerId();
            } else {
                if (!!o_2.t(stickerModel.getImage())) {
                    return null;
                }
                exists = f_2.b(new File((new URL(stickerModel.getImage())).getFile()));
            }
            return getStickerFileById(context, exists);
        } catch (MalformedURLException e) {
            throw rethrowUnchecked(e);
        }
    }

    public final File getStickerFileById(Context context, String stickerId) {
        l_2.f(context, "context");
        l_2.f(stickerId, "stickerId");
        return new File(getStickerDir(context), stickerId);
    }

    /**
     * Uses the same font folder as getFontFile, and the two differ only by the suffix. For
     * example, fontId "12" maps to font/12 and font/12.zip.
     */
    public final File getFontZipFile(Context context, String fontId, String font) {
        try {
            String exists;
            l_2.f(context, "context");
            l_2.f(fontId, "fontId");
            l_2.f(font, "font");
            if (!o_2.t(fontId)) {
                exists = fontId + ".zip";
            } else {
                if (!!o_2.t(font)) {
                    return null;
                }
                exists = f_2.b(new File((new URL(font)).getFile())) + ".zip";
            }
            return getFontFileById(context, exists);
        } catch (MalformedURLException e) {
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
