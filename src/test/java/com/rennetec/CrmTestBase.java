package com.rennetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import crm.CrmStandIn;

import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the CRM stand-in from its seed on a free port and drives the app from its launcher
 * activity, one screen after another as the app starts them. Each Proceso runs as it is started
 * and its onPostExecute when the main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CrmTestBase {

	HttpServer crm;
	String direccion;

	@Before
	public void arrancarCrm() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		crm = CrmStandIn.start(0, Path.of("stubs/crm/seed.txt"));
		direccion = "http://127.0.0.1:" + crm.getAddress().getPort();
		VariablesGlobales.errorsucces = false;
		VariablesGlobales.ruta_imagen_selecionada = "";
	}

	@After
	public void pararCrm() {
		crm.stop(0);
	}

	Login abrirLogin() {
		Intent inicio = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.rennetec");
		assertEquals(Login.class.getName(), inicio.getComponent().getClassName());
		return Robolectric.buildActivity(Login.class, inicio).setup().get();
	}

	/** Fills the Login screen, accepts the conditions and presses the button. */
	Login entrar(String usuario, String clave) {
		Login login = abrirLogin();
		escribir(login, R.id.edit_text_login, usuario);
		escribir(login, R.id.edit_text_password, clave);
		escribir(login, R.id.edit_text_link, direccion);
		login.findViewById(R.id.checkboxLogin).performClick();
		pulsar(login, R.id.button_login);
		return login;
	}

	Menu_Principal2 menu(String usuario, String clave) {
		return abrir(entrar(usuario, clave), Menu_Principal2.class);
	}

	Lista_Tickets tickets(String usuario, String clave) {
		Menu_Principal2 menu = menu(usuario, clave);
		pulsar(menu, R.id.button_lt);
		return abrir(menu, Lista_Tickets.class);
	}

	Ticket_Actual detalle(Lista_Tickets lista, int fila) {
		tocarFila(lista, fila);
		return abrir(lista, Ticket_Actual.class);
	}

	static void escribir(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void pulsar(Activity a, int id) {
		a.findViewById(id).performClick();
		esperar();
	}

	static void esperar() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tocarFila(Activity a, int fila) {
		ListView lista = (ListView) a.findViewById(R.id.ListView1);
		View celda = lista.getAdapter().getView(fila, null, lista);
		lista.performItemClick(celda, fila, fila);
		esperar();
	}

	static String fila(Activity a, int fila) {
		ListView lista = (ListView) a.findViewById(R.id.ListView1);
		View celda = lista.getAdapter().getView(fila, null, lista);
		return ((TextView) celda.findViewById(R.id.cit_texto)).getText().toString();
	}

	static int filas(Activity a) {
		return ((ListView) a.findViewById(R.id.ListView1)).getAdapter().getCount();
	}

	/** The screen that the given one started last (and nothing else started since), created as the system would. */
	static <T extends Activity> T abrir(Activity desde, Class<T> clase) {
		Intent intent = shadowOf(desde).getNextStartedActivity();
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		T pantalla = Robolectric.buildActivity(clase, intent).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return pantalla;
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void devolver(Activity hijo, Activity padre) {
		assertTrue(hijo.isFinishing());
		shadowOf(padre).receiveResult(hijo.getIntent(), shadowOf(hijo).getResultCode(),
				shadowOf(hijo).getResultIntent());
		esperar();
	}

	/** A stroke long enough to count as a signature. */
	static void dibujar(View lienzo) {
		long t = SystemClock.uptimeMillis();
		lienzo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 20; i++) {
			lienzo.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 10, 10 + i * 8, 0));
		}
		lienzo.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 210, 170, 0));
	}

	/** The last Aviso shown, null when the last dialog was a progress one. */
	static String aviso() {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		return dialogo == null || dialogo instanceof ProgressDialog ? null : shadowOf(dialogo).getMessage().toString();
	}
}
