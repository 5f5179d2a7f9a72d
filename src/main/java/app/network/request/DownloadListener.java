package app.network.request;

import java.io.File;

/**
 * Receives download progress and the outcome of the download.
 */
public interface DownloadListener {
    /**
     * The progress value is given together with the byte counts that it is based on.
     */
    void onProgress(int progress, long downloadedSize, long totalSize);

    /**
     * Reports the file together with a success flag.
     */
    void onComplete(File file, boolean success);
}
