/*
 * Describes a record with its own code and description plus the code and name of a category, with
 * getters and setters for each. Through Spinnerable it exposes its own code and description, not
 * the category fields, so lists built from it show and key on that pair.
 */
package com.welrivan.caribbeanrecaudo.adt;

import com.welrivan.caribbeanrecaudo.help.Spinnerable;

public class MovementsADT implements Spinnerable {
    int nuCodigoMovimiento;
    String  sbDescripcionMovimiento;
    int nuCodigoCategoria;
    String  sbNombreCategoria;

    public MovementsADT() {
    }

    /**
     * The argument order differs from the field order: description, code, category code, category
     * name.
     */
    public MovementsADT(String sbDescripcionMovimiento, int nuCodigoMovimiento, int nuCodigoCategoria, String sbNombreCategoria) {
        this.sbDescripcionMovimiento = sbDescripcionMovimiento;
        this.nuCodigoMovimiento = nuCodigoMovimiento;
        this.nuCodigoCategoria = nuCodigoCategoria;
        this.sbNombreCategoria = sbNombreCategoria;
    }

    public String getDescripcionMovimiento() {
        return sbDescripcionMovimiento;
    }

    public void setDescripcionMovimiento(String sbDescripcionMovimiento) {
        this.sbDescripcionMovimiento = sbDescripcionMovimiento;
    }

    public int getCodigoMovimiento() {
        return nuCodigoMovimiento;
    }

    public void setCodigoMovimiento(int nuCodigoMovimiento) {
        this.nuCodigoMovimiento = nuCodigoMovimiento;
    }

    public int getCodigoCategoria() {
        return nuCodigoCategoria;
    }

    public void setCodigoCategoria(int nuCodigoCategoria) {
        this.nuCodigoCategoria = nuCodigoCategoria;
    }

    public String getNombreCategoria() {
        return sbNombreCategoria;
    }

    public void setNombreCategoria(String nombreCategoria) {
        this.sbNombreCategoria = nombreCategoria;
    }

    /**
     * Label shown for this item; null if the description was never set, e.g. after the no-argument
     * constructor.
     */
    @Override
    public String getDisplayValue() {
        return sbDescripcionMovimiento;
    }

    @Override
    public Integer getCode() {
        return nuCodigoMovimiento;
    }

}
