/*
 * Extends RadioGroup so that radio buttons placed inside nested layouts, such as rows, still act
 * as one group. When a layout is added directly to the group, every RadioButton at any depth
 * inside it is found. Each gets an id if it lacks one, is checked in the group if already checked,
 * and gets a listener that routes its check to the group's check. Removing the layout detaches
 * those listeners.
 */
package com.zallalio.tplus.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class MultiRowsRadioGroup extends RadioGroup {

    /**
     * Re-entry guard for check, set only while super.check runs.
     */
    private boolean updating = false;

    public MultiRowsRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerHierarchyListener();
    }

    /**
     * A null root yields an empty list.
     */
    private ArrayList getRadioButtons(ViewGroup root) {
        if (root == null) return new ArrayList();

        ArrayList rbs = new ArrayList();
        collectRadioButtons(root, rbs);
        return rbs;
    }

    /**
     * Walks the tree depth-first in child order and collects buttons at every level.
     */
    private void collectRadioButtons(ViewGroup parent, ArrayList rbs) {
        for (int i = 0, child_count = parent.getChildCount(); i < child_count; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RadioButton) {
                rbs.add((RadioButton) child);

            } else if (child instanceof ViewGroup) {
                collectRadioButtons((ViewGroup) child, rbs);
            }
        }
    }

    private void registerHierarchyListener() {
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Only views added directly to this group are scanned, and direct RadioButton
                // children return early here.
                if (parent != MultiRowsRadioGroup.this) return;
                if (!(child instanceof ViewGroup)) return;

                ArrayList<RadioButton> rbs = getRadioButtons((ViewGroup) child);
                for (final RadioButton radioButton : rbs) {
                    int id;
                    // A generated id makes sure check(id) can address a button declared without
                    // one.
                    if ((id = radioButton.getId()) == View.NO_ID) {
                        radioButton.setId(id = View.generateViewId());
                    }
                    if (radioButton.isChecked()) {
                        check(id);
                    }
                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The listener is detached around check so it cannot run again while
                            // the group updates button states, and is restored afterwards.
                            if (isChecked) {
                                radioButton.setOnCheckedChangeListener(null);
                                check(buttonView.getId());
                                radioButton.setOnCheckedChangeListener(this);
                            }
                        }
                    });
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (parent != MultiRowsRadioGroup.this) return;
                if (!(child instanceof ViewGroup)) return;

                // Removed buttons lose their listener so they no longer drive this group.
                ArrayList rbs = getRadioButtons((ViewGroup) child);
                for (Object o : rbs) {
                    ((RadioButton) o).setOnCheckedChangeListener(null);
                }
            }
        });
    }

    /**
     * Calls arriving while updating is set are dropped, which stops state changes triggered inside
     * super.check from recursing.
     */
    @Override
    public void check(int id) {
        if (updating) return;
        updating = true;
        super.check(id);
        updating = false;
    }

}
