/*
 * Drives the signature screen with synthetic touches. open() starts CaptureSignature with a client
 * id, and stroke() feeds the pad a down event, moves and an up event. The tests check finishing,
 * the result code, the status extra and the client's PNG in the files folder. The last test starts
 * from the launcher screen, feeds it a finished result and reads its toast.
 */
package com.zallalio.tplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CaptureSignatureTest {

    private CaptureSignature open(int clientId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureSignature.class);
        intent.putExtra("signed by", "you");
        intent.putExtra("clientId", clientId);
        return Robolectric.buildActivity(CaptureSignature.class, intent).setup().get();
    }

    /**
     * Coordinates come as x,y pairs. The first pair is ACTION_DOWN, the last is ACTION_UP and any
     * pair between is ACTION_MOVE. Three pairs give down, move, up. Event times step by the array
     * index so they keep rising.
     */
    private static void stroke(View pad, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
    }

    /**
     * The file name carries the client id, so client 7 maps to signature_7.png in the files
     * folder.
     */
    private static File signatureFile(int clientId) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "signature_" + clientId + ".png");
    }

    @Test
    public void drawnSignatureIsSavedForTheClient() {
        CaptureSignature activity = open(7);
        // The touches go to the first child of the pad frame, the drawing view, and not to the
        // frame itself.
        View pad = ((FrameLayout) activity.findViewById(R.id.signature_pad)).getChildAt(0);
        stroke(pad, 10, 10, 60, 40, 120, 20);
        activity.findViewById(R.id.signature_save).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("done", shadowOf(activity).getResultIntent().getStringExtra("status"));
        File file = signatureFile(7);
        assertTrue(file.exists() && file.length() > 0);
    }

    @Test
    public void backLeavesNoSignature() {
        CaptureSignature activity = open(8);
        stroke(((FrameLayout) activity.findViewById(R.id.signature_pad)).getChildAt(0), 10, 10, 60, 40);
        // Back after drawing must cancel and write no file, even though strokes were made.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(signatureFile(8).exists());
    }

    @Test
    public void launcherToastsWhenTheSignatureIsDone() {
        CaptureSignatureActivity launcher = Robolectric.buildActivity(CaptureSignatureActivity.class).setup().get();
        launcher.findViewById(R.id.signature).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CaptureSignature.class.getName(), started.getComponent().getClassName());

        // receiveResult hands the launcher a result for the intent it started, as if
        // CaptureSignature had finished with status "done".
        shadowOf(launcher).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("status", "done"));
        assertEquals("Signature capture successful!", ShadowToast.getTextOfLatestToast());
    }
}
