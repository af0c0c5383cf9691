/*
 * Declares a contract pairing an Integer code with display text.
 */
package com.welrivan.caribbeanrecaudo.help;

public interface Spinnerable {
    Integer getCode();
    String getDisplayValue();

}
