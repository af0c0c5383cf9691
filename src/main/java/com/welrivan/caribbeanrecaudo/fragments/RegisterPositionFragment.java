/*
 * Runs a screen for registering a position. It inflates the layout, sets the host's action bar
 * title, binds two spinners, several text fields, two cards, an input layout and four buttons, and
 * routes clicks, spinner selections and permission results to one RegisterPositionHandler that
 * holds this fragment. The handler is created in init, and onRequestPermissionsResult uses it, so
 * a permission result needs init to have completed.
 */
package com.welrivan.caribbeanrecaudo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.activities.MainActivity;
import com.welrivan.caribbeanrecaudo.handlers.RegisterPositionHandler;
import com.welrivan.caribbeanrecaudo.help.Utilities;

public class RegisterPositionFragment extends Fragment {

    public final String TAG = "TAG." + this.getClass().getName();
    //UI
    public Button btnRegistrar, btnAgregar, btnPosicion;
    public CardView cardPointSale, cardPosition;
    public EditText etDireccion, etLatitud, etLongitud;
    public EditText etPuntoVenta, etNuevoPunto;
    public TextInputLayout tiPuntoVenta;
    public ImageButton imgAddPuntoVenta;
    public Context context;
    public Spinner spEmpresasPosicion, spPuntoVenta;

    /**
     * Kept as a field, unlike a local, so that onRequestPermissionsResult can forward to the same
     * instance that handles clicks.
     */
    public RegisterPositionHandler objHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = null;
        // Exceptions from inflation, the title call or init are caught and shown as an alert; null
        // is returned if inflation throws.
        try {
            view = inflater.inflate(R.layout.fragment_register_position, container, false);
            // The title call that follows casts the host to MainActivity, so any other host ends
            // in the alert below.
            context = getActivity();
            ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.title_posicion_bancas));
            init(view);
        } catch (Exception ex) {
            Utilities.showAlertDialog(context, ex.getMessage());
        }

        return view;
    }

    /**
     * etNuevoPunto is bound from the txtNuevoPunto id, so the field name and the layout id do not
     * match.
     */
    private void init(View view) {



        spEmpresasPosicion = (Spinner) view.findViewById(R.id.spEmpresasPosicion);
        spPuntoVenta = (Spinner) view.findViewById(R.id.spPuntoVenta);
        btnRegistrar = (Button) view.findViewById(R.id.btnRegistrar);
        etDireccion = (EditText) view.findViewById(R.id.etDireccion);
        etLatitud = (EditText) view.findViewById(R.id.etLatitud);
        etLongitud = (EditText) view.findViewById(R.id.etLongitud);
        btnAgregar = (Button) view.findViewById(R.id.btnAgregar);
        btnPosicion = (Button) view.findViewById(R.id.btnPosicion);
        cardPointSale = (CardView) view.findViewById(R.id.cardPointSale);
        cardPosition = (CardView) view.findViewById(R.id.cardPosition);
        etPuntoVenta = (EditText) view.findViewById(R.id.etPuntoVenta);
        tiPuntoVenta = (TextInputLayout) view.findViewById(R.id.tiPuntoVenta);
        etNuevoPunto = (EditText) view.findViewById(R.id.txtNuevoPunto);
        imgAddPuntoVenta = (ImageButton) view.findViewById(R.id.imgAddPuntoVenta);

        // The three buttons and the image button share this handler as click listener, and both
        // spinners share it as selection listener, so it must tell sources apart by the view it
        // receives.
        objHandler = new RegisterPositionHandler(this);
        btnRegistrar.setOnClickListener(objHandler);
        btnPosicion.setOnClickListener(objHandler);
        btnAgregar.setOnClickListener(objHandler);
        imgAddPuntoVenta.setOnClickListener(objHandler);

        spEmpresasPosicion.setOnItemSelectedListener(objHandler);
        spPuntoVenta.setOnItemSelectedListener(objHandler);
    }




    /**
     * Forwards the permission result to the handler before calling the superclass; if init never
     * ran, objHandler is null and this call throws.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        objHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
