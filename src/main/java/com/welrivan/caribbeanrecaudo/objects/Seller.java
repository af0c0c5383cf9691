/*
 * Holds a seller's id, name and missing value as Strings, built either empty or all at once, then
 * read or changed through accessors that do no checks.
 */
package com.welrivan.caribbeanrecaudo.objects;

public class Seller {
    private String sbIdSeller;
    private String sbName;
    private String sbMissing;

    public Seller(){}

    /**
     * Parameters map in order to id, name and missing, and nothing is trimmed or validated.
     */
    public Seller(String sbIdSeller, String sbName, String sbMissing) {
        this.sbIdSeller = sbIdSeller;
        this.sbName = sbName;
        this.sbMissing = sbMissing;
    }

    public String getIdSeller() {
        return sbIdSeller;
    }

    public void setIdSeller(String sbIdSeller) {
        this.sbIdSeller = sbIdSeller;
    }

    public String getName() {
        return sbName;
    }

    public void setName(String sbName) {
        this.sbName = sbName;
    }

    public String getMissing() {
        return sbMissing;
    }

    public void setMissing(String sbMissing) {
        this.sbMissing = sbMissing;
    }
}
