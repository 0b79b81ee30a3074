/*
 * Sets up the app's local SQLite database, historial.db, with a historial table and two child
 * tables, tiposervicio and grupo, whose idHistorial column references historial._id with ON DELETE
 * CASCADE. Callers get the one shared helper through getInstance and use the public table and
 * column constants to build their queries. SQLiteOpenHelper calls onCreate when the file is first
 * opened, to run the three CREATE statements. It calls onUpgrade when the stored version is below
 * 4; that method drops all three tables and recreates them. DeleteAllRecords clears historial in a
 * single transaction.
 */
package com.rennetec;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDatabaseHelper extends SQLiteOpenHelper{

	private String LOG_TAG_SQLITE = "SQLITE3";

	/**
	 * Shared instance, created lazily by getInstance and kept for the life of the process.
	 */
	private static MyDatabaseHelper sInstance;

	//TABLA HISTORIAL

	public static final String COLUMN_HIST_ID = "_id";
	/**
	 * Every historial column except _id is declared text, including numeric-looking ones such as
	 * precio, horas and numLitros, so numeric ordering or arithmetic on them in queries needs a
	 * CAST.
	 */
	public static final String COLUMN_HIST_SOURCE = "source";
	public static final String COLUMN_HIST_IDSERVICIO = "idservicio";
	public static final String COLUMN_HIST_MATRICULA = "matricula";
	public static final String COLUMN_HIST_IDSERVPRIN = "idservprin";
	public static final String COLUMN_HIST_NOMSERVPRIN = "nomservprin";
	public static final String COLUMN_HIST_COCHE = "coche";
	public static final String COLUMN_HIST_TRABAJADOR = "trabajador";
	public static final String COLUMN_HIST_OBSERVACIONES = "observaciones";
	public static final String COLUMN_HIST_CLIENTE = "cliente";
	public static final String COLUMN_HIST_CTORIGEN = "ctorigen";
	public static final String COLUMN_HIST_CTDESTINO = "ctdestino";
	public static final String COLUMN_HIST_FECHA = "fecha";
	public static final String COLUMN_HIST_USUARIO = "usuario";
	public static final String COLUMN_HIST_ESTADO = "estado";
	public static final String COLUMN_HIST_IDALBARAN = "idalbaran";
	public static final String COLUMN_HIST_PRECIO = "precio";
	public static final String COLUMN_HIST_CADENASERVICIOS = "cadenaservicios";
	public static final String COLUMN_HIST_HORAS = "horas";
	public static final String COLUMN_HIST_BULTOS = "bultos";
	public static final String COLUMN_HIST_CODTRABAJADOR = "codtrabajador";
	public static final String COLUMN_HIST_MATRICULA2 = "matricula2";
	public static final String COLUMN_HIST_DETALLES = "detalles";
	public static final String COLUMN_HIST_IDCENTROTRABAJO = "idCentroTrabajo";
	public static final String COLUMN_HIST_IDCLIENTECOCHE = "idClienteCoche";
	public static final String COLUMN_HIST_NUMLITROS = "numLitros";
	public static final String COLUMN_HIST_NUMKILOMETROS = "numKilometros";
	public static final String COLUMN_HIST_IDCOMPANIA2 = "idCompania2";
	public static final String COLUMN_HIST_IDZONATRABAJO = "idZonaTrabajo";
	public static final String COLUMN_HIST_IDTSPRIN = "id_tsprin";


	//TABLA TIPOSERVICIO
	public static final String COLUMN_TIPOSERVICIO_TABLAHISTORIAL = "idHistorial";
	/**
	 * This is the table's integer autoincrement key; unlike historial and grupo, the table has no
	 * _id column.
	 */
	public static final String COLUMN_TIPOSERVICIO_IDTIPOSERVICIO = "idtiposervicio";
	public static final String COLUMN_TIPOSERVICIO_NOMBRE = "nombre";
	public static final String COLUMN_TIPOSERVICIO_PRECIO = "precio";
	public static final String COLUMN_TIPOSERVICIO_OBSERVACIONES = "observaciones";
	public static final String COLUMN_TIPOSERVICIO_EXTRA = "extra";
	public static final String COLUMN_TIPOSERVICIO_TIENEMATRICULA = "tienematricula";
	public static final String COLUMN_TIPOSERVICIO_TIENECTORIGEN = "tienectorigen";
	public static final String COLUMN_TIPOSERVICIO_TIENECLIENTECOCHE = "tieneclientecoche";
	public static final String COLUMN_TIPOSERVICIO_TIENETRANSPORTE = "tienetransporte";
	public static final String COLUMN_TIPOSERVICIO_TIENEHORAS = "tienehoras";
	public static final String COLUMN_TIPOSERVICIO_TIENELITROS = "tienelitros";
	public static final String COLUMN_TIPOSERVICIO_TIENEBULTOS = "tienebultos";
	public static final String COLUMN_TIPOSERVICIO_LOGO = "logo";
	public static final String COLUMN_TIPOSERVICIO_TIENEEXTRAS = "tieneextras";
	public static final String COLUMN_TIPOSERVICIO_TIENEOBSERVACIONES = "tieneobservaciones";
	public static final String COLUMN_TIPOSERVICIO_TIENEDESCRIPCION = "tienedescripcion";
	public static final String COLUMN_TIPOSERVICIO_TIENECTDESTINO = "tienectdestino";
	public static final String COLUMN_TIPOSERVICIO_TIENEKILOMETRO = "tienekilometro";

	//TABLA GRUPO
	public static final String COLUMN_GRUPO_ID = "_id";
	public static final String COLUMN_GRUPO_IDMARCA = "idmarca";
	public static final String COLUMN_GRUPO_IDCOCHE = "idcoche";
	public static final String COLUMN_GRUPO_NOMBRECOCHE= "nombrecoche";
	public static final String COLUMN_GRUPO_MATRICULA = "matricula";
	public static final String COLUMN_GRUPO_TRABAJADOR = "trabajador";
	public static final String COLUMN_GRUPO_RESULTADO = "resultado";
	public static final String COLUMN_GRUPO_MENSAJEERROR = "mensajeerror";
	public static final String COLUMN_GRUPO_ERROR = "error";
	public static final String COLUMN_GRUPO_NUMKM = "numkm";
	public static final String COLUMN_GRUPO_NUMLITROS = "numlitros";
	public static final String COLUMN_GRUPO_IDCTZONAT = "idctzonat";
	public static final String COLUMN_GRUPO_NOMBRECTZONAT = "nombrectzonat";
	public static final String COLUMN_GRUPO_IDCTDEST= "idctdest";
	public static final String COLUMN_GRUPO_NOMBRECTDEST = "nombrectdest";
	/**
	 * Same column name as in tiposervicio; both child tables use it as their foreign key to
	 * historial._id.
	 */
	public static final String COLUMN_GRUPO_TABLAHISTORIAL = "idHistorial";



	public static final String TABLE_HIST = "historial";
	public static final String TABLE_TIPOSERVICIO = "tiposervicio";
	public static final String TABLE_GRUPO = "grupo";

	private static final String DATABASE_NAME = "historial.db";

	/**
	 * Raising this makes onUpgrade drop and recreate every table the next time the file is opened.
	 */
	private static final int DATABASE_HIST_VERSION = 4;


	/**
	 * The first caller's context supplies only its application context, and later calls ignore
	 * their argument; synchronized keeps two threads from building two helpers at once.
	 */
	public static synchronized MyDatabaseHelper getInstance(Context context) {

		// Use the application context, which will ensure that you 
		// don't accidentally leak an Activity's context.
		if (sInstance == null) {
			sInstance = new MyDatabaseHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Private, so instances come only from getInstance; the file itself is opened later, on the
	 * first getReadableDatabase or getWritableDatabase call.
	 */
	private MyDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_HIST_VERSION);
	}


	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase database) {



		try{
			// Foreign-key enforcement is a per-connection setting that SQLite leaves off by
			// default, which is why DeleteAllRecords sets it again.
			database.execSQL("PRAGMA foreign_keys = ON");

			// The child tables are created before historial; SQLite checks a REFERENCES target
			// only when rows are written, not at CREATE TABLE, so this order is accepted.
			database.execSQL(DATABASE_TIPOSERVICIO_CREATE);
			database.execSQL(DATABASE_GRUPO_CREATE);
			database.execSQL(DATABASE_HIST_CREATE);
			Log.d(LOG_TAG_SQLITE, "Se ha creado las tablas");

		}catch(Exception e){
			// Failures are logged here and not rethrown, so the caller opening the database sees
			// no exception.
			Log.e(LOG_TAG_SQLITE, e.getStackTrace().toString());
			Log.e(LOG_TAG_SQLITE, e.getStackTrace().toString());
		}		
	}

	// Method is called during an upgrade of the database,
	// e.g. if you increase the database version
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {

		// No data is migrated: opening, for example, a version 3 file with this code empties all
		// three tables.
		Log.w(LOG_TAG_SQLITE, "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");

		database.execSQL("PRAGMA foreign_keys = ON");
		// IF EXISTS keeps each drop from failing when the table is absent.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_HIST);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_TIPOSERVICIO);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_GRUPO);
		Log.d(LOG_TAG_SQLITE, "Se han eliminado las tablas");
		// Rebuilds the tables with the current CREATE statements, inside the transaction
		// SQLiteOpenHelper opened for the upgrade.
		onCreate(database);
	}

	/**
	 * These are compile-time constants, so although they are declared after onCreate they hold
	 * their full text before any method runs.
	 */
	private static final String DATABASE_HIST_CREATE = "create table "
			+ TABLE_HIST + "( " + COLUMN_HIST_ID
			+ " integer primary key autoincrement, " 
			+ COLUMN_HIST_SOURCE + " text, "
			+ COLUMN_HIST_IDSERVICIO + " text, "
			+ COLUMN_HIST_MATRICULA + " text, "
			+ COLUMN_HIST_IDSERVPRIN + " text, "		
			+ COLUMN_HIST_NOMSERVPRIN + " text, "
			+ COLUMN_HIST_COCHE + " text, "
			+ COLUMN_HIST_TRABAJADOR + " text, "
			+ COLUMN_HIST_OBSERVACIONES + " text, "
			+ COLUMN_HIST_CLIENTE + " text, "
			+ COLUMN_HIST_CTORIGEN + " text, "
			+ COLUMN_HIST_CTDESTINO + " text, "
			+ COLUMN_HIST_FECHA + " text, "
			+ COLUMN_HIST_USUARIO + " text, "
			+ COLUMN_HIST_ESTADO + " text, "
			+ COLUMN_HIST_IDALBARAN + " text, "
			+ COLUMN_HIST_PRECIO + " text, "
			+ COLUMN_HIST_CADENASERVICIOS + " text, "
			+ COLUMN_HIST_HORAS + " text, "
			+ COLUMN_HIST_BULTOS + " text, "
			+ COLUMN_HIST_CODTRABAJADOR + " text, "
			+ COLUMN_HIST_MATRICULA2 + " text, "
			+ COLUMN_HIST_DETALLES + " text, "
			+ COLUMN_HIST_IDCENTROTRABAJO + " text, "
			+ COLUMN_HIST_IDCLIENTECOCHE + " text, "
			+ COLUMN_HIST_NUMLITROS + " text, "
			+ COLUMN_HIST_NUMKILOMETROS + " text, "
			+ COLUMN_HIST_IDCOMPANIA2 + " text, "
			+ COLUMN_HIST_IDZONATRABAJO + " text, "
			+ COLUMN_HIST_IDTSPRIN + " text "			
			+ "); ";


	/**
	 * ON DELETE CASCADE removes a row here when the historial row whose _id matches its
	 * idHistorial is deleted, provided foreign keys are on for that connection.
	 */
	private static final String DATABASE_TIPOSERVICIO_CREATE = "create table "
			+ TABLE_TIPOSERVICIO + "( " + COLUMN_TIPOSERVICIO_IDTIPOSERVICIO
			+ " integer primary key autoincrement, " 
			+ COLUMN_TIPOSERVICIO_NOMBRE + " text, "
			+ COLUMN_TIPOSERVICIO_PRECIO + " text, "
			+ COLUMN_TIPOSERVICIO_OBSERVACIONES + " text, "
			+ COLUMN_TIPOSERVICIO_EXTRA + " text, "		
			+ COLUMN_TIPOSERVICIO_TIENEMATRICULA + " text, "
			+ COLUMN_TIPOSERVICIO_TIENECTORIGEN + " text, "
			+ COLUMN_TIPOSERVICIO_TIENECLIENTECOCHE + " text, "
			+ COLUMN_TIPOSERVICIO_TIENETRANSPORTE + " text, "
			+ COLUMN_TIPOSERVICIO_TIENEHORAS + " text, "
			+ COLUMN_TIPOSERVICIO_TIENELITROS + " text, "		
			+ COLUMN_TIPOSERVICIO_TIENEBULTOS + " text, "
			+ COLUMN_TIPOSERVICIO_LOGO + " text, "
			+ COLUMN_TIPOSERVICIO_TIENEEXTRAS + " text, "
			+ COLUMN_TIPOSERVICIO_TIENEOBSERVACIONES + " text, "
			+ COLUMN_TIPOSERVICIO_TIENEDESCRIPCION + " text, "
			+ COLUMN_TIPOSERVICIO_TIENECTDESTINO + " text, "
			+ COLUMN_TIPOSERVICIO_TIENEKILOMETRO + " text, "
			+ COLUMN_TIPOSERVICIO_TABLAHISTORIAL + " text, "
			+ "FOREIGN KEY("+COLUMN_TIPOSERVICIO_TABLAHISTORIAL+") REFERENCES "+TABLE_HIST+"("+COLUMN_HIST_ID+") ON DELETE CASCADE); ";

	private static final String DATABASE_GRUPO_CREATE = "create table "
			+ TABLE_GRUPO + "( " + COLUMN_GRUPO_ID
			+ " integer primary key autoincrement, " 
			+ COLUMN_GRUPO_IDMARCA + " text, "
			+ COLUMN_GRUPO_IDCOCHE + " text, "
			+ COLUMN_GRUPO_NOMBRECOCHE + " text, "
			+ COLUMN_GRUPO_MATRICULA + " text, "		
			+ COLUMN_GRUPO_TRABAJADOR + " text, "
			+ COLUMN_GRUPO_RESULTADO + " text, "
			+ COLUMN_GRUPO_MENSAJEERROR + " text, "
			+ COLUMN_GRUPO_ERROR + " text, "
			+ COLUMN_GRUPO_NUMKM + " text, "
			+ COLUMN_GRUPO_NUMLITROS + " text, "
			+ COLUMN_GRUPO_IDCTZONAT + " text, "
			+ COLUMN_GRUPO_NOMBRECTZONAT + " text, "
			+ COLUMN_GRUPO_IDCTDEST + " text, "
			+ COLUMN_GRUPO_TABLAHISTORIAL + " text, "
			+ COLUMN_GRUPO_NOMBRECTDEST + " text, "
			+ " FOREIGN KEY("+COLUMN_GRUPO_TABLAHISTORIAL+") REFERENCES "+TABLE_HIST+"("+COLUMN_HIST_ID+") ON DELETE CASCADE); ";


	/**
	 * Returns true only if at least one row was removed. With 3 rows, delete returns 3 and the
	 * method returns true. With an empty table it returns 0 and the method returns false, as it
	 * does when an exception is caught.
	 */
	public boolean DeleteAllRecords(){

		boolean exito = false;

		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("PRAGMA foreign_keys = ON");
		db.beginTransaction();

		try{

			// A null where clause matches every row, and delete returns the number of rows it
			// removed.
			int return_value = db.delete(MyDatabaseHelper.TABLE_HIST, null, null); //not include the where
			// The transaction is marked successful before the count check, so it commits even when
			// nothing was removed; if delete throws, this line is skipped and the transaction
			// rolls back.
			db.setTransactionSuccessful();

			if(return_value>0)
			{
				exito = true;
			}

		}catch(Exception e){
			Log.e(LOG_TAG_SQLITE, e.getStackTrace().toString());

		}

		finally{

			db.endTransaction();
		}

		return exito;


	}

}
