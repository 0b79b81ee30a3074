package com.rennetec;

import java.util.ArrayList;

/**
 * Shared state of the session: the CRM address, the signed-in user, the last answer's error and
 * the lists and items the screens hand to each other.
 */
public class VariablesGlobales {

	public static String URLCRM;
	public static String URLWebservice;
	public static String login;
	public static String estadousuario;
	public static String rol;
	public static String comentarios_ticket;
	public static String mensajeerrorsucces;
	public static String accesskey = "";
	public static String ruta_imagen_selecionada = "";
	public static boolean errorsucces;
	public static double latitud;
	public static double longitud;
	public static int posicion_ticket_sel;
	public static int posicion_producto_seleccionado;
	public static ArrayList<Ticket> arraytickets;
	public static ArrayList<Cuenta> arraycuenta;
	public static ArrayList<Producto> arrayProductos;
	public static Ticket ticket_actual;
	public static Cuenta cuenta_actual;
	public static Producto producto_actual;
	public static Producto producto_seleccionado;
}
