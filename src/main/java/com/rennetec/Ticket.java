/*
 * Holds one ticket's text fields and its list of products. setEstado stores the status through
 * ParseStatus, which maps four English status names to Spanish labels and keeps any other value.
 * setCliente stores "SIN DEFINIR" in place of the text "null". setProducto builds a Producto from
 * an id, looking up its name through BuscarNombreArray, but only when
 * VariablesGlobales.arrayProductos is loaded.
 */
package com.rennetec;

import android.content.Context;

import java.util.ArrayList;

public class Ticket {
	
	
	Context context;
	public String ticket_no;
	public String nombre;
	public String descripcion;
	public String solucion;
	public String estado;
	public String fecha_creacion;
	public String cliente;
	public String contacto;
	private String id;
	
	
	/**
	 * Products in insertion order. getProductos returns this list itself, so changes made by
	 * callers change the ticket.
	 */
	ArrayList<Producto>listaProductos = new ArrayList<Producto>();
	
	
	
	public Ticket(){
		
	}
	

	
	public void setDescripcion(String item) {
		this.descripcion = item;
    }
	
	public void setTicket_no(String item) {
		this.ticket_no = item;
    }
	
	public String getTicket_no() {
    	return this.ticket_no;
    }
	
	public void setNombre(String item) {
		this.nombre = item;
    }
	
	public void setContacto(String item) {
		this.contacto = item;
    }
	
    public String getNombre() {
    	return this.nombre;
    }
    
    public String getDescripcion() {
    	return this.descripcion;
    }
    public String getSolucion(){
    	return this.solucion;
    }
    
    public void setSolucion(String item){
    	this.solucion = item;
    }
    
    public String getEstado() {
    	return this.estado;
    }
    public void setEstado(String item){
    	// item must not be null, since ParseStatus calls equals on it.
    	this.estado = ParseStatus(item);
    }
    
    public String getFecha() {
    	return this.fecha_creacion;
    }
    
    public void setFecha(String item){
    	this.fecha_creacion = item;
    }
    public String getId() {
    	return this.id;
    }
    
    public void setId(String item){
    	this.id = item;
    }
    
    public String getCliente() {
    	return this.cliente;
    }
    
    public String getContacto() {
    	return this.contacto;
    }
    
    public void setCliente(String item){
    	// Only the literal text "null" is replaced; a Java null item throws NullPointerException
    	// here.
    	if (item.equals("null") ) {
    		this.cliente = "SIN DEFINIR";
    	}
    	else {
    		this.cliente = item;
    	}
    	
    	
    }

    public void setProducto(int idprod,int cantidad,String campo) {
    	// When the global product catalogue is null, the call is dropped without error and the
    	// ticket gains no product.
    	if (VariablesGlobales.arrayProductos != null) {
    		Producto p = new Producto();
    		String nombre = p.BuscarNombreArray(idprod);
    		
    		p.setIdProducto(idprod);
    		p.setNombreProducto(nombre);
    		p.setCantidad(cantidad);
    		p.setCampo(campo);
    		
    		// Each call appends, so adding the same id twice gives two entries rather than a
    		// larger quantity.
    		listaProductos.add(p);
    	}
    	
    }
    public ArrayList<Producto> getProductos(){
    	return this.listaProductos;
    }
    
    public void removeProduct(int index) {
    	
    	// A ticket holds five products; indices 5 and above are ignored without error, and a
    	// negative index makes ArrayList.remove throw.
    	if (index < 5) {
    		
    		listaProductos.remove(index);
    	}
    	
    }
    	
    
	
	@Override
	public String toString() {
		// Shows the ticket number after "id:"; the internal id field is not included.
		return "Nombre: " + nombre + " id: " + ticket_no + "/";   
	}
	
	 /**
	  * Matches are exact and case-sensitive. "In Progress" becomes "En progreso", while "open" or
	  * "Closed " with a trailing space pass through unchanged.
	  */
	 public String ParseStatus(String estado)
	 {
	 	String status;
	 	
	 	if (estado.equals("Closed")) {
	 		status = "Cerrado";
		}
	 	else if (estado.equals("Open")) {
			status = "Abierto";
		}
	 	else if (estado.equals("In Progress")) {
			status = "En progreso";
		}
	 	else if (estado.equals("Wait For Response")) {
			status = "Esperando";
		}
	 	else {	
			status = estado;
		}
		
	 	return status;
	 }
	
}
