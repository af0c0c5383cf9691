package com.welrivan.caribbeanrecaudo.help;

/**
 * Reads the status of a backend reply "status~record~record...": status 0 is a success; any other
 * status is followed by the message to show.
 */
public class MessageError {

    public String sbCodigo;
    public String sbDescripcion;

    public MessageError(String sbRespuesta) {
        Parser objParser = new Parser(sbRespuesta, Constants.SEPARADOR_REGISTRO);
        sbCodigo = objParser.hasMoreTokens() ? objParser.nextString().trim() : "";
        int nuInicio = sbRespuesta == null ? -1 : sbRespuesta.indexOf(Constants.SEPARADOR_REGISTRO);
        sbDescripcion = nuInicio < 0 ? "" : sbRespuesta.substring(nuInicio + 1);
    }

    public boolean esExitosa() {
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
