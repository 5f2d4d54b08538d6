/*
 * Gives FLAG_IMMUTABLE on API 23 and later and zero on earlier versions, so it can be OR-ed into
 * PendingIntent flags.
 */
package binder;

import android.app.PendingIntent;
import android.os.Build;

public abstract class PendingFlags {

    public static final int flagImmutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;

}
