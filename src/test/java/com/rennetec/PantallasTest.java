/*
 * Drives each screen job as a user would, from Login against the seeded CRM server: signing in,
 * clocking in and out with a location, listing, filtering and opening tickets, editing them,
 * reading comments, sending a drawn signature or a gallery image, adding and removing products,
 * creating a ticket, the options menu and CRM errors. Results are checked on screen and in
 * VariablesGlobales. Several tests log in again and reopen the list to confirm that a change was
 * stored in the CRM, not only in memory. The nested Galeria provider answers the media query that
 * the picked image leads to.
 */
package com.rennetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** One test a screen job, each through the screens as the app joins them, against the stand-in. */
public class PantallasTest extends CrmTestBase {

	@Test
	public void entrarGuardaLosDatosYAbreElMenuYLaClaveMalaSeQuedaConAviso() {
		// A wrong password shows the categories error and starts no screen.
		Login fallo = entrar("tecnico1", "mala");
		assertEquals("Error al cargar categorias", aviso());
		assertNull(shadowOf(fallo).getNextStartedActivity());

		Menu_Principal2 menu = menu("tecnico1", "clave1");
		assertEquals("tecnico1", texto(menu, R.id.txt_nombre_usuario));
		assertEquals("Out", texto(menu, R.id.txt_estado_usuario));
		// A fresh Login shows the user, password and address saved by the successful sign-in.
		Login otra = abrirLogin();
		assertEquals("tecnico1", texto(otra, R.id.edit_text_login));
		assertEquals("clave1", texto(otra, R.id.edit_text_password));
		assertEquals(direccion, texto(otra, R.id.edit_text_link));
	}

	@Test
	public void ficharEnviaLaUbicacionYAlternaEntradaYSalida() {
		// Location permissions are granted first so the menu can listen for location; the
		// controller is kept so the activity can be destroyed at the end.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ActivityController<Menu_Principal2> pantalla = Robolectric.buildActivity(Menu_Principal2.class,
				shadowOf(entrar("tecnico1", "clave1")).getNextStartedActivity()).setup();
		Menu_Principal2 menu = pantalla.get();
		Location aqui = new Location(LocationManager.GPS_PROVIDER);
		aqui.setLatitude(40.4);
		aqui.setLongitude(-3.7);
		LocationManager lm = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// This simulated fix is what clocking sends and what ends up in latitud and longitud.
		shadowOf(lm).simulateLocation(aqui);

		pulsar(menu, R.id.button_ac);
		// A successful press flips the status to In followed by the time as two-digit hours and
		// minutes; the next press flips it to Out.
		assertTrue(texto(menu, R.id.txt_estado_usuario).matches("In --> \\d\\d:\\d\\d"));
		assertEquals("Acceso registrado correctamente", aviso());
		assertEquals(40.4, VariablesGlobales.latitud, 0.0);
		assertEquals(-3.7, VariablesGlobales.longitud, 0.0);
		pulsar(menu, R.id.button_ac);
		String fichado = texto(menu, R.id.txt_estado_usuario);
		assertTrue(fichado.startsWith("Out --> "));

		// With the server stopped, a third press must not report success nor change the status
		// text.
		crm.stop(0);
		pulsar(menu, R.id.button_ac);
		assertFalse("Acceso registrado correctamente".equals(aviso()));
		assertEquals(fichado, texto(menu, R.id.txt_estado_usuario));
		pantalla.destroy();
		// Destroying the menu must leave no location listener registered.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void laListaMuestraLosTicketsDelUsuarioYElBuscadorFiltra() {
		// The first user has four tickets, each cell showing number, title and a Fecha line.
		Lista_Tickets lista = tickets("tecnico1", "clave1");
		assertEquals(4, filas(lista));
		assertEquals("TT101 - Router sin conexión\nFecha: 2026-12-01 09:30:00", fila(lista, 0));
		// Upper-case "CA" still finds "Cambio de cableado", so the filter ignores case.
		escribir(lista, R.id.et_buscar, "CA");
		assertEquals(1, filas(lista));
		assertEquals("TT103 - Cambio de cableado\nFecha: 2026-12-03 11:15:00", fila(lista, 0));

		// The third user has no tickets, so the list button warns and opens nothing.
		Menu_Principal2 sinTickets = menu("tecnico3", "clave3");
		pulsar(sinTickets, R.id.button_lt);
		assertEquals("No existen tickets asociados", aviso());
		assertNull(shadowOf(sinTickets).getNextStartedActivity());
	}

	@Test
	public void elDetalleMuestraLosCamposDelTicketTocado() {
		// Tapping row 1 fills each detail field from that ticket, including its account and
		// contact.
		Ticket_Actual detalle = detalle(tickets("tecnico1", "clave1"), 1);
		assertEquals("Impresora bloqueada", texto(detalle, R.id.tit_ticket));
		assertEquals("TT102", texto(detalle, R.id.ticket_no));
		assertEquals("Atasco de papel en la bandeja", texto(detalle, R.id.t_descripcion));
		assertEquals("Revisar rodillos", texto(detalle, R.id.t_solucion));
		assertEquals("En progreso", texto(detalle, R.id.t_status));
		assertEquals("2026-12-02 10:00:00", texto(detalle, R.id.t_fecha));
		assertEquals("Bar Central", texto(detalle, R.id.t_cliente));
		assertEquals("22", texto(detalle, R.id.t_contacto));

		// The ticket at row 2 has no account and shows SIN DEFINIR as client.
		Ticket_Actual sinCuenta = detalle(tickets("tecnico1", "clave1"), 2);
		assertEquals("SIN DEFINIR", texto(sinCuenta, R.id.t_cliente));
	}

	@Test
	public void editarGuardaEstadoSolucionYComentarioYRefrescaElDetalle() {
		Ticket_Actual detalle = detalle(tickets("tecnico1", "clave1"), 0);
		pulsar(detalle, R.id.editar_ticket);
		Editar_Ticket_Actual editar = abrir(detalle, Editar_Ticket_Actual.class);
		// The spinner starts at the ticket's current status, Abierto; row 1 is Cerrado.
		assertEquals("Abierto", ((Spinner) editar.findViewById(R.id.spinner)).getSelectedItem());
		((Spinner) editar.findViewById(R.id.spinner)).setSelection(1);
		escribir(editar, R.id.t_solucion, "Router reiniciado");
		escribir(editar, R.id.t_comentario, "Funciona de nuevo");
		pulsar(editar, R.id.guardar_ticket);
		// Handing the result back refreshes the detail's status and solution.
		devolver(editar, detalle);
		assertEquals("Cerrado", texto(detalle, R.id.t_status));
		assertEquals("Router reiniciado", texto(detalle, R.id.t_solucion));

		pulsar(detalle, R.id.comentarios_ticket);
		ComentariosTicket comentarios = abrir(detalle, ComentariosTicket.class);
		// The comment written while editing appears on the comments screen.
		assertTrue(texto(comentarios, R.id.comentarios).contains("Funciona de nuevo"));
		// A fresh login and list proves the new status was stored in the CRM.
		Ticket_Actual otra = detalle(tickets("tecnico1", "clave1"), 0);
		assertEquals("Cerrado", texto(otra, R.id.t_status));
	}

	@Test
	public void losComentariosSeMuestranUnoTrasOtroYSinComentariosHayAviso() {
		Lista_Tickets lista = tickets("tecnico1", "clave1");
		Ticket_Actual detalle = detalle(lista, 0);
		pulsar(detalle, R.id.comentarios_ticket);
		ComentariosTicket comentarios = abrir(detalle, ComentariosTicket.class);
		// Comments are joined one after another, each followed by a blank line using CRLF.
		assertEquals("Cliente avisado por teléfono\r\n\r\nPendiente de recoger el router\r\n\r\n",
				texto(comentarios, R.id.comentarios));

		// Row 1 has no comments, so the button warns instead of opening the screen.
		Ticket_Actual sinComentarios = detalle(lista, 1);
		pulsar(sinComentarios, R.id.comentarios_ticket);
		assertEquals("No hay comentarios asociados a este ticket", aviso());
		assertNull(shadowOf(sinComentarios).getNextStartedActivity());
	}

	@Test
	public void laFirmaDibujadaSeGuardaEnJpegYSeEnvia() throws Exception {
		Ticket_Actual detalle = detalle(tickets("tecnico1", "clave1"), 0);
		pulsar(detalle, R.id.firma_ticket);
		CreateGestureActivity firma = abrir(detalle, CreateGestureActivity.class);
		View hecho = firma.findViewById(R.id.done);
		// The done button stays disabled until a long enough stroke is drawn.
		assertFalse(hecho.isEnabled());
		dibujar(firma.findViewById(R.id.gestures_overlay));
		assertTrue(hecho.isEnabled());

		// Pressing done writes the signature under external storage, checked by the JPEG
		// start-of-image bytes, and sends it without any Aviso.
		pulsar(firma, R.id.done);
		byte[] jpeg = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
				"imagen_firma_gestionticket.jpg").toPath());
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertNull(aviso());
		// Returning the result marks the signature as sent on the detail screen and toasts
		// success.
		devolver(firma, detalle);
		assertEquals("Firma enviada", texto(detalle, R.id.id_al_no_sele));
		assertEquals("Firma cargada correctamente", ShadowToast.getTextOfLatestToast());

		pulsar(detalle, R.id.firma_ticket);
		CreateGestureActivity sinCrm = abrir(detalle, CreateGestureActivity.class);
		dibujar(sinCrm.findViewById(R.id.gestures_overlay));
		// With the server stopped, sending shows an Aviso and the screen stays open with no OK
		// result.
		crm.stop(0);
		pulsar(sinCrm, R.id.done);
		assertTrue(aviso() != null);
		assertFalse(sinCrm.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sinCrm).getResultCode());
	}

	@Test
	public void laImagenElegidaEnLaGaleriaSeEnvia() throws Exception {
		// Galeria will answer this file's path for the picked image.
		File foto = new File(Environment.getExternalStorageDirectory(), "foto.jpg");
		Files.write(foto.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
		// Registers Galeria under the media store authority, so the app's query on the picked URI
		// reaches it.
		Robolectric.setupContentProvider(Galeria.class, MediaStore.AUTHORITY);

		Ticket_Actual detalle = detalle(tickets("tecnico1", "clave1"), 0);
		pulsar(detalle, R.id.enviar_firma);
		Intent elegir = shadowOf(detalle).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, elegir.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, elegir.getData());
		// The picker result points at one image row under the external images URI.
		Intent elegida = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));

		// With no path, the query returns no cursor, so loading fails with a toast and nothing is
		// sent.
		Galeria.ruta = null;
		shadowOf(detalle).receiveResult(elegir, Activity.RESULT_OK, elegida);
		esperar();
		assertEquals("La imágen no se ha podido cargar.", ShadowToast.getTextOfLatestToast());
		assertFalse("Imagen Enviada".equals(texto(detalle, R.id.imagen_seleccionada)));
		assertNull(aviso());

		// With a path, the app stores it in ruta_imagen_selecionada and sends the image.
		Galeria.ruta = foto.getPath();
		shadowOf(detalle).receiveResult(elegir, Activity.RESULT_OK, elegida);
		esperar();
		assertEquals(foto.getPath(), VariablesGlobales.ruta_imagen_selecionada);
		assertEquals("Imagen Enviada", texto(detalle, R.id.imagen_seleccionada));
		assertNull(aviso());
	}

	@Test
	public void anadirProductoBuscaEligeYGuardaConCantidad() {
		Ticket_Actual detalle = detalle(tickets("tecnico1", "clave1"), 0);
		pulsar(detalle, R.id.add_product);
		AddProduct anadir = abrir(detalle, AddProduct.class);
		EditText cantidad = (EditText) anadir.findViewById(R.id.cantidad_prod);
		// Quantity is disabled until a product has been chosen.
		assertFalse(cantidad.isEnabled());
		pulsar(anadir, R.id.add_product);
		Lista_Productos productos = abrir(anadir, Lista_Productos.class);
		assertEquals(5, filas(productos));
		// Lower-case "ca" keeps two of the five products, matching "Cartucho de tinta" regardless
		// of case.
		escribir(productos, R.id.et_buscar, "ca");
		assertEquals(2, filas(productos));
		assertEquals("Cartucho de tinta", fila(productos, 1));
		tocarFila(productos, 1);
		devolver(productos, anadir);
		assertEquals("Cartucho de tinta", texto(anadir, R.id.id_prod));
		assertTrue(cantidad.isEnabled());

		// Saving with an empty quantity sets the field error and keeps the screen open.
		pulsar(anadir, R.id.guardar);
		assertEquals("Campo obligatorio", cantidad.getError().toString());
		assertFalse(anadir.isFinishing());
		cantidad.setText("4");
		pulsar(anadir, R.id.guardar);
		assertTrue(anadir.isFinishing());
		// The new product is appended as the third entry with the chosen quantity and campo
		// producto3.
		Producto nuevo = VariablesGlobales.ticket_actual.getProductos().get(2);
		assertEquals("Cartucho de tinta", nuevo.getNombreProducto());
		assertEquals(4, nuevo.getCantidad());
		assertEquals("producto3", nuevo.getCampo());
		// Reloading from the CRM shows three products on the ticket.
		assertEquals(3, productosEnElCrm("tecnico1", "clave1", 0));
	}

	@Test
	public void losProductosDelTicketSeVenYSeBorran() {
		Ticket_Actual detalle = detalle(tickets("tecnico1", "clave1"), 0);
		pulsar(detalle, R.id.productos_ticket);
		Lista_Productos_Ticket lista = abrir(detalle, Lista_Productos_Ticket.class);
		// The first ticket lists Router then Cable de red, and the product screen shows Router's
		// quantity and field.
		assertEquals(2, filas(lista));
		assertEquals("Router", fila(lista, 0));
		assertEquals("Cable de red", fila(lista, 1));
		tocarFila(lista, 0);
		ProductoSelecionado producto = abrir(lista, ProductoSelecionado.class);
		assertEquals("Router", texto(producto, R.id.productname));
		assertEquals("1", texto(producto, R.id.product_cantidad));
		assertEquals("producto1", texto(producto, R.id.product_campo));
		// Deleting Router and returning the result also closes the list, leaving one product both
		// in memory and in the CRM.
		pulsar(producto, R.id.borrar_producto);
		devolver(producto, lista);
		assertTrue(lista.isFinishing());
		assertEquals(1, VariablesGlobales.ticket_actual.getProductos().size());
		assertEquals("Cable de red", VariablesGlobales.ticket_actual.getProductos().get(0).getNombreProducto());
		assertEquals(1, productosEnElCrm("tecnico1", "clave1", 0));
	}

	@Test
	public void nuevoTicketConCuentaElegidaYSinTituloSeRechaza() {
		// The second user has three accounts, two matching "b"; filtered row 1 is Bodega Norte.
		Menu_Principal2 menu = menu("tecnico2", "clave2");
		pulsar(menu, R.id.button_nt);
		NuevoTicket nuevo = abrir(menu, NuevoTicket.class);
		pulsar(nuevo, R.id.btn_cuenta);
		Lista_Cuentas cuentas = abrir(nuevo, Lista_Cuentas.class);
		assertEquals(3, filas(cuentas));
		escribir(cuentas, R.id.et_buscar, "b");
		assertEquals(2, filas(cuentas));
		tocarFila(cuentas, 1);
		devolver(cuentas, nuevo);
		assertEquals("Bodega Norte", texto(nuevo, R.id.id_cuenta));

		// Without a title, saving sets the field error and the screen stays open.
		pulsar(nuevo, R.id.guardar_ticket);
		assertEquals("Campo obligatorio", ((EditText) nuevo.findViewById(R.id.tit_ticket)).getError().toString());
		assertFalse(nuevo.isFinishing());
		escribir(nuevo, R.id.tit_ticket, "Wifi lenta en el salón");
		escribir(nuevo, R.id.t_description, "La red de invitados va lenta");
		((Spinner) nuevo.findViewById(R.id.spinner)).setSelection(2);
		// Spinner row 2 is the status that later shows as En progreso.
		pulsar(nuevo, R.id.guardar_ticket);
		assertTrue(nuevo.isFinishing());

		// The new ticket appears as the third row of a fresh list, with its title, status and
		// chosen account.
		Lista_Tickets lista = tickets("tecnico2", "clave2");
		assertEquals(3, filas(lista));
		Ticket_Actual creado = detalle(lista, 2);
		assertEquals("Wifi lenta en el salón", texto(creado, R.id.tit_ticket));
		assertEquals("En progreso", texto(creado, R.id.t_status));
		assertEquals("Bodega Norte", texto(creado, R.id.t_cliente));
	}

	@Test
	public void elMenuDeOpcionesLlevaAlPerfilAlMenuYAlLogin() {
		Menu_Principal2 menu = menu("tecnico1", "clave1");
		// Each menu item starts its screen; abrir clears the started intents, so each check sees
		// only the screen just started.
		shadowOf(menu).clickMenuItem(R.id.menu_perfil);
		PerfilUsuario perfil = abrir(menu, PerfilUsuario.class);
		assertEquals("tecnico1", texto(perfil, R.id.txt_nombre_usuario));
		shadowOf(perfil).clickMenuItem(R.id.menu_principal);
		abrir(perfil, Menu_Principal2.class);
		shadowOf(perfil).clickMenuItem(R.id.menu_logout);
		abrir(perfil, Login.class);
		shadowOf(menu).clickMenuItem(R.id.menu_logout);
		abrir(menu, Login.class);
	}

	@Test
	public void losErroresDelCrmSeAvisanYLaPantallaSigue() throws Exception {
		// The ticket at row 2 already holds five products; the CRM refuses a sixth, the Aviso
		// shows and the list in memory stays at five.
		Ticket_Actual lleno = detalle(tickets("tecnico1", "clave1"), 2);
		pulsar(lleno, R.id.add_product);
		AddProduct anadir = abrir(lleno, AddProduct.class);
		pulsar(anadir, R.id.add_product);
		Lista_Productos productos = abrir(anadir, Lista_Productos.class);
		tocarFila(productos, 0);
		devolver(productos, anadir);
		escribir(anadir, R.id.cantidad_prod, "1");
		pulsar(anadir, R.id.guardar);
		assertEquals("El ticket no admite más productos", aviso());
		assertFalse(anadir.isFinishing());
		assertEquals(5, VariablesGlobales.ticket_actual.getProductos().size());

		// Binding and closing a socket gives a loopback port nothing listens on, so the login
		// request cannot connect.
		ServerSocket cerrado = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		direccion = "http://127.0.0.1:" + cerrado.getLocalPort();
		cerrado.close();
		Login sinCrm = entrar("tecnico1", "clave1");
		assertEquals("Error al cargar categorias", aviso());
		assertNull(shadowOf(sinCrm).getNextStartedActivity());
	}

	/** How many products the CRM now lists for the user's ticket at that row. */
	int productosEnElCrm(String usuario, String clave, int fila) {
		// Logging in again reloads the tickets from the CRM, so the count is what the CRM stored.
		detalle(tickets(usuario, clave), fila);
		return VariablesGlobales.ticket_actual.getProductos().size();
	}

	/** The gallery's media provider: answers the picked image's file path. */
	public static class Galeria extends ContentProvider {
		/**
		 * Path the next query answers; set by the test before each picker result.
		 */
		static String ruta;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columnas, String seleccion, String[] args, String orden) {
			// No path means no cursor, which the app treats as an image it cannot load.
			if (ruta == null) return null;
			// One row in the DATA column carrying the file path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { ruta });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues valores) {
			return null;
		}

		@Override
		public int delete(Uri uri, String seleccion, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues valores, String seleccion, String[] args) {
			return 0;
		}
	}
}
