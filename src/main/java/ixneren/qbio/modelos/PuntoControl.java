package ixneren.qbio.modelos;

import java.util.ArrayList;

/**
 * A control point of the checklist: its code, text and classification, the value and observation
 * the inspector gives it, and the observations that can be picked for it.
 */
public class PuntoControl {
	private String codigo;
	private String texto;
	private String clasificacion;
	private String valor;
	private String observacion;
	private ArrayList<PosibleObservacion> posiblesObservaciones = new ArrayList<PosibleObservacion>();

	public PuntoControl(String codigo, String texto, String clasificacion, String valor, String observacion) {
		this.codigo = codigo;
		this.texto = texto;
		this.clasificacion = clasificacion;
		this.valor = valor;
		this.observacion = observacion;
	}

	public String getCodigo() {
		return codigo;
	}
	public String getTexto() {
		return texto;
	}
	public String getClasificacion() {
		return clasificacion;
	}
	public String getValor() {
		return valor;
	}
	public void setValor(String valor) {
		this.valor = valor;
	}
	public String getObservacion() {
		return observacion;
	}
	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}
	public ArrayList<PosibleObservacion> getPosiblesObservaciones() {
		return posiblesObservaciones;
	}
}
