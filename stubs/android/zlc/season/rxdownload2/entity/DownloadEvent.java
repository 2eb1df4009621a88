// Stand-in for RxDownload2's DownloadEvent (not served): a download's state at one moment.
package zlc.season.rxdownload2.entity;

public class DownloadEvent {
    private final String url;
    private final int flag;
    private final DownloadStatus downloadStatus;
    private final Throwable error;

    public DownloadEvent(String url, int flag, DownloadStatus downloadStatus, Throwable error) {
        this.url = url;
        this.flag = flag;
        this.downloadStatus = downloadStatus;
        this.error = error;
    }

    public String getUrl() {
        return url;
    }

    public int getFlag() {
        return flag;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    /** Why the download failed; set with the flag FAILED. */
    public Throwable getError() {
        return error;
    }
}
