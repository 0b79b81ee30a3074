package com.rennetec;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each Ticket as one cell: "number - name" on the first line, "Fecha: date" on the second.
 */
public class Adaptador_Lista_Tickets extends BaseAdapter {

    Context context;
    ArrayList<Ticket> items; //Array de Objetos Ticket
    LayoutInflater li;

    public Adaptador_Lista_Tickets(Context contexto, ArrayList<Ticket> ListaC) {
        this.context = contexto;
        // Keeps the caller's list itself, so later changes to that list show up after
        // notifyDataSetChanged.
        this.items = ListaC;
        this.li = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int tama= 0;
        // A null list counts as zero rows, so no cell is ever requested.
        if(items!=null)
            tama=items.size();
        return tama;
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

        // Inflates only when there is no recycled cell to reuse.
        if(v==null){
            v = li.inflate(R.layout.celda_foto_texto, null);
        }
        //componentes de la celda
        Ticket tic= items.get(pos);
        String fecham="\nFecha: "+tic.getFecha();
        // Example: ticket 12 named "Caja" reads "12 - Caja".
        String nombrem=tic.getTicket_no()+" - "+tic.getNombre();

        TextView texto = (TextView)v.findViewById(R.id.cit_texto);
        texto.setText(nombrem+fecham);

        Log.v("adc","coche nom: "+nombrem);
        return v;
    }

    /**
     * Swaps in a new list and redraws; null shows an empty list.
     */
    public void Recargar(ArrayList<Ticket> arr){
        this.items=arr;
        this.notifyDataSetChanged();
    }

}
