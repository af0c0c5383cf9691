/*
 * Feeds a list view with one row per seller from a list held by reference, so changes to that list
 * show once the view refreshes. A row layout is inflated only when no recycled row is offered, and
 * each row's label gets the seller's name. Row ids are the seller ids rather than positions.
 */
package com.welrivan.caribbeanrecaudo.general;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.adt.SellerADT;

import java.util.ArrayList;

public class SellerItemAdapter extends BaseAdapter {

    public static final String TAG = "TAG.MenuAdapter";

    protected Activity objActivity;
    protected ArrayList<SellerADT> objItems;

    public SellerItemAdapter(Activity context, ArrayList<SellerADT> items) {
        this.objActivity = context;
        this.objItems = items;
    }

    public int getCount() {
        return objItems.size();
    }

    public Object getItem(int position) {
        return objItems.get(position);
    }

    public long getItemId(int position) {
        return objItems.get(position).getNuIdSeller();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        // A recycled row is reused as it is; only its label text and tag are overwritten below, so
        // stale content never survives binding.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) objActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.default_item_list, null);
        }

        // The seller is also stored as the row's tag, letting handlers read it straight from the
        // view.
        SellerADT objSeller = objItems.get(position);

        ((TextView) vi.findViewById(R.id.txtLabel)).setText(objSeller.getSbName());

        // Guardar para usar más tarde
        vi.setTag(objSeller);

        return vi;
    }

}
