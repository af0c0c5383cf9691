/*
 * Logs in as the seeded collector and works the collection list on the main screen. It covers row
 * order and merging, the search filter, deleting, collecting with printed receipts, delivering to
 * a point with a negative total, and the camera scan. openList must run first, because it sets
 * main and list and waits until all three seeded rows are bound. row and names read only the rows
 * attached to the RecyclerView, which the tall screen qualifier keeps equal to every row.
 */
package com.welrivan.caribbeanrecaudo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.welrivan.caribbeanrecaudo.activities.MainActivity;
import com.welrivan.caribbeanrecaudo.adapters.CollectPointSaleAdapter;
import com.welrivan.caribbeanrecaudo.fragments.DailyCollectFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The collection list, collecting, delivering and the point search. */
@Config(qualifiers = "w400dp-h1600dp")
public class CollectCashTest extends AppTestCase {

    private MainActivity main;
    private RecyclerView list;

    private void openList() {
        main = login("recaudador1", "1234");
        list = main.findViewById(R.id.rvCollectPointSale);
        // Waits for both the adapter count and the laid-out children, because the rows arrive from
        // the backend after login.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
    }

    /**
     * Holders are rebound when the list changes, so callers fetch a row again after each click
     * instead of keeping an old holder.
     */
    private CollectPointSaleAdapter.ViewHolder row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            CollectPointSaleAdapter.ViewHolder holder = (CollectPointSaleAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (holder.tvBancaName.getText().toString().equals(name))
                return holder;
        }
        throw new AssertionError("no row " + name);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((CollectPointSaleAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(i))).tvBancaName.getText().toString());
        return names;
    }

    private void click(View view) {
        view.performClick();
        // Runs the work the click posted, such as expanding a row or showing a dialog, before the
        // test reads the views.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listMergesSortsDropsZeroFiltersDeletesAndOpensTheReport() {
        openList();
        // Banca Sur (total 0) is dropped, Banca Norte's two sellers make one row, lowest total first.
        assertEquals(java.util.Arrays.asList("Banca Puerto", "Banca Norte", "Banca Centro"), names());
        CollectPointSaleAdapter.ViewHolder norte = row("Banca Norte");
        // The merged row offers both of its sellers in its spinner.
        assertEquals(2, norte.spnVendedor.getAdapter().getCount());
        // A point with a negative total gets the deliver label instead of the collect one.
        assertEquals(app.getString(R.string.btn_entregar), row("Banca Puerto").btnCollectCash.getText().toString());
        // The base setup saves no printer, so loading the list warns about it.
        assertEquals(app.getString(R.string.msj_impresora_sin_configurar), ShadowToast.getTextOfLatestToast());

        click(norte.cvCollect);
        assertEquals(View.VISIBLE, row("Banca Norte").llContent.getVisibility());

        ((EditText) main.findViewById(R.id.etSearch)).setText("CEN");
        // Android filters off the main thread, so the test waits for the result; the capitalised
        // query still matches one point.
        waitFor(() -> names().equals(java.util.Collections.singletonList("Banca Centro")));
        ((EditText) main.findViewById(R.id.etSearch)).setText("");
        waitFor(() -> list.getChildCount() == 3);

        click(row("Banca Puerto").btnDelete);
        waitFor(() -> names().equals(java.util.Arrays.asList("Banca Norte", "Banca Centro")));

        // The menu action puts the daily report fragment in the main container.
        shadowOf(main).clickMenuItem(R.id.action_print_collection);
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DailyCollectFragment);

        // Emptied rows stay gone when the filter is cleared.
        CollectPointSaleAdapter adapter = (CollectPointSaleAdapter) list.getAdapter();
        adapter.removeAll();
        boolean[] filtered = {false};
        // Android calls the listener back on the main looper once the filter result is published,
        // so the flag marks when the count can be checked.
        adapter.getFilter().filter("", count -> filtered[0] = true);
        waitFor(() -> filtered[0]);
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void collectingPrintsTheReceiptThenACopyThenRemovesTheRow() {
        openList();
        CollectPointSaleAdapter.ViewHolder centro = row("Banca Centro");
        click(centro.cvCollect);
        centro = row("Banca Centro");
        // Expanding the row prefills the value field with the amount to collect.
        assertEquals("38000", centro.etCollectValue.getText().toString());
        click(centro.btnCollectCash);
        String confirm = lastDialogMessage();
        assertTrue(confirm, confirm.contains("Banca Centro") && confirm.contains("Pedro Martínez") && confirm.contains("38"));

        answerDialog(confirm, DialogInterface.BUTTON_POSITIVE);
        // Accepting the reprint prompt prints a second receipt marked as a copy. Declining the
        // next prompt ends the loop, so exactly two receipts are printed.
        answerDialog(app.getString(R.string.lblReImpremir), DialogInterface.BUTTON_POSITIVE);
        answerDialog(app.getString(R.string.lblReImpremir), DialogInterface.BUTTON_NEGATIVE);
        List<String> receipts = printed();
        assertEquals(2, receipts.size());
        assertTrue(receipts.get(0).contains("Banca Centro") && receipts.get(0).contains(": 38000") && receipts.get(0).contains(": 12000"));
        assertTrue(receipts.get(1).contains(app.getString(R.string.lblCopia)));
        // After the receipts, the collected row leaves the list.
        waitFor(() -> names().equals(java.util.Arrays.asList("Banca Puerto", "Banca Norte")));
    }

    @Test
    public void collectingMoreThanTheTotalAsksFirstAndUsesTheRowsOwnSeller() {
        openList();
        CollectPointSaleAdapter.ViewHolder norte = row("Banca Norte");
        click(norte.cvCollect);
        norte = row("Banca Norte");
        // Picks the second seller of the merged row; the missing label then reads $0.
        norte.spnVendedor.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("$0", norte.tvMissing.getText().toString());
        norte.etCollectValue.setText("20000");
        // Another row bound later must not lend its sellers to this one.
        click(row("Banca Centro").cvCollect);
        norte = row("Banca Norte");
        assertEquals("$0", norte.tvMissing.getText().toString());
        click(norte.btnCollectCash);
        String confirm = lastDialogMessage();
        assertTrue(confirm, confirm.contains("Carlos Díaz"));

        answerDialog(confirm, DialogInterface.BUTTON_POSITIVE);
        // Collecting 20000, more than the total, adds a second confirmation before printing; the
        // receipt then shows a negative amount.
        answerDialog(app.getString(R.string.msg_banca_total), DialogInterface.BUTTON_POSITIVE);
        answerDialog(app.getString(R.string.lblReImpremir), DialogInterface.BUTTON_NEGATIVE);
        String receipt = printed().get(0);
        assertTrue(receipt, receipt.contains("Carlos Díaz") && receipt.contains(": 20000") && receipt.contains(": -12000"));
    }

    @Test
    public void deliveringToAPointWithNegativeTotalPrintsTheDeliveryReceipt() {
        openList();
        CollectPointSaleAdapter.ViewHolder puerto = row("Banca Puerto");
        click(puerto.cvCollect);
        puerto = row("Banca Puerto");
        // For this point the field holds 5000, the amount to deliver.
        assertEquals("5000", puerto.etCollectValue.getText().toString());
        click(puerto.btnCollectCash);
        answerDialog(lastDialogMessage(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !printed().isEmpty());
        // The cash figure of 95000 matches a cash box of 100000 less the 5000 delivered.
        String receipt = printed().get(0);
        assertTrue(receipt, receipt.contains(app.getString(R.string.print_titulo_recibo_entrega))
                && receipt.contains("Recibe: Miguel Santos") && receipt.contains("Valor: 5000") && receipt.contains("Caja: 95000"));
        // Closing the success dialog with its negative button lets the delivered row leave the
        // list.
        answerDialog(app.getString(R.string.msj_proceso_exitoso), DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> names().equals(java.util.Arrays.asList("Banca Norte", "Banca Centro")));
    }

    /** The camera scan answers the main screen with the code read. */
    private void scan(String code) {
        main.findViewById(R.id.btnScanQR).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // The scan is started for a result with this fixed request code, and the reply below is
        // matched to the same intent.
        assertEquals(49374, scan.requestCode);
        // Replies as the scanner activity would, with the read code in the SCAN_RESULT extra.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    @Test
    public void scanSelectsThePointAndShowsItsBalanceEveryTime() {
        openList();
        // Granting the camera permission first lets the scan button launch the scanner instead of
        // asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        scan("999");
        waitFor(() -> app.getString(R.string.msj_punto_venta_no_encontrado).equals(lastDialogMessage()));
        scan("201");
        // Each later scan replaces the shown balance, so a second code updates it again.
        waitFor(() -> "$20000".equals(text(main, R.id.tvValorCartera)));
        scan("200");
        waitFor(() -> "$50000".equals(text(main, R.id.tvValorCartera)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardBancas).getVisibility());
    }
}
