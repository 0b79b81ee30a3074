package com.rennetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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

/**
 * Screen for creating a ticket. It sends title, description, state and account to the web service
 * and can open the account list to choose the account.
 */
public class NuevoTicket extends Activity{

	ProgressDialog dialog;
	Context context;

	String cliente;
	String estado; 
	String titulo;
	String descripcion;
	EditText t_titulo;
	EditText t_descripcion;
	TextView t_id_cuenta;
	Spinner spinner ;
	Button  btn_guardar;
	Button  btn_cuenta;
	/**
	 * Records which request the last Proceso started, so onPostExecute knows whether to close the
	 * screen or open the account list.
	 */
	String peticionactual;
	String estad_act;
	Animation scaleUp,scaleDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//Establezco la vista
		setContentView(R.layout.activity_nuevo_ticket);
		context = this;

		//Obtengo campos para escribir
		t_titulo = (EditText) findViewById(R.id.tit_ticket);
		t_descripcion = (EditText) findViewById(R.id.t_description);
		t_id_cuenta = (TextView) findViewById(R.id.id_cuenta);

		scaleUp = AnimationUtils.loadAnimation(this, R.anim.scale_up);
		scaleDown = AnimationUtils.loadAnimation(this, R.anim.scale_down);

		// Spinner element
		spinner = (Spinner) findViewById(R.id.spinner);

		// Spinner Drop down elements
		List<String> categories = new ArrayList<String>();
		// These exact labels are what FormateaEstado translates for the service, so a renamed
		// label must be renamed there too.
		categories.add("Abierto");
		categories.add("Cerrado");
		categories.add("En progreso");
		categories.add("Esperando");

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spiner_item, categories);

		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinner.setAdapter(dataAdapter);
		// estado is not assigned in this class. With no match, obtenerPosicionItem returns 0,
		// which selects "Abierto".
		spinner.setSelection(obtenerPosicionItem(spinner, this.estado));

		//Boton para guardar el ticket
		btn_guardar = (Button) findViewById(R.id.guardar_ticket);
		btn_guardar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Log.v("CLICK GUARDAR", "GUARDAR NUEVO TICKET");

				// Set before the task starts. A second tap before the first task ends overwrites
				// it.
				peticionactual = "alta_ticket";

				String urlw=VariablesGlobales.URLWebservice;
				final String url=urlw+"/service/altaticket.php";

				// Recogemos los datos seleccionados por el usuario
				estad_act = (String)spinner.getSelectedItem();
				estad_act = FormateaEstado(estad_act);
				titulo = t_titulo.getText().toString();
				descripcion = t_descripcion.getText().toString();
				// cuenta_actual must already be set. A ticket is sent with whatever account it
				// holds.
				int id_cuenta_i = VariablesGlobales.cuenta_actual.getIdCuenta();
				cliente = String.valueOf(id_cuenta_i);
				Log.v("NUEVO TICKET", titulo + " " + estad_act + " " +  VariablesGlobales.cuenta_actual + " " + descripcion) ;

				// Only the title is required. A title of spaces passes, and an empty description
				// is sent as it is.
				if (titulo.equals("")) {
					t_titulo.setError("Campo obligatorio");

				} else {
					Proceso proceso = new Proceso();
					// params[0] is the URL and params[2] selects the request in doInBackground.
					// params[1] is not read.
					proceso.execute(url, "alta_ticket", "alta_ticket");

					Log.v("GUARDAR TICKET", "acaba");
				}
			}
		});

		btn_guardar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {

				case MotionEvent.ACTION_UP:

					btn_guardar.startAnimation(scaleUp);
					break;

				}
				// Returning false leaves the event to the click listener, so the click still fires
				// after the animation starts.
				return false;
			}
		});

		//Boton para seleccionar las cuentas
		btn_cuenta = (Button) findViewById(R.id.btn_cuenta);
		btn_cuenta.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Log.v("SELECIONA CUENTA", "GUARDAR NUEVO TICKET");

				peticionactual = "lista_cuentas";

				String urlw=VariablesGlobales.URLWebservice;
				final String url=urlw+"/service/accounts.php";

				Log.v("SELECIONA CLIENTE", "SELECCIONA CLIENTE");

				Proceso proceso = new Proceso();
				proceso.execute(url, "lista_cuentas", "lista_cuentas");

				Log.v("SELECIONA CUENTA", "acaba");

			}
		});

		btn_cuenta.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_UP:

					btn_cuenta.startAnimation(scaleUp);
					break;

				}
				return false;
			}
		});
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Case-insensitive match. If several items match, the last index wins. Returns 0 when nothing
	 * matches or estado is null.
	 */
	public static int obtenerPosicionItem(Spinner spinner, String estado){
		int posicion = 0;
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(estado)){
				posicion = i;
			}
		}
		return posicion;
	}

	//Metodo que muestra las alertas
	public void Alerta(String campo){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Aviso");
		builder.setMessage(campo);
		builder.setPositiveButton("Aceptar", null);
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	//Metodo que formatea los estados del ticket para luego ser enviados al WS
	public String FormateaEstado(String status){

		String estado_tmp = status;

		if(status.equals("Abierto") ){

			estado_tmp = "Open";
		}
		else if(status.equals("Cerrado")){

			estado_tmp = "Closed";
		}
		else if(status.equals("Esperando")){

			estado_tmp = "Wait For Response";
		}
		else if(status.equals("En progreso")){

			estado_tmp = "In Progress";

		}

		return estado_tmp;
	}

	// METODOS Y PROCESOS ______________________________________________________________________________

	//___________________________________________________________________________________________________
	//Proceso en 2 plano, accede a datos

	public class Proceso extends AsyncTask<String, ArrayList<String>, Void> {

		private int error;
		private String respar;
		private String cat;

		private View v;
		private String s;

		public Proceso() {

			Log.v("Proceso", "Proceso Nuevo ticket");
		}

		public Proceso(View v, String s) {
			this.v = v;
			this.s = s;
		}

		//Muestra dialogo para esperar
		@Override
		protected void onPreExecute() {
			// dialog is an Activity field, so onPostExecute dismisses whichever dialog the latest
			// task showed.
			dialog = ProgressDialog.show(context, "", "Cargando...");
			error = 0;

		}

		/**
		 * Runs off the UI thread and reads titulo, estad_act, descripcion and cliente as the click
		 * handler left them. The outcome is reported only through VariablesGlobales.errorsucces
		 * and mensajeerrorsucces.
		 */
		@Override
		protected Void doInBackground(String... params) {

			Log.v("doInBg","doInBg " + params[2]);
			Conexion con = new Conexion();

			Log.v("doInBg","Pasa conexion");
			String html;
			try {

				Log.v("PROCESS", params[2]);
				//Guardar ticket
				if (params[2].equals("alta_ticket")) {
					Log.v("ANTES", "Antes de peticion alta");
					html =con.PeticionAltaTicket(params[0],titulo,
							VariablesGlobales.accesskey,estad_act , descripcion, cliente, VariablesGlobales.login);

					JSON js = new JSON();

					// Starts empty so that a JSONException leaves it different from "ok", which
					// raises the error flag.
					respar = "";
					try {
						//Parsea el JSON recibido con la respuesta del alta en la clase JSON
						respar = js.ParsearJSONNuevoTicket(html);

						Log.v("login despues parsear", " " + respar);

					} catch (JSONException e) {
						e.printStackTrace();

					}

					// Only the flag is set here. mensajeerrorsucces keeps whatever text it already
					// held.
					if (!respar.equals("ok")) {
						VariablesGlobales.errorsucces = true;
					}
				}
				//Listar cuentas
				else if (params[2].equals("lista_cuentas")) {
					Log.v("ANTES", "Antes de peticion alta");
					html =con.PeticionTickets(params[0],VariablesGlobales.login);

					JSON js = new JSON();

					respar = "";
					try {
						//Rellena las cuentas, parseando el JSON recibido con los datos en la clase JSON
						respar = js.ParsearJSONCuentas(html);

						Log.v("login despues parsear", " " + respar);

					} catch (JSONException e) {
						e.printStackTrace();

					}

					if (!respar.equals("ok")) {
						VariablesGlobales.errorsucces = true;
					}

				}


			}catch (Exception e) {
				VariablesGlobales.errorsucces = true;
				VariablesGlobales.mensajeerrorsucces = Conexion.mensaje(e);
				Log.v("Exception", VariablesGlobales.mensajeerrorsucces);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(ArrayList<String>... progress) {
		}

		@Override
		protected void onCancelled() {
			Log.i("AsyncTask", "Cancelled.");
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();

			//Cierra la actividad si el ticket se ha guardado sin error
			if(peticionactual == "alta_ticket")
			{
				boolean er = VariablesGlobales.errorsucces;
				if (!er) {
					//Accion para cuando el alta es correcta
					setResult(RESULT_OK);
					finish();
				} else {
					String mens = VariablesGlobales.mensajeerrorsucces;
					Log.v("login error loguearse", mens);
					Alerta(mens);
				}
			}
			//Muestra la lista de cuentas
			else if(peticionactual == "lista_cuentas")
			{
				Intent intLista = new Intent(context, Lista_Cuentas.class);
				// Request code 1 is handled in onActivityResult to show the chosen account.
				startActivityForResult(intLista, 1);
			}

		}

	}//endprocess

	//___________________________________________________________________________________________________

	/**
	 * ------------------------------Menu de opciones---------------------------
	 */

	// Añadimos Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	// Añadimos las opciones al menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.menu_principal) {
			returnToMenu();
			return true;
		}

		if (id == R.id.menu_logout) {
			returnToLogin();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// Metodo que nos lleva de vuelta al MenuPrincipal

	public void returnToMenu() {
		Intent inte = new Intent(context, Menu_Principal2.class);
		startActivityForResult(inte, 1);
	}

	// Metodo que nos lleva de vuelta al login si  nos desconectamos
	public void returnToLogin() {
		Intent inte = new Intent(context, Login.class);
		startActivityForResult(inte, 1);
	}

	/** Fin menu de opciones **/

	//Metodo que se usa para obtener los datos de una activity
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than OK shows the toast, including a return from the menu or login
		// screens, which also use code 1.
		if(resultCode==RESULT_OK){
			Log.i("ActivityResult","valor resultCode"+requestCode);

			if(requestCode == 1){

				//Muestra la cuenta seleccionada si tiene nombre
				if(VariablesGlobales.cuenta_actual.getNombreCuenta() != null){

					t_id_cuenta.setText(VariablesGlobales.cuenta_actual.getNombreCuenta());
				}

			}
		} else {
			Toast.makeText(this, "Error on ActivityResult", Toast.LENGTH_LONG).show();
		}
	}

}
