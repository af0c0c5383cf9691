package com.welrivan.caribbeanrecaudo.help;

import android.app.Activity;

import com.welrivan.caribbeanrecaudo.adapters.SpinnerSearchAdapter;

import java.util.ArrayList;

/**
 * Searchable pick dialog over items: shows their display values with SpinnerSearchAdapter and
 * hands the picked item itself to the listener.
 */
public class CustomSpinnerDialog<T extends Spinnerable> {

    private final ArrayList<T> lstItems;
    private final SpinnerSearchAdapter objDialog;
    private OnCustomSpinnerDialogItemListener<T> objListener;

    public CustomSpinnerDialog(Activity activity, String sbTitulo, String sbCerrar, ArrayList<T> lstItems) {
        this.lstItems = lstItems;
        // The texts keep item order, and the listener maps the adapter's position straight back
        // into lstItems.
        ArrayList<String> lstTextos = new ArrayList<>();
        for (T item : lstItems)
            lstTextos.add(item.getDisplayValue());
        objDialog = new SpinnerSearchAdapter(activity, lstTextos, sbTitulo, sbCerrar);
        // Without a listener, a pick is ignored.
        objDialog.bindOnSpinerListener((item, position) -> {
            if (objListener != null)
                objListener.onItemSelected(this.lstItems.get(position));
        });
    }

    /**
     * Can be set after construction, because the pick reads this field at the moment of the pick.
     */
    public void setListener(OnCustomSpinnerDialogItemListener<T> objListener) {
        this.objListener = objListener;
    }

    public void showSpinerDialogFilter() {
        objDialog.showSpinerDialogFilter();
    }

    /**
     * Position of the item whose code is nuCodigo, or -1 when there is none.
     */
    public int getPositionById(int nuCodigo) {
        for (int i = 0; i < lstItems.size(); i++) {
            // Items with a null code never match. The Integer is compared by value, since nuCodigo
            // is an int.
            Integer nuCodigoItem = lstItems.get(i).getCode();
            if (nuCodigoItem != null && nuCodigoItem == nuCodigo)
                return i;
        }
        return -1;
    }
}
