/*
 * Keeps one shared instance that turns an editor resource into the file it is stored in. Each *Dir
 * method builds a folder path under the parent of the app cache directory and creates it when
 * missing. Each *File method chooses a name and passes it to its *FileById method, which joins
 * that name to the matching folder. A MalformedURLException from building a name out of a resource
 * URL is rethrown unchanged through rethrowUnchecked.
 */
package app.media;

import android.content.Context;

import com.evrovex.puzzle.model.editor.BackgroundWidgetModel;
import com.evrovex.puzzle.model.editor.ImageWidgetModel;
import com.evrovex.puzzle.model.editor.StickerWidgetModel;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Maps editor resources to files in one folder per kind, next to the app cache directory. Every
 * *File method picks a name the same way: it uses the model's id when StringsKt.isBlank is false for it, and
 * otherwise takes a name from the resource URL.
 */
public final class ResourceFiles {

    /**
     * Created once in the static initializer; every method is an instance method, so callers go
     * through this field.
     */
    public static final ResourceFiles INSTANCE;

    static {
        ResourceFiles resourceFiles = new ResourceFiles();
        INSTANCE = resourceFiles;
    }

    /**
     * mkdirs also creates missing parent folders, so the first call can build the whole chain
     * below the app data directory in one step.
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
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(bgModel, "bgModel");
            // The id always wins when StringsKt.isBlank is false for it. The image URL is read only as a
            // fallback.
            if (!StringsKt.isBlank(bgModel.getBgId())) {
                exists = bgModel.getBgId();
            } else {
                // When StringsKt.isBlank holds for both the id and the image, there is no name to use, so null
                // is returned instead of a file.
                if (!!StringsKt.isBlank(bgModel.getImage())) {
                    return null;
                }
                // Takes the path part of the URL and drops the extension; a URL whose path ends in
                // /bg/sunset.jpg gives the name sunset, which getBackgroundFileById joins to the
                // background folder.
                exists = FilesKt.getNameWithoutExtension(new File((new URL(bgModel.getImage())).getFile()));
            }
            return getBackgroundFileById(context, exists);
        } catch (MalformedURLException e) {
            // A malformed image URL reaches the caller as the original MalformedURLException, even
            // though this method declares no checked exception.
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Only builds the path; it neither checks that the file exists nor creates it, apart from the
     * folder that getBackgroundDir creates.
     */
    public final File getBackgroundFileById(Context context, String backgroundId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(backgroundId, "backgroundId");
        return new File(getBackgroundDir(context), backgroundId);
    }

    public final File getFilterDir(Context context) {
        File dirs = new File(context.getCacheDir().getParent(), "app_flutter/resourceFile/filter");
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        return dirs;
    }

    /**
     * Same choice of name as getBackgroundFile, using the filterId argument first and the filter
     * URL only when filterId is blank.
     */
    public final File getFilterFile(Context context, String filterId, String filter) {
        try {
            String exists;
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(filterId, "filterId");
            Intrinsics.checkNotNullParameter(filter, "filter");
            if (!StringsKt.isBlank(filterId)) {
                exists = filterId;
            } else {
                if (!!StringsKt.isBlank(filter)) {
                    return null;
                }
                // The name is everything before the last dot of the URL's file part, so any query
                // string after the extension is dropped with it.
                exists = FilesKt.getNameWithoutExtension(new File((new URL(filter)).getFile()));
            }
            return getFilterFileById(context, exists);
        } catch (MalformedURLException e) {
            throw rethrowUnchecked(e);
        }
    }

    public final File getFilterFileById(Context context, String filterId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(filterId, "filterId");
        return new File(getFilterDir(context), filterId);
    }

    public final File getFontDir(Context context) {
        File dirs = new File(context.getCacheDir().getParent(), "app_flutter/resourceFile/font");
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        return dirs;
    }

    /**
     * Same choice of name as getBackgroundFile, with the font id before the font URL; an empty
     * result for both gives null.
     */
    public final File getFontFile(Context context, String fontId, String font) {
        try {
            String exists;
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(fontId, "fontId");
            Intrinsics.checkNotNullParameter(font, "font");
            if (!StringsKt.isBlank(fontId)) {
                exists = fontId;
            } else {
                if (!!StringsKt.isBlank(font)) {
                    return null;
                }
                exists = FilesKt.getNameWithoutExtension(new File((new URL(font)).getFile()));
            }
            return getFontFileById(context, exists);
        } catch (MalformedURLException e) {
            throw rethrowUnchecked(e);
        }
    }

    public final File getFontFileById(Context context, String fontId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(fontId, "fontId");
        return new File(getFontDir(context), fontId);
    }

    public final File getImageDir(Context context) {
        File dirs = new File(context.getCacheDir().getParent(), "app_flutter/resourceFile/image");
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        return dirs;
    }

    /**
     * An image model's id wins over its URL; both blank gives null rather than a path.
     */
    public final File getImageFile(Context context, ImageWidgetModel model) {
        try {
            String exists;
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(model, "model");
            if (!StringsKt.isBlank(model.getImageId())) {
                exists = model.getImageId();
            } else {
                if (!!StringsKt.isBlank(model.getImage())) {
                    return null;
                }
                exists = FilesKt.getNameWithoutExtension(new File((new URL(model.getImage())).getFile()));
            }
            return getImageFileById(context, exists);
        } catch (MalformedURLException e) {
            throw rethrowUnchecked(e);
        }
    }

    public final File getImageFileById(Context context, String imageId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(imageId, "imageId");
        return new File(getImageDir(context), imageId);
    }

    public final File getStickerDir(Context context) {
        File dirs = new File(context.getCacheDir().getParent(), "app_flutter/resourceFile/sticker");
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        return dirs;
    }

    /**
     * Follows the same steps for stickers, placing the result in the sticker folder.
     */
    public final File getStickerFile(Context context, StickerWidgetModel stickerModel) {
        try {
            String exists;
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(stickerModel, "stickerModel");
            if (!StringsKt.isBlank(stickerModel.getStickerId())) {
                exists = stickerModel.getStickerId();
            } else {
                if (!!StringsKt.isBlank(stickerModel.getImage())) {
                    return null;
                }
                exists = FilesKt.getNameWithoutExtension(new File((new URL(stickerModel.getImage())).getFile()));
            }
            return getStickerFileById(context, exists);
        } catch (MalformedURLException e) {
            throw rethrowUnchecked(e);
        }
    }

    public final File getStickerFileById(Context context, String stickerId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(stickerId, "stickerId");
        return new File(getStickerDir(context), stickerId);
    }

    /**
     * Builds the name of a font archive: the id f12 gives f12.zip, and with a blank id a URL
     * ending in /fonts/bold.ttf gives bold.zip.
     */
    public final File getFontZipFile(Context context, String fontId, String font) {
        try {
            String exists;
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(fontId, "fontId");
            Intrinsics.checkNotNullParameter(font, "font");
            if (!StringsKt.isBlank(fontId)) {
                exists = fontId + ".zip";
            } else {
                if (!!StringsKt.isBlank(font)) {
                    return null;
                }
                exists = FilesKt.getNameWithoutExtension(new File((new URL(font)).getFile())) + ".zip";
            }
            // Goes through getFontFileById, so the archive sits in the same font folder as the
            // unpacked font files.
            return getFontFileById(context, exists);
        } catch (MalformedURLException e) {
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception object propagates
        // unchanged and the declared return type only lets callers write throw.
        throw (T) thrown;
    }
}
