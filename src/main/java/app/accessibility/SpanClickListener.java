/*
 * A callback interface that receives the clicked text view and a SpanKind and returns a boolean;
 * the nested abstract SpanKind subclasses are empty and add no members.
 */
package app.accessibility;

import android.view.View;

public interface SpanClickListener {
    boolean onSpanClick(View textView, SpanKind type);

    abstract class SpanKindB extends SpanKind {

    }

    abstract class SpanKindC extends SpanKind {

    }

    abstract class SpanKindE extends SpanKind {

    }

    abstract class SpanKindD extends SpanKind {

    }

    abstract class SpanKindG extends SpanKind {

    }

    abstract class SpanKindH extends SpanKind {

    }

    abstract class SpanKindF extends SpanKind {

    }

    public abstract class SpanKind {

    }
}
