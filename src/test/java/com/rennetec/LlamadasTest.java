/*
 * Calls code that no screen reaches: Conexion's GET and PDF download against a small local HTTP
 * server serving a fixed PDF body, the database helper's DeleteAllRecords across its child tables,
 * and CreateGestureActivity's save and cancel handling. The local server runs beside the CRM
 * server the base class starts and is stopped after each test.
 */
package com.rennetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The calls that no screen reaches, each through the code as it stands. */
public class LlamadasTest extends CrmTestBase {

	/**
	 * ISO-8859-1 maps each character to one byte, so the downloaded file can be compared with this
	 * array byte for byte.
	 */
	static final byte[] PDF = "%PDF-1.4\nalbaran\n%%EOF".getBytes(StandardCharsets.ISO_8859_1);
	HttpServer local;
	String base;

	@Before
	public void servidorLocal() throws Exception {
		// Port 0 lets the system pick a free port, read back into base.
		local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		local.createContext("/albaran.pdf", ex -> {
			ex.sendResponseHeaders(200, PDF.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(PDF);
			}
		});
		local.start();
		base = "http://127.0.0.1:" + local.getAddress().getPort();
	}

	@After
	public void pararLocal() {
		local.stop(0);
	}

	@Test
	public void conectarGetDevuelveElCuerpoYSinRedLaRespuestaPorDefecto() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The expected text lacks the body's newlines, so ConectarGet joins the lines it reads
		// without separators.
		assertEquals("%PDF-1.4albaran%%EOF", new Conexion().ConectarGet(app, base + "/albaran.pdf", "GET"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, ConectarGet returns this fixed JSON instead of the body.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("{'success':'0'}", new Conexion().ConectarGet(app, base + "/albaran.pdf", "GET"));
	}

	@Test
	public void peticionPdfGuardaLosBytesYFallaSiNoSePuedeLeer() throws Exception {
		// The download is written under external storage as albaran_pdfreport.pdf; a path the
		// server has no context for makes PeticionPDF return "fallo".
		assertEquals("ok", new Conexion().PeticionPDF(base + "/albaran.pdf"));
		File pdf = new File(Environment.getExternalStorageDirectory(), "albaran_pdfreport.pdf");
		assertArrayEquals(PDF, Files.readAllBytes(pdf.toPath()));
		assertEquals("fallo", new Conexion().PeticionPDF(base + "/no_existe.pdf"));
	}

	@Test
	public void deleteAllRecordsBorraElHistorialYEnCascadaSusGruposYTipos() {
		Context app = RuntimeEnvironment.getApplication();
		MyDatabaseHelper helper = MyDatabaseHelper.getInstance(app);
		// getInstance hands back the same helper each time, and on empty tables DeleteAllRecords
		// reports false.
		assertSame(helper, MyDatabaseHelper.getInstance(app));
		assertFalse(helper.DeleteAllRecords());

		SQLiteDatabase db = helper.getWritableDatabase();
		// Each of the two history rows gets one group row and one service-type row pointing at its
		// id, so deleting has child rows to remove.
		for (int i = 0; i < 2; i++) {
			ContentValues historial = new ContentValues();
			historial.put(MyDatabaseHelper.COLUMN_HIST_MATRICULA, "1234ABC");
			long id = db.insertOrThrow(MyDatabaseHelper.TABLE_HIST, null, historial);
			ContentValues grupo = new ContentValues();
			grupo.put(MyDatabaseHelper.COLUMN_GRUPO_TABLAHISTORIAL, id);
			db.insertOrThrow(MyDatabaseHelper.TABLE_GRUPO, null, grupo);
			ContentValues tipo = new ContentValues();
			tipo.put(MyDatabaseHelper.COLUMN_TIPOSERVICIO_TABLAHISTORIAL, id);
			db.insertOrThrow(MyDatabaseHelper.TABLE_TIPOSERVICIO, null, tipo);
		}
		assertEquals(2, DatabaseUtils.queryNumEntries(db, MyDatabaseHelper.TABLE_GRUPO));

		// Removing the history rows must also empty both child tables.
		assertTrue(helper.DeleteAllRecords());
		assertEquals(0, DatabaseUtils.queryNumEntries(db, MyDatabaseHelper.TABLE_HIST));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, MyDatabaseHelper.TABLE_GRUPO));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, MyDatabaseHelper.TABLE_TIPOSERVICIO));
	}

	@Test
	public void addGestureGuardaLaBibliotecaEnElFicheroDelAvisoYCancelarNo() {
		// A drawn stroke is added to the shared store first, so addGesture saves the library,
		// returns RESULT_OK and toasts the file path.
		CreateGestureActivity conFirma = Robolectric.buildActivity(CreateGestureActivity.class).setup().get();
		GestureOverlayView lienzo = conFirma.findViewById(R.id.gestures_overlay);
		dibujar(lienzo);
		GestureBuilderActivity.getStore().addGesture("firma", lienzo.getGesture());
		conFirma.addGesture(null);
		assertEquals(Activity.RESULT_OK, shadowOf(conFirma).getResultCode());
		assertTrue(conFirma.isFinishing());
		File fichero = new File(Environment.getExternalStorageDirectory(), "gestures");
		assertEquals("Firma guardada en " + fichero.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		// Loading the file afresh proves the gesture was written to disk, not just kept in memory.
		GestureLibrary guardada = GestureLibraries.fromFile(fichero);
		assertTrue(guardada.load());
		assertEquals(1, guardada.getGestures("firma").size());

		// On a new screen with nothing drawn, addGesture cancels and finishes.
		CreateGestureActivity sinFirma = Robolectric.buildActivity(CreateGestureActivity.class).setup().get();
		sinFirma.addGesture(null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sinFirma).getResultCode());
		assertTrue(sinFirma.isFinishing());

		// The first child of the done button's parent is pressed, and that must cancel and finish
		// the screen.
		CreateGestureActivity cancelada = Robolectric.buildActivity(CreateGestureActivity.class).setup().get();
		((ViewGroup) cancelada.findViewById(R.id.done).getParent()).getChildAt(0).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelada).getResultCode());
		assertTrue(cancelada.isFinishing());
	}
}
