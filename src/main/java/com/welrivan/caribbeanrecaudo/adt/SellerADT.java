/*
 * Holds an id, a name and a second string for one record through getters and setters, with an
 * empty constructor and one that sets all three in order.
 */
package com.welrivan.caribbeanrecaudo.adt;

import com.welrivan.caribbeanrecaudo.help.Spinnerable;

public class SellerADT implements Spinnerable {

    int nuIdSeller;
    String sbName;
    String sbMissing;

    public SellerADT() {
    }

    public SellerADT(int nuIdSeller, String sbName, String sbMissing) {
        this.nuIdSeller = nuIdSeller;
        this.sbName = sbName;
        this.sbMissing = sbMissing;
    }


    public int getNuIdSeller() {
        return nuIdSeller;
    }

    public void setNuIdSeller(int nuIdSeller) {
        this.nuIdSeller = nuIdSeller;
    }

    public String getSbName() {
        return sbName;
    }

    public void setSbName(String sbName) {
        this.sbName = sbName;
    }

    public String getSbMissing() {
        return sbMissing;
    }

    public void setSbMissing(String sbMissing) {
        this.sbMissing = sbMissing;
    }

    /**
     * Both Spinnerable methods return null, so lists relying on them see no id or name for this
     * object.
     */
    @Override
    public Integer getCode() {
        return null;
    }

    @Override
    public String getDisplayValue() {
        return null;
    }
}
