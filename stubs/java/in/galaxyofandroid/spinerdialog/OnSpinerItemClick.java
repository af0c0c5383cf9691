package in.galaxyofandroid.spinerdialog;

/**
 * Stand-in for the listener interface of the spinner-dialog library, which no reachable registry
 * serves: the picked text and its index in the dialog's list.
 */
public interface OnSpinerItemClick {
    void onClick(String item, int position);
}
