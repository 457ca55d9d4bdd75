/*
 * Pairs an observation text with its value; both are public fields set by the constructor.
 */
package ixneren.qbio.modelos;

public class PosibleObservacion {
	public String observacion;
	public String valor;
	
	public PosibleObservacion(String observacion, String valor){
		this.observacion = observacion;
		this.valor = valor;
	}
}
