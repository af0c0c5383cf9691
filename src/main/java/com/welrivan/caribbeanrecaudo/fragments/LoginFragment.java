/*
 * Inflates the login form and gives both the authenticate button and the configuration link to one
 * LoginHandler. The form's views are public fields, all set before the handler is built.
 */
package com.welrivan.caribbeanrecaudo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.handlers.LoginHandler;

public class LoginFragment extends Fragment {

    public Context context;
    public TextInputLayout tiUser, tiPassword;
    public EditText etUsuario, etClave;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // getActivity() is not null here, because onCreateView only runs while the fragment is
        // attached.
        context = getActivity();

        tiUser = (TextInputLayout) view.findViewById(R.id.tiUser);
        tiPassword = (TextInputLayout) view.findViewById(R.id.tiPassword);
        etUsuario = (EditText) view.findViewById(R.id.etUsuario);
        etClave = (EditText) view.findViewById(R.id.etClave);
        Button btnAutenticar = (Button) view.findViewById(R.id.btnAutenticar);
        TextView tvConfiguracion = (TextView) view.findViewById(R.id.tvConfiguracion);

        // The handler reads context when it is built.
        LoginHandler objHandler = new LoginHandler(this);
        // The same listener serves two views, so LoginHandler has to tell the clicks apart by the
        // clicked view.
        btnAutenticar.setOnClickListener(objHandler);
        tvConfiguracion.setOnClickListener(objHandler);
        return view;
    }
}
