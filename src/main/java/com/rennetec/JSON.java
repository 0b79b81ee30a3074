/*
 * Converts the server's JSON replies into results for the app and records each outcome in
 * VariablesGlobales. Every method first searches the raw text for "JSON request failed"; when it
 * is found, the method sets errorsucces and a connection message and returns its starting value
 * without parsing. Otherwise it parses with org.json and either returns "ok" (or a state such as
 * "In" or "Out") and clears errorsucces, or sets errorsucces and copies the server's "error" text
 * into mensajeerrorsucces. The list parsers build new Ticket, Producto or Cuenta lists and publish
 * them to VariablesGlobales. Callers such as the ticket edit screen read the shared flag after the
 * call, so each branch sets it.
 */
package com.rennetec;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSON {

	/**
	 * Holds the parsed reply of the latest call; each method overwrites it, so one instance keeps
	 * only the last response.
	 */
	JSONObject jObject;
	Cuenta cuenta;
	Producto producto;
	Ticket ticket;
	/**
	 * These lists are rebuilt on each list parse and then handed to VariablesGlobales.
	 */
	ArrayList<Cuenta> ListaCuenta;
	ArrayList<Producto> ListaProducto;
	ArrayList<Ticket> ListaTickets;

	/**
	 * A success value of "1", "In" or "Out" counts as a good login and returns "ok"; any other
	 * value returns the error text. rol is read in both cases, so a reply without a "rol" key
	 * throws JSONException after the flags have been set.
	 */
	public String ParsearJSONLoguearse(String string) throws JSONException {
		Log.v("JSON", "ParsearJSONLoguearse: " + string);
		String res = "";

		if (string.contains("JSON request failed")) { // Error de conexión con
														// el servidor
			VariablesGlobales.errorsucces = true;
			VariablesGlobales.mensajeerrorsucces = "Error de conexion con el servidor";
		} else {

			Log.v("parseo", "paso1");
			jObject = new JSONObject(string);
			String success = jObject.getString("success");
			if (success.equals("1")) {
				res = "ok";
				VariablesGlobales.errorsucces = false;
				Log.v("parseo", "paso2");

			} else if (success.equals("In")) {
				res = "ok";
				VariablesGlobales.errorsucces = false;
				Log.v("parseo", "paso3");
				// caso de devolver in success

			} else if (success.equals("Out")) {
				res = "ok";
				VariablesGlobales.errorsucces = false;
				Log.v("parseo", "paso4");

				// usuario logueado correctamente, estado checkout,
				// caso de devolver out success

			} else {
				VariablesGlobales.errorsucces = true;
				res = jObject.getString("error"); // Obtiene el mensaje de error
				Log.v("men error logueo", " " + res);
				VariablesGlobales.mensajeerrorsucces = res;

			}

			VariablesGlobales.rol = jObject.getString("rol");
		}
		return res;
	}

	/**
	 * Works like ParsearJSONLoguearse, except that only "1" counts as success and no role is read.
	 */
	public String ParsearJSONSuccess(String string) throws JSONException {
		Log.v("JSON", "ParsearJSONLoguearse: " + string);
		String res = "";

		if (string.contains("JSON request failed")) { // Error de conexión con
														// el servidor
			VariablesGlobales.errorsucces = true;
			VariablesGlobales.mensajeerrorsucces = "Error de conexion con el servidor";
		} else {

			Log.v("parseo", "paso1");
			jObject = new JSONObject(string);
			if (jObject.getString("success").equals("1")) {

				res = "ok";
				VariablesGlobales.errorsucces = false;
				Log.v("parseo", "paso2");
			} else {
				VariablesGlobales.errorsucces = true;
				res = jObject.getString("error"); // Obtiene el mensaje de error
				Log.v("men error logueo", " " + res);
				VariablesGlobales.mensajeerrorsucces = res;
			}
		}
		return res;
	}

	/**
	 * Returns the user's check state: "In" or "Out" as sent. Any other success value records the
	 * error message but still returns and stores "Out"; for example {"success":"x","error":"e"}
	 * sets errorsucces true, mensajeerrorsucces to "e" and estadousuario to "Out". A connection
	 * failure returns "" and leaves estadousuario unchanged.
	 */
	public String ParsearJSONEstadoUsuario(String string) throws JSONException {
		String res = "";

		if (string.contains("JSON request failed")) { // Error de conexión con
														// el servidor
			VariablesGlobales.errorsucces = true;
			VariablesGlobales.mensajeerrorsucces = "Error de conexion con el servidor";
		} else {
			Log.v("parseo", "paso1");
			jObject = new JSONObject(string);
			String success = jObject.getString("success");
			if (success.equals("In")) {
				res = "In";
				VariablesGlobales.errorsucces = false;
				Log.v("parseo", "paso2");

			} else if (success.equals("Out")) {
				res = "Out";
				VariablesGlobales.errorsucces = false;
				Log.v("parseo", "paso2 out");

			} else {
				VariablesGlobales.errorsucces = true;
				res = jObject.getString("error"); // Obtiene el mensaje de error
				Log.v("men error logueo", " " + res);
				VariablesGlobales.mensajeerrorsucces = res;

				res = "Out";
			}
			VariablesGlobales.estadousuario = res;

		}
		return res;
	}

	/**
	 * Returns "ok" and clears errorsucces once every ticket parses, with arraytickets replaced.
	 */
	public String ParsearJSONTickets(String string) throws JSONException {
		Log.v("JSON", "result: " + string);
		// Stays "false" for a connection failure or an empty list, and both of those cases set
		// errorsucces instead.
		String res = "false";

		if (string.contains("JSON request failed")) { // Error de conexión con
														// el servidor
			VariablesGlobales.errorsucces = true;
			VariablesGlobales.mensajeerrorsucces = "Error de conexion con el servidor";
		} else if (string.contains("list_empty")) {
			VariablesGlobales.errorsucces = true;
			VariablesGlobales.mensajeerrorsucces = "No existen tickets asociados";

		} else {

			jObject = new JSONObject(string);

			ListaTickets = new ArrayList<Ticket>();
			JSONArray jArray = jObject.getJSONArray("result");

			// Each item must carry every key read below; getString throws JSONException when one
			// is missing, and the whole call fails.
			for (int pos = 0; pos < jArray.length(); pos++) {
				ticket = new Ticket();
				JSONObject jItem = jArray.getJSONObject(pos);

				String ticket_no = jItem.getString("ticket_no");
				String titulo = jItem.getString("title");
				String descripcion = jItem.getString("description");
				String solucion = jItem.getString("solution");
				String estado = jItem.getString("status");
				String fecha_c = jItem.getString("createdtime");
				String id = jItem.getString("ticketid");
				String cliente = jItem.getString("accountname");
				String contacto = jItem.getString("contact_id");
				
				String p1	   = jItem.getString("producto1");
				String p2	   = jItem.getString("producto2");
				String p3	   = jItem.getString("producto3");
				String p4	   = jItem.getString("producto4");
				String p5 	   = jItem.getString("producto5");
				String cant1   = jItem.getString("cantidad1");
				String cant2   = jItem.getString("cantidad2");
				String cant3   = jItem.getString("cantidad3");
				String cant4   = jItem.getString("cantidad4");
				String cant5   = jItem.getString("cantidad5");
								
				// A quantity stays 0 when a product id is present but its quantity text is empty.
				int c1=0,c2=0,c3=0,c4=0,c5=0;
				
				ticket.setTicket_no(ticket_no);
				ticket.setNombre(titulo);
				ticket.setDescripcion(descripcion);
				ticket.setSolucion(solucion);
				ticket.setEstado(estado);
				ticket.setFecha(fecha_c);
				ticket.setId(id);
				ticket.setCliente(cliente);
				ticket.setContacto(contacto);
				
				// Slots with an empty product id are skipped, and filled ones are parsed as int,
				// so non-numeric text throws NumberFormatException rather than JSONException.
				// Example: producto2 "17" with cantidad2 "" calls setProducto(17, 0, "producto2").
				if(!p1.equals("")){					
					if(!cant1.equals("")){
						c1=Integer.parseInt(cant1);
					}
					ticket.setProducto(Integer.parseInt(p1),c1,"producto1");
				}if(!p2.equals("")){					
					if(!cant2.equals("")){
						c2=Integer.parseInt(cant2);
					}
					ticket.setProducto(Integer.parseInt(p2),c2,"producto2");
				}if(!p3.equals("")){					
					if(!cant3.equals("")){
						c3=Integer.parseInt(cant3);
					}
					ticket.setProducto(Integer.parseInt(p3),c3,"producto3");
				}if(!p4.equals("")){					
					if(!cant4.equals("")){
						c4=Integer.parseInt(cant4);
					}
					ticket.setProducto(Integer.parseInt(p4),c4,"producto4");
				}if(!p5.equals("")){					
					if(!cant5.equals("")){
						c5=Integer.parseInt(cant5);
					}
					ticket.setProducto(Integer.parseInt(p5),c5,"producto5");
				}	
				
				ListaTickets.add(ticket);
				Log.v("JSON", "ticket " + pos + " ticket_no: " + ticket_no);
				Log.v("JSON", "ticket " + pos + " titulo: " + titulo
						+ " descr: " + descripcion);
			}
			// The global list is replaced only after every item has parsed, so a failure partway
			// through keeps the previous list.
			VariablesGlobales.arraytickets = ListaTickets;
			res = "ok";
			VariablesGlobales.errorsucces = false;

		}
		return res;
	}
	
	public String ParsearJSONComentarios(String string) throws JSONException {
		String res = "";

		if (string.contains("JSON request failed")) { // Error de conexión con
														// el servidor
			VariablesGlobales.errorsucces = true;
			VariablesGlobales.mensajeerrorsucces = "Error de conexion con el servidor";
		} else {
			Log.v("parseo", "paso1");
			jObject = new JSONObject(string);
			
			JSONArray jArray = jObject.getJSONArray("result");
			
			String success="";
			// Joins every commentcontent, each followed by two spaces, e.g. "a" and "b" give "a  b
			// ".
			for (int pos = 0; pos < jArray.length(); pos++) {				
				JSONObject jItem = jArray.getJSONObject(pos);

				success+= jItem.getString("commentcontent");
				success+= "  ";
			}
			
	
			// This is a reference check. When the array is empty, success still refers to its
			// starting literal, so the check is false only for an empty result array.
			if (success!="") {
				res = "ok";
				VariablesGlobales.errorsucces = false;				
				VariablesGlobales.comentarios_ticket = success;
				Log.v("parseo", "paso2");
				
			} else {
				VariablesGlobales.errorsucces = true;
				// The returned text is discarded, but getString throws JSONException when the
				// reply has no "error" key, so the fixed message below is set only when that key
				// exists.
				jObject.getString("error"); // Obtiene el mensaje de error
				res="No hay comentarios asociados a este ticket";
				Log.v("men error logueo", " " + res);
				VariablesGlobales.mensajeerrorsucces = res;
			}
		}
		return res;
	}
		
	/**
	 * Succeeds only when "result" equals "Success" exactly; any other value returns the server's
	 * error text.
	 */
	public String ParsearJSONEditarTicket(String string) throws JSONException {
		String res = "";

		if (string.contains("JSON request failed")) { // Error de conexión con
														// el servidor
			VariablesGlobales.errorsucces = true;
			VariablesGlobales.mensajeerrorsucces = "Error de conexion con el servidor";
		} else {
			Log.v("parseo", "paso1");
			// quita "Arraysuccess" de la respuesta antes de parsearla
			string = string.replace("Arraysuccess", "");
			
			// String.replace removes every occurrence of the literal, including any inside field
			// values.
			jObject = new JSONObject(string);
			if (jObject.getString("result").equals("Success")) {
				res = "ok";
				VariablesGlobales.errorsucces = false;
				Log.v("parseo", "paso2");
				
			} else {
				VariablesGlobales.errorsucces = true;
				res = jObject.getString("error"); // Obtiene el mensaje de error
				Log.v("men error logueo", " " + res);
				VariablesGlobales.mensajeerrorsucces = res;
			}
		}
		return res;
	}

	/**
	 * Follows the same flow as ParsearJSONEditarTicket without removing any text; here success
	 * means a "result" of exactly "ok success".
	 */
	public String ParsearJSONNuevoTicket(String string) throws JSONException {
		String res = "";

		if (string.contains("JSON request failed")) { // Error de conexión con
														// el servidor
			VariablesGlobales.errorsucces = true;
			VariablesGlobales.mensajeerrorsucces = "Error de conexion con el servidor";
		} else {
			Log.v("parseo", "paso1");
			jObject = new JSONObject(string);
			if (jObject.getString("result").equals("ok success")) {
				res = "ok";
				VariablesGlobales.errorsucces = false;
				Log.v("parseo", "paso2");
				
			} else {
				VariablesGlobales.errorsucces = true;
				res = jObject.getString("error"); // Obtiene el mensaje de error
				Log.v("men error logueo", " " + res);
				VariablesGlobales.mensajeerrorsucces = res;
			}
		}
		return res;
	}

	
	public String ParsearJSONProductos(String string) throws JSONException {
		Log.v("JSON", "result: " + string);
		// Returns "ok" and clears errorsucces once the array is found, even when it is empty.
		String res = "false";

		if (string.contains("JSON request failed")) { // Error de conexión con
														// el servidor
			VariablesGlobales.errorsucces = true;
			VariablesGlobales.mensajeerrorsucces = "Error de conexion con el servidor";
		} else {

			jObject = new JSONObject(string);

			ListaProducto = new ArrayList<Producto>();
			JSONArray jArray = jObject.getJSONArray("result");
			res = "ok";
			VariablesGlobales.errorsucces = false;

			for (int pos = 0; pos < jArray.length(); pos++) {
				producto = new Producto();
				JSONObject jItem = jArray.getJSONObject(pos);
				String idproducto = jItem.getString("productid");
				// productid must be numeric text; otherwise NumberFormatException escapes after
				// res and the flag have already been set to success.
				int id_producto = Integer.parseInt(idproducto);
				String nombreproducto = jItem.getString("productname");

				producto.setIdProducto(id_producto);
				producto.setNombreProducto(nombreproducto);
				ListaProducto.add(producto);
				Log.v("JSON", "producto " + pos + " nombre: " + nombreproducto
						+ " id: " + idproducto);
			}
			// Published only after the loop, so an exception on one item leaves the previous
			// global list in place.
			VariablesGlobales.arrayProductos = ListaProducto;
		}
		return res;
	}
	
	/**
	 * Follows the same pattern as ParsearJSONProductos, for accounts: it returns "ok" and clears
	 * the flag as soon as the result array is found, before any item is read.
	 */
	public String ParsearJSONCuentas(String string) throws JSONException {
		Log.v("JSON", "result: " + string);
		String res = "false";

		if (string.contains("JSON request failed")) { // Error de conexión con
														// el servidor
			VariablesGlobales.errorsucces = true;
			VariablesGlobales.mensajeerrorsucces = "Error de conexion con el servidor";
		} else {

			jObject = new JSONObject(string);

			ListaCuenta = new ArrayList<Cuenta>();
			JSONArray jArray = jObject.getJSONArray("result");
			res = "ok";
			VariablesGlobales.errorsucces = false;

			for (int pos = 0; pos < jArray.length(); pos++) {
				cuenta = new Cuenta();
				JSONObject jItem = jArray.getJSONObject(pos);
				String idcuenta = jItem.getString("accountid");
				// accountid must be numeric text, or Integer.parseInt throws NumberFormatException
				// and arraycuenta keeps its previous list.
				int id_cuenta = Integer.parseInt(idcuenta);
				String nombrecuenta = jItem.getString("accountname"); // accountname

				cuenta.setIdCuenta(id_cuenta);
				cuenta.setNombreCuenta(nombrecuenta);
				ListaCuenta.add(cuenta);
				Log.v("JSON", "cuenta " + pos + " nombre: " + nombrecuenta
						+ " id: " + idcuenta);
			}
			VariablesGlobales.arraycuenta = ListaCuenta;
		}
		return res;
	}


	/**
	 * Removes every occurrence of "Array", inside longer words and field values too, then succeeds
	 * only when "result" is exactly "Success".
	 */
	public String ParsearJSONAddProduct(String string) throws JSONException {
		String res = "";

		if (string.contains("JSON request failed")) { // Error de conexión con
														// el servidor
			VariablesGlobales.errorsucces = true;
			VariablesGlobales.mensajeerrorsucces = "Error de conexion con el servidor";
		} else {
			Log.v("parseo", "paso1");
			// quita "Array" de la respuesta antes de parsearla
			string = string.replace("Array", "");
			
			jObject = new JSONObject(string);
			if (jObject.getString("result").equals("Success")) {
				res = "ok";
				VariablesGlobales.errorsucces = false;
				Log.v("parseo", "paso2");
				
			} else {
				VariablesGlobales.errorsucces = true;
				res = jObject.getString("error"); // Obtiene el mensaje de error
				Log.v("men error logueo", " " + res);
				VariablesGlobales.mensajeerrorsucces = res;
			}
		}
		return res;
	}
	
}
