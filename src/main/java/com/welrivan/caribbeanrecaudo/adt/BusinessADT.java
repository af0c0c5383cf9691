/*
 * Pairs a name with a numeric code for one record through getters and setters; the constructor
 * takes the name first and the code second.
 */
package com.welrivan.caribbeanrecaudo.adt;

import com.welrivan.caribbeanrecaudo.help.Spinnerable;

public class BusinessADT implements Spinnerable {

    int nuCodigoEmpresa;
    String sbNombreEmpresa;

    public BusinessADT() {
    }

    public BusinessADT(String sbNombreEmpresa, int nuCodigoEmpresa) {
        this.sbNombreEmpresa = sbNombreEmpresa;
        this.nuCodigoEmpresa = nuCodigoEmpresa;
    }

    public String getNombreEmpresa() {
        return sbNombreEmpresa;
    }

    public void setNombreEmpresa(String sbNombreEmpresa) {
        this.sbNombreEmpresa = sbNombreEmpresa;
    }

    public int getCodigoEmpresa() {
        return nuCodigoEmpresa;
    }

    public void setCodigoEmpresa(int nuCodigoEmpresa) {
        this.nuCodigoEmpresa = nuCodigoEmpresa;
    }

    /**
     * Both Spinnerable methods return null, so the name and code are reachable only through the
     * plain getters.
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
