/*
 * Covers the point-of-sale position screen. open logs in, opens it from the drawer and waits for
 * the stored address, which marks the screen as loaded. pick sets a company and runs the main
 * looper so its selection listener fills the dependent controls. The first test takes the position
 * from a granted GPS fix and refuses an address holding '#' before registering a valid one. The
 * second covers the two external companies: one lets a new point be added through a card, the
 * other swaps the point spinner for a typed code.
 */
package com.welrivan.caribbeanrecaudo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.welrivan.caribbeanrecaudo.activities.MainActivity;
import com.welrivan.caribbeanrecaudo.general.DefaultItemADT;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** A point of sale's position. */
public class RegisterPositionTest extends AppTestCase {

    /**
     * Every test starts from this state, so the field checks read fully loaded lists.
     */
    private MainActivity open() {
        MainActivity main = login("recaudador1", "1234");
        openDrawerItem(main, R.id.nav_posicion);
        waitFor(() -> "Calle El Conde 12".equals(text(main, R.id.etDireccion)));
        return main;
    }

    /**
     * Without idling, the listener reacting to the new selection has not run when the next check
     * reads the screen.
     */
    private static void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void positionFromGpsAndACheckedAddressIsRegistered() {
        MainActivity main = open();
        Spinner companies = main.findViewById(R.id.spEmpresasPosicion);
        // Own company and the external ones only.
        assertEquals(3, companies.getCount());
        // The own company comes first and is selected by default.
        assertEquals("Caribbean Loterías S.A.", ((DefaultItemADT) companies.getSelectedItem()).getDisplayValue());
        // Four points of sale are offered for the own company.
        assertEquals(4, ((Spinner) view(main, R.id.spPuntoVenta)).getCount());

        // The permission and the last known GPS fix are set before the click, and the coordinates
        // land in the fields exactly as given.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.4861);
        fix.setLongitude(-69.9312);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        main.findViewById(R.id.btnPosicion).performClick();
        assertEquals("18.4861", text(main, R.id.etLatitud));
        assertEquals("-69.9312", text(main, R.id.etLongitud));

        EditText address = main.findViewById(R.id.etDireccion);
        // '#' is refused with the invalid-characters error, and no dialog appears because the form
        // never gets past validation.
        address.setText("Calle Duarte #5");
        main.findViewById(R.id.btnRegistrar).performClick();
        assertEquals(app.getString(R.string.msj_caracteres_invalidos), address.getError());
        assertEquals(null, lastDialogMessage());

        // Without '#' the same address registers, and after success the field shows the registered
        // address.
        address.setText("Calle Duarte 5");
        main.findViewById(R.id.btnRegistrar).performClick();
        waitFor(() -> app.getString(R.string.msj_proceso_exitoso).equals(lastDialogMessage()));
        waitFor(() -> "Calle Duarte 5".equals(text(main, R.id.etDireccion)));
    }

    @Test
    public void externalCompaniesAddANewPointOrTypeItsCode() {
        MainActivity main = open();
        Spinner companies = main.findViewById(R.id.spEmpresasPosicion);
        // The first external company shows the add-point image.
        pick(companies, 1);
        waitFor(() -> main.findViewById(R.id.imgAddPuntoVenta).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.imgAddPuntoVenta).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardPointSale).getVisibility());
        // An empty new point gives the required-field error and the add card stays open.
        main.findViewById(R.id.btnAgregar).performClick();
        assertEquals(app.getString(R.string.msj_campo_requerido), ((EditText) view(main, R.id.txtNuevoPunto)).getError());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardPointSale).getVisibility());
        ((EditText) view(main, R.id.txtNuevoPunto)).setText("77");
        // Code 77 becomes the selected point's id and the position card is shown.
        main.findViewById(R.id.btnAgregar).performClick();
        Spinner points = main.findViewById(R.id.spPuntoVenta);
        assertEquals(77, ((DefaultItemADT) points.getSelectedItem()).getId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardPosition).getVisibility());

        // The second external company hides the point spinner and shows a text field for the code
        // instead.
        pick(companies, 2);
        waitFor(() -> main.findViewById(R.id.tiPuntoVenta).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, points.getVisibility());
        ((EditText) view(main, R.id.etLatitud)).setText("1");
        ((EditText) view(main, R.id.etLongitud)).setText("2");
        ((EditText) view(main, R.id.etDireccion)).setText("Km 5");
        // With everything else filled, only the missing code blocks registration; code 88 then
        // registers.
        main.findViewById(R.id.btnRegistrar).performClick();
        assertEquals(app.getString(R.string.msj_campo_requerido), ((EditText) view(main, R.id.etPuntoVenta)).getError());
        ((EditText) view(main, R.id.etPuntoVenta)).setText("88");
        main.findViewById(R.id.btnRegistrar).performClick();
        waitFor(() -> app.getString(R.string.msj_proceso_exitoso).equals(lastDialogMessage()));
    }
}
