/*
 * Runs a cash-collection screen by inflating its layout, looking up its widgets and handing their
 * events to a CollectCashHandler that is built with a reference to this fragment and works through
 * its public fields. The fragment adds an options menu whose selections go to the same handler.
 * Barcode scan results come back through onActivityResult, and the scanned text is passed to the
 * handler's point-of-sale search. The handler is created in init, so the menu and result callbacks
 * depend on onCreateView having reached that step.
 */
package com.welrivan.caribbeanrecaudo.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.zxing.integration.android.IntentIntegrator;
import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.adt.PointSaleADT;
import com.welrivan.caribbeanrecaudo.handlers.CollectCashHandler;
import com.welrivan.caribbeanrecaudo.help.CustomSpinnerDialog;
import com.welrivan.caribbeanrecaudo.help.Utilities;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CollectCashFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CollectCashFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static CollectCashFragment instance;
    /**
     * Built from the runtime class name, so its value is "TAG." followed by the fully qualified
     * class name, and a subclass would get its own tag.
     */
    public final String TAG = "TAG." + this.getClass().getName();
    /**
     * Not assigned within this class; because it is public, its value comes from whoever holds the
     * fragment reference.
     */
    public CustomSpinnerDialog<PointSaleADT> spinnerDialogBancas;
    public RecyclerView rvCollectPointSale;
    public Context context;
    public View view;
    public CollectCashHandler objHandler;

    // UI
    public CardView cardBancas;
    public ImageButton btnShowSpinnerBancas;
    public ImageButton btnScanQR;
    public EditText etSearch;
    public EditText etValorCartera;

    public CollectCashFragment() {
        // empty constructor
    }

    /**
     * Stores both strings in the arguments Bundle, which the framework keeps and restores when it
     * recreates the fragment.
     */
    public static CollectCashFragment newInstance(String param1, String param2) {
        CollectCashFragment fragment = new CollectCashFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any exception from inflation, widget lookup or menu setup is caught and its message shown in
     * an alert; the returned view is null only when inflation itself throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = null;
        try {
            view = inflater.inflate(R.layout.fragment_collect_cash, container, false);
            context = getActivity();
            // Must come after the inflate call, because init looks up every widget through the
            // view field.
            init();

            // Registering for the options menu and then invalidating it makes the activity rebuild
            // its menu, which leads to the onCreateOptionsMenu call below.
            setHasOptionsMenu(true);
            getActivity().invalidateOptionsMenu();
        } catch (Exception ex) {
            Utilities.showAlertDialog(context, ex.getMessage());
        }
        return view;
    }

    public void init() {
        cardBancas = (CardView) view.findViewById(R.id.cardBancas);
        rvCollectPointSale = (RecyclerView) view.findViewById(R.id.rvCollectPointSale);
        etSearch = (EditText) view.findViewById(R.id.etSearch);
        etValorCartera = (EditText) view.findViewById(R.id.tvValorCartera);
        btnShowSpinnerBancas = (ImageButton) view.findViewById(R.id.btnShowSpinnerBancas);
        btnScanQR = (ImageButton) view.findViewById(R.id.btnScanQR);

        // Only the scan button and the search field are wired here; the handler gets this fragment
        // so it can reach the views bound above.
        objHandler = new CollectCashHandler(this);
        btnScanQR.setOnClickListener(objHandler);
        etSearch.addTextChangedListener(objHandler);
    }

    public void pruebas() {

    }

    public static CollectCashFragment getInstance() {
        return instance == null ? new CollectCashFragment() : instance;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.collection, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The value returned to the framework is the superclass result, not anything from the
        // handler.
        objHandler.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult CASH  " + requestCode);
        // Only a result carrying IntentIntegrator.REQUEST_CODE with RESULT_OK is treated as a scan;
        // other codes and cancelled results are logged and ignored, so data is read only on this
        // path.
        if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == Activity.RESULT_OK) { // Codigo de barras
            Log.e(TAG, "SCAN_RESULT CASH  " + requestCode);
            // The scanned text travels in the "SCAN_RESULT" extra; if that extra is absent,
            // getStringExtra yields null and that null is passed to the search unchanged.
            String contents = data.getStringExtra("SCAN_RESULT");
            objHandler.searchPointSale(contents);
        }
    }
}
