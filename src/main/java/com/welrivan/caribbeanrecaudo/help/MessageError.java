package com.welrivan.caribbeanrecaudo.help;

/**
 * Reads the status of a backend reply "status~record~record...": status 0 is a success; any other
 * status is followed by the message to show.
 */
public class MessageError {

    private final String sbCodigo;
    public String sbDescripcion;

    public MessageError(String sbRespuesta) {
        // Only the first "~" splits. "1~Sin saldo" gives code "1" and message "Sin saldo"; "0~a~b"
        // gives code "0" and records "a~b".
        int nuFin = sbRespuesta.indexOf(Constants.SEPARADOR_REGISTRO);
        // Without a "~", the whole text is the code and the description is empty.
        sbCodigo = (nuFin < 0 ? sbRespuesta : sbRespuesta.substring(0, nuFin)).trim();
        sbDescripcion = nuFin < 0 ? "" : sbRespuesta.substring(nuFin + 1);
    }

    public boolean esExitosa() {
        // The code is trimmed, so " 0 " is a success and "00" is not.
        return "0".equals(sbCodigo);
    }

    /**
     * The text to show for the result of a request task: the message of a Throwable, else "" (a
     * reply to parse, or null when the task had nothing to return).
     */
    public static String validateTypeError(Object result) {
        if (result instanceof Throwable) {
            Throwable objError = (Throwable) result;
            return objError.getMessage() != null ? objError.getMessage() : objError.toString();
        }
        return "";
    }
}
