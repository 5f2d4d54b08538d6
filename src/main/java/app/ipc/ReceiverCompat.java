/*
 * Registers a broadcast receiver, using the flags-taking overload with flags value 2 only where
 * SdkCheck reports support; the inner ternary repeats that check, so it always yields 2.
 */
package app.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class ReceiverCompat extends androidx.core.content.a_2 {

    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filters) {
        return SdkCheck.supportsReceiverFlags() ? context.registerReceiver(receiver, filters, (true != SdkCheck.supportsReceiverFlags() ? 0 : 2)) : context.registerReceiver(receiver, filters);
    }
}
