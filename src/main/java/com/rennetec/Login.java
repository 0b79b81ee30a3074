/*
 * Logs a user into a CRM web service and then opens the main menu. onCreate restores the saved
 * login, password and CRM address into the form and wires the buttons and scrolling. A tap on the
 * send button validates the form and starts the inner AsyncTask Proceso. Proceso shows a progress
 * dialog, posts the credentials, fetches the user's status and records the outcome in static
 * fields of VariablesGlobales. onPostExecute then reads that outcome: on success it saves the
 * credentials and starts Menu_Principal2, and on failure it shows the stored error message.
 */
package com.rennetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;

public class Login extends Activity {
    EditText textLogin,textPassword,textLink;
    TextView scrollText;
    Button botonEnviar;
    CheckBox checkBox;
    Animation scaleUp,scaleDown;
    ScrollView scrollView;
    LinearLayout linearLayout;
    boolean acceptCondition;
    /**
     * Holds the login, password and CRM address; they are read in onCreate to prefill the form and
     * written only after a successful login.
     */
    SharedPreferences preferencias;
    SharedPreferences preferences;
    boolean firstInitApp;
    FrameLayout lvista;
    FrameLayout lvistaaux;
    /**
     * Names the request in flight; the click listener sets it before starting Proceso, and
     * onPostExecute checks it to decide what to do with the result.
     */
    String peticionactual;
    /**
     * Kept as a field so that onPreExecute can create the progress dialog and onPostExecute can
     * dismiss that same instance.
     */
    ProgressDialog dialog;
    Context context;
    Activity activ;
    View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        preferences = getSharedPreferences("PreferenciaInicio", Context.MODE_PRIVATE);

        checkBox= (CheckBox) findViewById(R.id.checkboxLogin);
        scrollText = (TextView)findViewById(R.id.scrollText);
        scrollText.setMovementMethod(new ScrollingMovementMethod());
        scaleUp = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        scaleDown = AnimationUtils.loadAnimation(this, R.anim.scale_down);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        acceptCondition = false;
        // Keeps the keyboard closed when the screen opens, even though the fields may already hold
        // saved values.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        textLogin = (EditText)findViewById(R.id.edit_text_login);
        textPassword = (EditText)findViewById(R.id.edit_text_password);
        textLink = (EditText)findViewById(R.id.edit_text_link);
        botonEnviar = (Button)findViewById(R.id.button_login);
        context = this;
        activ=this;
        //preferencia que almacena login, password y direccion del crm
        preferencias=getSharedPreferences("Transfermane", Context.MODE_PRIVATE);
        // Missing keys come back as empty strings, so on first use all three fields start empty.
        String log=preferencias.getString("login","");
        String pas=preferencias.getString("password","");
        String urlcrm=preferencias.getString("urlcrm","");
        // When no address was saved, a default CRM address goes into the link field so the user
        // does not have to type one.
        if(urlcrm.equals("")){urlcrm="http://crm.example";}
        textLogin.setText(log);
        textPassword.setText(pas);
        textLink.setText(urlcrm);

        //listener Botones
        botonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first empty field and shows a single alert, so the task
                // starts only when login, password and link all hold text.
                boolean ok=ComprobarDatosInsertados();
                if(ok){
                    String urlw=VariablesGlobales.URLWebservice;
                    String url=urlw+"/service/loguearse.php";
                    peticionactual="loguearse";
                    Proceso procesosd=new Proceso();
                    // Proceso looks only at the third parameter to pick the login path, and it
                    // rebuilds the request URL from the link field, so the URL passed here does
                    // not change what is requested.
                    procesosd.execute(url,"loguearse","loguearse");
                }
            }
        });
        botonEnviar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Returning false lets the tap still reach the click listener; the scale animation
                // plays only when the finger is lifted.
                if(motionEvent.getAction()== MotionEvent.ACTION_UP){
                    botonEnviar.startAnimation(scaleUp);
                }
                return false;
            }
        });
        //Scroll
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the outer scroll view allows the parent to intercept touches again,
                // so the whole form scrolls.
                scrollText.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        scrollText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the text asks its parent not to intercept, so the drag scrolls the
                // text itself instead of the surrounding form.
                scrollText.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

    }

    /**
     * Keeps the send button's enabled state equal to the checkbox state, so the user can only
     * submit while the box is ticked.
     */
    public void clickCheckBox(View view){
        if (checkBox.isChecked()) {
            botonEnviar.setEnabled(true);
        }else{
            botonEnviar.setEnabled(false);
        }
    }

    /**
     * Checks the fields in the order login, password, link. For example, with the login filled and
     * the password empty, only the password alert is shown and the method returns false without
     * looking at the link.
     */
    public boolean ComprobarDatosInsertados(){
        boolean res=true;
        String campo="";

        if(textLogin.getText().toString().isEmpty()){
            campo="Debe de insertar un login";
            res=false;
            Alerta(campo);
        }else if(textPassword.getText().toString().isEmpty()){
            campo="Debe de insertar una contraseña";
            res=false;
            Alerta(campo);
        }else if(textLink.getText().toString().isEmpty()){
            campo="Debe de ingresar una dirección";
            res=false;
            Alerta(campo);
        }

        return res;
    }

    /**
     * Builds a modal warning that cannot be cancelled by tapping outside it or by pressing back,
     * so only the accept button closes it.
     */
    public void Alerta(String campo){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Aviso");
        builder.setMessage(campo);
        builder.setPositiveButton("Aceptar",null);
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * Does the network part of the login off the UI thread. Its only results are the static fields
     * in VariablesGlobales, which onPostExecute reads back on the UI thread.
     */
    public class Proceso extends AsyncTask<String, ArrayList<String>, Void> {

        private View v;
        private int error;
        private String s;
        private String respar;
        private String cat;

        public Proceso(){}

        public Proceso(View v,String s){
            this.v=v;
            this.s=s;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(context,"","Cargando...");//Cargando...
            error=0;
        }

        @Override
        protected Void doInBackground(String... params) {

            Conexion con=new Conexion();
            try {
                // Only the login path exists here; any other third parameter falls through and
                // returns without setting the error flag.
                if(params[2].equals("loguearse")) {
                    String lo = textLogin.getText().toString();
                    String pa = textPassword.getText().toString();
                    String urlcrm=textLink.getText().toString();
                    // The globals are set before the request so that later screens,
                    // Menu_Principal2 among them, build their service URLs from the address just
                    // typed. For example, link X gives the base X/satvtiger/VtigerApiConnector and
                    // the login endpoint X/satvtiger/VtigerApiConnector/service/loguearse.php.
                    VariablesGlobales.URLCRM=urlcrm;
                    VariablesGlobales.URLWebservice=urlcrm+"/satvtiger/VtigerApiConnector";
                    String urlapi=VariablesGlobales.URLWebservice;
                    urlapi=urlapi+"/service/loguearse.php";

                    String html = con.PeticionPostLogueo(urlapi, lo, pa);
                    JSON js = new JSON();
                    // Reset so that a JSON parse failure leaves an empty string, which takes the
                    // failure branch below.
                    respar = "";
                    try {
                        respar = js.ParsearJSONLoguearse(html);
                        Log.v("login despues parsear", " " + respar);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String s=VariablesGlobales.URLWebservice;
                    if (respar.equals("ok")) {
                        Log.v("Loguearse", "entro por ok ");
                        //Rellenamos las variables globales
                        VariablesGlobales.login = lo;
                        // Clears any error left over from an earlier attempt; the status call
                        // below can set it again.
                        VariablesGlobales.errorsucces = false;

                        //Recuperar estado del Usuario - Llamar a Estado Usuario
                        Log.v("Acceso", "estado usaurio");
                        String urlw = VariablesGlobales.URLWebservice;
                        String url = urlw + "/service/estadousuario.php";
                        // A second request, sent only after a successful login, loads the user's
                        // status so that the menu can show it straight away.
                        html = con.PeticionEstadoUsuario(url, VariablesGlobales.login);
                        try {
                            Log.v("Acceso", "estado usuario");
                            VariablesGlobales.estadousuario = js.ParsearJSONEstadoUsuario(html);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //Sin fallo de conexion previo, el error es la respuesta ilegible
                            if (!VariablesGlobales.errorsucces) VariablesGlobales.mensajeerrorsucces = Conexion.mensaje(e);
                            VariablesGlobales.errorsucces = true;
                        }

                    } else {
                        // A rejected or unparsable login sets the error flag with a fixed message,
                        // which onPostExecute then shows in an alert.
                        VariablesGlobales.errorsucces = true;
                        VariablesGlobales.mensajeerrorsucces="Error al cargar categorias";
                        Log.v("Loguearse", "salgoporelse");
                    }
                }
            }catch(Exception e){
                // Any exception from the connection, such as a network failure, is turned into the
                // error flag plus a readable message from Conexion.mensaje, so onPostExecute
                // always has something to report.
                VariablesGlobales.errorsucces = true;
                VariablesGlobales.mensajeerrorsucces=Conexion.mensaje(e);
                Log.v("Exception",VariablesGlobales.mensajeerrorsucces);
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
        protected void onPostExecute(Void result){
            // The dialog is dismissed before either branch, so it closes on success and on failure
            // alike.
            dialog.dismiss();
            if(peticionactual=="loguearse"){
                boolean er = VariablesGlobales.errorsucces;
                if(!er) {
                    //************ SharedPreferences *************//
                    SharedPreferences.Editor editor = preferencias.edit();
                    editor.putString("login", textLogin.getText().toString());
                    editor.putString("password", textPassword.getText().toString());
                    editor.putString("urlcrm", textLink.getText().toString());
                    // commit writes to storage synchronously before the menu is launched.
                    editor.commit();
                    //******************************************//

                    //Lanzo el menu tras loguearme
                    Intent intLista = new Intent(Login.this, Menu_Principal2.class);
                    startActivity(intLista);
                    //Abierto desde el menu de otra pantalla: esta la cierra con el resultado
                    if (getCallingActivity() != null) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }else{
                    // The message is the one set in doInBackground, either the fixed login-failure
                    // text or the text built from the exception.
                    String mens=VariablesGlobales.mensajeerrorsucces;
                    Log.v("login error loguearse",mens);
                    Alerta(mens);
                }

            }
        }

    }


}
