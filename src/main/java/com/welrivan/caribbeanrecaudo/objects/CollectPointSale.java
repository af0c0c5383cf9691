/*
 * Holds one point-of-sale collection record as plain mutable fields plus a list of Seller entries.
 * Callers fill it through setters and read it back through getters, with no validation, parsing or
 * derived values in between. Every amount-like field is kept as a String, so any arithmetic or
 * formatting must be done by the caller.
 */
package com.welrivan.caribbeanrecaudo.objects;

import java.util.List;

public class CollectPointSale {
    private String sbBancaName;
    private String sbAddress;
    private String sbTotal;
    private String sbBriefcase;
    private String sbAwardsValue;
    private String sbMissing;
    private String sbCollectValue;
    private String sbUserCode;
    /**
     * Starts as false until setExposed is called, because the class has no constructor that sets
     * it.
     */
    private boolean blExposed;
    private List<Seller> lstSeller;

    public String getUserCode() {
        return sbUserCode;
    }

    public void setUserCode(String sbUserCode) {
        this.sbUserCode = sbUserCode;
    }

    public String getBancaName() {
        return sbBancaName;
    }

    public void setBancaName(String sbBancaName) {
        this.sbBancaName = sbBancaName;
    }

    public String getAddress() {
        return sbAddress;
    }

    public void setAddress(String sbAddress) {
        this.sbAddress = sbAddress;
    }

    public String getTotal() {
        return sbTotal;
    }

    public void setTotal(String sbTotal) {
        this.sbTotal = sbTotal;
    }

    public String getBriefcase() {
        return sbBriefcase;
    }

    public void setBriefcase(String sbBriefcase) {
        this.sbBriefcase = sbBriefcase;
    }

    public String getAwardsValue() {
        return sbAwardsValue;
    }

    public void setAwardsValue(String sbAwardsValue) {
        this.sbAwardsValue = sbAwardsValue;
    }

    public String getMissing() {
        return sbMissing;
    }

    public void setMissing(String sbMissing) {
        this.sbMissing = sbMissing;
    }

    public String getCollectValue() {
        return sbCollectValue;
    }

    public void setCollectValue(String sbCollectValue) {
        this.sbCollectValue = sbCollectValue;
    }

    public boolean isExposed() {
        return blExposed;
    }

    public void setExposed(boolean blExposed) {
        this.blExposed = blExposed;
    }

    public List<Seller> getLstSeller() {
        return lstSeller;
    }

    /**
     * Stores the caller's list reference itself rather than a copy, so later changes to that list,
     * or to the list returned by getLstSeller, show through this object; null is accepted and
     * returned unchanged.
     */
    public void setLstSeller(List<Seller> lstSeller) {
        this.lstSeller = lstSeller;
    }
}
