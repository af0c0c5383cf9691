package com.welrivan.caribbeanrecaudo.help;

/**
 * Separators of the backend protocol and the flags shared by the screens.
 */
public class Constants {

    /** Separa los campos de un registro. */
    public static final String SEPARADOR_CAMPO = "|";
    /** Separa el estado de la respuesta y cada registro. */
    public static final String SEPARADOR_REGISTRO = "~";
    /** Un total con guion es negativo. */
    public static final String SEPARADOR_GUION = "-";
    /** Tipo de las empresas externas. */
    public static final String TIPO_EMPRESA_EXTERNO = "E";

    /** Set at login when the server asks for a password change. */
    public static boolean CAMBIO_CLAVE = false;
    /**
     * These static flags last only as long as the process and start false again after a restart.
     */
    public static boolean SERVICE_GPS_TRACKER_IS_RUNNING = false;
}
