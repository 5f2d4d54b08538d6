/*
 * Backs a spinner with a fixed SpinnerItem array and shows each item's title in black, both in the
 * closed spinner and in its drop-down list. The count and the items come straight from the array,
 * and each position also serves as the item id.
 */
package app.support;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class ItemAdapter extends ArrayAdapter {
    private Context context;
    private SpinnerItem[] items;

    public ItemAdapter(Context context, int textViewResourceId, SpinnerItem[] items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public SpinnerItem getItem(int position) {
        return items[position];
    }

    @Override
    public int getCount() {
        return items.length;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        // The superclass inflates or reuses the row, so the cast needs the textViewResourceId
        // layout to be a plain TextView. The item's title then replaces the text the superclass
        // set.
        TextView tv = (TextView) super.getDropDownView(position, cnvtView, prnt);
        //set the text color of the text to be displayed
        tv.setTextColor(Color.BLACK);
        tv.setText(items[position].getTitle());
        return tv;
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        TextView tv = (TextView)super.getView(pos, cnvtView, prnt);
        //set the text color of your choice
        tv.setTextColor(Color.BLACK);
        // Same treatment as the drop-down row, so the selected item looks the same as it did in
        // the list.
        tv.setText(items[pos].getTitle());
        return tv;
    }

}
