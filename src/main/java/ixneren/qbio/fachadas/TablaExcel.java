/*
 * Holds the column list of a table read from a sheet.
 */
package ixneren.qbio.fachadas;

import java.util.ArrayList;

public class TablaExcel {
	private ArrayList<DatoExcel> columnas;
	
	public TablaExcel(){
	}

	public ArrayList<DatoExcel> getColumnas() {
		return columnas;
	}

	public void setColumnas(ArrayList<DatoExcel> columnas) {
		this.columnas = columnas;
	}
	/**
	 * Treats nombre as a regular expression matched against the whole column name, and returns the
	 * first match or null.
	 */
	public DatoExcel getColumnaXNombre(String nombre){
		DatoExcel res = null;
		
		for (DatoExcel dato : this.columnas){
			if (dato.getNombre().matches(nombre)){
				res = dato;
				break;
			}	
		}
		
		return res;
	}
}
