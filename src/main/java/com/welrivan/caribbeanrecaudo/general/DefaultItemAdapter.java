/*
 * Binds DefaultItemADT lists through SimpleAdapter, adding no behaviour of its own.
 */
package com.welrivan.caribbeanrecaudo.general;

import android.app.Activity;

import com.welrivan.caribbeanrecaudo.adapters.SimpleAdapter;

import java.util.List;

public class DefaultItemAdapter extends SimpleAdapter<DefaultItemADT> {

    public DefaultItemAdapter(Activity activity, List<DefaultItemADT> lstItems) {
        super(activity, lstItems);
    }
}
