/*
 * Builds each list adapter on a bare activity and reads the row texts back. In the two
 * RecyclerView tests, show attaches the adapter and cell waits for layout before reading one
 * TextView. After a remove plus notifyDataSetChanged, those tests check that the next item has
 * moved into the first row. The spinner-style adapter is checked directly through getView and
 * getDropDownView, with no list.
 */
package com.welrivan.caribbeanrecaudo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.welrivan.caribbeanrecaudo.adapters.BancasAdapter;
import com.welrivan.caribbeanrecaudo.adapters.PointSaleAdapter;
import com.welrivan.caribbeanrecaudo.adt.BancasADT;
import com.welrivan.caribbeanrecaudo.adt.PointSaleADT;
import com.welrivan.caribbeanrecaudo.general.DefaultItemADT;
import com.welrivan.caribbeanrecaudo.general.DefaultItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list pieces that no screen uses yet. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * JUnit makes a new test object for each test, so each test gets its own started activity to
     * host views.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        // Without a layout manager the RecyclerView lays out no children, so cell would wait until
        // its timeout.
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Setting the list as content attaches it to the window, so the looper runs its layout
        // pass.
        activity.setContentView(list);
        return list;
    }

    private static String cell(RecyclerView list, int row, int id) {
        // Waits until every adapter item has a laid-out child, so after a removal the stale row is
        // gone before the cell is read.
        AppTestCase.waitFor(() -> list.getChildCount() == list.getAdapter().getItemCount());
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void pointSaleRowsShowTheirCodesAndARemovedRowStaysGone() {
        List<PointSaleADT> points = new ArrayList<>(Arrays.asList(new PointSaleADT("Banca Centro", 300, 200, "Pedro"),
                new PointSaleADT("Banca Norte", 301, 201, "Luisa")));
        PointSaleAdapter adapter = new PointSaleAdapter(activity, points, activity);
        RecyclerView list = show(adapter);
        assertEquals("200", cell(list, 0, R.id.tvCodigoUsuario));
        assertEquals("300", cell(list, 0, R.id.tvCodigoPunto));

        adapter.remove(0);
        adapter.notifyDataSetChanged();
        // Checks that remove(0) took the item out of the caller's own list, leaving 1 of the 2.
        assertEquals(1, points.size());
        assertEquals("Banca Norte", cell(list, 0, R.id.tvNombrePunto));
    }

    @Test
    public void bancasRowsShowTheirBalanceAndARemovedRowStaysGone() {
        List<BancasADT> bancas = new ArrayList<>(Arrays.asList(new BancasADT("Banca Centro", 300, "$50000"),
                new BancasADT("Banca Sur", 302, "$10000")));
        BancasAdapter adapter = new BancasAdapter(activity, bancas, activity);
        RecyclerView list = show(adapter);
        assertEquals("$50000", cell(list, 0, R.id.tvValorCartera));
        assertEquals("300", cell(list, 0, R.id.lblBanca));

        adapter.remove(0);
        adapter.notifyDataSetChanged();
        assertEquals("Banca Sur", cell(list, 0, R.id.tvNombreBanca));
    }

    @Test
    public void simpleAdapterShowsTheItemsDisplayValues() {
        DefaultItemAdapter adapter = new DefaultItemAdapter(activity, Arrays.asList(new DefaultItemADT(10, "Zona Norte"), new DefaultItemADT(11, "Zona Sur")));
        assertEquals(2, adapter.getCount());
        // Passing null for both convertView and parent asks for a freshly built row; position 1 is
        // the second item.
        assertEquals("Zona Sur", ((TextView) adapter.getView(1, null, null).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Zona Norte", ((TextView) adapter.getDropDownView(0, null, null).findViewById(android.R.id.text1)).getText().toString());
    }
}
