package com.welrivan.caribbeanrecaudo.help;

/**
 * Error of the application, with a message that can be shown to the user.
 */
public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Keeps an AppException as it is. Any other exception is wrapped, and when it has no message
     * its toString is used, so the message is never null.
     */
    public static AppException getException(Exception ex) {
        if (ex instanceof AppException)
            return (AppException) ex;
        return new AppException(ex.getMessage() != null ? ex.getMessage() : ex.toString(), ex);
    }
}
