package common.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lib.common.async.task.base.BackgroundTask;

/**
 * Unpacks a downloaded zip archive into its folder. Parameters: the name of the archive's index
 * entry, the folder (ending with a separator) and the archive's file name there. The index names,
 * one a line, the files that the material must hold; those that did not come are reported.
 */
public class ArchiveExtractTask extends BackgroundTask<String, Void, List<String>> {
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private Callback callback;

    public void setCancelled(AtomicBoolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The files that the index names and the folder lacks; null when the archive can't be read. */
    @Override
    protected List<String> doInBackground(String... params) {
        File folder = new File(params[1]);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(folder, params[2])))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null && !cancelled.get(); entry = zip.getNextEntry()) {
                File out = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    copy(zip, out);
                }
            }
            List<String> missing = missingFiles(folder, params[0]);
            // No index: nothing is required; an index that can't be read fails the download.
            return missing != null ? missing : new File(folder, params[0]).exists() ? null : new ArrayList<>();
        } catch (IOException e) {
            return null;
        }
    }

    /** The files that the folder's index names and the folder lacks; null when it has no readable index. */
    public static List<String> missingFiles(File folder, String indexName) {
        File index = new File(folder, indexName);
        if (!index.exists()) {
            return null;
        }
        List<String> missing = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(index.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !new File(folder, line.trim()).exists()) {
                    missing.add(line.trim());
                }
            }
        } catch (IOException e) {
            return null;
        }
        return missing;
    }

    private static void copy(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        }
    }

    @Override
    protected void onPostExecute(List<String> missing) {
        if (callback == null) {
            return;
        }
        if (missing == null || !missing.isEmpty()) {
            callback.onMissingFiles(missing);
        } else {
            callback.onComplete();
        }
    }

    public interface Callback {
        void onComplete();

        void onMissingFiles(List<String> missingFiles);
    }
}
