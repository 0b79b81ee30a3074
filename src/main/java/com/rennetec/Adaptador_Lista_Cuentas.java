package com.rennetec;

import android.content.Context;

import java.util.ArrayList;

/**
 * Shows each Cuenta as one cell with its name.
 */
public class Adaptador_Lista_Cuentas extends Adaptador_Lista_Nombres<Cuenta> {

    public Adaptador_Lista_Cuentas(Context contexto, ArrayList<Cuenta> ListaC) {
        super(contexto, ListaC);
    }

    @Override
    String nombre(Cuenta item) {
        return item.getNombreCuenta();
    }
}
