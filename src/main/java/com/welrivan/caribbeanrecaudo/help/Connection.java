/*
 * Opens a new TCP socket for each request, writes the request as one UTF-8 line ending in a
 * newline, and returns the first line of the reply. A missing address or port, a socket error, a
 * port that is not a number and a connection closed without a reply all come back as AppException,
 * with a message the screens can show.
 */
package com.welrivan.caribbeanrecaudo.help;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welrivan.caribbeanrecaudo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Sends one request line to the backend at the address and port saved by the configuration screen
 * and returns its reply line.
 */
public class Connection {

    public static final String PREF_SERVER_IP = "SERVER_IP";
    public static final String PREF_SERVER_PORT = "SERVER_PORT";

    private final Context context;

    public Connection(Context context) {
        this.context = context;
    }

    public String sendTransaction(String sbPeticion) throws AppException {
        SharedPreferences objShared = PreferenceManager.getDefaultSharedPreferences(context);
        String sbIp = objShared.getString(PREF_SERVER_IP, "");
        String sbPuerto = objShared.getString(PREF_SERVER_PORT, "");
        if (Utilities.isEmpty(sbIp) || Utilities.isEmpty(sbPuerto))
            throw new AppException(context.getString(R.string.msj_servidor_sin_configurar));

        // try-with-resources closes the socket after the reply or the error, so no connection is
        // ever reused. A port such as "80a" makes Integer.parseInt throw NumberFormatException,
        // which the catch below turns into AppException.
        try (Socket objSocket = new Socket(sbIp, Integer.parseInt(sbPuerto))) {
            OutputStream objSalida = objSocket.getOutputStream();
            objSalida.write((sbPeticion + "\n").getBytes(StandardCharsets.UTF_8));
            objSalida.flush();
            BufferedReader objEntrada = new BufferedReader(new InputStreamReader(objSocket.getInputStream(), StandardCharsets.UTF_8));
            // readLine blocks until a newline or the end of the stream, so any reply after the
            // first line is never read.
            String sbRespuesta = objEntrada.readLine();
            // null means the server closed before sending a line. Throwing IOException routes it
            // through the same error message as the other socket failures.
            if (sbRespuesta == null)
                throw new IOException("El servidor cerró la conexión sin responder");
            return sbRespuesta;
        } catch (IOException | NumberFormatException ex) {
            throw new AppException("Error de comunicación con el servidor " + sbIp + ":" + sbPuerto + ": " + ex.getMessage(), ex);
        }
    }
}
