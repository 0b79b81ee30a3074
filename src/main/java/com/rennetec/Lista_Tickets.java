/*
 * Shows the shared ticket list in a searchable ListView and opens the current-ticket screen for
 * the ticket the user taps. onCreate binds VariablesGlobales.arraytickets to an
 * Adaptador_Lista_Tickets. Text typed in the search box is matched anywhere in each ticket's name,
 * and the result replaces both the adapter's data and lt. A tap stores the ticket and its position
 * in VariablesGlobales and starts Ticket_Actual with request code 1. That screen and the menu
 * screens use the same code, and RESULT_OK from any of them closes this list with RESULT_OK.
 */
package com.rennetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

public class Lista_Tickets extends Activity {
	Context context;
	EditText et_buscar;
	ProgressDialog dialog;
	/**
	 * Tickets currently displayed and indexed by taps; this is the global list until a search
	 * replaces it.
	 */
	ArrayList<Ticket> lt;
	ArrayList<String> cadena;
	String peticionactual; 
	Adaptador_Lista_Tickets alc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("lista_tickets ", "on create");
		setContentView(R.layout.lista_tickets);
		et_buscar=(EditText)findViewById(R.id.et_buscar);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		context = this;
		cadena = new ArrayList<String>();
		Log.v("LISTA VARIABLES GLOB" ,VariablesGlobales.arraytickets.toString() );
		// Refers to the shared ticket list rather than a copy.
		lt = VariablesGlobales.arraytickets;
		Log.v("lista_tickets", "lt count" + lt.size());
		Log.v("LC", "P3");
		ListView lv = (ListView) findViewById(R.id.ListView1);
		Log.v("LC", "P4");
		// Without this branch alc stays null, and FiltrarArrayTexto calls it unconditionally.
		if (lt != null) {
			Log.v("Lista tickets", lt.toString());
			alc = new Adaptador_Lista_Tickets(context, lt);
			Log.v("LC", "P5");
			lv.setAdapter(alc);
		}
		Log.v("LC", "P6");
		lv.setOnItemClickListener(new OnItemClickListener() {
			// Unlike the other lists, a tap does not close this screen; it opens the ticket detail
			// and waits for its result.
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// datos del ticket
				Ticket c = lt.get(pos); 
				VariablesGlobales.ticket_actual = c;
				// pos indexes lt, so after a search it is the position within the filtered list
				// rather than within arraytickets.
				VariablesGlobales.posicion_ticket_sel = pos;
				String idc = c.getTicket_no();
				String nom = c.getNombre();
				Log.v("CLIK", idc);
				Log.v("CLIK", nom);
				lanzarVentanaSiguiente();

			}
		});
		et_buscar.addTextChangedListener(new TextWatcher() {	 
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke triggers a fresh search over the full ticket list.
                FiltrarArrayTexto(s.toString()); // array que se carga el recargar
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is shared by Ticket_Actual and both menu screens, so RESULT_OK from any of them
		// ends this screen with RESULT_OK.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		}
	}

	// ###################################################################################
	// #################################### FUNCIONES
	// ###################################################################################

	public void lanzarVentanaSiguiente() {

		// Ticket_Actual reads the selection from VariablesGlobales.ticket_actual, which the tap
		// handler sets before calling this.
		Intent inte = new Intent(context, Ticket_Actual.class);
		startActivityForResult(inte, 1);
	}
	/**
	 * Unlike the other lists, this search matches the text anywhere in the name, not only at the
	 * start. Case is ignored and the original order is kept. Example: "ana" becomes "ANA", which
	 * matches "Juana" ("JUANA") even though that name does not begin with it. An empty string is
	 * contained in every name, so it shows all tickets.
	 */
	public void FiltrarArrayTexto(String str){
		ArrayList<Ticket> arrnuevo = new ArrayList<Ticket>(); 
		ArrayList<Ticket> arrcompleto = VariablesGlobales.arraytickets; 
		Ticket tic;
		String no="";
		String s=str.toUpperCase();
		for(int ind=0;ind<arrcompleto.size();ind++){
			tic=arrcompleto.get(ind);
			no=tic.getNombre().toUpperCase();
			if ((no.contains(s))){
				arrnuevo.add(tic);	}
			
		}
		alc.Recargar(arrnuevo);
		// Replacing lt keeps taps in step with the filtered rows in the adapter.
		lt=arrnuevo;
		
	}
	// ###################################################################################
		// ############################## FIN FUNCIONES
		// ###################################################################################

		// ###################################################################################
		// #################################### Menu etc
		// ###################################################################################
		public void Alerta(String campo) {
			// Shows a notice that can only be closed with its "Aceptar" button.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     	builder.setTitle("Aviso");
	     	builder.setMessage(campo);
	     	builder.setPositiveButton("Aceptar", null);
	     	builder.setCancelable(false);
	    	builder.create();
	    	builder.show();
		}
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.login, menu);
			return true;
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle item selection
			boolean devolver = false;
			// Menu items other than the main-menu and logout ids go to the default handling, whose
			// return value is passed on.
			switch (item.getItemId()) {
				case R.id.menu_principal:
					returnToMenu();
					devolver=true;
					break;
				case R.id.menu_logout:
					returnToLogin();
					devolver=true;
					break;
				default:
					devolver= super.onOptionsItemSelected(item);
			}
			return devolver;
		}
		public void returnToMenu(){
			Intent inte = new Intent(context, Menu_Principal2.class);
			startActivityForResult(inte, 1);
		}	
		public void returnToLogin(){
			Intent inte = new Intent(context, Login.class);
			startActivityForResult(inte, 1);
		}	

}
