package jp.co.privivik.busnavi.webapi;

import java.util.Date;

/**
 * information.json: a server-status notice, shown while displayed_to lies in the future.
 */
public class InformationResponse {
    private String subject;
    private String description;
    private Date displayed_to;

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public Date getDisplayed_to() {
        return displayed_to;
    }
}
