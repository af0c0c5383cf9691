package com.welrivan.caribbeanrecaudo.general;

import com.welrivan.caribbeanrecaudo.adt.ResponsibleADT;

/**
 * An id with its description, as the spinners of the screens show them.
 */
public class DefaultItemADT extends ResponsibleADT {

    /**
     * Passes the id and description straight to ResponsibleADT.
     */
    public DefaultItemADT(int id, String description) {
        super(id, description);
    }
}
