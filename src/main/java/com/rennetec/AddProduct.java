/*
 * Screen for adding a product with a quantity to the current ticket, driven by shared state in
 * VariablesGlobales. The first button calls the products service with the login and, on success,
 * opens Lista_Productos, whose result fills in the selected product's name and enables the
 * quantity field. The save button appends the selected product to the ticket's list, then sends
 * the ticket id, access key, product id and quantity to the add-product service. Each request runs
 * in the inner Proceso task, which reports through the shared error flag and message and picks its
 * follow-up from peticionactual, set just before the task starts.
 */
package com.rennetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;

public class AddProduct extends Activity {

    Context context;
    EditText cantidad;
    TextView no_seleccionado;
    Animation scaleUp, scaleDown;
    ProgressDialog dialog;
    Button add_product, guardar_producto;
    /**
     * peticionactual names the running request and tells onPostExecute which branch to take;
     * cant_prod keeps the typed quantity for both the request and the success step.
     */
    String peticionactual, cant_prod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);

        context=this;
        cantidad=(EditText)findViewById(R.id.cantidad_prod);
        no_seleccionado=(TextView)findViewById(R.id.id_prod);

        scaleUp = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        scaleDown = AnimationUtils.loadAnimation(this,R.anim.scale_down);

        add_product=(Button)findViewById(R.id.add_product);
        add_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("CLICK ADD PRODUCT", "CLICK ADD PRODUCT");

                // Set before execute so onPostExecute, which runs later on the UI thread, sees
                // which request finished.
                peticionactual="add_product";

                String urlw= VariablesGlobales.URLWebservice;
                String url=urlw+"/service/products.php";

                Proceso proceso = new Proceso();
                // The third argument selects the branch in doInBackground; the second is not read.
                proceso.execute(url, "add_product", "add_product");

                Log.v("GUARDAR producto", "acaba");
            }
        });
        add_product.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()==MotionEvent.ACTION_UP)
                    add_product.startAnimation(scaleUp);
                // Returning false leaves the event unconsumed, so the click listener still runs
                // after the release animation starts.
                return false;
            }
        });

        guardar_producto=(Button)findViewById(R.id.guardar);
        guardar_producto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("CLICK guardar PRODUCT", "CLICK guardar PRODUCT");

                peticionactual="guardar_producto";
                cant_prod=cantidad.getText().toString();

                String urlw= VariablesGlobales.URLWebservice;
                String url=urlw+"/service/addproduct.php";

                // An empty quantity only marks the field with an error; nothing is added or sent.
                if(cant_prod.equals("")){
                    cantidad.setError("Campo obligatorio");
                }else{
                    //add al final
                    VariablesGlobales.ticket_actual.getProductos().add(VariablesGlobales.producto_seleccionado);

                    // Runs after the product was appended above, so the list already holds it when
                    // getCampoLibre counts used fields and when a failure removes it.
                    Proceso proceso = new Proceso();
                    proceso.execute(url, "guardar_producto", "guardar_producto");
                    Log.v("GUARDAR producto", "acaba");
                }
            }
        });
        guardar_producto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()==MotionEvent.ACTION_UP)
                    guardar_producto.startAnimation(scaleUp);
                return false;
            }
        });
    }

    public class Proceso extends AsyncTask<String, ArrayList<String>, Void> {

        private int error;
        private String respar, cat;
        private View v;
        private String s;

        public Proceso(){}

        public Proceso(View v, String s){
            this.v=v;
            this.s=s;
        }

        @Override
        protected void onPreExecute() {
            // Stored in the activity's dialog field so onPostExecute can dismiss it.
            dialog = ProgressDialog.show(context, "", "Cargando...");
            error = 0;
        }

        @Override
        protected Void doInBackground(String... params) {
            Conexion con = new Conexion();
            try {

                // params[0] is the URL and params[2] the operation name; any other name leaves the
                // shared flags untouched.
                if (params[2].equals("add_product")) {  //METODOS WS ----- ADD PRODUCT

                    // Sends the login to the products service; a reply other than "ok", including
                    // a parse failure that leaves respar empty, sets the shared error flag, and
                    // "ok" clears it.
                    String html = con.PeticionTickets(params[0], VariablesGlobales.login);
                    JSON js = new JSON();
                    respar = "";
                    try {
                        respar = js.ParsearJSONProductos(html);
                        Log.v("productos", " " + respar);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(respar.equals("ok"))
                        VariablesGlobales.errorsucces = false;
                    else
                        VariablesGlobales.errorsucces = true;
                } //FIN METODOS WS ----- ADD PRODUCT

                else if(params[2].equals("guardar_producto")){ //METODOS WS ----- GUARDAR PRODUCTO

                    // Sends the current ticket id, access key, selected product id and typed
                    // quantity; unlike the branch above, an "ok" reply does not touch the error
                    // flag, which keeps whatever value it already had.
                    String html = con.PeticionAddProduct(params[0], VariablesGlobales.ticket_actual.getId(), VariablesGlobales.accesskey, VariablesGlobales.producto_seleccionado.getIdProducto(), cant_prod);
                    JSON js = new JSON();
                    respar = "";
                    try {
                        respar = js.ParsearJSONAddProduct(html);
                        Log.v("add productos", " " + respar);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(!respar.equals("ok"))
                        VariablesGlobales.errorsucces = true;
                } //FIN METODOS WS ----- GUARDAR PRODUCTO

            }catch (Exception e){
                // Any failure, including a null current ticket or product in the save branch, sets
                // the error flag and stores the text from Conexion.mensaje for the alert shown
                // later.
                VariablesGlobales.errorsucces=true;
                VariablesGlobales.mensajeerrorsucces=Conexion.mensaje(e);
                Log.v("Exception", VariablesGlobales.mensajeerrorsucces);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... values) {
        }

        @Override
        protected void onCancelled() {
            Log.i("AsyncTask", "Cancelled.");
        }

        @Override
        protected void onPostExecute(final Void unused) {

            dialog.dismiss();
            //Tareas a realizar despues de finalizar el hilo en segundo plano
            boolean er=VariablesGlobales.errorsucces;

            if (peticionactual=="add_product"){

                if(!er){

                    // On success opens the product list with request code 1; its result is handled
                    // in onActivityResult.
                    Intent intLista = new Intent(AddProduct.this, Lista_Productos.class);
                    startActivityForResult(intLista, 1);

                } else{
                    String mens=VariablesGlobales.mensajeerrorsucces;
                    Log.v("login error loguearse", mens);
                    Alerta(mens);
                }
            } else if(peticionactual=="guardar_producto"){
                if(!er){

                    // Parses the typed quantity, e.g. "3" becomes 3, and stores it on the selected
                    // product before the product gets a free field name.
                    int x = Integer.parseInt(cant_prod);
                    VariablesGlobales.producto_seleccionado.setCantidad(x);

                    //Busca un hueco libre entre los campos para no repetir
                    String campolibre = getCampoLibre();
                    VariablesGlobales.producto_seleccionado.setCampo(campolibre);

                    // RESULT_OK tells the caller the product was saved; the product stays in the
                    // ticket's list.
                    setResult(Activity.RESULT_OK);
                    finish();

                } else{
                    // The refused product leaves the ticket's list again.
                    VariablesGlobales.ticket_actual.getProductos().remove(VariablesGlobales.producto_seleccionado);
                    String mens=VariablesGlobales.mensajeerrorsucces;
                    Log.v("login error loguearse", mens);
                    Alerta(mens);
                }
            }
        }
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
        boolean valor=false;

        // Only menu_principal is handled here, opening the main menu; other items go to the
        // superclass.
        if (id == R.id.menu_principal) {
            returnToMenu();
            valor=true;
        } else
            valor= super.onOptionsItemSelected(item);
        return valor;
    }

    public void lanzarVentanaSiguiente(){}

    /**
     * Uses request code 1, like the product list, so the main menu's return also goes through
     * onActivityResult, where any non-OK result shows the "no product selected" toast.
     */
    public void returnToMenu(){
        Intent inte = new Intent(context, Menu_Principal2.class);
        startActivityForResult(inte, 1);
    }

    /**
     * Returns a "productoN" name not yet used by the ticket's products, testing producto1 to
     * productoN for a list of N and keeping the last free one. Example: N=3 with fields producto1,
     * producto3 and one unset gives producto2; with producto1 to producto3 all taken, no slot is
     * free and the result is producto4.
     */
    public String getCampoLibre(){
        String campo="";
        //primero recogemos los campos ya usados.
        ArrayList<String> lc = new ArrayList<String>();
        ArrayList<Producto> lp =VariablesGlobales.ticket_actual.getProductos();

        for(int i=0; i<lp.size(); i++){
            lc.add(lp.get(i).getCampo() );
        }

        String c="";
        //itera por los productos
        for(int i=0; i<lp.size(); i++){
            c="producto"+(i+1);
            if(!lc.contains(c))
                campo=c;
        }

        if(campo=="")
            campo="producto"+(lp.size()+1);

        return campo;
    }

    /**
     * Shows a modal notice whose only way out is the Aceptar button, which just closes it.
     */
    public void Alerta(String campo){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Aviso");
        builder.setMessage(campo);
        builder.setPositiveButton("Aceptar",null);
        builder.setCancelable(false); //No se puede cancelar el cuadro de dialogo
        builder.create();
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Log.i("ActivityResult", "valor resultCode" + requestCode);

            switch (requestCode) {
                case (1): {
                    //pasamos el nombre del producto seleccionado
                    if (VariablesGlobales.producto_seleccionado!=null) {
                        no_seleccionado.setText(VariablesGlobales.producto_seleccionado.getNombreProducto());

                        // matches takes a regular expression, so each dot in "No seleccionado..."
                        // stands for any character; the quantity field is enabled only when the
                        // shown name does not fit that placeholder pattern.
                        if(!no_seleccionado.getText().toString().matches("No seleccionado...")){
                            cantidad.setEnabled(true); //campo activado
                        }
                    }
                    break;
                }
            }
        }else{
            Toast.makeText(this, "Error, no se ha seleccionado ningún producto", Toast.LENGTH_LONG).show();
        }
    }
}
