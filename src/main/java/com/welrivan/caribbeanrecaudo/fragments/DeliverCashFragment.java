/*
 * Sets up a screen with a card, a description label, an amount field, a button that opens a picker
 * and a submit button. Clicks on both buttons go to one DeliverCashHandler that is given this
 * fragment and works through its public fields. No action bar title is set here. Because the
 * handler is created in init, it exists only once onCreateView has inflated the layout without
 * error.
 */
package com.welrivan.caribbeanrecaudo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.adt.PointSaleADT;
import com.welrivan.caribbeanrecaudo.handlers.DeliverCashHandler;
import com.welrivan.caribbeanrecaudo.help.CustomSpinnerDialog;
import com.welrivan.caribbeanrecaudo.help.Utilities;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DeliverCashFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DeliverCashFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public final String TAG = "TAG." + this.getClass().getName();

    /**
     * A picker dialog over PointSaleADT items; nothing in this class assigns it, so as a public
     * field it is set from outside.
     */
    public CustomSpinnerDialog<PointSaleADT> spinnerDialogBancas;
    public Context context;
    public View view;
    public DeliverCashHandler objHandler;

    //UI
    public CardView cardBancas;
    public TextView tvDescripcionBanca;
    public ImageButton btnShowSpinnerBancas;
    public Button btnEntregarPerdida;
    public EditText etValorPerdida;


    public DeliverCashFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments Bundle so the framework restores them when it recreates
     * the fragment.
     */
    public static DeliverCashFragment newInstance(String param1, String param2) {
        DeliverCashFragment fragment = new DeliverCashFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = null;
        // An exception from inflation or init is caught and shown as an alert; if inflation
        // throws, the method returns null.
        try {
            view = inflater.inflate(R.layout.fragment_deliver_cash, container, false);
            context = getActivity();
            // Must follow inflation, since init finds each widget through the view field.
            init();

            setHasOptionsMenu(true);
        } catch (Exception ex) {
            Utilities.showAlertDialog(context, ex.getMessage());
        }

        return view;

    }

    /**
     * Only the two buttons get listeners; the card, label and amount field are bound so the
     * handler can read or change them through the fragment.
     */
    public void init() {
        cardBancas = (CardView) view.findViewById(R.id.cardBancas);
        tvDescripcionBanca = (TextView) view.findViewById(R.id.tvDescripcionBanca);
        etValorPerdida = (EditText) view.findViewById(R.id.etValorPerdida);
        btnShowSpinnerBancas = (ImageButton) view.findViewById(R.id.btnShowSpinnerBancas);
        btnEntregarPerdida = (Button) view.findViewById(R.id.btnEntregarPerdida);

        // A single handler serves both buttons, so its click method has to tell them apart by the
        // view it receives.
        objHandler = new DeliverCashHandler(this);
        btnShowSpinnerBancas.setOnClickListener(objHandler);
        btnEntregarPerdida.setOnClickListener(objHandler);
    }

}
