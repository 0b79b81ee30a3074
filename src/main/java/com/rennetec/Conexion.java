/*
 * Wraps every HTTP exchange the app makes with its server. Each request method opens an
 * HttpURLConnection to the URL it is given and sends its values in one of two ways: as multipart
 * form-data parts in a POST body (login, user status, access record, new ticket, product add and
 * delete, signature or image upload) or as an encoded query string (tickets, comments, ticket
 * edit). Each method then reads the whole response body into one string without line breaks. All
 * calls block the calling thread. ConectarGet lets its I/O exceptions reach the caller, and
 * PeticionPDF reports failure as "fallo". The other request methods catch any exception, set
 * VariablesGlobales.errorsucces and VariablesGlobales.mensajeerrorsucces through mensaje, and
 * return what they had so far. Several requests also read login, position, access key and image
 * path from VariablesGlobales, so those fields must be filled before the call.
 */
package com.rennetec;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Holds no per-instance state, so any instance can make any request. The only cross-call state
 * lives in VariablesGlobales: error flags written on failure, plus values read at call time.
 */
public class Conexion {
	
	private static final int NUMERO_MAXIMO_REINTENTOS =3;
	
	//Codifica un valor para usarlo como parametro de la URL
	private static String codificarParametro(String valor) {
		try {
			// URLEncoder applies form encoding, which turns spaces into '+'. Replacing '+' with
			// %20 makes the value decode as a space in a query string too, for example "en curso"
			// becomes "en%20curso". A literal '+' in the input is already encoded as %2B, so the
			// replace never alters it.
			return URLEncoder.encode(valor, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run. Wrapping it in an unchecked exception spares callers a throws clause.
			throw new IllegalStateException(e);
		}
	}
	
	//Texto de un error para el aviso: su mensaje o, si no lo tiene, su clase
	static String mensaje(Exception e) {
		// Some exceptions carry no message. For those the class name is used, so the error text
		// shown to the user is never null. For example, new IOException() yields
		// "java.io.IOException".
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}
	
	//Valido que la aplicacion tenga conexion a internet
    public boolean isOnline(Context con) {
        // getActiveNetworkInfo returns null when no network is active, and the null check turns
        // that case into false. A network that is still connecting counts as online, so a request
        // made right after this check can still fail.
        ConnectivityManager cm =(ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
	
    //Metodo para peticiones get: con conexion devuelve el contenido de adress, si no la respuesta por defecto.
  	public String ConectarGet(Context context,String adress,String metodo) throws ClientProtocolException, IOException{
  		// This string is returned unchanged when there is no network, so callers can tell "no
  		// connection" apart from a real server reply.
  		String xml="{'success':'0'}"; // por defecto indico que no se ha podido establecer la comunicacion		
  		// Replaces the calling thread's StrictMode policy with one that permits everything.
  		// Without it, the blocking connection below would be rejected when called from the main
  		// thread. The new policy stays on that thread after this method returns.
  		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
  		StrictMode.setThreadPolicy(policy);
  		if (isOnline(context)) {
  			// A plain GET. If the server answers with an error status, getInputStream throws an
  			// IOException. This method does not catch it, so the exception propagates to the
  			// caller.
  			HttpURLConnection conn=(HttpURLConnection)new URL(adress).openConnection();
  			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
  			// Lines are joined without separators, so a multi-line reply comes back as a single
  			// line.
  			xml = readFromBuffer(br);
  			br.close();
  		}
  		Log.d("XML","xml"+xml);
  		return xml;    
  	}
  	
  //Metodo para recoger el contenido de un streambuffer y devolverlo en una cadena de caracteres.
  	private String readFromBuffer(BufferedReader br){
  		// Collects every line the reader yields. A read error stops the loop and returns whatever
  		// text had been gathered up to that point, and the caller does not see the exception.
  		StringBuilder text = new StringBuilder();
  		String line;
  		try {
  			while ((line = br.readLine()) != null) {
  				text.append(line);
  				Log.v("HTML"," html"+line);
  			}
  		} catch (IOException e) {
  			e.printStackTrace();
  		}
  		return text.toString();
  	}
  	
  	//Funcion para loguear al usuario
	public String PeticionPostLogueo(String urlServer,String lo,String pa) {
	     // Stays empty if the request fails before the server answers. Otherwise it takes the
	     // status message first and then the body.
	     String result="";
	     Log.v("Conexion URL","url "+urlServer);
	     // These three strings build the multipart body. Each part is "--*****", CRLF, a
	     // Content-Disposition header, CRLF, a blank line, the value and a CRLF. The body ends
	     // with "--*****--" and a CRLF.
	     String lineEndUno = "\r\n";
	     String twoHyphens = "--";
	     String boundary =  "*****";
	     try
	     {  		 
	    	  Log.v("TAG","paso1");
	          HttpURLConnection conn=(HttpURLConnection)new URL(urlServer).openConnection();
	          // Allow Inputs & Outputs
	          conn.setDoInput(true);
	          // Output must be enabled before getOutputStream is called, or that call fails.
	          conn.setDoOutput(true);
	          conn.setUseCaches(false);
	          Log.v("TAG","paso2");

	          // Enable POST method
	          conn.setRequestMethod("POST");

	          conn.setRequestProperty("Connection", "Keep-Alive");
	          // The boundary named in this header has to match the separators written to the body,
	          // or the server cannot split the parts.
	          conn.setRequestProperty("Content-Type", "multipart/form-data;charset=UTF-8;boundary="+boundary);

	          // Opening the output stream connects, so every request property has to be set before
	          // this line.
	          DataOutputStream outputStream = new DataOutputStream( conn.getOutputStream() );
	          
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"login\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          // Login and password go out as UTF-8 bytes. DataOutputStream.writeBytes keeps only
	          // the low byte of each char, which would mangle a character such as "ñ".
	          outputStream.write(lo.getBytes("UTF-8"));
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"password\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.write(pa.getBytes("UTF-8"));
	          outputStream.writeBytes(lineEndUno);
	          // The closing delimiter carries a trailing "--", which tells the server no further
	          // parts follow.
	          outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEndUno);
	          
	          // Reading the status sends the request. The code is only logged and never checked.
	          // For an error status, the getInputStream call further down throws, and control goes
	          // to the catch block.
	          int serverResponseCode = conn.getResponseCode();
	          Log.v("serverResponseCode","res"+serverResponseCode);
	          String serverResponseMessage = conn.getResponseMessage();
	          Log.v("serverResponseMessage","res"+serverResponseMessage);
	          
	          // The object returned here is discarded. Only the body read below reaches the
	          // caller.
	          conn.getContent().toString();
	          // Holds the status message as a fallback. If reading the body throws after this
	          // point, the method returns this message with the error flags set.
	          result=serverResponseMessage;	
	          
	          BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
	  		  StringBuilder sb = new StringBuilder();
	  		  String output;
	  		  while ((output = br.readLine()) != null) {
	  		      sb.append(output);
	  		  }
	  		  br.close();
	  		  String cont=sb.toString();
	  		  Log.v("contenido peticion","con"+cont);
	  		  // The final result is the full body with its lines joined. For example, a reply of
	  		  // "{" and "\"ok\":1}" on two lines comes back as "{\"ok\":1}".
	  		  result=cont;
	          
	          outputStream.flush();
	          outputStream.close();
	     }
	     catch(Exception ex)
	     {
	    	 // These shared flags are how callers learn that the request failed. Any exception
	    	 // sets them: a malformed URL, a connection failure, an error status, or a null
	    	 // argument reaching writeBytes.
	    	 VariablesGlobales.errorsucces=true;
			 VariablesGlobales.mensajeerrorsucces=mensaje(ex);
			 Log.v("conexion","exc"+ex.getMessage());
	     }
	    return result;
	}
	
	
	//Funcion para comprobar estado del usuario
	public String PeticionEstadoUsuario(String urlServer,String login) {
	     // Follows the same multipart flow as the login request, but sends only a single "login"
	     // part.
	     String result="";
	     Log.v("Conexion URL","url "+urlServer);
	     String lineEndUno = "\r\n";
	     String twoHyphens = "--";
	     String boundary =  "*****";
	     try
	     {  		 
	    	  Log.v("TAG","paso1");
	          HttpURLConnection conn=(HttpURLConnection)new URL(urlServer).openConnection();
	          // Allow Inputs & Outputs
	          conn.setDoInput(true);
	          conn.setDoOutput(true);
	          conn.setUseCaches(false);
	          Log.v("TAG","paso2");

	          // Enable POST method
	          conn.setRequestMethod("POST");
	          conn.setRequestProperty("Connection", "Keep-Alive");
	          conn.setRequestProperty("Content-Type", "multipart/form-data;charset=UTF-8;boundary="+boundary);
	          DataOutputStream outputStream = new DataOutputStream( conn.getOutputStream() );	          
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"login\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          // The login is encoded as UTF-8 bytes for the same reason as in the login request.
	          outputStream.write(login.getBytes("UTF-8"));
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEndUno);
	          
	          int serverResponseCode = conn.getResponseCode();
	          Log.v("serverResponseCode","res"+serverResponseCode);
	          String serverResponseMessage = conn.getResponseMessage();
	          Log.v("serverResponseMessage","res"+serverResponseMessage);
	          
	          conn.getContent().toString();
	          result=serverResponseMessage;	
	          
	          BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
	  		  StringBuilder sb = new StringBuilder();
	  		  String output;
	  		  while ((output = br.readLine()) != null) {
	  		      sb.append(output);
	  		  }
	  		  br.close();
	  		  String cont=sb.toString();
	  		  Log.v("contenido peticion","con"+cont);
	  		  result=cont;
	          
	          outputStream.flush();
	          outputStream.close();
	     }
	     catch(Exception ex)
	     {
	    	 VariablesGlobales.errorsucces=true;
			 VariablesGlobales.mensajeerrorsucces=mensaje(ex);
			 Log.v("conexion","exc"+ex.getMessage());
	     }
	    return result;
	}
	
	//Funcion para registrar acceso de usuario
	public String PeticionRegistraAcceso(String urlServer,String login) {
	     // Sends four parts in this order: login, latitud, longitud and accesskey. The last three
	     // are read from VariablesGlobales when the request is made.
	     String result="";
	     Log.v("Conexion URL","url "+urlServer);
	     String lineEndUno = "\r\n";
	     String twoHyphens = "--";
	     String boundary =  "*****";
	     try
	     {  		 
	    	  Log.v("TAG","paso1");
	          HttpURLConnection conn=(HttpURLConnection)new URL(urlServer).openConnection();
	          // Allow Inputs & Outputs
	          conn.setDoInput(true);
	          conn.setDoOutput(true);
	          conn.setUseCaches(false);
	          Log.v("TAG","paso2");

	          // Enable POST method
	          conn.setRequestMethod("POST");

	          conn.setRequestProperty("Connection", "Keep-Alive");
	          conn.setRequestProperty("Content-Type", "multipart/form-data;charset=UTF-8;boundary="+boundary);

	          DataOutputStream outputStream = new DataOutputStream( conn.getOutputStream() );
	          
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"login\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.write(login.getBytes("UTF-8"));
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"latitud\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          // The coordinates are sent in Java's default numeric text form, for example 40.4
	          // becomes "40.4". They are whatever VariablesGlobales holds at this moment.
	          outputStream.writeBytes(String.valueOf(VariablesGlobales.latitud));
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"longitud\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(String.valueOf(VariablesGlobales.longitud));
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"accesskey\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          // If VariablesGlobales.accesskey is null, writeBytes throws a NullPointerException.
	          // The catch below turns that into the error flags, so the request is never
	          // completed.
	          outputStream.writeBytes(VariablesGlobales.accesskey);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEndUno);
	          
	          int serverResponseCode = conn.getResponseCode();
	          Log.v("serverResponseCode","res"+serverResponseCode);
	          String serverResponseMessage = conn.getResponseMessage();
	          Log.v("serverResponseMessage","res"+serverResponseMessage);
	          
	          conn.getContent().toString();
	          result=serverResponseMessage;	
	          
	          BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
	  		  StringBuilder sb = new StringBuilder();
	  		  String output;
	  		  while ((output = br.readLine()) != null) {
	  		      sb.append(output);
	  		  }
	  		  br.close();
	  		  String cont=sb.toString();
	  		  Log.v("contenido peticion","con"+cont);
	  		  result=cont;
	          
	          outputStream.flush();
	          outputStream.close();
	     }
	     catch(Exception ex)
	     {
	    	 VariablesGlobales.errorsucces=true;
			 VariablesGlobales.mensajeerrorsucces=mensaje(ex);
			 Log.v("conexion","exc"+ex.getMessage());
	     }
	    return result;
	}
	
	//PETICION tickets del usuario
	public String PeticionTickets(String urlServer,String login){
	     String result="";	     
	     Log.v("Conexion URL","url "+urlServer);
	     // The login becomes the only query parameter. For example, "tec uno" produces
	     // "?login=tec%20uno", which is appended directly to the URL that was passed in.
	     String urlparams="?login="+codificarParametro(login);
	     urlServer=urlServer+urlparams;	    
	     try
	     {     
	    	  Log.v("TAG","paso1");
	    	  URL url = new URL(urlServer);
	          HttpURLConnection conn=(HttpURLConnection)url.openConnection();
	          // Allow Inputs & Outputs
	          conn.setDoInput(true);
	          // Neither output nor a method is set here, so the connection uses
	          // HttpURLConnection's default method, GET.
	          conn.setUseCaches(false);
	          Log.v("TAG","paso2");
	          // Reading the status triggers the request. The status only goes to the log.
	          int serverResponseCode = conn.getResponseCode();
	          Log.v("serverResponseCode","res"+serverResponseCode);
	          String serverResponseMessage = conn.getResponseMessage();
	          Log.v("serverResponseMessage","res"+serverResponseMessage);
	          // The returned object is thrown away. The body read below is what the caller
	          // receives.
	          conn.getContent().toString();
	          result=serverResponseMessage;	
	          BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
	  		  StringBuilder sb = new StringBuilder();
	  		  String output;
	  		  while ((output = br.readLine()) != null) {
	  		      sb.append(output);
	  		  }
	  		  br.close();
	  		  String cont=sb.toString();
	  		  Log.v("Cont peticion ticket","con"+cont);
	  		  // The whole body is returned on one line. It stays "" if the request failed before
	  		  // the status message was read.
	  		  result=cont;	          
	     }
	     catch(Exception ex)
	     {
	    	 VariablesGlobales.errorsucces=true;
			 VariablesGlobales.mensajeerrorsucces=mensaje(ex);
			 Log.v("conexion","exc"+ex.getMessage());
	     }
	    return result;
	}
	
	//PETICION comentarios de un ticket
	public String PeticionComentarios(String urlServer,String ticketid){
	     String result="";
	     // The ticket id is encoded and sent as the single query parameter "ticketid".
	     String urlparams="?ticketid="+codificarParametro(ticketid);
	     urlServer=urlServer+urlparams;	     
	     Log.v("Conexion URL","url "+urlServer);	    
	     try
	     {    		 
	    	  Log.v("TAG","paso1");
	    	  URL url = new URL(urlServer);
	          HttpURLConnection conn=(HttpURLConnection)url.openConnection();
	          // Allow Inputs & Outputs
	          conn.setDoInput(true);
	          // Output is enabled, but nothing is ever written to the body. Only the query string
	          // carries data.
	          conn.setDoOutput(true);
	          conn.setUseCaches(false);
	          Log.v("TAG","paso2");
	          
	          // Asking for the status message sends the request. No status code is read or checked
	          // here.
	          String serverResponseMessage = conn.getResponseMessage();
	          Log.v("serverResponseMessage","res"+serverResponseMessage);
	          
	          conn.getContent().toString();
	          result=serverResponseMessage;	
	          
	          BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
	  		  StringBuilder sb = new StringBuilder();
	  		  String output;
	  		  while ((output = br.readLine()) != null) {
	  		      sb.append(output);
	  		  }
	  		  br.close();
	  		  String cont=sb.toString();
	  		  Log.v("contenido peticion","con"+cont);
	  		  // An error status makes getInputStream throw, and the catch then sets the shared
	  		  // error flags.
	  		  result=cont;	          
	     }
	     catch(Exception ex)
	     {
	    	 VariablesGlobales.errorsucces=true;
			 VariablesGlobales.mensajeerrorsucces=mensaje(ex);
			 Log.v("conexion","exc"+ex.getMessage());
	     }
	    return result;
	}
	
	//PETICION Envio Datos Ticket
	public String PeticionEditarTicket(String urlServer,String ticketid,String solucion,String estado,String comentario){
	     String result="";
	     // The user name sent with the edit comes from VariablesGlobales.login, so a login must
	     // have happened first.
	     String usr=VariablesGlobales.login;
	     // Each free-text value is encoded before it is placed in the URL. For example, a comment
	     // "ok, hecho" becomes "ok%2C%20hecho".
	     solucion=codificarParametro(solucion);
	     estado=codificarParametro(estado);
	     comentario=codificarParametro(comentario);
	     // The query has five parameters in this order: ticketid, solucion, estado, comentario and
	     // user.
	     String urlparams="?ticketid="+codificarParametro(ticketid)+"&solucion="+solucion+"&estado="+estado+"&comentario="+comentario+"&user="+codificarParametro(usr);
	     urlServer=urlServer+urlparams;	     
	     Log.v("Conexion URL","url "+urlServer);	    
	     try
	     {    		 
	    	  Log.v("TAG","paso1");
	    	  
	    	  // The logged values are the encoded forms, because the variables were reassigned
	    	  // above.
	    	  Log.v("ACT TICKET", "ticketid: "+ticketid+"estado: "+estado+" solucion: "+solucion+" comentarios"+comentario);
    		  
    		  URL url = new URL(urlServer);
	          HttpURLConnection conn=(HttpURLConnection)url.openConnection();
	          // Allow Inputs & Outputs
	          conn.setDoInput(true);
	          conn.setDoOutput(true);
	          conn.setUseCaches(false);
	          Log.v("TAG","paso2");
	          
	          // The status message request sends the edit. The value is kept as the result only
	          // until the body has been read.
	          String serverResponseMessage = conn.getResponseMessage();
	          Log.v("serverResponseMessage","res"+serverResponseMessage);
	          
	          conn.getContent().toString();
	          result=serverResponseMessage;	
	          
	          BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
	  		  StringBuilder sb = new StringBuilder();
	  		  String output;
	  		  while ((output = br.readLine()) != null) {
	  		      sb.append(output);
	  		  }
	  		  br.close();
	  		  String cont=sb.toString();
	  		  Log.v("contenido peticion","con"+cont);
	  		  result=cont;	          
	     }
	     catch(Exception ex)
	     {
	    	 VariablesGlobales.errorsucces=true;
			 VariablesGlobales.mensajeerrorsucces=mensaje(ex);
			 Log.v("conexion","exc"+ex.getMessage());
	     }
	    return result;
	}
	
	//PET ENVIO FIRMA SERVIDOR
	public String PeticionPostInsertarFirma(String urlServer,String ticketid) throws JSONException{
	     String result = "";
	     // Caps each chunk read from the image at 1048576 bytes (1 MiB), which bounds the size of
	     // the buffer array.
	     int maxBufferSize = 1 * 1048576;
	     Log.v("Pet. POST insert firma", "Inicio");
	     //Necesario para saber si hay imagen seleccionada de la galeria y ver su ruta
	     //o por el contrario lo que hay seleccionado es la firma del cliente
	     String rimg="";
	     // Chooses which image to upload. A URL containing "altaadjunto2" always sends the
	     // signature JPEG from the root of external storage. Any other URL sends the gallery image
	     // recorded in VariablesGlobales if one is set, and otherwise falls back to that same
	     // signature file.
	     if(urlServer.contains("altaadjunto2")){
	    	 rimg=(Environment.getExternalStorageDirectory().toString()+"/imagen_firma_gestionticket.jpg");
	     }else{ 	    	 
	    	if(VariablesGlobales.ruta_imagen_selecionada!=""){
	    		 rimg=VariablesGlobales.ruta_imagen_selecionada;
	    		 rimg=rimg.replace("content://", ""); //Quita el prefijo content:// de la ruta
	    	 }else {
	    		rimg=(Environment.getExternalStorageDirectory().toString()+"/imagen_firma_gestionticket.jpg");
	    	}
	     }
	     Log.v("Conexion URL","url"+urlServer);
		 
	     // Two CRLFs in one write end the file part's header line and add the blank line that
	     // comes before the data.
	     String lineEnd = "\r\n\r\n";
	     String lineEndUno = "\r\n";
	     String twoHyphens = "--";
	     String boundary =  "*****";
	     
	     try
         {	     
	    	// The file is opened before any connection is made. If it is missing,
	    	// FileNotFoundException goes straight to the catch, and no request is sent at all.
	    	FileInputStream fileInputStream = new FileInputStream(new File(rimg)); 
	    	Log.v("TAG","paso1");
            HttpURLConnection conn=(HttpURLConnection)new URL(urlServer).openConnection();
            // Allow Inputs & Outputs
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            Log.v("TAG","paso2");

            // Enable POST method
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;charset=UTF-8;boundary="+boundary);

            DataOutputStream outputStream = new DataOutputStream( conn.getOutputStream() );
            
            outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"idticket\"" + lineEndUno);
            outputStream.writeBytes(lineEndUno);
            outputStream.writeBytes(ticketid);
            outputStream.writeBytes(lineEndUno);      
                      
            // The part's filename attribute is the full local path that was chosen above.
            outputStream.writeBytes(twoHyphens + boundary + lineEndUno + "Content-Disposition: form-data; name=\"firma\";filename=\"" + rimg +"\"");
            outputStream.writeBytes(lineEnd);
		    int bytesAvailable = fileInputStream.available();												    
		    // For a local file, available() gives the bytes still unread. A 300000-byte file gives
		    // a 300000-byte buffer and is sent in one pass. A 3 MiB file gives a 1048576-byte
		    // buffer and is sent in three passes.
		    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
		    Log.d("Maximo | Minimo", ""+maxBufferSize+" | "+bufferSize);
		    byte [] buffer = new byte[bufferSize];
		    
		    // read file and write it into form...
		    int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
		    Log.d("BYTES Leidos", "b leidos" + bytesRead);
		    // Each pass writes what was read and then sizes the next read from what remains. Once
		    // nothing remains, the read asks for zero bytes, gets 0, and the loop ends. An empty
		    // file therefore sends an empty part.
		    while (bytesRead > 0)
		    {
		         outputStream.write(buffer, 0, bytesRead);
		         bytesAvailable = fileInputStream.available();
		         bufferSize = Math.min(bytesAvailable, maxBufferSize);
		         Log.d("Maximo | Minimo", ""+maxBufferSize+" | "+bufferSize);
		         bytesRead = fileInputStream.read(buffer, 0, bufferSize);			        
		         Log.v("___", new String(buffer));
		    }
		    fileInputStream.close();

            // The CRLF ends the file data, so the closing delimiter starts on its own line.
            outputStream.writeBytes(lineEndUno);
            
            // Close
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEndUno);			                       
		    // Reading the status sends the whole upload, including the file bytes written above.
		    int serverResponseCode = conn.getResponseCode();
            Log.v("serverResponseCode","res"+serverResponseCode);
            String serverResponseMessage = conn.getResponseMessage();
            Log.v("serverResponseMessage"," res:"+serverResponseMessage);
            conn.getContent().toString();
            result=serverResponseMessage;

            BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
	  		StringBuilder sb = new StringBuilder();
	  		String output;
	  		while ((output = br.readLine()) != null) {
	  		    sb.append(output);
	  		}
	  		br.close();
	  		String cont=sb.toString();
	  		Log.v("contenido peticion","cont: "+cont);
	  		// The server body replaces the status message as the result, with its lines joined.
	  		result=cont;

            outputStream.flush();
            outputStream.close();
         }
         catch(Exception e)
         {
        	 VariablesGlobales.errorsucces=true;
        	 VariablesGlobales.mensajeerrorsucces=mensaje(e);
        	 // Sets the same shared error flags as the other requests, so the caller reports
        	 // upload failures the same way.
        	 Log.v("Conexion crear albaran","exc "+e.getMessage());
        	
         }
         
	    return result;
	}
		
	//PET para descargar PDF
	public String PeticionPDF(String urlstring){
	String res;
	try{
		 // Starts as "ok". Any exception switches it to "fallo". This method never touches the
		 // shared error flags.
		 res="ok";
		 String root = Environment.getExternalStorageDirectory().getPath();
		 URL u = new URL(urlstring);
		 Log.v("TAG","ruta urlstring: "+ urlstring);
		 HttpURLConnection c = (HttpURLConnection) u.openConnection();
		 c.setRequestMethod("GET");
		 c.setDoOutput(true);
		 c.connect();		 
		 // The PDF is saved under a fixed name in the root of external storage, so each download
		 // overwrites the previous one.
		 FileOutputStream f = new FileOutputStream(new File(root, "albaran_pdfreport.pdf"));
		 InputStream in = c.getInputStream();
		 byte[] buffer = new byte[1024];
		 int len1 = 0;
		 // Copies the body in chunks of up to 1024 bytes until read reports no more data.
		 while ( (len1 = in.read(buffer)) > 0 ) {
		     f.write(buffer,0, len1);
		 }
		 f.close();
		 in.close();
		}catch(Exception e){res="fallo";}
		return res;
	
	}
	
	//Funcion para dar de alta posibles incidencias
	public String PeticionAltaTicket(String urlServer,String titulo,String accesskey, String estado, String descripcion,
			String id_cuenta, String login) {
	     // Sends six parts in this order: titulo, accesskey, login, estado, descripcion and
	     // id_cuenta. A null value in any of them raises an exception, and the catch reports it
	     // through the error flags.
	     String result="";
	     Log.v("Conexion URL","url "+urlServer);
	     String lineEndUno = "\r\n";
	     String twoHyphens = "--";
	     String boundary =  "*****";
	     try
	     {  		 
	    	  Log.v("TAG","paso1");
	          HttpURLConnection conn=(HttpURLConnection)new URL(urlServer).openConnection();
	          // Allow Inputs & Outputs
	          conn.setDoInput(true);
	          conn.setDoOutput(true);
	          conn.setUseCaches(false);
	          Log.v("TAG","paso2");
	          // Enable POST method
	          conn.setRequestMethod("POST");

	          conn.setRequestProperty("Connection", "Keep-Alive");
	          conn.setRequestProperty("Content-Type", "multipart/form-data;charset=UTF-8;boundary="+boundary);

	          DataOutputStream outputStream = new DataOutputStream( conn.getOutputStream() );
	          
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"titulo\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          // Title, login and description are the user-typed fields, and they go out as UTF-8
	          // bytes. The access key, status and account id are written with writeBytes.
	          outputStream.write(titulo.getBytes("UTF-8"));
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"accesskey\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(accesskey);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"login\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.write(login.getBytes("UTF-8"));
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"estado\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(estado);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"descripcion\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.write(descripcion.getBytes("UTF-8"));
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"id_cuenta\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(id_cuenta);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEndUno);
	          
	          int serverResponseCode = conn.getResponseCode();
	          Log.v("serverResponseCode","res"+serverResponseCode);
	          String serverResponseMessage = conn.getResponseMessage();
	          Log.v("serverResponseMessage","res"+serverResponseMessage);
	          
	          conn.getContent().toString();
	          result=serverResponseMessage;	
	          
	          BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
	  		  StringBuilder sb = new StringBuilder();
	  		  String output;
	  		  while ((output = br.readLine()) != null) {
	  		      sb.append(output);
	  		  }
	  		  br.close();
	  		  String cont=sb.toString();
	  		  Log.v("contenido peticion","con"+cont);
	  		  result=cont;
	          
	          outputStream.flush();
	          outputStream.close();
	     }
	     catch(Exception ex)
	     {
	    	 VariablesGlobales.errorsucces=true;
			 VariablesGlobales.mensajeerrorsucces=mensaje(ex);
			 Log.v("conexion","exc"+ex.getMessage());
	     }
	    return result;
	}
		
	//Funcion para añadir productos
	public String PeticionAddProduct(String urlServer,String ticketid,String accesskey, int productid, String cantidad) {
	     // Sends four parts in this order: ticketid, accesskey, productid and cantidad. It returns
	     // the server body, or "" on an early failure.
	     String result="";
	     Log.v("Conexion URL","url "+urlServer);
	     String lineEndUno = "\r\n";
	     String twoHyphens = "--";
	     String boundary =  "*****";
	     try
	     {  		 
	    	  Log.v("TAG","paso1");
	          HttpURLConnection conn=(HttpURLConnection)new URL(urlServer).openConnection();
	          // Allow Inputs & Outputs
	          conn.setDoInput(true);
	          conn.setDoOutput(true);
	          conn.setUseCaches(false);
	          Log.v("TAG","paso2");
	          // Enable POST method
	          conn.setRequestMethod("POST");

	          conn.setRequestProperty("Connection", "Keep-Alive");
	          conn.setRequestProperty("Content-Type", "multipart/form-data;charset=UTF-8;boundary="+boundary);

	          DataOutputStream outputStream = new DataOutputStream( conn.getOutputStream() );
	          
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"ticketid\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(ticketid);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"accesskey\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(accesskey);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"productid\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          // The numeric product id is sent as decimal text, for example 17 becomes "17". The
	          // quantity is sent exactly as it was received.
	          outputStream.writeBytes(Integer.toString(productid));
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"cantidad\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(cantidad);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEndUno);
	          
	          int serverResponseCode = conn.getResponseCode();
	          Log.v("serverResponseCode","res"+serverResponseCode);
	          String serverResponseMessage = conn.getResponseMessage();
	          Log.v("serverResponseMessage","res"+serverResponseMessage);
	          
	          conn.getContent().toString();
	          result=serverResponseMessage;	
	          
	          BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
	  		  StringBuilder sb = new StringBuilder();
	  		  String output;
	  		  while ((output = br.readLine()) != null) {
	  		      sb.append(output);
	  		  }
	  		  br.close();
	  		  String cont=sb.toString();
	  		  Log.v("contenido peticion","con"+cont);
	  		  result=cont;
	          
	          outputStream.flush();
	          outputStream.close();
	     }
	     catch(Exception ex)
	     {
	    	 VariablesGlobales.errorsucces=true;
			 VariablesGlobales.mensajeerrorsucces=mensaje(ex);
			 Log.v("conexion","exc"+ex.getMessage());
	     }
	    return result;
	}
	
	//Funcion para borrar productos
	public String PeticionBorrarProducto(String urlServer,String idticket, String campo) {
	     // Sends two parts: the ticket id, under the part name "ticketid", and campo, written as
	     // received.
	     String result="";
	     Log.v("Conexion URL","url "+urlServer);
	     String lineEndUno = "\r\n";
	     String twoHyphens = "--";
	     String boundary =  "*****";
	     try
	     {  		 
	    	  Log.v("TAG","paso1");
	          HttpURLConnection conn=(HttpURLConnection)new URL(urlServer).openConnection();
	          // Allow Inputs & Outputs
	          conn.setDoInput(true);
	          conn.setDoOutput(true);
	          conn.setUseCaches(false);
	          Log.v("TAG","paso2");
	          // Enable POST method
	          conn.setRequestMethod("POST");
	          conn.setRequestProperty("Connection", "Keep-Alive");
	          conn.setRequestProperty("Content-Type", "multipart/form-data;charset=UTF-8;boundary="+boundary);
	          DataOutputStream outputStream = new DataOutputStream( conn.getOutputStream() );
	          
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"ticketid\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(idticket);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(twoHyphens + boundary + lineEndUno);
	          outputStream.writeBytes("Content-Disposition: form-data; name=\"campo\"" + lineEndUno);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(campo);
	          outputStream.writeBytes(lineEndUno);
	          outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEndUno);
	          
	          // Reading the status sends the deletion. An error status then surfaces through
	          // getInputStream as an exception, and the catch reports it through the shared flags.
	          int serverResponseCode = conn.getResponseCode();
	          Log.v("serverResponseCode","res"+serverResponseCode);
	          String serverResponseMessage = conn.getResponseMessage();
	          Log.v("serverResponseMessage","res"+serverResponseMessage);
	          
	          conn.getContent().toString();
	          result=serverResponseMessage;	
	          
	          BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
	  		  StringBuilder sb = new StringBuilder();
	  		  String output;
	  		  while ((output = br.readLine()) != null) {
	  		      sb.append(output);
	  		  }
	  		  br.close();
	  		  String cont=sb.toString();
	  		  Log.v("contenido peticion","con"+cont);
	  		  result=cont;
	     
	          outputStream.flush();
	          outputStream.close();
	     }
	     catch(Exception ex)
	     {
	    	 VariablesGlobales.errorsucces=true;
			 VariablesGlobales.mensajeerrorsucces=mensaje(ex);
			 Log.v("conexion","exc"+ex.getMessage());
	     }
	    return result;
	}
	
}
