package com.rennetec;

/**
 * The id is stored in id_cuenta and read and written through getIdProducto and setIdPructo.
 */
public class Producto {

	public int id_cuenta;
	public String nombre_producto;
	public int cantidad;
	public String campo;

	public int getIdProducto(){

		return this.id_cuenta;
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

	public void setIdPructo(int id){

		this.id_cuenta = id;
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
	 * Linear scan of VariablesGlobales.arrayProductos. With duplicate ids the last match wins. If
	 * none match, the result is "nombre no encontrado".
	 */
	public String BuscarNombreArray(int idprod) {

		Producto prod1 = new Producto();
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
