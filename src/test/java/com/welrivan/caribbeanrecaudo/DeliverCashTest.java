/*
 * Opens the deliver screen from the drawer after login and checks a delivery two ways: through the
 * searchable point picker, and with the point already shown after loading. The first test also
 * checks that an empty value is refused. It then checks that a successful delivery clears the
 * value and the chosen point, so the next delivery asks for a point again.
 */
package com.welrivan.caribbeanrecaudo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welrivan.caribbeanrecaudo.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The deliver cash screen, through the searchable point picker. */
public class DeliverCashTest extends AppTestCase {

    @Test
    public void pickedPointGetsTheDeliveryAndItsReceipt() {
        MainActivity main = login("recaudador1", "1234");
        openDrawerItem(main, R.id.nav_entregar);
        // Loading shows the first point and its seller before any pick.
        waitFor(() -> "Banca Centro - Pedro Martínez".equals(text(main, R.id.tvDescripcionBanca)));

        main.findViewById(R.id.btnShowSpinnerBancas).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.searchBox)).setText("PUERTO");
        ListView rows = picker.findViewById(R.id.list);
        // Creates the row views so the click below reaches a real row.
        shadowOf(rows).populateItems();
        assertEquals(1, rows.getCount());
        shadowOf(rows).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertEquals("Banca Puerto - Miguel Santos", text(main, R.id.tvDescripcionBanca));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardBancas).getVisibility());

        main.findViewById(R.id.btnEntregarPerdida).performClick();
        // An empty value sets an error on the field instead of sending.
        assertEquals(app.getString(R.string.msj_campo_requerido), ((EditText) view(main, R.id.etValorPerdida)).getError());

        ((EditText) view(main, R.id.etValorPerdida)).setText("3000");
        main.findViewById(R.id.btnEntregarPerdida).performClick();
        waitFor(() -> !printed().isEmpty());
        String receipt = printed().get(0);
        // The cash figure of 97000 matches a cash box of 100000 less the 3000 delivered.
        assertTrue(receipt, receipt.contains("Recibe: Miguel Santos") && receipt.contains("Valor: 3000") && receipt.contains("Caja: 97000"));
        answerDialog(app.getString(R.string.msj_proceso_exitoso), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", text(main, R.id.etValorPerdida));
        assertEquals(View.GONE, main.findViewById(R.id.cardBancas).getVisibility());

        // The success cleared the choice, so a new delivery asks for a point first.
        ((EditText) view(main, R.id.etValorPerdida)).setText("500");
        main.findViewById(R.id.btnEntregarPerdida).performClick();
        assertEquals(app.getString(R.string.empty_selected_punto_venta), lastDialogMessage());
    }

    @Test
    public void pointShownAfterLoadGetsTheDeliveryWithoutThePicker() {
        MainActivity main = login("recaudador1", "1234");
        openDrawerItem(main, R.id.nav_entregar);
        waitFor(() -> "Banca Centro - Pedro Martínez".equals(text(main, R.id.tvDescripcionBanca)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardBancas).getVisibility());
        ((EditText) view(main, R.id.etValorPerdida)).setText("1000");
        main.findViewById(R.id.btnEntregarPerdida).performClick();
        waitFor(() -> !printed().isEmpty());
        // With no pick, the delivery goes to the point shown after loading.
        assertTrue(printed().get(0), printed().get(0).contains("Recibe: Pedro Martínez"));
    }
}
