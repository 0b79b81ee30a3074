/*
 * Shows the shared account list in a searchable ListView and hands the account the user taps back
 * to the calling screen. onCreate binds VariablesGlobales.arraycuenta to an
 * Adaptador_Lista_Cuentas. Each keystroke runs FiltrarArrayTexto, which builds a filtered list,
 * reloads the adapter with it and swaps it into lc. A tap reads from lc, stores the account in
 * VariablesGlobales.cuenta_actual and finishes with RESULT_OK. The options menu opens the main
 * menu or the login screen, both with request code 1.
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

public class Lista_Cuentas extends Activity {
	Context context;
	EditText et_buscar;
	ProgressDialog dialog;
	/**
	 * List that is currently shown and indexed by taps. It starts as the shared global list itself
	 * and is replaced by a new list on each search.
	 */
	ArrayList<Cuenta> lc;
	ArrayList<String> cadena;
	String peticionactual; 
	Adaptador_Lista_Cuentas alc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("lista_tickets ", "on create");
		setContentView(R.layout.lista_cuentas);
		et_buscar=(EditText)findViewById(R.id.et_buscar);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		context = this;
		cadena = new ArrayList<String>();
		Log.v("LISTA VARIABLES GLOB" ,VariablesGlobales.arraycuenta.toString() );
		// lc refers to the global list itself, so the adapter shows it unchanged until the first
		// search.
		lc = VariablesGlobales.arraycuenta;
		Log.v("lista_tickets", "lt count" + lc.size());
		Log.v("LC", "P3");
		ListView lv = (ListView) findViewById(R.id.ListView1);
		Log.v("LC", "P4");
		// alc is only created here, and FiltrarArrayTexto calls alc.Recargar, so it relies on this
		// branch having run.
		if (lc != null) {
			Log.v("Lista tickets", lc.toString());
			alc = new Adaptador_Lista_Cuentas(context, lc);
			Log.v("LC", "P5");
			lv.setAdapter(alc);
		}
		Log.v("LC", "P6");
		// The result goes back through shared globals rather than a result Intent, so the caller
		// reads VariablesGlobales.cuenta_actual after RESULT_OK.
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// datos de cuenta
				Cuenta c = lc.get(pos); 
				VariablesGlobales.cuenta_actual = c;
				// pos indexes lc, so after a search it is the position within the filtered list,
				// not within arraycuenta.
				VariablesGlobales.posicion_ticket_sel = pos;
				Integer idc = c.getIdCuenta();
				String nom = c.getNombreCuenta();
				Log.v("CLIK", idc + nom);
				setResult(Activity.RESULT_OK);
				finish();

			}
		});
		et_buscar.addTextChangedListener(new TextWatcher() {	 
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the list is refiltered with each keystroke.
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
	}

	// ###################################################################################
	// #################################### FUNCIONES
	// ###################################################################################

	public void lanzarVentanaSiguiente() {

	}
	/**
	 * Keeps, in their original order, the accounts whose name begins with str, ignoring case. It
	 * always starts from the full global list, so deleting characters widens the result again.
	 * Example: "ca" becomes "CA"; "Caja" ("CAJA") is kept and "Banco Caja" is not. An empty str
	 * matches every name and restores the whole list.
	 */
	public void FiltrarArrayTexto(String str){
		ArrayList<Cuenta> arrnuevo = new ArrayList<Cuenta>(); 
		ArrayList<Cuenta> arrcompleto = VariablesGlobales.arraycuenta; 
		Cuenta cuenta;
		String no="";
		String s=str.toUpperCase();
		for(int ind=0;ind<arrcompleto.size();ind++){
			cuenta=arrcompleto.get(ind);
			no=cuenta.getNombreCuenta().toUpperCase();
			if (no.startsWith(s)){
				arrnuevo.add(cuenta);	}
			
		}
		alc.Recargar(arrnuevo);
		// Swapping lc keeps taps aligned with the rows the adapter now shows.
		lc=arrnuevo;
		
	}
	// ###################################################################################
		// ############################## FIN FUNCIONES
		// ###################################################################################

		// ###################################################################################
		// #################################### Menu etc
		// ###################################################################################
		public void Alerta(String campo) {
			// Modal notice with a single "Aceptar" button; setCancelable(false) stops the back key
			// from dismissing it.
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
			// Returns true for the two handled items; any other item falls through to the default
			// handling.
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
