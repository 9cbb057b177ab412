/*
 * Lets a spinner of Impressoras show each printer's name: every row is the ArrayAdapter's own view
 * for the given layout with only its text replaced.
 */
package br.com.quadator.genprint.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Shows each printer by its name, in the given layout, both closed and in the drop-down.
 */
public class SpinAdapter extends ArrayAdapter<Impressoras> {

    public SpinAdapter(Context context, int textViewResourceId, Impressoras[] values) {
        super(context, textViewResourceId, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the layout's root to be a TextView; convertView is reused by the parent.
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(getItem(position).getNome());
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down reuses the closed view, so both show the same layout and name.
        return getView(position, convertView, parent);
    }
}
