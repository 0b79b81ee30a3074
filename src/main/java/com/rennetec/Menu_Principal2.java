/*
 * Main menu shown after login. It displays the user's login and status from VariablesGlobales and
 * offers three buttons: list tickets, register an access, and new ticket. Each button sets
 * peticionactual and runs the inner AsyncTask Proceso. doInBackground picks its work from the
 * parameters, and onPostExecute uses peticionactual to decide which screen to open or which alert
 * to show. Before an access is registered, obtenerLocalizacion writes the device coordinates into
 * the globals, and a LocationListener keeps updating them until the activity is destroyed. The
 * options menu and onActivityResult handle logout and the closing of this screen when a child
 * screen returns RESULT_OK.
 */
package com.rennetec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

public class Menu_Principal2 extends Activity{
    TextView txt_login;
    TextView txt_estadousuario;
    Button boton_lt;
    Button boton_ac;
    Button boton_nt;
    Animation scaleUp,scaleDown;
    Context context;
    /**
     * Names the request being handled. The click listeners set it, doInBackground may change it,
     * and onPostExecute dispatches on its final value.
     */
    String peticionactual;
    ProgressDialog dialog;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    LocationManager locationManager;
    /**
     * Created in onCreate, registered with the location manager by obtenerLocalizacion, and
     * removed in onDestroy.
     */
    LocationListener locListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("tag","dentro menu.java");
        setContentView(R.layout.menu_principal2);

        //Permiso de almacenamiento externo
        try {
            ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            // When read access is not yet granted and no rationale has to be shown, the
            // write-storage permission is requested with request code 1. Any exception here is
            // only logged, so the menu still builds.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.v("ERROR",Conexion.mensaje(e));
        }

        txt_login=(TextView) findViewById(R.id.txt_nombre_usuario);
        // Both texts come from globals that Login filled in before it started this screen.
        txt_login.setText(VariablesGlobales.login);

        txt_estadousuario=(TextView) findViewById(R.id.txt_estado_usuario);
        txt_estadousuario.setText(VariablesGlobales.estadousuario);

        scaleUp = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        scaleDown = AnimationUtils.loadAnimation(this, R.anim.scale_down);
        context = this;

        // A fresh Cuenta replaces the current account each time the menu is created.
        VariablesGlobales.cuenta_actual=new Cuenta();
        //listener Botones
        boton_lt=(Button) findViewById(R.id.button_lt);

        //Listener Boton Listar Tickets
        boton_lt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("Listarticket","ini listar tickets");
                String urlw=VariablesGlobales.URLWebservice;
                String url=urlw+"/service/tickets.php";
                peticionactual="devolver_tickets";
                Proceso procesosd=new Proceso();
                // The second and third parameters select two separate steps in doInBackground:
                // products are loaded first, then the tickets are fetched from the URL given here.
                procesosd.execute(url,"lista_productos","devolver_tickets");
            }
        });
        boton_lt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(motionEvent.getAction()== MotionEvent.ACTION_UP){
                    boton_lt.startAnimation(scaleUp);
                }
                return false;
            }
        });
        //Listener Boton Registrar Acceso
        boton_ac=(Button) findViewById(R.id.button_ac);
        boton_ac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("acceso","ini registrar acceso");
                // Runs on the UI thread before the task starts, so the coordinates are already
                // stored in VariablesGlobales when the access request is sent.
                obtenerLocalizacion();
                String urlw=VariablesGlobales.URLWebservice;
                String url=urlw+"/service/altaacceso.php";
                peticionactual="registra_acceso";
                Proceso procesosd=new Proceso();
                // The registra_acceso branch also reloads the user's status and sets
                // peticionactual to estado_usuario, so onPostExecute handles the result in its
                // estado_usuario branches.
                procesosd.execute(url,peticionactual,peticionactual);
            }
        });
        boton_ac.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(motionEvent.getAction()== MotionEvent.ACTION_UP){
                    boton_ac.startAnimation(scaleUp);
                }
                return false;
            }
        });
        //Listener nuevo ticket
        boton_nt=(Button) findViewById(R.id.button_nt);
        boton_nt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("Nuevo ticket","ini nuevo ticket");
                String url="test";
                peticionactual="nuevo_ticket";
                Proceso procesosd=new Proceso();
                // No branch in doInBackground matches nuevo_ticket, so the task only shows and
                // dismisses the progress dialog before onPostExecute opens the new-ticket screen.
                procesosd.execute(url,peticionactual,peticionactual);
            }
        });
        boton_nt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(motionEvent.getAction()== MotionEvent.ACTION_UP){
                    boton_nt.startAnimation(scaleUp);
                }
                return false;
            }
        });

        // Every fix the location manager delivers overwrites the global coordinates. The listener
        // starts receiving fixes only after obtenerLocalizacion registers it.
        locListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                VariablesGlobales.latitud = location.getLatitude();
                VariablesGlobales.longitud = location.getLongitude();
                Log.v("TAG", "loclistener lat: " + VariablesGlobales.latitud);
                Log.v("TAG", "loclistener lon: " + VariablesGlobales.longitud);
            }
            @Override
            public void onProviderDisabled(String provider) {}
            @Override
            public void onProviderEnabled(String provider) {}
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}
        };

    }//onCreate

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the updates that obtenerLocalizacion registered, so the listener no longer writes
        // the globals once the menu is gone.
        locationManager.removeUpdates(locListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // The grant result is checked, but both branches return without changing any
                // state.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
            default:{
                return;
            }
        }
    }

    /**
     * Builds a modal warning that can only be closed with its accept button.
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

//************************************//
    //Menu functions

@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Logout counts as handled. For every other item, including the profile item after it
        // opens its screen, the return value comes from the superclass.
        boolean isSubmenuItem = false;
        int id = item.getItemId();
        // Handle action bar item clicks here.
        if (id == R.id.menu_logout) {
            returnToLogin();
            isSubmenuItem = true;
        }else{
            if (id == R.id.menu_perfil) {
                GoToPerfilUsuario();
            }
            isSubmenuItem = super.onOptionsItemSelected(item);
        }
        return isSubmenuItem;
    }

    public void returnToLogin(){
        Intent inte = new Intent(context, Login.class);
        // Request code 1 ties in with Login: after a successful login, Login returns RESULT_OK,
        // and onActivityResult then finishes this menu.
        startActivityForResult(inte, 1);
    }

    public void GoToPerfilUsuario(){
        Intent inte = new Intent(context, PerfilUsuario.class);
        // Also uses request code 1, so a RESULT_OK from the profile screen closes this menu as
        // well.
        startActivityForResult(inte, 1);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1, 4 or 5 closes the menu. New-ticket screens use code
        // 2, so they return without closing it.
        if(resultCode== RESULT_OK){
            Log.i("Entrada boton_ic","valor resultCode"+requestCode);
            if(requestCode == 1){
                finish();
            }
            if(requestCode == 4){
                finish();
            }
            if(requestCode == 5){
                Log.i("Entrada boton_ic","Entra por el 5");
                finish();
            }
        }
    }

//******************************//
//localizacion
public void obtenerLocalizacion(){

    Log.v("obtenerLocalizacion","1");
    // Zero marks that no position is known yet. The network step below uses it to decide whether
    // to run.
    VariablesGlobales.latitud = 0.0;
    VariablesGlobales.longitud = 0.0;
    Location loc = null;
    Log.v("obtenerLocalizacion","2");

    boolean gpsActivo = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
    if (gpsActivo) {
        Log.v("obtenerLocalizacion","2.1");

        try {
            // The listener asks for updates every 1000 ms or every 500 m; until one arrives, the
            // last known GPS fix is used.
            locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER,1000,500,locListener);
            loc = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
        }catch (SecurityException e){
            Log.v("TAG","ERROR location manager getLastKnownLocation");
        }

        if (loc != null) {
            VariablesGlobales.latitud = loc.getLatitude();
            VariablesGlobales.longitud = loc.getLongitude() ;
        } else {
            Log.v( "TAG", "Salimos por un else que no tiene logica de programacion");
        }
        Log.v("obtenerLocalizacion","2.2");

    }
    Log.v("obtenerLocalizacion","3");

    boolean wifiActivo = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    // Solo usamos la localización por red si no se obtuvo posición por gps
    if (wifiActivo && VariablesGlobales.latitud == 0.0) {
        loc = null;
        try{
            // The same listener is registered for the network provider, so fixes from either
            // provider update the globals afterwards.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,1000,500,locListener);
            loc = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
        }catch (SecurityException e){
            Log.v("TAG","ERROR location manager getLastKnownLocation");
        }
        if (loc != null){
            VariablesGlobales.latitud = loc.getLatitude();
            VariablesGlobales.longitud = loc.getLongitude();
        } else {
            Log.v( "TAG", "Salimos por un else que no tiene logica de programacion");
        }
    }
    Log.v("TAG","latitud en PB: "+VariablesGlobales.latitud);
    Log.v("TAG","longitud en PB: "+VariablesGlobales.longitud);

}


//*****************************//
//ProcesoHTTP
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
            // error is reset for each run; only the registra_acceso branch sets it, to 1 when the
            // access request is not confirmed.
            error=0;
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.v("Background","DentrodoInBackground");
            Conexion con=new Conexion();
            try {

                //************************************************//
                if(params[1].equals("lista_productos")){
                    String urlw=VariablesGlobales.URLWebservice;
                    String url=urlw+"/service/products.php";
                    String html=con.PeticionTickets(url,VariablesGlobales.login);
                    JSON js=new JSON();
                    respar="";
                    try{
                        respar=js.ParsearJSONProductos(html);
                        Log.v("productos"," "+respar);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    if(respar.equals("ok")){
                        Log.v("Lista productos",VariablesGlobales.arrayProductos.toString());
                        // In the ticket listing, this flag is the one onPostExecute checks. Only
                        // the products step or an exception sets it, because the tickets step
                        // never changes it.
                        VariablesGlobales.errorsucces=false;
                    }else{
                        VariablesGlobales.errorsucces=true;
                    }
                }
                //**************************************//

                //*************************************//
                if(params[2].equals("devolver_tickets")){
                    peticionactual="devolver_tickets";
                    // Uses the URL passed by the caller, which is the tickets endpoint.
                    String html=con.PeticionTickets(params[0],VariablesGlobales.login);
                    JSON js=new JSON();
                    try{
                        Log.v("Tickets","devolver_tickets");
                        respar=js.ParsearJSONTickets(html);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                //*************************************//

                //*************************************//
                if(params[2].equals("registra_acceso")){
                    Log.v("Acceso", "registra acceso");
                    peticionactual="registra_acceso";
                    String html=con.PeticionRegistraAcceso(params[0],VariablesGlobales.login);
                    JSON js=new JSON();
                    try{
                        Log.v("Acceso","registra acceso");
                        respar=js.ParsearJSONAddProduct(html);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // The access counts as not registered unless the parser returns exactly ok.
                    // Comparing from the literal side also handles a null respar.
                    if(!"ok".equals(respar)) error=1;

                //Recuperar estado del Usuario - Llamar a Estado Usuario
                    Log.v("Acceso","estado usaurio");
                    // Switching to estado_usuario here routes onPostExecute to the alert or
                    // time-stamp branches instead of looking for registra_acceso.
                    peticionactual="estado_usuario";
                    String urlw=VariablesGlobales.URLWebservice;
                    String url=urlw+"/service/estadousuario.php";
                    html=con.PeticionEstadoUsuario(url, VariablesGlobales.login);
                    try{
                        Log.v("Acceso","estado usuario");
                        // The status is stored directly in the global, which onPostExecute shows
                        // next to the time.
                        VariablesGlobales.estadousuario=js.ParsearJSONEstadoUsuario(html);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                //********************************//

                //*************************************//
                if(params[2].equals("estado_usuario")){
                    Log.v("Acceso","estado usaurio");
                    peticionactual="estado_usuario";
                    // Standalone status request; it keeps the parsed status in respar rather than
                    // in the global.
                    String html=con.PeticionEstadoUsuario(params[0], VariablesGlobales.login);
                    JSON js=new JSON();
                    try{
                        Log.v("Acceso","estado usuario");
                        respar=js.ParsearJSONEstadoUsuario(html);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                //*************************************//
            }catch(Exception e){
                // Any failure in the requests sets the error flag and the message that the ticket
                // branch of onPostExecute shows.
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
            dialog.dismiss();
            //************************//
            if(peticionactual.equals("devolver_tickets")){
                boolean er = VariablesGlobales.errorsucces;
                if(!er){
                    //Lanzo la lista de tickets
                    Intent intLista = new Intent(context, Lista_Tickets.class);
                    // Request code 1: if the ticket list returns RESULT_OK, onActivityResult also
                    // finishes this menu.
                    startActivityForResult(intLista,1);
                }else{
                    String mens=VariablesGlobales.mensajeerrorsucces;
                    Log.v("login error loguearse",mens);
                    Alerta(mens);
                }
            }else if(peticionactual.equals("estado_usuario") && error!=0){
                //El acceso no se ha registrado
                Alerta(VariablesGlobales.mensajeerrorsucces);
            }else if(peticionactual.equals("estado_usuario")){
                Calendar calendario = Calendar.getInstance();
                int hora =calendario.get(Calendar.HOUR_OF_DAY);
                int minutos = calendario.get(Calendar.MINUTE);
                String lahora,losminutos,elfichaje;
                // Pads both values to two digits. For example, hour 9 and minute 5 give 09:05, and
                // hour 14 and minute 30 give 14:30.
                if(hora<10){
                    lahora="0"+hora;
                }else{
                    lahora=""+hora;
                }
                if(minutos<10){
                    losminutos="0"+minutos;
                }else{
                    losminutos=""+minutos;
                }
                elfichaje=lahora+":"+losminutos;
                txt_estadousuario=(TextView) findViewById(R.id.txt_estado_usuario);
                // Shows the reloaded status followed by the local time at which the access was
                // recorded.
                txt_estadousuario.setText(VariablesGlobales.estadousuario+" --> "+elfichaje);
                Alerta("Acceso registrado correctamente");
            }else if(peticionactual.equals("nuevo_ticket")){
                //Lanzo la pantalla de nuevo ticket
                Intent intNuevoTicket = new Intent(Menu_Principal2.this, NuevoTicket.class);
                // Request code 2 is not handled in onActivityResult, so the menu stays open when
                // the new-ticket screen returns.
                startActivityForResult(intNuevoTicket,2);
            }
            //*******************//
        }

    }


}
