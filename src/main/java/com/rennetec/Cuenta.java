/*
 * Plain holder for an account's integer id and name; the fields are public and also reachable
 * through the getters and setters.
 */
package com.rennetec;

public class Cuenta {

    public int id_cuenta;
    public String nombre_cuenta;

    public int getIdCuenta(){
        return id_cuenta;
    }
    public String getNombreCuenta(){
        return nombre_cuenta;
    }
    public void setIdCuenta(int id){
        this.id_cuenta=id;
    }
    public void setNombreCuenta(String nombre){
        this.nombre_cuenta=nombre;
    }

}
