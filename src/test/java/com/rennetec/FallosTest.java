/*
 * Runs the screens against the seeded CRM server to check that editing and deleting act on the
 * item picked after a list was filtered. It also checks that a waiting status survives a save and
 * reopening of the edit spinner, and that each JSON list parser clears the shared error flag. Two
 * helpers open the edit screen and delete a product, so each test only states rows and expected
 * results.
 */
package com.rennetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Spinner;

import java.util.ArrayList;

import org.junit.Test;

/** The slips once found in the screens and their parsers, each through the screens where a run reaches it. */
public class FallosTest extends CrmTestBase {

	/**
	 * After searching "b", filtered row 1 is the ticket at index 2 of the full list; the asserts
	 * show the edit changed that one and left index 1 as it was.
	 */
	@Test
	public void editarTrasBuscarCambiaElTicketAbiertoYNoOtro() {
		Lista_Tickets lista = tickets("tecnico1", "clave1");
		escribir(lista, R.id.et_buscar, "b");
		Ticket_Actual detalle = detalle(lista, 1);
		assertEquals("Cambio de cableado", texto(detalle, R.id.tit_ticket));
		Editar_Ticket_Actual editar = editar(detalle, 1);

		assertEquals("Cerrado", VariablesGlobales.arraytickets.get(2).getEstado());
		assertEquals("En progreso", VariablesGlobales.arraytickets.get(1).getEstado());
		assertEquals("Revisar rodillos", VariablesGlobales.arraytickets.get(1).getSolucion());
	}

	/**
	 * Searching "f" puts one product at filtered row 0; the full list of five must lose exactly
	 * that product, with the others keeping their order.
	 */
	@Test
	public void borrarTrasBuscarQuitaElProductoElegido() {
		ArrayList<Producto> productos = borrar("f", 0);
		assertEquals(4, productos.size());
		assertEquals("Cable de red", productos.get(0).getNombreProducto());
		assertEquals("Router", productos.get(2).getNombreProducto());
	}

	/**
	 * Row 4 is the last of the five products, so this covers the end of the list.
	 */
	@Test
	public void borrarElQuintoProductoLoQuita() {
		ArrayList<Producto> productos = borrar("", 4);
		assertEquals(4, productos.size());
		assertEquals("Router", productos.get(3).getNombreProducto());
	}

	@Test
	public void unTicketEnEsperaSeMuestraYSeEditaComoEsperando() {
		Ticket_Actual detalle = detalle(tickets("tecnico1", "clave1"), 0);
		editar(detalle, 3);
		assertEquals("Esperando", texto(detalle, R.id.t_status));
		Editar_Ticket_Actual otraVez = editar(detalle, -1);
		assertEquals("Esperando", ((Spinner) otraVez.findViewById(R.id.spinner)).getSelectedItem());
	}

	/**
	 * Each parser gets an empty result array while errorsucces is already true, and each must
	 * reset it to false.
	 */
	@Test
	public void lasListasLeidasTrasUnFalloQuitanElAvisoDeError() throws Exception {
		JSON js = new JSON();
		VariablesGlobales.errorsucces = true;
		assertEquals("ok", js.ParsearJSONTickets("{\"result\":[]}"));
		assertFalse(VariablesGlobales.errorsucces);
		VariablesGlobales.errorsucces = true;
		js.ParsearJSONProductos("{\"result\":[]}");
		assertFalse(VariablesGlobales.errorsucces);
		VariablesGlobales.errorsucces = true;
		js.ParsearJSONCuentas("{\"result\":[]}");
		assertFalse(VariablesGlobales.errorsucces);
	}

	/** Opens the edit screen; picks the status at that spinner row and saves, unless it is -1. */
	Editar_Ticket_Actual editar(Ticket_Actual detalle, int estado) {
		pulsar(detalle, R.id.editar_ticket);
		Editar_Ticket_Actual editar = abrir(detalle, Editar_Ticket_Actual.class);
		// With -1 the screen is only opened, so the caller can read the status the spinner
		// preselects.
		if (estado >= 0) {
			((Spinner) editar.findViewById(R.id.spinner)).setSelection(estado);
			pulsar(editar, R.id.guardar_ticket);
			// Hands the saved result back so the detail screen refreshes before the caller
			// asserts.
			devolver(editar, detalle);
		}
		return editar;
	}

	/** Deletes the product at that row of the third ticket's product list, after a search. */
	ArrayList<Producto> borrar(String busqueda, int fila) {
		// Row 2 of the first user's ticket list is the ticket whose product list is searched.
		Ticket_Actual detalle = detalle(tickets("tecnico1", "clave1"), 2);
		pulsar(detalle, R.id.productos_ticket);
		Lista_Productos_Ticket lista = abrir(detalle, Lista_Productos_Ticket.class);
		escribir(lista, R.id.et_buscar, busqueda);
		// The name is read before the tap so the loop below can check that this very product is
		// gone.
		String nombre = fila(lista, fila);
		tocarFila(lista, fila);
		ProductoSelecionado producto = abrir(lista, ProductoSelecionado.class);
		pulsar(producto, R.id.borrar_producto);
		devolver(producto, lista);
		ArrayList<Producto> productos = VariablesGlobales.ticket_actual.getProductos();
		for (Producto p : productos) {
			assertFalse(nombre.equals(p.getNombreProducto()));
		}
		return productos;
	}
}
