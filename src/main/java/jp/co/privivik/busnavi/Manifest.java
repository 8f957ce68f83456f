/*
 * Holds this app's custom permission name as a nested string constant.
 */
package jp.co.privivik.busnavi;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "jp.co.privivik.busnavi.MAPS_RECEIVE";
    }
}
