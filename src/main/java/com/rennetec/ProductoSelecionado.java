/*
 * Shows the product held in VariablesGlobales.producto_actual and lets the user delete it from the
 * current ticket. A click starts the inner Proceso task. Proceso shows a progress dialog, then off
 * the UI thread posts the ticket id and the product's campo to the webservice delete endpoint. It
 * records failure in the shared VariablesGlobales.errorsucces flag. Back on the UI thread, success
 * removes the product at VariablesGlobales.posicion_producto_seleccionado from the global ticket
 * and finishes with RESULT_OK, and failure shows an alert.
 */
package com.rennetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;

public class ProductoSelecionado extends Activity {

	Context context;
	TextView txt_nombre,txt_cantidad,txt_campo;
	Dialog dialog;
	/**
	 * Names the request of the running task. onPostExecute compares it by identity with the
	 * literal, so it must be assigned from that same literal, which Java interns.
	 */
	String peticionactual;
	Button borrar_producto;
	Animation scaleUp,scaleDown;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			context = this;
			
			setContentView(R.layout.activity_producto_selecionado);
			
			// The global product is read without a null check, so it must be set before this
			// activity starts. The quantity is turned into text before setText, because
			// setText(int) would treat the number as a resource id.
			int cantidad = VariablesGlobales.producto_actual.getCantidad();
			String nombre = VariablesGlobales.producto_actual.getNombreProducto();
			String cant = String.valueOf(cantidad);
			String campo = VariablesGlobales.producto_actual.getCampo();
			
			// efecto imagen boton
			scaleUp = AnimationUtils.loadAnimation(this, R.anim.scale_up);
	        scaleDown = AnimationUtils.loadAnimation(this, R.anim.scale_down);
			
			txt_nombre = (TextView)findViewById(R.id.productname);
			txt_cantidad = (TextView)findViewById(R.id.product_cantidad);
			txt_campo = (TextView)findViewById(R.id.product_campo);
			
			txt_nombre.setText(nombre);
			txt_cantidad.setText(cant);
			txt_campo.setText(campo);
			
			borrar_producto = (Button)findViewById(R.id.borrar_producto);
			borrar_producto.setOnClickListener(new View.OnClickListener() {

				
				@Override
				public void onClick(View v) {
					String urlw = VariablesGlobales.URLWebservice;
					String url = urlw+"/service/elimina_producto_ticket.php";
					// Set before execute so that onPostExecute, which runs after the background
					// work, knows which branch to take.
					peticionactual = "borrar_producto";
					Proceso procesosd = new Proceso();
		            // The first argument is the full endpoint URL and the third selects the branch
		            // in doInBackground; the second is not read there.
		            procesosd.execute(url,"borrar_producto","borrar_producto");
					
				}
			});
			borrar_producto.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View view, MotionEvent motionEvent) {
	                // Only the release plays the scale-up animation. Returning false leaves the
	                // event unconsumed, so the click listener still fires.
	                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
	                	borrar_producto.startAnimation(scaleUp);
	                }
	                return false;
	            }
	        });
			
		}
	
	
	// Clase que realiza todos los procesos asincronamente
	public class Proceso extends AsyncTask<String, ArrayList<String>, Void> {

		// Variable que almacena el texto de la respuesta
		private String respar;
		private String s;
		private View v;
		private String cat;
		
		private int error;

		public Proceso() {

		}

		public Proceso(View v,String s) {

			this.v = v;
			this.s = s;

		}

		@Override
		protected void onPreExecute() { // Inicializaciones
	
			// Stored in the activity field so onPostExecute dismisses this same dialog. The task
			// must be started on the UI thread for this to show.
			dialog = ProgressDialog.show(context,"", "Cargando...");
	
			error = 0;
		}
	
		@Override
		protected Void doInBackground(String... params) {
	
			// Creo la conexio con el websevice
			Conexion con = new Conexion();
	
			// Realizo todas las peticiones necesarias
			try {
				
				// params[2] is the request kind. Any other value skips the block and returns
				// without touching the error flag.
				if (params[2].equals("borrar_producto")) {
					String idticket = VariablesGlobales.ticket_actual.getId();
					String campo = VariablesGlobales.producto_actual.getCampo();
					// The product line is identified to the server by its campo value together
					// with the ticket id.
					String html = con.PeticionBorrarProducto(params[0],idticket,campo);
		        	JSON js = new JSON();
		        	// Starts empty so that a JSON parse failure leaves a value other than "ok",
		        	// and the request then counts as failed.
		        	respar = "";
		        	
		        		try {
							respar = js.ParsearJSONSuccess(html);
							Log.v("login despues parsear"," "+respar);
	
						} catch (JSONException e) {
	
							e.printStackTrace();
						}
	
		        		
		        	if (!respar.equals("ok")) {
		        		
		        		// Only failure is recorded here. onPostExecute reads the flag from
		        		// VariablesGlobales once the background work ends.
		        		VariablesGlobales.errorsucces = true;
					}
		        		
				}
			}
			catch (Exception e) {
				// Any exception in the branch sets the flag together with a readable message from
				// Conexion.mensaje, including a null global ticket or product.
				VariablesGlobales.errorsucces = true;
				VariablesGlobales.mensajeerrorsucces = Conexion.mensaje(e);
				Log.v("Exception", VariablesGlobales.mensajeerrorsucces);
			}
			return null;
		}
	
		@Override
		protected void onProgressUpdate(ArrayList<String>... progreso) {
	
		}
	
		@Override
		protected void onCancelled() {
	
			Log.i("AsyncTask", "Cancelled.");
		}
	
		@Override
		protected void onPostExecute(Void result) {
	
			// Dismissed before branching, so the dialog is gone whether the outcome is success or
			// an alert.
			dialog.dismiss(); // Ocultar el dialogo
			
			boolean er = VariablesGlobales.errorsucces;
								
			// The identity test holds only because peticionactual was assigned the same interned
			// literal in the click handler.
			if (peticionactual == "borrar_producto") {	
				// Consulto si se modifico con exito
				if (!er) {
					// Elimino el producto del array
					VariablesGlobales.ticket_actual.removeProduct(VariablesGlobales.posicion_producto_seleccionado);
				
					// The product leaves the local ticket only after the server answered "ok".
					// RESULT_OK lets the activity that started this one know the delete succeeded.
					setResult(RESULT_OK);
					finish();
			
				}
			
				else {
				
					// Only the exception path writes this message. After a non-"ok" reply the
					// alert shows whatever text the global already holds.
					String mens = VariablesGlobales.mensajeerrorsucces;
					
					Log.v("borrar _producto", mens);
					Alerta(mens);
				}			
			}
		}		
	}
	
	/**
	 * Shows a modal notice with one Aceptar button that only closes it. Because it is not
	 * cancelable, the back key or an outside tap cannot dismiss it.
	 */
	public void Alerta(String campo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
 
        builder.setTitle("Aviso");
        builder.setMessage(campo);
        builder.setPositiveButton("Aceptar",null);
        builder.setCancelable(false);
 
        builder.create();
        builder.show();
    }

}
