// Stand-in for RxDownload2's DownloadStatus (not served): how much of a download has arrived.
package zlc.season.rxdownload2.entity;

import java.util.Locale;

public class DownloadStatus {
    /** The server sent no length, so the total is not known. */
    public boolean isChunked;
    private long totalSize;
    private long downloadSize;

    public DownloadStatus() {
    }

    public DownloadStatus(boolean isChunked, long downloadSize, long totalSize) {
        this.isChunked = isChunked;
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    /** 0 to 100; 0 while the total is not known. */
    public double getPercentNumber() {
        return totalSize <= 0 ? 0 : downloadSize * 100.0 / totalSize;
    }

    /** The sizes as shown beside the progress, e.g. "1.20MB/3.40MB"; only the first when chunked. */
    public String getFormatStatusString() {
        return isChunked ? formatSize(downloadSize) : formatSize(downloadSize) + "/" + formatSize(totalSize);
    }

    private static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
