/*
 * Wraps an AlertDialog around a layout inflated once in the constructor. The setters write
 * straight into that layout's views, so they work before or after show. show builds the dialog
 * with a Cancel button tied to the listener set so far, and Back or an outside touch cannot close
 * it.
 */
package common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import luxury.art.sticker.maker.whatsApp.R;

/**
 * The dialog that a download shows: what is downloaded, a progress bar with the bytes so far, and
 * a Cancel button.
 */
public class DownloadDialog {
    private final Context context;
    private final View view;
    private DialogInterface.OnClickListener cancelListener;
    private AlertDialog dialog;

    public DownloadDialog(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);
    }

    public void setMessage(String message) {
        ((TextView) view.findViewById(R.id.download_message)).setText(message);
    }

    public void setProgress(int percent) {
        ((ProgressBar) view.findViewById(R.id.download_progress)).setProgress(percent);
    }

    public void setProgressText(String text) {
        ((TextView) view.findViewById(R.id.download_progress_text)).setText(text);
    }

    /**
     * The listener is read only when show builds the dialog, so it must be set before show to take
     * effect.
     */
    public void setOnCancelListener(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
    }

    public void show() {
        dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false)
                .setNegativeButton(R.string.cancel, cancelListener).show();
    }

    public void dismiss() {
        // Before show there is no dialog, and dismiss does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
