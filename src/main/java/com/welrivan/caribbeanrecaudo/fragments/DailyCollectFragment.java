/*
 * Presents a daily collection summary. It inflates the layout, sets the host activity's action bar
 * title, binds a group of text views and a register button, and lets a DailyCollectHandler, given
 * this fragment, respond to the button. The text views are public fields, so the handler can reach
 * them through its fragment reference. The handler is created in init, after every view has been
 * found.
 */
package com.welrivan.caribbeanrecaudo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.activities.MainActivity;
import com.welrivan.caribbeanrecaudo.handlers.DailyCollectHandler;
import com.welrivan.caribbeanrecaudo.help.Utilities;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DailyCollectFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DailyCollectFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public final String TAG = "TAG." + this.getClass().getName();

    public Context context;
    public View view;
    public DailyCollectHandler objHandler;

    //UI
    public TextView tvBusiness, tvDatePrint, tvHourPrint, tvCollector, tvWallet, tvIncome, tvExpenses, tvDeliver;
    public TextView tvContentEntry, tvSecondEntry, tvContentExpense, tvSecondExpense;
    public Button btnRegister;



    public DailyCollectFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings into the arguments Bundle so they are restored along with the fragment.
     */
    public static DailyCollectFragment newInstance(String param1, String param2) {
        DailyCollectFragment fragment = new DailyCollectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Failures from inflation, the title call or init are caught and shown as an alert; null is
     * returned when inflation itself throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = null;
        try {
            view = inflater.inflate(R.layout.fragment_daily_collect, container, false);
            // The title call that follows casts the host to MainActivity. Hosting this fragment in
            // any other activity throws ClassCastException, which the catch below turns into an
            // alert.
            context = getActivity();
            ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.title_daily_collect));
            // Runs after inflation because init reads the view field.
            init();

            setHasOptionsMenu(true);
        } catch (Exception ex) {
            Utilities.showAlertDialog(context, ex.getMessage());
        }

        return view;
    }

    /**
     * Binds twelve text views and the register button by id; if the button id were missing, the
     * listener call below would throw a NullPointerException, which is caught in onCreateView.
     */
    public void init()
    {

        tvBusiness = (TextView) view.findViewById(R.id.tvBusiness);
        tvDatePrint = (TextView) view.findViewById(R.id.tvDatePrint);
        tvHourPrint = (TextView) view.findViewById(R.id.tvHourPrint);
        tvCollector = (TextView) view.findViewById(R.id.tvCollector);
        tvWallet = (TextView) view.findViewById(R.id.tvWallet);
        tvIncome = (TextView) view.findViewById(R.id.tvIncome);
        tvExpenses = (TextView) view.findViewById(R.id.tvExpenses);
        tvDeliver = (TextView) view.findViewById(R.id.tvDeliver);
        tvContentEntry = (TextView) view.findViewById(R.id.tvContentEntry);
        tvSecondEntry = (TextView) view.findViewById(R.id.tvSecondEntry);
        tvContentExpense = (TextView) view.findViewById(R.id.tvContentExpense);
        tvSecondExpense = (TextView) view.findViewById(R.id.tvSecondExpense);
        btnRegister = (Button) view.findViewById(R.id.btnRegister);

        // The handler is built only after every view is bound, and it is then attached as the
        // register button's click listener.
        objHandler = new DailyCollectHandler(this);
        btnRegister.setOnClickListener(objHandler);

    }

}
