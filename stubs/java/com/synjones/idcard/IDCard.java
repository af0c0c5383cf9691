package com.synjones.idcard;

/**
 * Stand-in for the ID reader library's card: the holder's name and the card number.
 */
public class IDCard {

    private final String name;
    private final String number;

    public IDCard(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getIDCardNo() {
        return number;
    }
}
