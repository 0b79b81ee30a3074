/*
 * Lets the user change the status and solution of the ticket in VariablesGlobales.ticket_actual,
 * add a comment, and send the change to the server. onCreate copies the ticket's fields into the
 * views and selects its status in a spinner with four items. The save button's click stores the
 * edited values in activity fields, converting the Spanish status label with FormateaEstado, and
 * then starts a Proceso task. Proceso shows a progress dialog, posts the edit through Conexion and
 * parses the reply with JSON, which reports failure through the shared flag
 * VariablesGlobales.errorsucces and its message. On success the task writes the new status and
 * solution into ticket_actual, returns RESULT_OK and closes the screen; on failure it shows the
 * message in a dialog.
 */
package com.rennetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Editar_Ticket_Actual extends Activity {

	TextView t_titulo, t_no;
	EditText t_solucion, t_comentario;
	/**
	 * peticionactual names the request kind: onClick sets it and onPostExecute reads it to choose
	 * which result branch runs.
	 */
	String titulo, estado, ticket_no, solucion, peticionactual;
	/**
	 * These are set on the UI thread in onClick and read by Proceso.doInBackground, so they must
	 * be assigned before execute is called.
	 */
	String estad_act, solucion_act, new_comentario;
	Button btn_guardar;
	ProgressDialog dialog;
	Context context;
	Spinner spinner;
	Animation scaleUp, scaleDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editar__ticket__actual);
		context = this;
		// Keeps the keyboard closed when the screen opens, even though the form has text fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
		scaleUp = AnimationUtils.loadAnimation(this, R.anim.scale_up);
		scaleDown = AnimationUtils.loadAnimation(this,R.anim.scale_down);

		titulo = VariablesGlobales.ticket_actual.getNombre();
		estado = VariablesGlobales.ticket_actual.getEstado();
		ticket_no = VariablesGlobales.ticket_actual.getTicket_no();
		solucion = VariablesGlobales.ticket_actual.getSolucion();

		
		t_solucion = (EditText) findViewById(R.id.t_solucion);
		t_titulo = (TextView) findViewById(R.id.tit_ticket);
		t_no = (TextView) findViewById(R.id.ticket_no);
		t_comentario= (EditText) findViewById(R.id.t_comentario);
		

		t_solucion.setText(solucion);
		t_titulo.setText(titulo);
		t_no.setText(ticket_no);

		// spinners
		spinner = (Spinner) findViewById(R.id.spinner);
		// The order of these labels fixes spinner positions 0 to 3, which obtenerPosicionItem
		// returns; FormateaEstado translates each of these exact labels.
		List<String> categories = new ArrayList<String>();
		categories.add("Abierto");
		categories.add("Cerrado");
		categories.add("En progreso");
		categories.add("Esperando");

		// Creando el adaptador
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.spiner_item, categories);

		// Siguiendo diseño
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(dataAdapter);
		spinner.setSelection(obtenerPosicionItem(spinner, estado));

		btn_guardar = (Button) findViewById(R.id.guardar_ticket);

		btn_guardar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("CLICK GUARDAR", "CLICK GUARDAR");
				peticionactual = "guardar_ticket";

				String urlw = VariablesGlobales.URLWebservice;
				String url = urlw + "/service/editarticket.php";
				
				// Takes the visible Spanish label and converts it to the value sent to the server,
				// e.g. "En progreso" becomes "In Progress".
				estad_act = (String) spinner.getSelectedItem();
				estad_act=FormateaEstado(estad_act);
				
				solucion_act= t_solucion.getText().toString();
				new_comentario = t_comentario.getText().toString();
				
				// A new task is created on each click because an AsyncTask instance can run only
				// once; url, peticionactual and peticionactual become params[0], params[1] and
				// params[2], and doInBackground dispatches on params[2].
				Proceso proceso = new Proceso();
				proceso.execute(url, peticionactual, peticionactual);
				Log.v("GUARDAR TICKET", "acaba");
			}
		});

		btn_guardar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Plays the scale-up animation when the finger lifts; returning false leaves the
				// event unconsumed, so the click listener still runs.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					btn_guardar.startAnimation(scaleUp);
				}
				return false;
			}
		});
	}

	/**
	 * Checks every item's text against estado, ignoring case, and keeps the last match; with no
	 * match it returns 0. For example "cerrado" gives 1, while "Closed" matches no label and gives
	 * 0, the "Abierto" position.
	 */
	public static int obtenerPosicionItem(Spinner spinner, String estado) {
		int posicion = 0;
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString()
					.equalsIgnoreCase(estado)) {
				posicion = i;
			}
		}
		return posicion;
	}

	/**
	 * Shows a notice with one button; the null listener means Aceptar only dismisses it, and
	 * setCancelable(false) stops the back key or an outside tap from closing it.
	 */
	public void Alerta(String campo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Aviso");
		builder.setMessage(campo);
		builder.setPositiveButton("Aceptar", null);
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}
	
	/**
	 * Maps the four spinner labels to the server's status strings, e.g. "Esperando" to "Wait For
	 * Response"; any other text is returned unchanged, and a null status throws
	 * NullPointerException at the first equals.
	 */
	public String FormateaEstado(String status){
		String estado_tmp=status;
		if(status.equals("Abierto")){
			estado_tmp="Open";
		}else if(status.equals("Cerrado")){
			estado_tmp="Closed";
		}else if(status.equals("Esperando")){
			estado_tmp="Wait For Response";
		}else if(status.equals("En progreso")){
			estado_tmp="In Progress";
		}
		return estado_tmp;
	}

	/**
	 * Logs requestCode on RESULT_OK; any other result code, including a cancel, shows an error
	 * toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			Log.i("ActivityResult", "valor resultCode" + requestCode);

		} else {
			Toast.makeText(this, "Error on ActivityResult", Toast.LENGTH_LONG)
					.show();

		}
	}

	// CLASE PROCESO, GUARDA LOS CAMBIOS DEL TICKET EN SEGUNDO PLANO

	public class Proceso extends AsyncTask<String, ArrayList<String>, Void> {

		/**
		 * respar holds the parser's return value; anything other than "ok" counts as failure.
		 */
		private String respar, cat;
		private int error;
		private View v;
		private String s;

		public Proceso() {

		}

		public Proceso(View v, String s) {
			this.v = v;
			this.s = s;
		}

		@Override
		protected void onPreExecute() {
			// dialog is a field of the activity so that onPostExecute can dismiss it; it stays on
			// screen for the whole request.
			dialog = ProgressDialog.show(context, "", "Guardando cambios en ticket...");
			error = 0;
		}

		@Override
		protected Void doInBackground(String... params) {
			Conexion con = new Conexion();// Clase de conexion
			String html = "";// variable que recibe datos en JSon
			try {
				// Only params[2] selects the branch; params[1] is not read.
				if (params[2].equals("guardar_ticket")) {
					Ticket t=VariablesGlobales.ticket_actual;
					String ticketid=t.getId();
					html = con.PeticionEditarTicket(params[0], ticketid,solucion_act,estad_act, new_comentario);
					JSON js = new JSON();
					
					// Reset before parsing so that a JSONException, which leaves respar empty,
					// still counts as a failure below.
					respar="";
					try {
						respar = js.ParsearJSONEditarTicket(html);
						Log.v("edit ticket postparseo", " " + respar);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// The parser sets errorsucces for the outcomes it handles; this check also
					// sets the flag when parsing threw.
					if(!respar.equals("ok")){
						VariablesGlobales.errorsucces = true;
					}

				} else if (params[2].equals("add_product")) {
					// This branch runs only for a task started with "add_product" as its third
					// argument; the click handler in this class only passes "guardar_ticket".
					html = con.PeticionTickets(params[0], VariablesGlobales.login);
					JSON js = new JSON();
					
					respar="";
					try {
						respar = js.ParsearJSONProductos(html);
						Log.v("edit ticket postparseo", " " + respar);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(!respar.equals("ok")){
						VariablesGlobales.errorsucces = true;
					}
				}
				
			} catch (Exception e) {
				// Any other exception, such as a network error or NumberFormatException, marks the
				// call as failed and stores the text that Conexion.mensaje builds from it.
				VariablesGlobales.errorsucces = true;
				VariablesGlobales.mensajeerrorsucces = Conexion.mensaje(e);
				Log.v("Exception", VariablesGlobales.mensajeerrorsucces);
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(ArrayList<String>... values) {
		}

		@Override

		protected void onCancelled() {
			Log.i("AsyncTask", "Cancelled.");
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground, so the flag the worker set is read only
			// now. peticionactual is compared by reference below; it matches because onClick
			// assigns the same string literal, and Java interns literals.
			dialog.dismiss();
			boolean er = VariablesGlobales.errorsucces;
			// Si error=true, salta mensaje
			if (peticionactual == "guardar_ticket") {
				if (!er) {
					//funcion para actualizar la vista una vez modificados los datos
					
					VariablesGlobales.ticket_actual.setEstado(estad_act);
					// setEstado turns the server value (e.g. "Closed") back into the spinner label.
					VariablesGlobales.ticket_actual.setSolucion(solucion_act);
					
					// ticket_actual is the list's own entry in arraytickets, so the list has the change
					// too.
					// Tells the caller that the ticket changed.
					setResult(RESULT_OK); 
					finish(); // cierre activity
					
				} else {
					String mens = VariablesGlobales.mensajeerrorsucces;
					Log.v("login error loguearse", mens);
					// The screen stays open with the user's edits, so the save can be retried.
					Alerta(mens);
				}
			} else if (peticionactual == "add_product"){
				if (!er) {
					
				 	Intent intLista = new Intent(Editar_Ticket_Actual.this,  Lista_Productos.class);
				 	// Opens the product list once the add_product request succeeded.
				 	startActivity(intLista);
					
				} else {
					String mens = VariablesGlobales.mensajeerrorsucces;
					Log.v("login error loguearse", mens);
					Alerta(mens);
				}
			}
		}
	}
}
