/*
 * A clickable text span that, on click, hands an ActionTarget a stored action code plus a bundle
 * carrying the span's id.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilitySpan extends ClickableSpan {

    private final ActionTarget target;
    private final int action;
    private final int spanId;

    /**
     * The first argument is stored as the span id put in the bundle, and the third as the action
     * code passed to performAction.
     */
    public AccessibilitySpan(int actionId, ActionTarget target, int virtualViewId) {
        spanId = actionId;
        this.target = target;
        action = virtualViewId;
    }

    @Override
    public void onClick(View view) {
        Bundle arguments = new Bundle();
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        target.performAction(action, arguments);
    }
}
