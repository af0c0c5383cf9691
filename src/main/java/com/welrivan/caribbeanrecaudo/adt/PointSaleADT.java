/*
 * Holds a point name and code together with a user id and user string, each with a getter and
 * setter. Its Spinnerable view joins the point name and user text as the label and uses the user
 * id, not the point code, as the key.
 */
package com.welrivan.caribbeanrecaudo.adt;

import com.welrivan.caribbeanrecaudo.help.Spinnerable;

public class PointSaleADT implements Spinnerable {

    int nuidUsuario;
    int nuCodigoPuntoVenta;
    String sbUsuarioPunto;
    String sbNombrePuntoVenta;

    public PointSaleADT() {
    }

    public PointSaleADT(String sbNombrePuntoVenta, int nuCodigoPuntoVenta, int nuidUsuario, String sbUsuarioPunto) {
        this.sbNombrePuntoVenta = sbNombrePuntoVenta;
        this.nuCodigoPuntoVenta = nuCodigoPuntoVenta;
        this.nuidUsuario = nuidUsuario;
        this.sbUsuarioPunto = sbUsuarioPunto;
    }

    public String getNombrePuntoVenta() {
        return sbNombrePuntoVenta;
    }

    public void setNombrePuntoVenta(String sbNombrePuntoVenta) {
        this.sbNombrePuntoVenta = sbNombrePuntoVenta;
    }

    public int getCodigoPuntoVenta() {
        return nuCodigoPuntoVenta;
    }

    public void setCodigoPuntoVenta(int nuCodigoPuntoVenta) {
        this.nuCodigoPuntoVenta = nuCodigoPuntoVenta;
    }

    public int getIdUsuario() {
        return nuidUsuario;
    }

    public void setIdUsuario(int nuidUsuario) {
        this.nuidUsuario = nuidUsuario;
    }

    public String getUsuarioPunto() {
        return sbUsuarioPunto;
    }

    public void setUsuarioPunto(String sbUsuarioPunto) {
        this.sbUsuarioPunto = sbUsuarioPunto;
    }

    /**
     * String concatenation turns unset fields into the text null, e.g. name "Centro" with no user
     * gives "Centro - null".
     */
    @Override
    public String getDisplayValue() {
        return sbNombrePuntoVenta + " - " + sbUsuarioPunto;
    }

    /**
     * Autoboxes the int, so this never returns null; it is 0 when unset.
     */
    @Override
    public Integer getCode() {
        return nuidUsuario;
    }
}
