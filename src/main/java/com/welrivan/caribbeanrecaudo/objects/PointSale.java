/*
 * Value object for one point-of-sale entry whose state, value, consecutive, date and hour are all
 * Strings, set either at construction or through setters.
 */
package com.welrivan.caribbeanrecaudo.objects;

public class PointSale{
    private String sbState, sbValue, sbDate, sbHour, sbConsecutive;

    /**
     * Leaves all five fields null for callers that fill them through setters.
     */
    public PointSale(){}
    /**
     * Arguments run in the order state, value, consecutive, date, hour, which differs from the
     * field order: new PointSale(s, v, c, d, h) stores c as the consecutive and d as the date.
     */
    public PointSale(String sbState, String sbValue, String sbConsecutive, String sbDate, String sbHour){
        this.sbState = sbState;
        this.sbValue = sbValue;
        this.sbDate = sbDate;
        this.sbHour = sbHour;
        this.sbConsecutive = sbConsecutive;
    }

    public String getState() {
        return sbState;
    }

    public void setState(String sbState) {
        this.sbState = sbState;
    }

    public String getConsecutive()  {
        return sbConsecutive;
    }

    public void setConsecutive(String sbConsecutive){
        this.sbConsecutive = sbConsecutive;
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

    public String getValue() {
        return sbValue;
    }

    public void setValue(String sbValue) {
        this.sbValue = sbValue;
    }
}
