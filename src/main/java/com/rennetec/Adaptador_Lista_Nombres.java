/*
 * Adapts a list of any item type to a ListView, turning each item into one celda_foto_texto cell
 * whose text comes from the subclass's nombre. The adapter holds the list it is given, not a copy,
 * so Recargar swaps in a new list and asks the list view to redraw.
 */
package com.rennetec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each item of a list as one cell with the name that nombre gives it.
 */
public abstract class Adaptador_Lista_Nombres<T> extends BaseAdapter {

    ArrayList<T> items;
    LayoutInflater li;

    public Adaptador_Lista_Nombres(Context contexto, ArrayList<T> ListaC) {
        this.items = ListaC;
        this.li = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    abstract String nombre(T item);

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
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
        // Reuses the recycled cell the list view offers and inflates a new one only when there is
        // none.
        if (v == null) {
            v = li.inflate(R.layout.celda_foto_texto, null);
        }
        TextView texto = (TextView) v.findViewById(R.id.cit_texto);
        texto.setText(nombre(items.get(pos)));
        return v;
    }

    public void Recargar(ArrayList<T> arr) {
        this.items = arr;
        this.notifyDataSetChanged();
    }
}
