/*
 * Shows the current ticket's comments, taken from VariablesGlobales.comentarios_ticket, in a text
 * view, with menu options to jump to the main menu or the login screen.
 */
package com.rennetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class ComentariosTicket extends Activity {


    Context context;

    TextView t_coment;
    String comentarios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comentarios_ticket);

        //lo obtenemos de VariablesGlobales
        comentarios= VariablesGlobales.comentarios_ticket;

        comentarios = comentarios.replaceAll("  ", "\r\n\r\n"); //doble espacio equivale al salto de línea

        // After the replacement above, "Uno  Dos" shows as Uno, a blank line, then Dos; four
        // spaces in a row give two such breaks.
        t_coment=(TextView)findViewById(R.id.comentarios);
        t_coment.setText(comentarios);

        context=this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        boolean valor=true;

        // valor starts true, so both the main-menu and logout items report the event as handled;
        // only other items defer to the superclass.
        if (id == R.id.menu_principal) {
            returnToMenu();
        }
        else
        if (id == R.id.menu_logout) {
            returnToLogin();
        } else
            valor= super.onOptionsItemSelected(item);

        return valor;
    }

    public void returnToMenu(){
        Intent inte = new Intent(context, Menu_Principal2.class);
        startActivityForResult(inte, 1);
    }

    /**
     * Opens the login screen with request code 1, as returnToMenu does, without finishing this
     * screen.
     */
    public void returnToLogin(){
        Intent inte = new Intent(context, Login.class);
        startActivityForResult(inte, 1);
    }
}
