/*
 * Holds the hit count of a search response, which ZmapResult exposes through getHit.
 */
package jp.co.privivik.busnavi.webapi;

import java.io.Serializable;

class ZmapResultInfo implements Serializable {
    private int hit;

    public int getHit() {
        return hit;
    }

    public void setHit(int hit) {
        this.hit = hit;
    }
}
