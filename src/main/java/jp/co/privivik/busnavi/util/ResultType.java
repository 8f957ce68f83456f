package jp.co.privivik.busnavi.util;

/**
 * Search result types, sent as noritsugicnt: direct routes only, or routes with a transfer.
 */
public class ResultType {
    public static final Integer DIRECT = 0;
    public static final Integer TRANSFER = 1;
}
