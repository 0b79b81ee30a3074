/*
 * Supplies the row label for each Ticket in a list adapter built on Adaptador_Lista_Nombres.
 */
package com.rennetec;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class Adaptador_Lista_Tickets extends Adaptador_Lista_Nombres<Ticket> {

    public Adaptador_Lista_Tickets(Context contexto, ArrayList<Ticket> ListaC) {
        super(contexto, ListaC);
        this.notifyDataSetChanged();
    }

    @Override
    String nombre(Ticket tic) {
        String fecham="\nFecha: "+tic.getFecha();
        String nombrem=tic.getTicket_no()+" - "+tic.getNombre();

        Log.v("adc","coche nom: "+nombrem);
        return nombrem+fecham;
    }

}
