/*
 * Holds a name, a numeric identifier and a string field for one record, exposed through plain
 * getters and setters, with a no-argument constructor for creating an empty record.
 */
package com.welrivan.caribbeanrecaudo.adt;

import com.welrivan.caribbeanrecaudo.help.Spinnerable;

public class BancasADT implements Spinnerable {

    String sbNombre;
    int nuBanca;
    String dbCartera;

    public BancasADT() {
    }

    public BancasADT(String sbNombre, int nuBanca, String dbCartera) {
        this.sbNombre = sbNombre;
        this.nuBanca = nuBanca;
        this.dbCartera = dbCartera;
    }

    public String getSbNombre() {
        return sbNombre;
    }

    public void setSbNombre(String sbNombre) {
        this.sbNombre = sbNombre;
    }

    public int getNuBanca() {
        return nuBanca;
    }

    public void setNuBanca(int nuBanca) {
        this.nuBanca = nuBanca;
    }

    public String getDbCartera() {
        return dbCartera;
    }

    public void setDbCartera(String dbCartera) {
        this.dbCartera = dbCartera;
    }

    /**
     * Both Spinnerable methods return null here, so code that reads them gets neither the name nor
     * the number of this object.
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
