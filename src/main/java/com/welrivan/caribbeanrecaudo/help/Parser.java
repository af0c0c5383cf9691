package com.welrivan.caribbeanrecaudo.help;

/**
 * Reads the tokens of a text split by a separator, one at a time. Empty tokens are kept, so
 * "a||b" gives "a", "" and "b"; an empty text has no tokens.
 */
public class Parser {

    private final String text;
    private final String separator;
    private int position;

    public Parser(String text, String separator) {
        this.text = text;
        this.separator = separator;
        // -1 marks that every token has been read; an empty text starts there.
        this.position = text.isEmpty() ? -1 : 0;
    }

    public boolean hasMoreTokens() {
        return position >= 0;
    }

    /**
     * Returns the next token, or null once every token has been read.
     */
    public String nextString() {
        if (position < 0)
            return null;
        int end = text.indexOf(separator, position);
        String token;
        if (end < 0) {
            token = text.substring(position);
            // The text after the last separator is still a token, so "a|" gives "a" and "".
            position = -1;
        } else {
            token = text.substring(position, end);
            // Skips the whole separator, so separators longer than one character work.
            position = end + separator.length();
        }
        return token;
    }

    public int nextInt() {
        // Past the last token this throws NullPointerException. An empty or non-numeric token
        // throws NumberFormatException.
        return Integer.parseInt(nextString().trim());
    }
}
