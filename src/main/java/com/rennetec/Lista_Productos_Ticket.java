/*
 * Lists the products of the current ticket, lets the user search them by name, and opens the
 * detail screen for the product tapped. onCreate clears VariablesGlobales.producto_actual and
 * binds VariablesGlobales.ticket_actual.getProductos() to an Adaptador_Lista_Productos. Each
 * search keystroke reloads the adapter with the matching products and replaces lc. A tap records
 * the product and its index in the ticket, then starts ProductoSelecionado with request code 2.
 * Whether the result comes from that screen (code 2) or from a menu screen (code 1), RESULT_OK
 * closes this list with RESULT_OK as well.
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

public class Lista_Productos_Ticket extends Activity {
	Context context;
	EditText et_buscar;
	ProgressDialog dialog;
	/**
	 * Starts as the ticket's own product list and becomes a new filtered list after each search.
	 */
	ArrayList<Producto> lc;// esta es la que se muestra 
	ArrayList<String> cadena;
	String peticionactual; 
	Adaptador_Lista_Productos alc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("lista_productos ", "on create");
		setContentView(R.layout.lista_productos);
		// Cleared first so no product chosen on an earlier visit remains selected before the user
		// taps one here.
		VariablesGlobales.producto_actual = null;
		et_buscar=(EditText)findViewById(R.id.et_buscar);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		context = this;
		cadena = new ArrayList<String>();
		// Only the global product catalogue is logged here; the list shown comes from the ticket
		// on the next line.
		Log.v("LISTA VARIABLES GLOB" ,VariablesGlobales.arrayProductos.toString() );
		// The ticket's list is used directly rather than copied, so changes made to it elsewhere
		// show up in this screen.
		lc = VariablesGlobales.ticket_actual.getProductos();
		Log.v("lista_tickets", "lt count" + lc.size());
		Log.v("LC", "P3");
		ListView lv = (ListView) findViewById(R.id.ListView1);
		Log.v("LC", "P4");
		// alc is created only when the ticket has a list; the search handler needs it to exist.
		if (lc != null) {
			Log.v("Lista productos", lc.toString());
			alc = new Adaptador_Lista_Productos(context, lc);
			Log.v("LC", "P5");
			lv.setAdapter(alc);
		}
		Log.v("LC", "P6");
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// datos del producto
				Producto p = lc.get(pos); 
				
				
				// The detail screen finds its product through this global rather than through
				// Intent extras.
				VariablesGlobales.producto_actual = p;
				// The position in the ticket's own list, which ProductoSelecionado removes; after a
				// search it differs from pos.
				VariablesGlobales.posicion_producto_seleccionado = VariablesGlobales.ticket_actual.getProductos().indexOf(p);
				Integer idc = p.getIdProducto();
				String nom = p.getNombreProducto();
				Log.v("CLIK", idc + nom);
				
				Intent intTicket = new Intent(context, ProductoSelecionado.class);
				// Request code 2 lets onActivityResult tell this detail screen apart from the menu
				// screens, which use 1.
				startActivityForResult(intTicket,2);

			}
		});
		et_buscar.addTextChangedListener(new TextWatcher() {	 
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every text change, so the product list narrows or widens as the user
                // types.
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
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		// Same handling as code 1: when the product screen reports RESULT_OK, this list closes too
		// and reports RESULT_OK to its own caller.
		case 2:{
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
		}
	}

	// ###################################################################################
	// #################################### FUNCIONES
	// ###################################################################################

	public void lanzarVentanaSiguiente() {

	}
	/**
	 * Searches only the current ticket's products, not the global catalogue. It starts again from
	 * the full ticket list each time and keeps, in order, the names that begin with str, ignoring
	 * case. Example: "pa" becomes "PA"; "Pan" matches and "Tapa" does not. An empty string keeps
	 * every product in the ticket.
	 */
	public void FiltrarArrayTexto(String str){
		ArrayList<Producto> arrnuevo = new ArrayList<Producto>(); 
		ArrayList<Producto> arrcompleto = VariablesGlobales.ticket_actual.getProductos(); 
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
		// Keeping lc equal to the adapter's data makes tap positions refer to the rows actually
		// shown.
		lc=arrnuevo;
		
	}
	// ###################################################################################
		// ############################## FIN FUNCIONES
		// ###################################################################################

		// ###################################################################################
		// #################################### Menu etc
		// ###################################################################################
		public void Alerta(String campo) {
			// Blocking notice with a single "Aceptar" button; it cannot be cancelled with the back
			// key.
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
			// Handles the main-menu and logout items and reports them as consumed; any other item
			// is passed to the superclass.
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
