/*
 * Callback that receives the item picked in CustomSpinnerDialog.
 */
package com.welrivan.caribbeanrecaudo.help;

public interface OnCustomSpinnerDialogItemListener<T> {
    void onItemSelected(T item);
}
