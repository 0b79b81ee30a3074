/*
 * Holds shared constant keys for year, month and day fields, a connection-error message text, and
 * two integer codes.
 */
package com.rennetec;

public class Constantes {
	public final static String FECHA_ANIO = "anio";
	public final static String FECHA_MES = "mes";
	public final static String FECHA_DIA = "dia";

	public final static String ERROR_DE_CONEXION = "Error de conexion";

	public final static int COD_IDCGCD_CTZONAT=8;
	public final static int COD_IDCGCD_CTDEST=9;
}
