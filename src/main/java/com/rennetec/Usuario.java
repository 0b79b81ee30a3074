/*
 * Keeps one set of user strings: name, branch and client ids and names, role, and login. Every
 * field is static, so all Usuario instances share the same values. The getters and setters reach
 * that shared state through this, and a value set through one instance is seen through every
 * other. login has no accessor and is only reached directly.
 */
package com.rennetec;

public class Usuario {
	
	public static String nombreusuario;
	public static String idsucursal;
	public static String idcliente;
	public static String rol;
	public static String sucursal;
	public static String cliente;
	
	public static String login;
	
	public Usuario(){
		
	}
	
	public String getNombreUsuario() {
    	return this.nombreusuario;
    }
	public void setNombreUsuario(String item) {
		this.nombreusuario = item;
    }
	
	
	public String getIdSucursal() {
    	return this.idsucursal;
    }
	public void setIdSucursal(String item) {
		this.idsucursal = item;
    }
	
	public String getIdCliente() {
    	return this.idcliente;
    }
	public void setIdCliente(String item) {
		this.idcliente = item;
    }
	

	
	public String getRol() {
    	return this.rol;
    }
	public void setRol(String item) {
		this.rol = item;
    }
	
	public String getSucursal() {
    	return this.sucursal;
    }
	public void setSucursal(String item) {
		this.sucursal = item;
    }
	
	public String getCliente() {
    	return this.cliente;
    }
	public void setCliente(String item) {
		this.cliente = item;
    }

}
