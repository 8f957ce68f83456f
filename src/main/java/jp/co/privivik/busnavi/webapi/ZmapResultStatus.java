/*
 * Holds the status block of a search response; code "0000" means success.
 */
package jp.co.privivik.busnavi.webapi;

import java.io.Serializable;

class ZmapResultStatus implements Serializable {
    private String code;
    private String text;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
