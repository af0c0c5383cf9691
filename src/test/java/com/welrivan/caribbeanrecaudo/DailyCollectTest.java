/*
 * Records movements on the backend through Connection, opens the daily report from the drawer, and
 * checks its totals and printed ticket. The movement messages need the session id read from the
 * user data saved at login, so login must come first. The last test instead feeds a hand-built
 * reply straight into the handler's private parser by reflection, to check per-date subtotals
 * without the backend.
 */
package com.welrivan.caribbeanrecaudo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrivan.caribbeanrecaudo.activities.MainActivity;
import com.welrivan.caribbeanrecaudo.fragments.DailyCollectFragment;
import com.welrivan.caribbeanrecaudo.handlers.DailyCollectHandler;
import com.welrivan.caribbeanrecaudo.help.Connection;
import com.welrivan.caribbeanrecaudo.help.Utilities;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;

/** The daily report, its totals and its per-date subtotals. */
public class DailyCollectTest extends AppTestCase {

    @Test
    public void reportAddsIncomeTakesExpensesAndPrints() throws Exception {
        MainActivity main = login("recaudador1", "1234");
        JSONObject user = new JSONObject(Utilities.getDataUserPreferences(app));
        // Every message below starts with this prefix holding the session id from the saved user
        // data.
        String session = "100|" + user.getString("ID_SESSION") + "|";
        Connection connection = new Connection(app);
        connection.sendTransaction("109701~" + session + "200|100|0|38000||||");
        connection.sendTransaction("109668~" + session + "204|100|5000");
        // The amounts sent are 38000, 5000 and 3000. The report expects income of 38000 and
        // expenses of 8000, the 5000 plus the 3000.
        connection.sendTransaction("109657~" + session + "1|10|200|2|7|1|3000|almuerzo");

        openDrawerItem(main, R.id.nav_recaudo_dia);
        // Waits until the deliver total has text, which marks the report as loaded.
        waitFor(() -> !text(main, R.id.tvDeliver).isEmpty());
        assertEquals("Caribbean Loterías S.A.", text(main, R.id.tvBusiness));
        assertEquals("Juan Pérez", text(main, R.id.tvCollector));
        assertEquals(Utilities.formatDoubleStringSinDecimales(100000), text(main, R.id.tvWallet));
        assertEquals(Utilities.formatDoubleStringSinDecimales(38000), text(main, R.id.tvIncome));
        // The delivery has no concept value, so its paid value counts.
        assertEquals(Utilities.formatDoubleStringSinDecimales(8000), text(main, R.id.tvExpenses));
        // Deliver is wallet plus income less expenses: 100000 + 38000 - 8000 = 130000.
        assertEquals(Utilities.formatDoubleStringSinDecimales(130000), text(main, R.id.tvDeliver));
        assertTrue(text(main, R.id.tvContentExpense).contains("Combustible"));

        // Register prints the report as a ticket through the print broadcast.
        main.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> !printed().isEmpty());
        String ticket = printed().get(printed().size() - 1);
        assertTrue(ticket, ticket.contains("Pedro Martinez") && ticket.contains("Entrega de perdida")
                && ticket.contains(Utilities.formatDoubleStringSinDecimales(130000)));
    }

    @Test
    public void aDayWithOnlyADeliveryIsShownAndPrinted() throws Exception {
        MainActivity main = login("recaudador1", "1234");
        JSONObject user = new JSONObject(Utilities.getDataUserPreferences(app));
        // Only a delivery of 1200 is recorded, so income stays 0 and deliver is 100000 + 0 - 1200
        // = 98800.
        new Connection(app).sendTransaction("109668~100|" + user.getString("ID_SESSION") + "|204|100|1200");

        openDrawerItem(main, R.id.nav_recaudo_dia);
        waitFor(() -> !text(main, R.id.tvDeliver).isEmpty());
        assertEquals("Juan Pérez", text(main, R.id.tvCollector));
        assertEquals(Utilities.formatDoubleStringSinDecimales(0), text(main, R.id.tvIncome));
        assertEquals(Utilities.formatDoubleStringSinDecimales(1200), text(main, R.id.tvExpenses));
        assertEquals(Utilities.formatDoubleStringSinDecimales(98800), text(main, R.id.tvDeliver));
        assertTrue(text(main, R.id.tvSecondExpense).contains(Utilities.formatDoubleStringSinDecimales(1200)));

        main.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> !printed().isEmpty());
        String ticket = printed().get(printed().size() - 1);
        assertTrue(ticket, ticket.contains("Juan Pérez") && ticket.contains(Utilities.formatDoubleStringSinDecimales(98800)));
    }

    @Test
    public void subtotalsFollowEachDateAndAnEmptyDayIsRefused() throws Exception {
        MainActivity main = login("recaudador1", "1234");
        openDrawerItem(main, R.id.nav_recaudo_dia);
        // With no movements recorded, the report shows this dialog instead of filling its totals.
        waitFor(() -> "No hay movimientos del día".equals(lastDialogMessage()));

        DailyCollectFragment screen = (DailyCollectFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // The parser is private, so reflection opens it; it takes one raw reply string.
        Method process = DailyCollectHandler.class.getDeclaredMethod("procesarImpresionCuadreRecaudador", String.class);
        process.setAccessible(true);
        // After the leading 0, the rows are separated by ~ and their fields by |. There are three
        // income rows over two dates and one expense row on the second date.
        process.invoke(screen.objHandler, "0"
                + "~Juan|2026-01-01|08:00|REC|1000|1000|200|Pedro|Recaudo|Centro|INGRESO|500|1500"
                + "~Juan|2026-01-01|09:00|REC|2000|2000|201|Luisa|Recaudo|Norte|INGRESO|1500|3500"
                + "~Juan|2026-01-02|08:00|REC|4000|4000|202|Carlos|Recaudo|Norte|INGRESO|3500|7500"
                + "~Juan|2026-01-02|10:00|1|0|700|200|Pedro|Peajes|obs|EGRESO|7500|6800");
        // Income is subtotalled per date: 1000 + 2000 = 3000 for the first date and 4000 for the
        // second.
        String entries = text(main, R.id.tvSecondEntry);
        assertTrue(entries, entries.contains("2026-01-01") && entries.contains(Utilities.formatDoubleStringSinDecimales(3000))
                && entries.contains("2026-01-02") && entries.contains(Utilities.formatDoubleStringSinDecimales(4000)));
        // The wallet is the opening balance of the first row, 500, and income is 3000 + 4000 =
        // 7000. Expenses are the single 700, and deliver is 500 + 7000 - 700 = 6800, which is also
        // the last row's closing balance.
        assertEquals(Utilities.formatDoubleStringSinDecimales(500), text(main, R.id.tvWallet));
        assertEquals(Utilities.formatDoubleStringSinDecimales(7000), text(main, R.id.tvIncome));
        assertEquals(Utilities.formatDoubleStringSinDecimales(700), text(main, R.id.tvExpenses));
        assertEquals(Utilities.formatDoubleStringSinDecimales(6800), text(main, R.id.tvDeliver));
    }
}
