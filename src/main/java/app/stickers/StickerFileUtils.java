package app.stickers;

import android.content.Context;

import java.io.File;

/**
 * Where a pack's files live and how a sticker's name follows from its source picture.
 */
public class StickerFileUtils {
    /** The pack's folder in the app's private files. */
    public static String getStickerDirectory(Context context, String identifier) {
        return new File(new File(context.getFilesDir(), "stickers"), identifier).getPath();
    }

    /** The picture's name without its extension; its sticker is named after it. */
    public static String getStickerPrefix(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }
}
