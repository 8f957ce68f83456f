package jp.co.privivik.busnavi.webapi;

import android.text.TextUtils;

/**
 * Reply to POST /reports: the id of the stored report, or an error code.
 */
public class ReportResponse {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String id;
        private String error_code;

        public String getId() {
            return id;
        }

        public String getError_code() {
            return error_code;
        }

        /**
         * Valid when the report got an id and no error code other than "0".
         */
        public boolean isVallid() {
            return !TextUtils.isEmpty(id) && (TextUtils.isEmpty(error_code) || "0".equals(error_code));
        }
    }
}
