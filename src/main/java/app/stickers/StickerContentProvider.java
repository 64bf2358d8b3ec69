/*
 * Serves the app's sticker packs as a read-only content provider: onCreate registers four URI
 * patterns on one shared matcher, and query, openAssetFile and getType each branch on the code it
 * returns. query builds in-memory cursors, with pack rows made by addPack and sticker rows from a
 * pack found by the URI's last segment. openAssetFile opens a file from a pack's folder. Insert,
 * delete and update all throw.
 */
package app.stickers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Hands the app's sticker packs to WhatsApp: the packs' details under metadata/, each pack's
 * stickers under stickers/<id>, and the files under stickers_asset/<id>/<file>.
 */
public class StickerContentProvider extends ContentProvider {
    public static final String AUTHORITY = "luxury.art.sticker.maker.whatsApp.stickercontentprovider";
    private static final int METADATA = 1, METADATA_ONE = 2, STICKERS = 3, ASSET = 4;
    /**
     * The order of these 13 names must match the order of values in addPack's row, since
     * MatrixCursor pairs them by position.
     */
    private static final String[] PACK_COLUMNS = {"sticker_pack_identifier", "sticker_pack_name",
            "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
            "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers",
            "animated_sticker_pack"};

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        matcher.addURI(AUTHORITY, "metadata", METADATA);
        matcher.addURI(AUTHORITY, "metadata/*", METADATA_ONE);
        matcher.addURI(AUTHORITY, "stickers/*", STICKERS);
        matcher.addURI(AUTHORITY, "stickers_asset/*/*", ASSET);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = matcher.match(uri);
        if (match == METADATA) {
            MatrixCursor cursor = new MatrixCursor(PACK_COLUMNS);
            // The registry is reloaded before the full listing, so the rows reflect packs
            // currently on disk.
            StickerRegistry.loadPacks(getContext());
            for (StickerPack pack : StickerRegistry.getPacks()) {
                addPack(cursor, pack);
            }
            return cursor;
        }
        // Only METADATA_ONE and STICKERS get past here; any other code, including NO_MATCH,
        // throws.
        if (match != METADATA_ONE && match != STICKERS) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // For both patterns the last segment is the pack identifier; an unknown one gives null,
        // which yields an empty cursor rather than an error.
        StickerPack pack = StickerRegistry.findPack(uri.getLastPathSegment(), getContext());
        if (match == METADATA_ONE) {
            MatrixCursor cursor = new MatrixCursor(PACK_COLUMNS);
            if (pack != null) {
                addPack(cursor, pack);
            }
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
        if (pack != null) {
            for (Sticker sticker : pack.getStickers()) {
                // Emojis are joined with commas, so a sticker with none gets an empty string.
                cursor.addRow(new Object[]{sticker.getFileName(), TextUtils.join(",", sticker.emojis)});
            }
        }
        return cursor;
    }

    private static void addPack(MatrixCursor cursor, StickerPack pack) {
        // Both store-link columns are empty strings, and the last two columns are 0, so caching is
        // not refused and the pack is not marked animated.
        cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile, "", "",
                pack.publisherEmail, pack.publisherWebsite, pack.privacyPolicyWebsite, pack.licenseAgreementWebsite,
                pack.version, 0, 0});
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // For stickers_asset/p1/a.webp the segments are [stickers_asset, p1, a.webp], so get(1) is
        // the pack folder name and get(2) is the file, giving files/stickers/p1/a.webp.
        if (matcher.match(uri) != ASSET) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(StickerFileUtils.getStickerDirectory(getContext(), segments.get(1)), segments.get(2));
        // The file is opened read-only whatever mode was asked, and UNKNOWN_LENGTH lets the reader
        // read to the end.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(Uri uri) {
        switch (matcher.match(uri)) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_ONE:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case ASSET:
                // Only a name ending exactly in ".png", such as tray.png, is reported as PNG;
                // every other asset counts as WebP.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
