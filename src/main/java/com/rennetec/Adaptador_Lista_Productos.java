package com.rennetec;

import android.content.Context;

import java.util.ArrayList;

/**
 * Shows each Producto as one cell with its name.
 */
public class Adaptador_Lista_Productos extends Adaptador_Lista_Nombres<Producto> {

    public Adaptador_Lista_Productos(Context contexto, ArrayList<Producto> ListaC) {
        super(contexto, ListaC);
    }

    @Override
    String nombre(Producto item) {
        return item.getNombreProducto();
    }
}
