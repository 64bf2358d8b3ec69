package app.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with a positive answer that runs the listener, and, when asked for, a Cancel answer.
 */
public class ConfirmDialog {
    public static AlertDialog show(Context context, String title, String message, String positive, boolean cancelable,
                                   boolean withCancel, DialogInterface.OnClickListener onPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, onPositive);
        if (withCancel) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        return builder.show();
    }
}
