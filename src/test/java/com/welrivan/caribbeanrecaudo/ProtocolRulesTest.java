/*
 * Pins how the reply helpers read the backend's delimited strings, the base every job's parsing
 * rests on. It runs as plain JUnit without Android. It covers Parser's splitting, MessageError's
 * success test and its exception-to-text mapping, and the date comparison against today.
 */
package com.welrivan.caribbeanrecaudo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welrivan.caribbeanrecaudo.help.AppException;
import com.welrivan.caribbeanrecaudo.help.MessageError;
import com.welrivan.caribbeanrecaudo.help.Parser;
import com.welrivan.caribbeanrecaudo.help.Utilities;

import org.junit.Test;

/** The reading of the backend's replies that every job rests on. */
public class ProtocolRulesTest {

    @Test
    public void parserKeepsEmptyFieldsAndAnswersNullOnceUsedUp() {
        // "7||b|" split on "|" yields four tokens, 7, "", "b" and "", so both the inner and the
        // trailing empty field are kept.
        Parser parser = new Parser("7||b|", "|");
        assertEquals(7, parser.nextInt());
        assertEquals("", parser.nextString());
        assertEquals("b", parser.nextString());
        assertTrue(parser.hasMoreTokens());
        assertEquals("", parser.nextString());
        assertFalse(parser.hasMoreTokens());
        // Once the tokens are used up, nextString answers null rather than throwing.
        assertNull(parser.nextString());
        // An empty input has no tokens at all, not one empty token.
        assertFalse(new Parser("", "~").hasMoreTokens());
    }

    @Test
    public void messageErrorTellsSuccessFromRefusalAndFailures() {
        // A leading code 0 means success, with or without a "~" and fields after it.
        assertTrue(new MessageError("0~100|x").esExitosa());
        assertTrue(new MessageError("0").esExitosa());
        MessageError refusal = new MessageError("1~Usuario o clave incorrectos");
        assertFalse(refusal.esExitosa());
        assertEquals("Usuario o clave incorrectos", refusal.sbDescripcion);

        // An AppException yields its message, any other exception its class name, and a reply
        // string or null yields "".
        assertEquals("sin red", MessageError.validateTypeError(new AppException("sin red")));
        assertEquals("java.lang.NullPointerException", MessageError.validateTypeError(new NullPointerException()));
        assertEquals("", MessageError.validateTypeError("1~Usuario o clave incorrectos"));
        assertEquals("", MessageError.validateTypeError(null));
    }

    @Test
    public void aServerDateOfTodayComparesEqualToToday() throws Exception {
        // Today's date compares as 0 and a past date as negative.
        assertEquals(0, Utilities.compararFechas(Utilities.getDate()));
        assertTrue(Utilities.compararFechas("2020-01-01") < 0);
    }
}
