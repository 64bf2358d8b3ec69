package app.download;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.util.BitmapUtils2;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import common.download.ArchiveExtractTask;
import common.download.FileFetcher;
import common.download.PathCodec;
import common.ui.dialog.DownloadDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import luxury.art.sticker.maker.whatsApp.R;

/**
 * Downloads files and extracts the downloaded archive.
 */
public class Downloader {

    public Context context;

    public Downloader(Context context) {
        this.context = context;
    }

    /**
     * Downloads two files, then extracts the second one into the destination folder.
     *
     * @param context          the host context
     * @param firstFileUrl     the url of the first file
     * @param archiveUrl     the url of the archive
     * @param message          the display message while downloading
     * @param fileBaseName     the base name of the files
     * @param downloadCallback the call-back
     * @param destPath         the dest path
     */
    public void download(final Context context, String firstFileUrl, String archiveUrl,
                         String message, String fileBaseName,
                         final DownloadListener downloadCallback, String destPath) {
        // An empty destination is reported as a failure before any file, dialog or fetch is
        // created.
        if (BitmapUtils2.isNullOrEmpty(destPath)) {
            if (downloadCallback != null) {
                downloadCallback.onFailure();
            }

            return;
        }

        // The temporary ".io" file lives under destPath + fileBaseName. The main fetch writes to
        // it, and the extract task later reads it.
        final File tempEncodedFile = BitmapUtils2.resolveFile(fileBaseName + ".io",
                this.context, destPath + fileBaseName, "");
        final AtomicBoolean cancelled = new AtomicBoolean(false);

        // This return is silent: the listener is not told when the file can't be resolved or has
        // no directory parent.
        if (tempEncodedFile == null || !tempEncodedFile.getParentFile().isDirectory()) {
            return;
        }

        final File encodedFile = BitmapUtils2.resolveFile(PathCodec.encode(fileBaseName), context,
                destPath, ""
        );
        final DownloadDialog downloadDialog = new DownloadDialog(context);
        downloadDialog.setMessage(message);
        downloadDialog.setProgress(0);

        // cancels the download and updates the UI
        downloadDialog.setOnCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag stops a repeated dialog event from cancelling the fetch twice. The
                // extract task and TaskResultCallback read the same instance.
                if (!cancelled.get()) {
                    FileFetcher.cancel(context);
                }

                cancelled.set(true);
                if (downloadCallback != null) {
                    downloadCallback.onSuccess();
                }
            }
        });
        downloadDialog.show();
        final DownloadTask downloadTask = new DownloadTask(tempEncodedFile, downloadDialog, cancelled, downloadCallback, encodedFile,
                context, fileBaseName);
        // The archive is fetched once the first file has come, and a failed first file fails the
        // download; the archive's task drives progress, extraction and the listener.
        FileFetcher.fetch(context, firstFileUrl, null, new FileAsyncHttpResponseHandler(encodedFile) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                FileFetcher.fetch(context, archiveUrl, null, downloadTask);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                downloadTask.onFailure(statusCode, headers, throwable, file);
            }
        });
    }

    /**
     * Downloads a File and either reports progress or errors.
     */
    public class DownloadTask extends FileAsyncHttpResponseHandler {

        /**
         * The same AtomicBoolean the dialog's cancel listener sets.
         */
        public final AtomicBoolean cancelled;
        public final DownloadListener listener;
        public final File encodedFile;
        public final Context context;
        public final DownloadDialog dialog;
        public final String fileBaseName;

        public DownloadTask(File tempEncodedFile, DownloadDialog dialog,
                            AtomicBoolean cancelled, DownloadListener listener, File encodedFile,
                            Context context, String fileBaseName
        ) {
            super(tempEncodedFile);
            this.dialog = dialog;
            this.cancelled = cancelled;
            this.listener = listener;
            this.encodedFile = encodedFile;
            this.context = context;
            this.fileBaseName = fileBaseName;
        }

        @Override
        public void onSuccess(int i, Header[] headers, File encodedFile) {
            // folder of the downloaded file
            String encodedPath = encodedFile.getAbsolutePath();
            // Keeps the trailing separator, so "/a/b/x.io" gives "/a/b/" as the extraction folder.
            String restorePath = encodedPath.substring(0,
                    encodedPath.lastIndexOf(File.separator) + 1
            );

            // starts task that extracts the .io resource
            ArchiveExtractTask archiveExtractTask = new ArchiveExtractTask();
            archiveExtractTask.setCancelled(cancelled);
            archiveExtractTask.setCallback(
                    new TaskResultCallback(this, restorePath));
            // The argument order is the encoded name, then the target folder, then the archive
            // file name.
            archiveExtractTask.execute(new String(PathCodec.encodedName), restorePath,
                    fileBaseName + ".io");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
            if (listener != null) {
                listener.onFailure();
            }

            if (context != null) {
                Toast.makeText(context, R.string.download_failure, Toast.LENGTH_SHORT).show();
            }

            // Dismissal comes last so the listener and toast run first. An
            // IllegalArgumentException from a dialog that is already gone is swallowed.
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }

        @Override
        public void onProgress(long byteWritten, long byteTotalSize) {
            // A zero or unknown total leaves the bar where it is and avoids dividing by zero. For
            // example, 512 of 2048 bytes gives 25. The text is still updated.
            if (byteTotalSize > 0) {
                dialog.setProgress((int) (100f * byteWritten / byteTotalSize));
            }

            String message = BitmapUtils2.formatProgress(byteWritten, byteTotalSize);
            dialog.setProgressText(message);
        }
    }

    /**
     * Called when the task has finished.
     */
    public class TaskResultCallback implements ArchiveExtractTask.Callback {

        public final DownloadTask task;
        public final String restorePath;

        public TaskResultCallback(DownloadTask task, String restorePath) {
            this.task = task;
            this.restorePath = restorePath;
        }

        @Override
        public void onComplete() {
            // The outcome depends only on the shared flag. Unless the download was cancelled, the
            // encoded file is moved into the extraction folder and success is reported; otherwise
            // failure is reported and a toast is shown.
            if (!task.cancelled.get()) {
                BitmapUtils2.moveFile(task.encodedFile, restorePath);

                if (task.listener != null) {
                    task.listener.onSuccess();
                }
            } else {
                if (task.listener != null) {
                    task.listener.onFailure();
                }

                if (task.context != null) {
                    Toast.makeText(task.context, R.string.download_failure, Toast.LENGTH_SHORT)
                            .show();
                }
            }

            try {
                task.dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }

        @Override
        public void onMissingFiles(List<String> missingFiles) {
            if (task.listener != null) {
                // A null list is reported as a plain failure. Any non-null list, even an empty
                // one, goes to onMissingFiles.
                if (missingFiles == null) {
                    task.listener.onFailure();
                } else {
                    task.listener.onMissingFiles(missingFiles);
                }
            }

            try {
                task.dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Callback interface.
     */
    public interface DownloadListener {
        /**
         * Called on the main download flow's positive outcomes, and also from the dialog's cancel
         * listener.
         */
        void onSuccess();

        void onFailure();

        void onMissingFiles(List<String> missingFiles);
    }
}
