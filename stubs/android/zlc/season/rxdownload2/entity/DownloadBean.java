// Stand-in for RxDownload2's DownloadBean (not served): a download to start, with the app's extras.
package zlc.season.rxdownload2.entity;

public class DownloadBean {
    private final String url;
    private final String extra1;
    private final String extra2;
    private final String extra3;
    private final String extra4;

    private DownloadBean(Builder builder) {
        url = builder.url;
        extra1 = builder.extra1;
        extra2 = builder.extra2;
        extra3 = builder.extra3;
        extra4 = builder.extra4;
    }

    public String getUrl() {
        return url;
    }

    public String getExtra1() {
        return extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public String getExtra4() {
        return extra4;
    }

    public static class Builder {
        private final String url;
        private String extra1;
        private String extra2;
        private String extra3;
        private String extra4;

        public Builder(String url) {
            this.url = url;
        }

        public Builder setExtra1(String extra1) {
            this.extra1 = extra1;
            return this;
        }

        public Builder setExtra2(String extra2) {
            this.extra2 = extra2;
            return this;
        }

        public Builder setExtra3(String extra3) {
            this.extra3 = extra3;
            return this;
        }

        public Builder setExtra4(String extra4) {
            this.extra4 = extra4;
            return this;
        }

        public DownloadBean build() {
            return new DownloadBean(this);
        }
    }
}
