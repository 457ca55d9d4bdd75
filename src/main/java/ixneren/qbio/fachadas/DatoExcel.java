/*
 * Wraps one named piece of spreadsheet data together with where it lives: a single cell, a text
 * box or a list of cell areas. The two-argument constructor checks the runtime type of the
 * component and records the matching TipoGrafico, and it is the only place that sets it. The
 * three-argument constructor adds the TipoDato on top. getCeldas turns a stored area into the cell
 * references that share the first column of the first area.
 */
package ixneren.qbio.fachadas;

import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFTextbox;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Textbox;
import org.apache.poi.ss.util.AreaReference;
import org.apache.poi.ss.util.CellReference;

public class DatoExcel {
	public enum TipoGrafico {Celda,CajaTexto, Area};
	public enum TipoDato {Simple,Lista};
	
	private String nombre;
	private TipoGrafico tipoGrafico;
	private HSSFTextbox cajaTexto;
	private Cell celda;
	private TipoDato tipoDato;
	private ArrayList<AreaReference> areas;
	
	

	public DatoExcel(){
	}
	
	public DatoExcel(String nombre){
		this.nombre = nombre;
	}
	/**
	 * A list is accepted only when it is non-empty and its first element is an AreaReference;
	 * later elements are not checked. An empty list, or any other type, ends in an Exception
	 * naming the class.
	 */
	public DatoExcel(String nombre,Object componente) throws Exception{
		this(nombre);
		
		if (componente instanceof Cell){
			this.tipoGrafico = TipoGrafico.Celda;
			this.celda = (Cell) componente;
		}
		else if ((componente instanceof Textbox) || (componente instanceof HSSFTextbox)){
			this.tipoGrafico = TipoGrafico.CajaTexto;
			this.cajaTexto = (HSSFTextbox) componente;
		}
		else if (componente instanceof ArrayList){
			this.areas = (ArrayList<AreaReference>) componente;
			
			if ((this.areas.size() > 0) && (this.areas.get(0) instanceof AreaReference))
				this.tipoGrafico = TipoGrafico.Area;
			else
				throw new Exception("Se esperarba un Arraylist<AreaReference> con al menos un elemento. Es de tipo " + componente.getClass().getName());
		}
		else
			throw new Exception("No se reconoce el componente gráfico asociado al DatoExcel. Es de tipo " + componente.getClass().getName());
	}
	
	public DatoExcel(String nombre,Object componente, TipoDato tipoDato) throws Exception{
		this(nombre, componente);
		this.tipoDato = tipoDato;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	/**
	 * Null for objects built without a component, and setting the cell, text box or areas
	 * afterwards does not update it.
	 */
	public TipoGrafico getTipoGrafico() {
		return tipoGrafico;
	}

	public Cell getCelda() {
		return celda;
	}

	public void setCelda(Cell celda) {
		this.celda = celda;
	}

	public HSSFTextbox getCajaTexto() {
		return cajaTexto;
	}

	public void setCajaTexto(HSSFTextbox cajaTexto) {
		this.cajaTexto = cajaTexto;
	}

	public TipoDato getTipoDato() {
		return tipoDato;
	}

	public void setTipoDato(TipoDato tipoDato) {
		this.tipoDato = tipoDato;
	}

	public ArrayList<AreaReference> getAreas() {
		return areas;
	}

	public void setAreas(ArrayList<AreaReference> areas) {
		this.areas = areas;
	}
	/**
	 * Keeps the cells of area numeroArea whose column equals the first column of area 0. Example:
	 * area 0 B2:D4 and area 1 B6:C7 give B6 and B7.
	 */
	public ArrayList<CellReference> getCeldas(int numeroArea){
		CellReference[] cr = this.areas.get(numeroArea).getAllReferencedCells();
		
		ArrayList<CellReference> celdas = new ArrayList<CellReference>();
		
		int minCol = this.areas.get(0).getFirstCell().getCol();
		
		// Solo se toman las celdas que están en la primera columna de la primera área
		for (int i = 0; i < cr.length; i++) {
			if (cr[i].getCol() == minCol)
				celdas.add(cr[i]);
		}
		
		return celdas;
	}
}
