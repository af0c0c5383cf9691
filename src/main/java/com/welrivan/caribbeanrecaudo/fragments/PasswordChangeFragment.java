/*
 * Shows a password change form. It sets the action bar title, toggles the host's navigation drawer
 * according to a static flag, binds three text fields and a button, and attaches a
 * PasswordChangeHandler built with this fragment. The handler is held only by the button's
 * listener, so it reaches the fields through the fragment.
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

import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.activities.MainActivity;
import com.welrivan.caribbeanrecaudo.handlers.PasswordChangeHandler;
import com.welrivan.caribbeanrecaudo.help.Constants;
import com.welrivan.caribbeanrecaudo.help.Utilities;

public class PasswordChangeFragment extends Fragment{

    public final String TAG = "TAG." + this.getClass().getName();
    public EditText etClaveActual, etClaveNueva, etClaveRepite;
    public Button btnCambiarClave;
    public Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        // Exceptions from inflation, the host casts or init are caught and shown as an alert.
        try {
            view = inflater.inflate(R.layout.fragment_password_change, container, false);
            context = getActivity();

            ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.title_Clave));

            // When Constants.CAMBIO_CLAVE is true the drawer state is set with false, otherwise
            // with true; both branches cast the host to MainActivity.
            if (Constants.CAMBIO_CLAVE) {
                ((MainActivity)getActivity()).changeStateDrawer(false);
            }else{
                ((MainActivity)getActivity()).changeStateDrawer(true);
            }

            init(view);
        } catch (Exception ex) {
            Utilities.showAlertDialog(context, ex.getMessage());
        }

        return view;
    }

    /**
     * Receives the inflated view as a parameter because this class keeps no view field.
     */
    private void init(View view){
        etClaveActual = (EditText)view.findViewById(R.id.etClaveActual);
        etClaveNueva = (EditText)view.findViewById(R.id.etClaveNueva);
        etClaveRepite = (EditText)view.findViewById(R.id.etClaveRepite);
        btnCambiarClave = (Button)view.findViewById(R.id.btnCambiarClave);

        // Kept in a local variable; after init returns, the only reference to it is the button's
        // click listener.
        PasswordChangeHandler objHandler = new PasswordChangeHandler(this);
        btnCambiarClave.setOnClickListener(objHandler);
    }
}
