/*
 * Carries one row of a daily collection report as thirteen String fields with paired getters and
 * setters. Nothing is computed, converted or checked, so each value comes back exactly as it was
 * set.
 */
package com.welrivan.caribbeanrecaudo.objects;

/**
 * Only the implicit no-argument constructor exists, so every field starts as null and a reader
 * must expect null for any value a caller never set.
 */
public class DailyCollectReport {
    /**
     * Date and hour are separate strings with no format enforced here, so combining or comparing
     * them as a timestamp is left to the code that uses them.
     */
    private String sbDate;
    private String sbHour;
    private String sbIdConcept;
    private String sbPointSale;
    private String sbConceptValue;
    private String sbIdUser;
    private String sbPointSaleUser;
    private String sbCollect;
    private String sbConcept;
    private String sbPayValue;
    private String sbType;
    /**
     * The before and after purse values are independent fields, and nothing here keeps them
     * consistent with each other or with the pay or concept value; any such check belongs to the
     * caller.
     */
    private String sbBeforePurse;
    private String sbAfterPurse;

    public String getCollect() {
        return sbCollect;
    }

    public void setCollect(String sbCollect) {
        this.sbCollect = sbCollect;
    }

    public String getDate() {
        return sbDate;
    }

    public void setDate(String sbDate) {
        this.sbDate = sbDate;
    }

    public String getHour() {
        return sbHour;
    }

    public void setHour(String sbHour) {
        this.sbHour = sbHour;
    }

    public String getIdConcept() {
        return sbIdConcept;
    }

    public void setIdConcept(String sbIdConcept) {
        this.sbIdConcept = sbIdConcept;
    }

    public String getConceptValue() {
        return sbConceptValue;
    }

    public void setConceptValue(String sbConceptValue) {
        this.sbConceptValue = sbConceptValue;
    }

    public String getIdUser() {
        return sbIdUser;
    }

    public void setIdUser(String sbIdUser) {
        this.sbIdUser = sbIdUser;
    }

    public String getPointSaleUser() {
        return sbPointSaleUser;
    }

    public void setPointSaleUser(String sbPointSaleUser) {
        this.sbPointSaleUser = sbPointSaleUser;
    }

    public String getConcept() {
        return sbConcept;
    }

    public void setConcept(String sbConcept) {
        this.sbConcept = sbConcept;
    }

    public String getPointSale() {
        return sbPointSale;
    }

    public void setPointSale(String sbPointSale) {
        this.sbPointSale = sbPointSale;
    }

    public String getType() {
        return sbType;
    }

    public void setType(String sbType) {
        this.sbType = sbType;
    }

    public String getBeforePurse() {
        return sbBeforePurse;
    }

    public void setBeforePurse(String sbBeforePurse) {
        this.sbBeforePurse = sbBeforePurse;
    }

    public String getAfterPurse() {
        return sbAfterPurse;
    }

    public void setAfterPurse(String sbAfterPurse) {
        this.sbAfterPurse = sbAfterPurse;
    }

    public String getPayValue() {
        return sbPayValue;
    }

    public void setPayValue(String sbPayValue) {
        this.sbPayValue = sbPayValue;
    }
}
