package ixneren.qbio.fachadas;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class FachadaError {

	private Context contexto;
	
	public FachadaError(Context contexto){
		this.contexto = contexto;
	}
	
	/**
	 * The location comes from the first stack frame only.
	 */
	public String getMensaje(Exception e){
		return "Error: " + e.toString() + " " + Log.getStackTraceString(e) + " Localización: " + e.getStackTrace()[0].getClassName()  + ":" + e.getStackTrace()[0].getLineNumber();
	}
	
	/**
	 *  Registra el error exc en un archivo de texto. 
	 * @param exc Excepción a guardar
	 * @return true si se efectua el registro correctamente, false en otro caso.
	 */
	public boolean log(Exception exc){
		boolean resultado = false;
		
		try {
			Log.d("QBio", Log.getStackTraceString(exc));
			
			// Written to app-private storage. MODE_PRIVATE replaces a file of the same name, so
			// two errors in the same second keep only the later trace.
			// The writer is closed even when the write fails.
			try (OutputStreamWriter outSWMensaje = new OutputStreamWriter(
					contexto.openFileOutput(getNombreArchivo(), Context.MODE_PRIVATE))) {
				outSWMensaje.write(Log.getStackTraceString(exc));
			}
			
			resultado = true;
		}
		catch (Exception e2) {
			
		}
		
		return resultado;
	}
	
	private String getRutaLog(){
		FachadaExcel fachadaExcel = new FachadaExcel(contexto);
		
		return fachadaExcel.getRutaBase() + File.separator + "LogError" ;
	}

	/**
	 * Fields are not zero-padded and the month is zero-based. Example: third month, day 5,
	 * 14:07:09 gives <year>_2_5_14_7_9.txt.
	 */
	private static String getNombreArchivo(){
		String nombreArchivo;
		Calendar calendario = Calendar.getInstance();
		// Los meses empiezan en 0 (enero = 0)
		int dia = calendario.get(Calendar.DAY_OF_MONTH);
		int mes = calendario.get(Calendar.MONTH);
		int anio = calendario.get(Calendar.YEAR);
		int hora = calendario.get(Calendar.HOUR_OF_DAY);
		int minutos = calendario.get(Calendar.MINUTE);
		int segundos = calendario.get(Calendar.SECOND);

		nombreArchivo = anio + "_" + mes + "_" + dia +"_" + hora + "_" + minutos + "_" + segundos + ".txt";

		return nombreArchivo;
	}
	
}
