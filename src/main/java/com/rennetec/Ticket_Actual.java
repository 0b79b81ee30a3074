/*
 * Shows the global current ticket and acts as the hub for work on it. Buttons open other
 * activities: editing (request 3, after which the fields are reread), signature capture (request
 * 1), adding a product and the product list (request 4). The comments button, and a gallery image
 * returned under PICK_IMAGE, start the inner Proceso task, which calls the webservice off the UI
 * thread and marks failure in VariablesGlobales.errorsucces. peticionactual, set just before each
 * execute, picks the branch onPostExecute takes: open the comments screen, mark the image as sent,
 * or show an alert.
 */
package com.rennetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

public class Ticket_Actual extends Activity {

	TextView t_fecha,t_desc,t_sol,t_status,ticket_n,t_cliente,t_contacto;
	TextView imagen_selecionada,tv_nomimg,tit;
	Button boton_editar,boton_comentarios,boton_firma,btn_enviar,btn_add_product,lista_productos;
	Context context;
	/**
	 * Copies of the ticket's values, filled in onCreate and again after an edit. peticionactual is
	 * compared by identity with literals, so it must only be assigned from those same literals.
	 */
	String titulo,t_no,descripcion,solucion,estado,fecha,cliente,contacto,peticionactual;
	ProgressDialog dialog;
	Ticket t;
	Uri imageUri;
	ImageView foto_gallery;
	/**
	 * Request code for the gallery picker. Signature capture and the main menu use 1, editing 3
	 * and the product list 4, so each result can be told apart in onActivityResult.
	 */
	private static final int PICK_IMAGE = 100;
	/**
	 * Set to the signature file path when signature capture reports "ok".
	 */
	String pathimg;
	Animation scaleUp,scaleDown;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		// Obligo a que la pantalla sea siempre vertical
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.activity_ticket__actual);
		
		// Clears any product selection left over from an earlier screen.
		VariablesGlobales.producto_seleccionado = null;
        
		// A local variable, separate from the t field. ticket_actual must be set before this
		// activity starts, because every getter below is called on it.
		Ticket t = VariablesGlobales.ticket_actual;
		
		// efecto imagen boton
		scaleUp = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        scaleDown = AnimationUtils.loadAnimation(this, R.anim.scale_down);
		
		titulo = t.getNombre();
		t_no = t.getTicket_no();
		descripcion = t.getDescripcion();
		solucion = t.getSolucion();
		estado = t.getEstado();
		fecha = t.getFecha();
		cliente = t.getCliente();
		contacto = t.getContacto();
		
		// Log.v throws on a null message, so the ticket needs a non-null name here.
		Log.v("T_TITULO", titulo);
		
		tit = (TextView)findViewById(R.id.tit_ticket);
		ticket_n = (TextView)findViewById(R.id.ticket_no);
		t_desc = (TextView)findViewById(R.id.t_descripcion);		
		t_sol = (TextView)findViewById(R.id.t_solucion);
		t_status = (TextView)findViewById(R.id.t_status);
		t_fecha = (TextView)findViewById(R.id.t_fecha);
		t_cliente = (TextView)findViewById(R.id.t_cliente);
		t_contacto = (TextView)findViewById(R.id.t_contacto);
		
		tit.setText(titulo);
		ticket_n.setText(t_no);
		t_desc.setText(descripcion);
		t_sol.setText(solucion);
		t_status.setText(estado);
		t_fecha.setText(fecha);
		t_cliente.setText(cliente);
		t_contacto.setText(contacto);
		
		imagen_selecionada = (TextView)findViewById(R.id.imagen_seleccionada);
		
		boton_editar = (Button)findViewById(R.id.editar_ticket);
		boton_editar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Log.v("CLICK EDITAR", "CLICK EDITAR");
				lanzarVentanaSiguiente();
				
			}
		});
		
		boton_editar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the release plays the scale-up. Returning false leaves the event
                // unconsumed, so the click is still delivered.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                	boton_editar.startAnimation(scaleUp);
                }
                return false;
            }
        });
		
		boton_comentarios= (Button)findViewById(R.id.comentarios_ticket);
		boton_comentarios.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Log.v("CLICK COMENTARIOS", "CLICK COMENTARIOS");
				// Set before execute so that onPostExecute, which runs after the background work,
				// picks the comments branch.
				peticionactual = "comentarios";
				String urlw = VariablesGlobales.URLWebservice;
				String url = urlw+"/service/listacomentarios.php";
				Proceso proceso = new Proceso();
	            // The third argument picks the branch in doInBackground; the second is not read.
	            proceso.execute(url,"comentarios","comentarios");
				
			}
		});
		
		boton_comentarios.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                	boton_comentarios.startAnimation(scaleUp);
                }
                return false;
            }
        });
		
		
		boton_firma= (Button)findViewById(R.id.firma_ticket);
		tv_nomimg = (TextView)findViewById(R.id.id_al_no_sele);
		boton_firma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The outcome comes back under request code 1, where onActivityResult expects a
				// "result" extra equal to "ok".
				Intent intent = new Intent(context,CreateGestureActivity.class);
				startActivityForResult(intent, 1);	
			}
		});
		
		boton_firma.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                	boton_firma.startAnimation(scaleUp);
                }
                return false;
            }
        });
		
		btn_enviar=(Button)findViewById(R.id.enviar_firma);
		btn_enviar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
				// Only opens the picker. The upload starts in onActivityResult, and only once an
				// existing image file is returned.
				openGallery();
			}
		});
		
		btn_enviar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                	btn_enviar.startAnimation(scaleUp);
                }
                return false;
            }
        });
		
		btn_add_product=(Button)findViewById(R.id.add_product);
		btn_add_product.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,AddProduct.class);
				// Started without a result, so nothing on this screen is refreshed after a product
				// is added.
				startActivity(i);
				
			}
		});
		
		btn_add_product.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                	btn_add_product.startAnimation(scaleUp);
                }
                return false;
            }
        });
		
		
		lista_productos=(Button)findViewById(R.id.productos_ticket);
		lista_productos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,Lista_Productos_Ticket.class);
				// onActivityResult has no branch for request code 4, so what the product list
				// returns is not acted on here.
				startActivityForResult(i,4);
				
			}
		});
		
		lista_productos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                	lista_productos.startAnimation(scaleUp);
                }
                return false;
            }
        });
		
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// With RESULT_OK, data and its "result" extra are read without checks, so whatever returns
		// under code 1 must supply both.
		if(requestCode == 1) {
		    if(resultCode == RESULT_OK) {
		        String err=data.getStringExtra("result");
		        
		        if (err.equals("ok")) {
		        	// The signature file sits at a fixed name in the external storage root. This
		        	// branch only records its path and updates the label; no upload happens here.
		        	pathimg = Environment.getExternalStorageDirectory().toString();  
		        	pathimg = pathimg+"/imagen_firma_rennetec.jpg";
		        	// Replacing the placeholder text is what later lets ComprobarDatosInsertados
		        	// return true.
		        	tv_nomimg.setText("Firma enviada");
		        	Toast.makeText(context, "Firma cargada correctamente", Toast.LENGTH_LONG).show();
				}
		        else {
		        	Toast.makeText(context, "La firma no se ha podido crear. error: "+err, Toast.LENGTH_LONG).show();
		        }
		        
		    }
		}
		
		// The picker returns the content URI of the chosen image, which is resolved to a file path
		// before the upload.
		if (resultCode == RESULT_OK && requestCode == PICK_IMAGE) {
			
			imageUri = data.getData();
			
			// getRealPathFromURI returns "" when the resolver gives no cursor or no path.
			File imageFile = new File(getRealPathFromURI(imageUri));
			String ruta = imageFile.getPath(); 
			
			// An unresolved URI yields the path "", and new File("") does not exist, so that case
			// takes the else branch.
			if (imageFile.exists()) {
				// The global keeps the last valid path; when the file is missing nothing is sent.
				VariablesGlobales.ruta_imagen_selecionada = ruta;
				Toast.makeText(context, "Imágen cargada correctamente", Toast.LENGTH_LONG).show();
			}
			
			else {
				
				Toast.makeText(context, "La imágen no se ha podido cargar.", Toast.LENGTH_LONG).show();
				// Returning skips the upload. The request-3 check below cannot match PICK_IMAGE
				// anyway.
				return;
			}
			
			// Reached only after a path was stored, so the message is non-null as Log.v requires.
			Log.v("ruta imagen", VariablesGlobales.ruta_imagen_selecionada);
			
			// Envio la imagen al webservice
			peticionactual = "enviar_imagen";
			String urlw = VariablesGlobales.URLWebservice;
			// doInBackground passes only this URL and the ticket id to the upload call. The chosen
			// path stays in the global set above.
			String url = urlw+"/service/altaadjuntoimagenes.php";
			Proceso proceso = new Proceso();
            proceso.execute(url,"enviar_imagen","enviar_imagen");
		
		}// cirre if 100
		
		// Result modificacion realizada
		if (resultCode == RESULT_OK && requestCode == 3) {
			
			// After an edit, every field is reread from the global ticket and pushed to its view,
			// using the same mapping as onCreate.
			Ticket t = VariablesGlobales.ticket_actual;
			
			titulo = t.getNombre();
			t_no = t.getTicket_no();
			descripcion = t.getDescripcion();
			solucion = t.getSolucion();
			estado = t.getEstado();
			fecha = t.getFecha();
			cliente = t.getCliente();
			contacto = t.getContacto();
			
			tit.setText(titulo);
			ticket_n.setText(t_no);
			t_desc.setText(descripcion);
			t_sol.setText(solucion);
			t_status.setText(estado);
			t_fecha.setText(fecha);
			t_cliente.setText(cliente);
			t_contacto.setText(contacto);
			
		}
		
		
		
		
	}
	
	private void openGallery() {
		// The picker offers the user's images on external storage.
		Intent gallery = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// PICK_IMAGE (100) routes the chosen image to the upload branch of onActivityResult.
		startActivityForResult(gallery, PICK_IMAGE);
	}
	
	/**
	 * Queries only the MediaStore DATA column and reads it from the first row, so the provider
	 * must return at least one row. The annotation covers that column's deprecation.
	 */
	@SuppressWarnings("deprecation")
	public String getRealPathFromURI(Uri contentUri) {


	    Cursor cursor = null;
	    String ruta = null;
	    try { 
	        String[] proj = { MediaStore.Images.Media.DATA };
	        cursor = getContentResolver().query(contentUri,  proj, null, null, null);
	        if (cursor != null) {
	            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            cursor.moveToFirst();
	            ruta = cursor.getString(column_index);
	        }
	    } finally {
	        // Closing in finally releases the cursor even when getColumnIndexOrThrow throws for a
	        // provider without that column.
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    
	    return ruta != null ? ruta : "";
	}
	
	
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {

	        // Inflates the login screen's menu resource; only its menu_principal item is handled
	        // below.
	        getMenuInflater().inflate(R.menu.login, menu);
	        return true;
	    }
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	
	    	boolean result;

	        // Returning true marks the item as handled; every other item falls back to the default
	        // handling.
	        if (item.getItemId() == R.id.menu_principal) {
	            
	        	returnToMenu();
	            result = true;
	        } else {
	            result = super.onOptionsItemSelected(item);		        
	        }
	        return result;
	    }
	    
	    public void lanzarVentanaSiguiente() {
			
	    	// Request code 3 makes an OK result refresh the displayed fields in onActivityResult.
	    	Intent inte = new Intent(context,Editar_Ticket_Actual.class);
			startActivityForResult(inte,3);
         }
		
		public void returnToMenu() {
			
			Intent inte = new Intent(context,Menu_Principal2.class);
			// Shares request code 1 with signature capture, so an OK result from this screen
			// enters the signature branch of onActivityResult.
			startActivityForResult(inte,1);
        	
		}
	    
	    // Clase que realiza todos los procesos asincronamente
		public class Proceso extends AsyncTask<String, ArrayList<String>, Void> {

			// Variable que almacena el texto de la respuesta
			private String respar;
			private String s;
			private View v;
			private String cat;
			
			private int error;

			public Proceso() {

			}

			public Proceso(View v,String s) {

				this.v = v;
				this.s = s;

			}

			@Override
			protected void onPreExecute() { // Inicializaciones
				String msj = "Cargando ...";
				// Stored in the activity field so onPostExecute dismisses this same dialog.
				dialog = ProgressDialog.show(context,"",msj);

				error = 0;
			}

			@Override
			protected Void doInBackground(String... params) {

				// Creo la conexio con el websevice
				Conexion con = new Conexion();

				// Realizo todas las peticiones necesarias
				try {
					
					// Read on the background thread. A null ticket throws here and is reported
					// through the catch below.
					Ticket t = VariablesGlobales.ticket_actual;
					String ticketid = t.getId();
					
					if (params[2].equals("comentarios")) {
						String html = con.PeticionComentarios(params[0],ticketid);
			        	JSON js = new JSON();
			        	// Starts empty so that a JSON parse error leaves a value other than "ok",
			        	// which then counts as failure.
			        	respar = "";
			        	
			        		try {
								respar = js.ParsearJSONComentarios(html);
								Log.v("login despues parsear"," "+respar);

							} catch (JSONException e) {

								e.printStackTrace();
							}

			        		
			        	if (!respar.equals("ok")) {
			        		
			        		VariablesGlobales.errorsucces = true;
						}
			        	
			        	// Log.v throws on a null message. The catch below turns that into a failed
			        	// request with a message.
			        	Log.v("Comentarios",VariablesGlobales.comentarios_ticket);
			        		
					}
					else if(params[2].equals("enviar_imagen")) {
						
						// The upload uses the success parser, so only a reply that parses to "ok"
						// counts as sent.
						String html = con.PeticionPostInsertarFirma(params[0],ticketid);
			        	JSON js = new JSON();
			        	respar = "";
			        	
			        		try {
								respar = js.ParsearJSONSuccess(html);
								Log.v("login despues parsear"," "+respar);

							} catch (JSONException e) {

								e.printStackTrace();
							}

			        		
			        	if (!respar.equals("ok")) {
			        		
			        		VariablesGlobales.errorsucces = true;
						}
						
					}
					
				}
				catch (Exception e) {
					// Only this path writes mensajeerrorsucces. A non-"ok" reply sets just the
					// flag, and the alert then shows whatever message the global already holds.
					VariablesGlobales.errorsucces = true;
					VariablesGlobales.mensajeerrorsucces = Conexion.mensaje(e);
					Log.v("Exception", VariablesGlobales.mensajeerrorsucces);
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(ArrayList<String>... progreso) {

			}

			@Override
			protected void onCancelled() {

				Log.i("AsyncTask", "Cancelled.");
			}

			@Override
			protected void onPostExecute(Void result) {

				// Dismissed before branching so that neither outcome leaves the dialog on screen.
				dialog.dismiss(); // Ocultar el dialogo
				
				boolean er = VariablesGlobales.errorsucces;
				
				// The identity test holds because peticionactual is only assigned from these same
				// interned literals.
				if (peticionactual == "comentarios") {
					// Consulto si la consulta es correcta
					if (!VariablesGlobales.errorsucces) {	
						
						// Opens the comments list only when no failure is flagged in the shared
						// global.
						Intent intLista = new Intent(Ticket_Actual.this,ComentariosTicket.class);
		            	
		            	startActivity(intLista);
						
					}
				
					else {
					
						String mens = VariablesGlobales.mensajeerrorsucces;
						
						Log.v("login error loguearse", mens);
						Alerta(mens);
					}				
				}
				else if (peticionactual == "enviar_imagen") {
					// Success only changes the label; the chosen path stays in
					// VariablesGlobales.ruta_imagen_selecionada.
					if (!er) {						
						
						imagen_selecionada.setText("Imagen Enviada");
						
					}
				
					else {
					
						String mens = VariablesGlobales.mensajeerrorsucces;
						
						Log.v("login error loguearse", mens);
						Alerta(mens);
					}				
				}
				
			}		
		}
		
		/**
		 * Shows a modal notice with one Aceptar button that only closes it. It is not cancelable,
		 * so the back key or an outside tap does not close it.
		 */
		public void Alerta(String campo) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 
	        builder.setTitle("Aviso");
	        builder.setMessage(campo);
	        builder.setPositiveButton("Aceptar",null);
	        builder.setCancelable(false);
	 
	        builder.create();
	        builder.show();
	    }
		
		/**
		 * Returns false and shows an alert while tv_nomimg still holds "no seleccionado..." or is
		 * empty. Once a signature is reported "ok", the label reads "Firma enviada" and this
		 * returns true.
		 */
		public boolean ComprobarDatosInsertados() {
			boolean res = true;
			
			if (tv_nomimg.getText().toString().equals("no seleccionado...") || tv_nomimg.getText().toString().equals("")) {
				res = false;
				Alerta("Debe crear un firma para el ticket");
			}
			
			
			return res;
		}

}
