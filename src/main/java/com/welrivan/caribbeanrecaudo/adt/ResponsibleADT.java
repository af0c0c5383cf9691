/*
 * Wraps an id and a name with one constructor requiring both; Spinnerable returns the id as the
 * code, boxed so never null, and the name as the label.
 */
package com.welrivan.caribbeanrecaudo.adt;

import com.welrivan.caribbeanrecaudo.help.Spinnerable;

public class ResponsibleADT implements Spinnerable {

    int Id;
    String sbName;

    public ResponsibleADT(int id, String sbName) {
        Id = id;
        this.sbName = sbName;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getSbName() {
        return sbName;
    }

    public void setSbName(String sbName) {
        this.sbName = sbName;
    }

    @Override
    public Integer getCode() {
        return Id;
    }

    @Override
    public String getDisplayValue() {
        return sbName;
    }
}
