/*
 * Feeds a Spinner from a list of Spinnerable items, showing each item's getDisplayValue text in
 * both the closed spinner and its drop-down. The list passed in drives getCount, getItem and both
 * view methods instead of ArrayAdapter's own storage, so ArrayAdapter's add or remove methods do
 * not change what this adapter shows.
 */
package com.welrivan.caribbeanrecaudo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrivan.caribbeanrecaudo.help.Spinnerable;

import java.util.List;

/**
 * Carga información genérica.
 * @project CaribbeanRecaudo.
 *
 */
public class SimpleAdapter<T extends Spinnerable> extends ArrayAdapter<T> {

    private List<T> lstValues;

    public SimpleAdapter(Context context, List<T> lstValues) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
        this.lstValues = lstValues;
    }

    @Override
    public int getCount() {
        return this.lstValues.size();
    }

    @Override
    public T getItem(int position) {
        return this.lstValues.get(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Builds a fresh simple_spinner_dropdown_item view on every call rather than reusing
        // convertView, and fills its text1 view.
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View item = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        TextView textView = (TextView) item.findViewById(android.R.id.text1);

        textView.setText(lstValues.get(position).getDisplayValue());

        return item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The closed spinner uses the same drop-down layout as the list rows, so the selected item
        // looks like a drop-down entry.
        View item = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        TextView textView = (TextView) item.findViewById(android.R.id.text1);

        textView.setText(lstValues.get(position).getDisplayValue());

        return item;
    }
}
