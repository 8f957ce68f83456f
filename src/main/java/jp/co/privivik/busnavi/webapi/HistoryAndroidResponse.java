/*
 * Holds three strings read by position from one CSV row. MasterDataService builds it from the
 * first row of the history_android listing.
 */
package jp.co.privivik.busnavi.webapi;

/**
 * 一括ダウンロード可能なデータを教える
 */
public class HistoryAndroidResponse {
    private String latest;
    private String prev;
    private String version;

    public HistoryAndroidResponse(String[] readNext) {
        // A null row leaves all three fields null rather than empty. A short row such as ["a"]
        // gives latest "a" and empty strings for prev and version.
        if (readNext == null) {
            return;
        }

        this.latest = readNext.length > 0 ? readNext[0] : "";
        this.prev = readNext.length > 1 ? readNext[1] : "";
        this.version = readNext.length > 2 ? readNext[2] : "" ;
    }

    public String getLatest() {
        return this.latest;
    }

    public void setLatest(String latest) {
        this.latest = latest;
    }

    public String getPrev() {
        return this.prev;
    }

    public void setPrev(String prev) {
        this.prev = prev;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
