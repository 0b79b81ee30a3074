/*
 * Shows the shared product list in a searchable ListView and returns the product the user taps to
 * the calling screen. onCreate binds VariablesGlobales.arrayProductos to an
 * Adaptador_Lista_Productos. Typing in the search box runs FiltrarArrayTexto, which reloads the
 * adapter with a name-prefix match and replaces lc with it. A tap takes its product from lc,
 * stores it in VariablesGlobales.producto_seleccionado and finishes with RESULT_OK. Screens opened
 * from the options menu use request code 1, and if they return RESULT_OK this screen also closes
 * with RESULT_OK.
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

public class Lista_Productos extends Activity {
	Context context;
	EditText et_buscar;
	ProgressDialog dialog;
	/**
	 * Rows on display; taps index into this list, which is the global list at first and a new
	 * filtered list after each search.
	 */
	ArrayList<Producto> lc;
	ArrayList<String> cadena;
	String peticionactual; 
	Adaptador_Lista_Productos alc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("lista_productos ", "on create");
		setContentView(R.layout.lista_productos);
		et_buscar=(EditText)findViewById(R.id.et_buscar);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		context = this;
		cadena = new ArrayList<String>();
		Log.v("LISTA VARIABLES GLOB" ,VariablesGlobales.arrayProductos.toString() );
		// Shares the global list rather than copying it, so the screen shows its contents as they
		// are when the screen opens.
		lc = VariablesGlobales.arrayProductos;
		Log.v("lista_tickets", "lt count" + lc.size());
		Log.v("LC", "P3");
		ListView lv = (ListView) findViewById(R.id.ListView1);
		Log.v("LC", "P4");
		// The adapter exists only if this branch runs; FiltrarArrayTexto uses alc without checking
		// it.
		if (lc != null) {
			Log.v("Lista productos", lc.toString());
			alc = new Adaptador_Lista_Productos(context, lc);
			Log.v("LC", "P5");
			lv.setAdapter(alc);
		}
		Log.v("LC", "P6");
		// Publishes the chosen product through VariablesGlobales and closes; the caller learns of
		// the choice only through RESULT_OK.
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// datos del producto
				Producto p = lc.get(pos); 
				VariablesGlobales.producto_seleccionado = p;
				// pos refers to lc, so after a search it is the row in the filtered list rather
				// than the index in arrayProductos.
				VariablesGlobales.posicion_ticket_sel = pos;
				Integer idc = p.getIdProducto();
				String nom = p.getNombreProducto();
				Log.v("CLIK", idc + nom);
				setResult(Activity.RESULT_OK);
				finish();

			}
		});
		et_buscar.addTextChangedListener(new TextWatcher() {	 
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires after each character change, so filtering tracks the text as it is typed
                // or deleted.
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
		// Request code 1 comes from both menu actions. A RESULT_OK from them closes this screen
		// too, passing RESULT_OK up the stack, so a chain of screens can unwind in one step.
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

	}
	/**
	 * Filters the full global product list on each call, never the previous result, keeping order
	 * and comparing upper-cased names by prefix. Example: "me" becomes "ME"; "Mesa" is kept and
	 * "Tome" is not. An empty string matches all products.
	 */
	public void FiltrarArrayTexto(String str){
		ArrayList<Producto> arrnuevo = new ArrayList<Producto>(); 
		ArrayList<Producto> arrcompleto = VariablesGlobales.arrayProductos; 
		Producto producto;
		String no="";
		String s=str.toUpperCase();
		for(int ind=0;ind<arrcompleto.size();ind++){
			producto =  arrcompleto.get(ind); 
			no=producto.getNombreProducto().toUpperCase();
			if (no.startsWith(s)){
				arrnuevo.add(producto);	}
			
		}
		alc.Recargar(arrnuevo);
		// lc must follow the adapter's new contents, or a tap would fetch the wrong product.
		lc=arrnuevo;
		
	}
	// ###################################################################################
		// ############################## FIN FUNCIONES
		// ###################################################################################

		// ###################################################################################
		// #################################### Menu etc
		// ###################################################################################
		public void Alerta(String campo) {
			// One-button notice that the back key cannot dismiss.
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
			// Only the main-menu and logout items are consumed here; all other ids go to the
			// default handling.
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
