/*
 * Holds a searchlist answer that Gson fills by field name: a response string, an update-time
 * string and a list of operate types. Each operate type pairs a code with a name and an English
 * name. OperateType also converts arrays of itself to and from JSON text, falling back to an empty
 * JSON array or an empty Java array instead of throwing.
 */
package jp.co.privivik.busnavi.webapi;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * searchlistレスポンス.
 */
public class SearchlistResponse implements Serializable {

    /**
     * 運行種別.
     */
    private List<OperateType> jkn_shubetsu;

    public List<OperateType> getJkn_shubetsu() {
        return jkn_shubetsu;
    }

    public void setJkn_shubetsu(final List<OperateType> jkn_shubetsu) {
        this.jkn_shubetsu = jkn_shubetsu;
    }

    /** レスポンス. */
    private String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(final String response) {
        this.response = response;
    }

    /** 更新日時. */
    private String updtime;

    public String getUpdtime() {
        return updtime;
    }

    public void setUpdtime(final String updtime) {
        this.updtime = updtime;
    }

    /**
     * 運行種別.
     */
    public static class OperateType implements Serializable {

        /**
         * Text that toJson returns for null or failed input; fromJson turns it back into an empty
         * array.
         */
        public static final String EMPTY_STRING = "[]";

        /**
         * One shared zero-length array that fromJson returns for null input or a RuntimeException,
         * so those paths hand back no null.
         */
        public static final OperateType[] EMPTY_ARRAY = new OperateType[0];

        /** 運行種別コード. */
        private String operate_cd;

        /** 運行種別名. */
        private String operate_name;

        /** 運行種別（英語）. */
        private String operate_name_en;

        /**
         * コンストラクタ.
         * @param operate_cd 運行種別コード
         * @param operate_name 運行種別名
         * @param operate_name_en 運行種別（英語）
         */
        public OperateType(final String operate_cd, final String operate_name, final String operate_name_en) {
            this.operate_cd = operate_cd;
            this.operate_name = operate_name;
            this.operate_name_en = operate_name_en;
        }

        /**
         * Serializes with a fresh default Gson. A null array yields "[]", and so does any
         * RuntimeException, after its stack trace is printed.
         */
        public static String toJson(final OperateType[] list) {
            if (list == null) {
                return EMPTY_STRING;
            }
            try {
                Gson gson = new Gson();
                return gson.toJson(list);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return EMPTY_STRING;
            }
        }

        /**
         * Parses JSON text such as [{"operate_cd":"1","operate_name":"a","operate_name_en":"b"}]
         * into OperateType objects through Gson's field mapping. Null input and a RuntimeException
         * both give EMPTY_ARRAY.
         */
        public static OperateType[] fromJson(final String jsonString) {
            try {
                if (jsonString == null) {
                    return EMPTY_ARRAY;
                }
                Gson gson = new Gson();
                return gson.fromJson(jsonString, OperateType[].class);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return EMPTY_ARRAY;
            }
        }

        /**
         * String conversion shows only operate_cd, which may be null.
         */
        @Override
        public String toString() {
            return getOperate_cd();
        }

        public String getOperate_cd() {
            return operate_cd;
        }

        public void setOperate_cd(final String operate_cd) {
            this.operate_cd = operate_cd;
        }

        public String getOperate_name() {
            return operate_name;
        }

        public void setOperate_name(final String operate_name) {
            this.operate_name = operate_name;
        }

        public String getOperate_name_en() {
            return operate_name_en;
        }

        public void setOperate_name_en(final String operate_name_en) {
            this.operate_name_en = operate_name_en;
        }
    }
}
