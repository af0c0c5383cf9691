/*
 * Builds an expense entry screen. It inflates the layout, sets the host's action bar title, binds
 * two spinners, two description labels, two text fields and three buttons, and sends all of their
 * events to one ExpenseHandler that holds this fragment. Two picker dialog fields, typed over
 * MovementsADT and ResponsibleADT, are declared for the handler side to fill. Wiring happens in
 * init, so no listener is active if inflation or the title call fails.
 */
package com.welrivan.caribbeanrecaudo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.activities.MainActivity;
import com.welrivan.caribbeanrecaudo.adt.MovementsADT;
import com.welrivan.caribbeanrecaudo.adt.ResponsibleADT;
import com.welrivan.caribbeanrecaudo.handlers.ExpenseHandler;
import com.welrivan.caribbeanrecaudo.help.CustomSpinnerDialog;
import com.welrivan.caribbeanrecaudo.help.Utilities;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ExpenseFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ExpenseFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public final String TAG = "TAG." + this.getClass().getName();

    /**
     * Picker dialogs for movements and responsibles; neither is assigned in this class, so their
     * values are set through the public fields.
     */
    public CustomSpinnerDialog<MovementsADT> spinnerDialogMovements;
    public CustomSpinnerDialog<ResponsibleADT> spinnerDialogResponsible;

    public Context context;
    public View view;
    public ExpenseHandler objHandler;


    /**
     * Both spinners report selections to the same handler, so it must check which spinner raised
     * each event.
     */
    public Spinner spBusiness, spGroups;
    public TextView txtDescriptionMovement, txtDescriptionResponsible;

    public EditText etMovement, etObservation;
    public ImageButton btnShowSpinnerMovement, btnShowResponsible;
    public Button btnRegister;

    public ExpenseFragment() {
        // Required empty public constructor
    }

    public static ExpenseFragment newInstance(String param1, String param2) {
        ExpenseFragment fragment = new ExpenseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        // The two strings are kept in the arguments Bundle and come back when the framework
        // recreates the fragment.
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = null;
        // Any exception up to and including init is caught and shown as an alert; the view is null
        // if inflation threw.
        try {
            view = inflater.inflate(R.layout.fragment_expense, container, false);
            // The title call that follows needs the host to be MainActivity; any other host causes
            // a ClassCastException that lands in the alert.
            context = getActivity();
            ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.title_gastos));
            init();

            setHasOptionsMenu(true);
        } catch (Exception ex) {
            Utilities.showAlertDialog(context, ex.getMessage());
        }

        return view;
    }


    /**
     * Every lookup depends on view having been assigned by onCreateView first.
     */
    public void init() {
        txtDescriptionMovement = (TextView) view.findViewById(R.id.txtDescriptionMovement);
        btnShowSpinnerMovement = (ImageButton) view.findViewById(R.id.btnShowSpinnerMovement);
        btnShowResponsible = (ImageButton) view.findViewById(R.id.btnShowResponsible);
        etMovement = (EditText) view.findViewById(R.id.etMovement);
        etObservation = (EditText) view.findViewById(R.id.etObservation);
        spBusiness = (Spinner) view.findViewById(R.id.spBusiness);
        spGroups = (Spinner) view.findViewById(R.id.spGroups);
        txtDescriptionResponsible = (TextView) view.findViewById(R.id.txtDescriptionResponsible);
        btnRegister = (Button) view.findViewById(R.id.btnRegister);

        // One handler serves as the click listener for three buttons and the item-selected
        // listener for two spinners, so it must tell these sources apart when an event arrives.
        objHandler = new ExpenseHandler(this);
        btnShowSpinnerMovement.setOnClickListener(objHandler);
        btnShowResponsible.setOnClickListener(objHandler);
        btnRegister.setOnClickListener(objHandler);
        spBusiness.setOnItemSelectedListener(objHandler);
        spGroups.setOnItemSelectedListener(objHandler);
    }


}
