/*
 * Holds one search response: a status with code and text, an info block with the hit count, and
 * the list of result items. The flat code, text and hit accessors delegate to status and info, so
 * those objects must be set before the accessors are used.
 */
package jp.co.privivik.busnavi.webapi;

import java.io.Serializable;
import java.util.ArrayList;

public class ZmapResult implements Serializable {
    private ZmapResultStatus status;
    private ZmapResultInfo info;
    private ArrayList<ZmapResultItem> item;

    /**
     * True only when the status code is exactly "0000". Like the other delegating accessors, it
     * assumes status is not null.
     */
    public boolean isValid() {
        return "0000".equals(status.getCode());
    }

    public String getCode() {
        return status.getCode();
    }

    public void setCode(String code) {
        status.setCode(code);
    }

    public String getText() {
        return status.getText();
    }

    public void setText(String text) {
        status.setText(text);
    }

    public int getHit() {
        return info.getHit();
    }

    public void setHit(int hit) {
        info.setHit(hit);
    }

    public ZmapResultStatus getStatus() {
        return status;
    }

    public void setStatus(ZmapResultStatus status) {
        this.status = status;
    }

    public ZmapResultInfo getInfo() {
        return info;
    }

    public void setInfo(ZmapResultInfo info) {
        this.info = info;
    }

    public ArrayList<ZmapResultItem> getItem() {
        return item;
    }

    public void setItem(ArrayList<ZmapResultItem> item) {
        this.item = item;
    }
}
