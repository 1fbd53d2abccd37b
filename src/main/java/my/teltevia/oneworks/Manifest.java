/*
 * Holds permission name strings as constants, so code can refer to each one by field instead of by
 * literal.
 */
package my.teltevia.oneworks;

public final class Manifest {
    public static final class permission {
        public static final String CALL_PHONE="android.permission.CALL_PHONE";
        public static final String ACCESS_FINE_LOCATION="android.permission.ACCESS_FINE_LOCATION";
        public static final String C2D_MESSAGE="com.example.gcm.permission.C2D_MESSAGE";
    }
}
