/*
 * Shows a searchable list of strings in a non-cancelable AlertDialog and reports the chosen entry
 * to a bound OnSpinerItemClick. The caller builds it with the list and titles, binds the listener,
 * then calls showSpinerDialogFilter, which inflates the layout and wires the list, search box and
 * close label. Each keystroke re-filters the full list into a fresh adapter, and a click maps the
 * tapped text back to its index in the full list before calling the listener and dismissing.
 */
package com.welrivan.caribbeanrecaudo.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivan.caribbeanrecaudo.R;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SpinnerSearchAdapter {
        /**
         * Created anew on each showSpinerDialogFilter call, and the click and close handlers
         * dismiss whatever this field holds at that time.
         */
        AlertDialog alertDialog;
        String closeTitle = "Close";

        Activity context;
        OnSpinerItemClick onSpinerItemClick;
        String dTitle;
        ListView listView;
        /**
         * Index in the full items list of the last selected entry; it keeps its prior value when a
         * click finds no match.
         */
        int pos;
        int style;

        /**
         * Full list shown by default and searched on every filter and click; it is the caller's
         * own list, not a copy.
         */
        ArrayList<String> items;
        ArrayList<String> itemsOriginal;

        public SpinnerSearchAdapter(Activity context, ArrayList<String> arrayList, String dTitle, String titleClose) {
            this.items = arrayList;
            this.context = context;
            this.dTitle = dTitle;
            this.closeTitle = titleClose;

        }

        /**
         * Must be called before the user taps an entry, since the click handler calls the listener
         * without a null check.
         */
        public void bindOnSpinerListener(OnSpinerItemClick onSpinerItemClick) {
            this.onSpinerItemClick = onSpinerItemClick;
        }

        //here it shows the view with the research field
        public void showSpinerDialogFilter() {

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);

            View v = context.getLayoutInflater().inflate(R.layout.search_items, null, false);

            TextView close = (TextView) v.findViewById(R.id.close);
            TextView titulo = (TextView) v.findViewById(R.id.spinerTitle);

            close.setText(closeTitle);

            titulo.setText(dTitle);

            //*************************************************************
            // setting the look of the list here we create the design and attach all the elements so that we show it when it is called in the right button
            //*************************************************************
            listView = (ListView) v.findViewById(R.id.list);
            TextView sinResultados =  v.findViewById(R.id.vacio);
            EditText search = (EditText) v.findViewById(R.id.searchBox);
            ArrayAdapter adapter = new ArrayAdapter(context, R.layout.items_view, items);

            listView.setAdapter(adapter);

            builder.setView(v);
            alertDialog = builder.create();
            alertDialog.getWindow().getAttributes().windowAnimations = style;
            // Back press and outside taps do not close the dialog; only the close label or picking
            // an item dismisses it.
            alertDialog.setCancelable(false);

            sinResultados.setText("No hay coincidencias con la b\u00fasqueda");
            // Shown whenever the current adapter has no rows, e.g. when a search matches nothing.
            listView.setEmptyView(sinResultados);

            //****************************************************
            // EVENTOS on the list and the research field
            //****************************************************
            //**Calling the method to perform the search Filtado
            //**Evented OnTextChangeListener
            //****************************************************
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list may be filtered, so position refers to the filtered adapter; the
                    // tapped text is instead matched case-insensitively against the full items
                    // list. With duplicates the last match wins, e.g. items [a, B, b] and a tap on
                    // "b" give pos 2.
                    TextView textView = view.findViewById(R.id.text1);
                    int n = 0;
                    while (n < items.size()) {
                        if (textView.getText().toString().equalsIgnoreCase(items.get(n))){
                            pos = n ;
                        }
                        n = n + 1;
                    }

                    onSpinerItemClick.onClick(textView.getText().toString(), pos );
                    alertDialog.dismiss();
                }
            });

            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Reads the whole box text, so each change re-filters from the full list
                    // rather than from the previous result.
                    filtrado(search.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            //evento al cerrar
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }

        /**
         * Requires showSpinerDialogFilter to have run first, since it replaces the adapter on
         * listView. Matching is a case-insensitive substring test, so an empty query keeps every
         * item and "ca" matches both "Cartera" and "Banca"; the stream branch and the loop give
         * the same list.
         */
        public void filtrado (String text){
            List<String> filtrado;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                filtrado = items.stream().filter(i -> i.toLowerCase().contains(text.toLowerCase())).collect(Collectors.toList());

            } else {
                filtrado = new ArrayList<>();
                for (String item : items) {
                    if (item.toLowerCase().contains(text.toLowerCase())) {
                        filtrado.add(item);

                    }
                }
            }

            ArrayAdapter adapter = new ArrayAdapter(context, R.layout.items_view, filtrado);
            listView.setAdapter(adapter);
        }
    }
