package app.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.effects.util.BitmapMatrixUtils;

/**
 * A sticker pack as WhatsApp reads it through StickerContentProvider: its names, a tray icon and
 * the stickers, each a 512 px WebP in the pack's folder.
 */
public class StickerPack {
    public static final int STICKER_SIZE = 512;
    public static final int TRAY_SIZE = 96;
    public static final String TRAY_FILE = "tray.png";

    public String identifier;
    public String name;
    public String publisher;
    public String trayImageFile;
    public String publisherEmail;
    public String publisherWebsite;
    public String privacyPolicyWebsite;
    public String licenseAgreementWebsite;
    public String version;
    public List<Sticker> stickers = new ArrayList<>();

    /** Writes the tray icon, the picture fitted into 96 px, into the pack's folder. */
    public StickerPack(String identifier, String name, String publisher, File trayImage, String publisherEmail,
                       String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite,
                       Context context, String version) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.version = version;
        this.trayImageFile = TRAY_FILE;
        write(fit(BitmapFactory.decodeFile(trayImage.getPath()), TRAY_SIZE), new File(getDirectory(context), TRAY_FILE),
                Bitmap.CompressFormat.PNG);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public File getDirectory(Context context) {
        File dir = new File(StickerFileUtils.getStickerDirectory(context, identifier));
        dir.mkdirs();
        return dir;
    }

    /**
     * Adds the picture as a WebP sticker named after it, fitted into 512 px when fitToSize is set.
     * Without a file, a blank placeholder named 010420tmp is added, since a pack needs three
     * stickers; a later real sticker takes a placeholder's place.
     */
    public void addSticker(Context context, File file, String emoji, boolean fitToSize) {
        String fileName;
        Bitmap bitmap;
        if (file == null) {
            fileName = "010420tmp" + stickers.size() + ".webp";
            bitmap = Bitmap.createBitmap(STICKER_SIZE, STICKER_SIZE, Bitmap.Config.ARGB_8888);
        } else {
            fileName = StickerFileUtils.getStickerPrefix(file.getName()) + ".webp";
            bitmap = BitmapFactory.decodeFile(file.getPath());
            if (fitToSize) {
                bitmap = fit(bitmap, STICKER_SIZE);
            }
        }
        File out = new File(getDirectory(context), fileName);
        write(bitmap, out, Bitmap.CompressFormat.WEBP);
        List<String> emojis = emoji.isEmpty() ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(emoji));
        stickers.add(new Sticker(fileName, out, emojis));
    }

    /** The bitmap scaled to fit a square of the given side, centred on transparency. */
    private static Bitmap fit(Bitmap bitmap, int side) {
        Bitmap square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        new Canvas(square).drawBitmap(bitmap, BitmapMatrixUtils.getFitMatrix(bitmap, side, side), null);
        return square;
    }

    private static void write(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return identifier + " " + name + " v" + version + " " + stickers.size() + " stickers";
    }
}
