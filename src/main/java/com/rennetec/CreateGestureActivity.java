/*
 * Captures a handwritten signature on a GestureOverlayView and hands it to the ticket's web
 * service. GesturesProcessor disables Done while a stroke is drawn and re-enables it when the
 * stroke ends, keeping the latest gesture in mGesture, which also survives recreation through the
 * saved state. Done copies the overlay's drawing cache to a JPEG file, sets peticionactual and
 * starts the inner Proceso task, which sends the current ticket id and reports through the shared
 * error flag and message in VariablesGlobales. The activity result set on click stays RESULT_OK
 * unless the task fails.
 */
package com.rennetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Signature screen. Done saves the drawing as a 200x200 JPEG on external storage, then starts the
 * firma request for the current ticket and closes once the request has succeeded.
 */
public class CreateGestureActivity extends Activity{
    /**
     * Minimum total stroke length, as measured by Gesture.getLength, for a stroke to stay drawn on
     * the overlay.
     */
    private static final float LENGTH_THRESHOLD = 120.0f;
    Dialog dialog;
    Context context;
    private View mDoneButton;
    private Gesture mGesture;
    GestureOverlayView overlay;
    /**
     * Names the pending request so onPostExecute knows which outcome to handle; set before the
     * task starts.
     */
    String peticionactual;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_gesture);
        this.mDoneButton = findViewById(R.id.done);
        context=this;
        this.overlay=(GestureOverlayView) findViewById(R.id.gestures_overlay);
//activación del caché.
        overlay.setDrawingCacheEnabled(true);
        overlay.addOnGestureListener(new GesturesProcessor());

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Copies the overlay's drawing cache, which exists because caching was enabled in
                // onCreate, then scales it to exactly 200x200 without filtering, ignoring the
                // aspect ratio.
                Bitmap bimage = Bitmap.createBitmap(overlay.getDrawingCache());
                Bitmap bimgsmall = Bitmap.createScaledBitmap(bimage, 200, 200, false);
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root);
                myDir.mkdirs();
                // Written to the root of external storage; any earlier file of the same name is
                // deleted first, so each signature replaces the last.
                String fname = "imagen_firma_gestionticket.jpg";
                File file = new File (myDir, fname);
                String err="ok";
                if (file.exists ()) file.delete ();
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bimgsmall.compress(Bitmap.CompressFormat.JPEG, 90, out);//SE PASA EL BITMAP EN PEQUEÑO
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A write failure keeps its message in err for the result extra; it does not
                    // stop the request below.
                    err=Conexion.mensaje(e);
                }
                overlay.setDrawingCacheEnabled(false);
                Intent returnIntent = new Intent();
                if(err.equals("ok"))
                    returnIntent.putExtra("result","ok");
                else
                    returnIntent.putExtra("result",err);

                //INSERT FIRMA RENNETEC
                peticionactual="enviar_firma";

                String urlw=VariablesGlobales.URLWebservice;
                String url=urlw+"/service/altaadjunto2.php";

                Proceso proceso = new Proceso();
                // Only the URL and the third argument, which picks the branch in doInBackground,
                // are read.
                proceso.execute(url, "enviar_firma", "enviar_firma");

                // The "result" extra reports only the file write; onPostExecute closes the screen
                // after the web-service call succeeds, or cancels the result when it fails.
                setResult(Activity.RESULT_OK, returnIntent);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved only when a gesture exists, so a restore finds null otherwise and leaves Done as
        // it is.
        if(mGesture != null)
            outState.putParcelable("gesture", mGesture);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        this.mGesture = savedInstanceState.getParcelable("gesture");
        if(this.mGesture != null){
            final GestureOverlayView overlay = (GestureOverlayView)findViewById(R.id.gestures_overlay);
            // Deferred with post so setGesture runs on the UI thread after the restore call has
            // returned; the local final copy of the overlay is what the Runnable captures.
            overlay.post(new Runnable()
            {
                @Override
                public void run()
                {
                    overlay.setGesture(mGesture);
                }
            });
            this.mDoneButton.setEnabled(true);
        }
    }

    /**
     * When a gesture exists, saves the shared store and returns RESULT_OK; otherwise returns
     * RESULT_CANCELED.
     */
    public void addGesture(View v)
    {
        if(this.mGesture != null)
        {
            // Saves the store returned by GestureBuilderActivity.getStore; the toast then shows
            // the path of a "gestures" file on external storage using the save_succes text.
            GestureLibrary store = GestureBuilderActivity.getStore();
            store.save();
            setResult(RESULT_OK);

            String path = new File(Environment.getExternalStorageDirectory(), "gestures").getAbsolutePath();
            Toast.makeText(this, getString(R.string.save_succes, path), Toast.LENGTH_LONG).show();
        }
        else
        {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Closes with RESULT_CANCELED regardless of anything drawn.
     */
    public void cancelGesture(View v)
    {
        setResult(RESULT_CANCELED);
        finish();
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
        //Proceso que se realiza antes de iniciaiza el hilo en segundo plano.
        @Override
        protected void onPreExecute() {
            String msj="Cargando ...";

            // Stored in the activity's dialog field so onPostExecute can dismiss it.
            dialog = ProgressDialog.show(context, "", msj);
            error = 0;
        }
        //Metodo que realiza las tareas en segundo plano.
        @Override
        protected Void doInBackground(String... params) {
            Conexion con = new Conexion();
            try {
                // A null current ticket throws here and lands in the catch below, which flags an
                // error.
                Ticket t=VariablesGlobales.ticket_actual;
                String ticketid=t.getId();

                if(params[2].equals("enviar_firma")){

                    // Sends only the URL and ticket id; a reply other than "ok", including a parse
                    // failure that leaves respar empty, sets the error flag, while "ok" leaves the
                    // flag as it was.
                    String html = con.PeticionPostInsertarFirma(params[0], ticketid);

                    JSON js = new JSON();
                    respar = "";
                    try {
                        respar = js.ParsearJSONSuccess(html);
                        Log.v("login despues parsear", " " + respar);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(!respar.equals("ok"))
                        VariablesGlobales.errorsucces = true;
                }
            }catch (Exception e){
                // Any failure sets the error flag and keeps the text from Conexion.mensaje for the
                // alert.
                VariablesGlobales.errorsucces=true;
                VariablesGlobales.mensajeerrorsucces=Conexion.mensaje(e);
                Log.v("Exception", VariablesGlobales.mensajeerrorsucces);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... values)
        {
        }

        @Override
        protected void onCancelled() {
            Log.i("AsyncTask", "Cancelled.");
        }
        //Tareas a realizar despues de finalizar el hilo en segundo plano.
        @Override
        protected void onPostExecute(final Void unused) {

            dialog.dismiss();
            // Only failure is reported; success closes the screen.
            if (peticionactual=="enviar_firma"){
                boolean er=VariablesGlobales.errorsucces;

                if(er){
                    String mens=VariablesGlobales.mensajeerrorsucces;
                    Log.v("login error loguearse", mens);
                    // Replaces the RESULT_OK set by the Done handler, so the caller sees a cancel
                    // if the screen is closed after the failure.
                    setResult(Activity.RESULT_CANCELED);
                    Alerta(mens);
                }else
                    finish();
            }
        }
    }

    /**
     * Shows a modal notice that only the Aceptar button closes, so the screen stays open after a
     * failed send.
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

    private class GesturesProcessor
            implements GestureOverlayView.OnGestureListener
    {
        @Override
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event)
        {
            // Done stays disabled while a stroke is being drawn, and the previous gesture is
            // dropped.
            mDoneButton.setEnabled(false);
            mGesture = null;
        }

        @Override
        public void onGesture(GestureOverlayView overlay, MotionEvent event)
        {
        }

        @Override
        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event)
        {
            mGesture = overlay.getGesture();
            // Strokes shorter than LENGTH_THRESHOLD are wiped from the overlay without fading.
            // mGesture still holds them, and Done is re-enabled either way.
            if(mGesture.getLength() < LENGTH_THRESHOLD)
            {
                overlay.clear(false);
            }
            mDoneButton.setEnabled(true);
        }

        @Override
        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event)
        {
        }
    }
}
