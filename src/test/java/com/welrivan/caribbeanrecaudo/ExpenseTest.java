/*
 * Drives the expenses screen against the test backend: each test logs in, opens expenses from the
 * drawer and waits for its chained lists (business, groups, responsible, movement) to fill before
 * acting. The first test checks the required-field errors, switches the movement through a dialog
 * list and registers an expense. It then reads the expense back with a raw report transaction sent
 * through Connection. The second test picks the group whose only responsible this collector may
 * not name, and checks that none is chosen.
 */
package com.welrivan.caribbeanrecaudo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.welrivan.caribbeanrecaudo.activities.MainActivity;
import com.welrivan.caribbeanrecaudo.help.Connection;
import com.welrivan.caribbeanrecaudo.help.Utilities;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The expenses screen and its chain of lists. */
public class ExpenseTest extends AppTestCase {

    @Test
    public void chainFillsTheScreenAndTheExpenseIsRegistered() throws Exception {
        MainActivity main = login("recaudador1", "1234");
        openDrawerItem(main, R.id.nav_gastos);
        // The movement description is the last link of the chain to fill, so waiting on it means
        // the spinner counts read next no longer depend on loading still in progress.
        waitFor(() -> "Combustible".equals(text(main, R.id.txtDescriptionMovement)));
        assertEquals(1, ((Spinner) view(main, R.id.spBusiness)).getCount());
        // Three groups; the second test relies on index 2 being the one whose responsible is
        // filtered out.
        assertEquals(3, ((Spinner) view(main, R.id.spGroups)).getCount());
        assertEquals("Juan Pérez", text(main, R.id.txtDescriptionResponsible));

        // With amount and observation both empty, the click must mark both fields with the
        // required-field error.
        main.findViewById(R.id.btnRegister).performClick();
        assertEquals(app.getString(R.string.msj_campo_requerido), ((EditText) view(main, R.id.etMovement)).getError());
        assertEquals(app.getString(R.string.msj_campo_requerido), ((EditText) view(main, R.id.etObservation)).getError());

        // Another movement brings its own category, which the server checks.
        main.findViewById(R.id.btnShowSpinnerMovement).performClick();
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Robolectric's ListView holds no child rows until populateItems runs, so
        // performItemClick(2) would have no third row to hit without it.
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(2);
        // Idling the main looper runs the handlers posted by the click before the description is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("Peajes", text(main, R.id.txtDescriptionMovement));

        ((EditText) view(main, R.id.etMovement)).setText("2500");
        ((EditText) view(main, R.id.etObservation)).setText("Peaje autopista");
        // Register is clicked only once no dialog message is pending, so the success dialog
        // answered next is the one this click produced.
        waitFor(() -> dialogMessages().isEmpty());
        main.findViewById(R.id.btnRegister).performClick();
        answerDialog(app.getString(R.string.msj_proceso_exitoso), DialogInterface.BUTTON_NEGATIVE);
        // After success both inputs are emptied, ready for the next expense.
        assertEquals("", text(main, R.id.etMovement));
        assertEquals("", text(main, R.id.etObservation));

        JSONObject user = new JSONObject(Utilities.getDataUserPreferences(app));
        // The report row must carry the typed amount twice, user code 100, the responsible, the
        // newly picked movement, the observation and EGRESO in that order; on failure assertTrue
        // prints the whole report.
        String report = new Connection(app).sendTransaction("109690~100|" + user.getString("ID_SESSION"));
        assertTrue(report, report.contains("|3|2500|2500|100|Juan Pérez|Peajes|Peaje autopista|EGRESO|"));
    }

    @Test
    public void aGroupWhoseResponsiblesAreAllFilteredOutLeavesNoneChosen() {
        MainActivity main = login("recaudador1", "1234");
        openDrawerItem(main, R.id.nav_gastos);
        waitFor(() -> "Combustible".equals(text(main, R.id.txtDescriptionMovement)));
        // Zona Este holds only another collector, whom this collector may not name.
        ((Spinner) view(main, R.id.spGroups)).setSelection(2);
        // The group selection only reaches the screen's listener once the main looper has run.
        ShadowLooper.idleMainLooper();
        // An empty responsible and a disabled picker button show that the filtered group leaves
        // nothing to choose.
        waitFor(() -> "".equals(text(main, R.id.txtDescriptionResponsible)));
        assertFalse(main.findViewById(R.id.btnShowResponsible).isEnabled());
    }
}
