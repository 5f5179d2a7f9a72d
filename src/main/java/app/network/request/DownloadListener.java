package app.network.request;

import java.io.File;

/**
 * Receives download progress and the outcome of the download.
 */
public interface DownloadListener {
    /**
     * The progress value is given together with the byte counts that it is based on.
     */
    void onProgress(int progress, long totalSize, long downloadedSize);

    /**
     * Reports the file (null when the download failed) and whether it was already in the cache.
     */
    void onComplete(File file, boolean fromCache);
}
