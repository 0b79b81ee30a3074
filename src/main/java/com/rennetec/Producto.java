/*
 * Holds one product's id, name, quantity and campo string, and looks up a product name by id in
 * the shared VariablesGlobales.arrayProductos list.
 */
package com.rennetec;

public class Producto {

	public int id_producto;
	public String nombre_producto;
	public int cantidad;
	public String campo;

	public int getIdProducto(){

		return this.id_producto;
	}

	public String getNombreProducto(){

		return this.nombre_producto;

	}

	public int getCantidad(){

		return this.cantidad;

	}

	public String getCampo(){

		return this.campo;

	}

	public void setIdProducto(int id){

		this.id_producto = id;
	}

	public void setNombreProducto(String nombre){

		this.nombre_producto = nombre;

	}

	public void setCantidad(int c){

		this.cantidad = c;
	}

	public void setCampo(String c){

		this.campo = c;
	}
	
	
	/**
	 * Scans the whole list without stopping early, so with duplicate ids the last match wins. With
	 * no match or an empty list it returns the fallback text.
	 */
	public String BuscarNombreArray(int idprod) {

		String nombre = "nombre no encontrado";

		// Busca el producto con ese id en el array de productos
		for (int cad = 0; cad < VariablesGlobales.arrayProductos.size(); cad++) {

			Producto prod = VariablesGlobales.arrayProductos.get(cad);

			if (prod.getIdProducto() == idprod) {

				nombre = prod.getNombreProducto();
			}
		}
		
		return nombre;

	}

}
