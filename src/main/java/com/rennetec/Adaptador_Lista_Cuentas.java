package com.rennetec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each Cuenta as one cell with its name.
 */
public class Adaptador_Lista_Cuentas extends BaseAdapter {

    ArrayList<Cuenta> items;
    LayoutInflater li;

    public Adaptador_Lista_Cuentas(Context contexto, ArrayList<Cuenta> ListaC) {
        this.items = ListaC;
        this.li = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View vista_resultado, ViewGroup parent) {
        View v = vista_resultado;
        if (v == null) {
            v = li.inflate(R.layout.celda_foto_texto, null);
        }
        TextView texto = (TextView) v.findViewById(R.id.cit_texto);
        texto.setText(items.get(pos).getNombreCuenta());
        return v;
    }

    public void Recargar(ArrayList<Cuenta> arr) {
        this.items = arr;
        this.notifyDataSetChanged();
    }
}
