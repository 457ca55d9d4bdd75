/*
 * Holds the data of one inspection visit as a plain bean: header fields, document flags with their
 * counts, a signature bitmap, a workbook, and child lists of PCC, ResumenDeficiencias and
 * DeficienciaReiterada objects. The constructor fixes the file location and gives the three child
 * lists and several text fields non-null starting values. Every other field stays null until its
 * setter runs. Getters and setters pass references straight through, so a list handed out or
 * stored here is the same object the caller holds.
 */
package ixneren.qbio.modelos;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class Auditoria {
	/**
	 * Not created by the constructor, unlike pccs and the two deficiency lists, so it is null
	 * until setNoconformidades is called.
	 */
	private ArrayList<NoConformidad> noconformidades;
	private String fecha;
	private String numOperador;
	private String numVisita;
	/**
	 * Only held here; nothing in this class reads or writes the workbook.
	 */
	private HSSFWorkbook workbook;
	private String nombreOperador;
	private String nombreRepresentante;
	private String inspector;
	private String otrasPersonas;
	private String duracion;
	private String numeroInspectores;
	private String tipoVisita;
	/**
	 * The yes/no answers are Boolean wrappers, so they can be null while unanswered; a caller that
	 * unboxes one before it is set gets a NullPointerException.
	 */
	private Boolean anunciada;
	private Boolean tieneTomaMuestras;
	private String tipoTomaMuestra;
	private Boolean croquis;
	private Boolean docSemillas;
	
	private Boolean facturasCompraVenta;
	private Boolean actaTomaMuestra;
	private Boolean otrosDocs;
	/**
	 * Document counts are stored as strings, so no numeric parsing or range check happens here.
	 */
	private String numCroquis;
	private String numDocsSemillas;
	private String numFacturas;
	private String numTomasMuestra;
	private String numOtrosDocs;
	
	private String informeAnterior;
	private Boolean tienePAC;
	/**
	 * Null until setFirmaOperador is called.
	 */
	private Bitmap firmaOperador;
	private String nombreTecnico;
	
	/**
	 * Kept apart and combined only by getRutaCompleta.
	 */
	private String nombreArchivo;
	private String rutaArchivo;
	
	private ListaVerificacion listaVerificacion;
	private ArrayList<PCC> pccs;
	private String notas;
	private String nivelRiesgoAnd;
	private String observacionesPCC;
	private Boolean tomaMuestraPCCAnd;
	private String fechaEvaluacionAACC;
	private String evaluacionAACC;
	
	
	/**
	 * These two lists, like pccs, are non-null after construction unless a setter replaces them
	 * with null.
	 */
	private ArrayList<ResumenDeficiencias> resumenesDeficiencias;
	private ArrayList<DeficienciaReiterada> deficienciasReiteradas;
	private String detalleOtrosDocs;

	
	/**
	 * Only pccs, resumenesDeficiencias and deficienciasReiteradas get empty lists, and only fecha,
	 * the two names, inspector, otrasPersonas, tipoVisita and tipoTomaMuestra get empty strings.
	 * Callers can read those without a null check.
	 */
	public Auditoria(String rutaArchivo, String nombreArchivo){
		this.nombreArchivo = nombreArchivo;
		this.rutaArchivo = rutaArchivo;
		this.pccs = new ArrayList<PCC>();
		this.resumenesDeficiencias = new ArrayList<ResumenDeficiencias>();
		this.deficienciasReiteradas = new ArrayList<DeficienciaReiterada>();
		this.fecha = "";
		this.nombreOperador = "";
		this.nombreRepresentante="";
		this.inspector = "";
		this.otrasPersonas = "";
		this.tipoVisita = "";
		this.tipoTomaMuestra = "";
	}
	
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	
	public ArrayList<NoConformidad> getNoConformidades() {
		return noconformidades;
	}
	/**
	 * Spelled with a lowercase c, unlike getNoConformidades.
	 */
	public void setNoconformidades(ArrayList<NoConformidad> noconformidades) {
		this.noconformidades = noconformidades;
	}

	public String getNumOperador() {
		return numOperador;
	}
	public void setNumOperador(String numOperador) {
		this.numOperador = numOperador;
	}
	public String getNumVisita() {
		return numVisita;
	}
	public void setNumVisita(String numVisita) {
		this.numVisita = numVisita;
	}
	public HSSFWorkbook getWorkbook() {
		return workbook;
	}
	public void setWorkbook(HSSFWorkbook workbook) {
		this.workbook = workbook;
	}
	/**
	 * Throws IndexOutOfBoundsException when pos is outside the list, and NullPointerException
	 * while no list has been set.
	 */
	public NoConformidad getNoConformidad(int pos){
		return this.noconformidades.get(pos);
	}
	public String getNombreOperador() {
		return nombreOperador;
	}
	public void setNombreOperador(String nombreOperador) {
		this.nombreOperador = nombreOperador;
	}
	
	public String getNombreRepresentante() {
		return nombreRepresentante;
	}


	public void setNombreRepresentante(String nombreRepresentante) {
		this.nombreRepresentante = nombreRepresentante;
	}


	public String getInspector() {
		return inspector;
	}
	public void setInspector(String inspector) {
		this.inspector = inspector;
	}
	public String getOtrasPersonas() {
		return otrasPersonas;
	}
	public void setOtrasPersonas(String otrasPersonas) {
		this.otrasPersonas = otrasPersonas;
	}
	public String getDuracion() {
		return duracion;
	}
	public void setDuracion(String duracion) {
		this.duracion = duracion;
	}
	public String getNumeroInspectores() {
		return numeroInspectores;
	}
	public void setNumeroInspectores(String numeroInspectores) {
		this.numeroInspectores = numeroInspectores;
	}
	public Boolean esAnunciada() {
		return anunciada;
	}
	public void setAnunciada(Boolean anunciada) {
		this.anunciada = anunciada;
	}
	public String getTipoVisita() {
		return tipoVisita;
	}
	public void setTipoVisita(String tipoVisita) {
		this.tipoVisita = tipoVisita;
	}
	public Boolean tieneTomaMuestras() {
		return this.tieneTomaMuestras;
	}
	public void setTieneTomaMuestras(Boolean tieneTomaMuestras) {
		this.tieneTomaMuestras = tieneTomaMuestras;
	}
	public String getTipoTomaMuestra() {
		return this.tipoTomaMuestra;
	}
	public void setTipoTomaMuestra(String tipoTomaMuestra) {
		this.tipoTomaMuestra = tipoTomaMuestra;
	}
	public Boolean tieneCroquis() {
		return this.croquis;
	}
	/**
	 * Pairs with tieneCroquis; several Boolean accessors use a tiene or es prefix instead of get.
	 */
	public void setCroquis(Boolean croquis) {
		this.croquis = croquis;
	}
	public Boolean tieneDocSemillas() {
		return this.docSemillas;
	}
	public void setTieneDocSemillas(Boolean docSemillas) {
		this.docSemillas = docSemillas;
	}
	
	public Boolean tieneFacturasCompraVenta() {
		return facturasCompraVenta;
	}
	public void setFacturasCompraVenta(Boolean facturasCompraVenta) {
		this.facturasCompraVenta = facturasCompraVenta;
	}
	public Boolean tieneActaTomaMuestra() {
		return actaTomaMuestra;
	}
	public void setTieneActaTomaMuestra(Boolean actaTomaMuestra) {
		this.actaTomaMuestra = actaTomaMuestra;
	}
	public Boolean tieneOtrosDocs() {
		return otrosDocs;
	}
	public void setOtrosDocs(Boolean otros) {
		this.otrosDocs = otros;
	}
	public String getInformeAnterior() {
		return informeAnterior;
	}
	public void setInformeAnterior(String informeAnterior) {
		this.informeAnterior = informeAnterior;
	}
	public Boolean tienePAC() {
		return this.tienePAC;
	}

	public void setTienePAC(Boolean tienePAC) {
		this.tienePAC = tienePAC;
	}

	public Bitmap getFirmaOperador() {
		return firmaOperador;
	}
	public void setFirmaOperador(Bitmap firmaOperador) {
		this.firmaOperador = firmaOperador;
	}
	public String getNombreTecnico() {
		return nombreTecnico;
	}
	public void setNombreTecnico(String nombreTecnico) {
		this.nombreTecnico = nombreTecnico;
	}
	public String getNumCroquis() {
		return numCroquis;
	}
	public void setNumCroquis(String numCroquis) {
		this.numCroquis = numCroquis;
	}
	public String getNumDocsSemillas() {
		return numDocsSemillas;
	}
	public void setNumDocsSemillas(String numDocsSemillas) {
		this.numDocsSemillas = numDocsSemillas;
	}
	public String getNumFacturas() {
		return numFacturas;
	}
	public void setNumFacturas(String numFacturas) {
		this.numFacturas = numFacturas;
	}
	/**
	 * Reads and writes numTomasMuestra; the accessor names differ from the field name.
	 */
	public String getNumActasTM() {
		return numTomasMuestra;
	}
	public void setNumActasTM(String numTomasMuestra) {
		this.numTomasMuestra = numTomasMuestra;
	}
	public String getNumOtrosDocs() {
		return numOtrosDocs;
	}
	public void setNumOtrosDocs(String numOtrosDocs) {
		this.numOtrosDocs = numOtrosDocs;
	}
	public String getNombreArchivo() {
		return nombreArchivo;
	}
	public void setNombreArchivo(String nombreArchivo) {
		this.nombreArchivo = nombreArchivo;
	}
	/**
	 * Returned as the caller passed it; a trailing separator is not trimmed, so it leads to a
	 * doubled separator in getRutaCompleta.
	 */
	public String getRutaArchivo() {
		return rutaArchivo;
	}
	public void setRutaArchivo(String rutaArchivo) {
		this.rutaArchivo = rutaArchivo;
	}
	/**
	 * Joins the folder and file name with the platform separator: rutaArchivo "/sdcard/qbio" and
	 * nombreArchivo "a1.xls" give "/sdcard/qbio/a1.xls". A null part appears as the text "null" in
	 * the result.
	 */
	public String getRutaCompleta(){
		return this.rutaArchivo + File.separator + this.nombreArchivo;
	}

	public ListaVerificacion getListaVerificacion() {
		return listaVerificacion;
	}

	public void setListaVerificacion(ListaVerificacion listaVerificacion) {
		this.listaVerificacion = listaVerificacion;
	}

	public String getNotas() {
		return notas;
	}

	public void setNotas(String notas) {
		this.notas = notas;
	}

	public String getObservacionesPCC() {
		return observacionesPCC;
	}

	public void setObservacionesPCC(String observacionesPCC) {
		this.observacionesPCC = observacionesPCC;
	}

	public String getNivelRiesgoAnd() {
		return nivelRiesgoAnd;
	}

	public void setNivelRiesgoAnd(String nivelRiesgoAnd) {
		this.nivelRiesgoAnd = nivelRiesgoAnd;
	}

	/**
	 * Returns the stored list, so adding to it changes this audit directly.
	 */
	public ArrayList<PCC> getPccs() {
		return pccs;
	}

	/**
	 * Stores the list as given; the auditoria back reference of each PCC is not set here.
	 */
	public void setPccs(ArrayList<PCC> pccs) {
		this.pccs = pccs;
	}

	public Boolean getTomaMuestraPCCAnd() {
		return tomaMuestraPCCAnd;
	}

	public void setTomaMuestraPCCAnd(Boolean tomaMuestraPCCAnd) {
		this.tomaMuestraPCCAnd = tomaMuestraPCCAnd;
	}

	public String getFechaEvaluacionAACC() {
		return fechaEvaluacionAACC;
	}

	public void setFechaEvaluacionAACC(String fechaEvaluacionAACC) {
		this.fechaEvaluacionAACC = fechaEvaluacionAACC;
	}

	public String getEvaluacionAACC() {
		return evaluacionAACC;
	}

	public void setEvaluacionAACC(String evaluacionAACC) {
		this.evaluacionAACC = evaluacionAACC;
	}

	public ArrayList<ResumenDeficiencias> getResumenesDeficiencias() {
		return resumenesDeficiencias;
	}

	/**
	 * Replacing the list discards the empty one made by the constructor, and passing null makes
	 * later getters return null.
	 */
	public void setResumenesDeficiencias(
			ArrayList<ResumenDeficiencias> resumenesDeficiencias) {
		this.resumenesDeficiencias = resumenesDeficiencias;
	}

	/**
	 * Like getPccs, returns the stored list itself.
	 */
	public ArrayList<DeficienciaReiterada> getDeficienciasReiteradas() {
		return deficienciasReiteradas;
	}

	public void setDeficienciasReiteradas(
			ArrayList<DeficienciaReiterada> deficienciasReiteradas) {
		this.deficienciasReiteradas = deficienciasReiteradas;
	}

	public String getDetalleOtrosDocs() {
		return detalleOtrosDocs;
	}

	public void setDetalleOtrosDocs(String detalleOtrosDocs) {
		this.detalleOtrosDocs = detalleOtrosDocs;
	}

}
