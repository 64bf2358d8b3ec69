/*
 * Callback that receives a progress value as a single int.
 */
package app.listener;

public interface ProgressListener {
    void onProgress(int progress);
}
