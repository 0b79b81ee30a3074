package com.rennetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Profile screen. It shows the logged-in user name from VariablesGlobales.login.
 */
public class PerfilUsuario extends Activity{

	Context context;
	TextView nombre_us;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfil_usuario);
		
		context = this;
		nombre_us = (TextView) findViewById(R.id.txt_nombre_usuario);
	
		nombre_us.setText(VariablesGlobales.login);
		

	}

	/** Menu de opciones **/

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

		if (id == R.id.menu_logout) {
			returnToLogin();
			return true;

		}

		// Unlike logout, this case does not return early, so the value from super is returned
		// after navigating.
		if (id == R.id.menu_principal) {
			returnToMenu();
		}

		return super.onOptionsItemSelected(item);
	}

	// Metodo que nos lleva de vuelta al login
	public void returnToLogin() {
		Intent inte = new Intent(context, Login.class);
		// Request code 1 is used, but this class does not override onActivityResult.
		startActivityForResult(inte, 1);
	}
	
	// Metodo que nos lleva de vuelta al Menu
	public void returnToMenu() {
		Intent inte = new Intent(context, Menu_Principal2.class);
		startActivityForResult(inte, 1);
	}

	/** Fin menu de opciones **/
	
}
