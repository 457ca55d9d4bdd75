/*
 * Holds three text fields describing a repeated deficiency and a reference to the Auditoria it
 * belongs to. With no constructor, all fields are null until set.
 */
package ixneren.qbio.modelos;

public class DeficienciaReiterada {
	private String informeYNumero;
	private String clasificacion;
	private String numero;
	
	/**
	 * Not filled in by Auditoria.setDeficienciasReiteradas; callers must set it themselves.
	 */
	private Auditoria auditoria;
	
	public Auditoria getAuditoria() {
		return auditoria;
	}
	public void setAuditoria(Auditoria auditoria) {
		this.auditoria = auditoria;
	}
	public String getClasificacion() {
		return clasificacion;
	}
	public void setClasificacion(String clasificacion) {
		this.clasificacion = clasificacion;
	}
	
	public String getInformeYNumero() {
		return informeYNumero;
	}
	public void setInformeYNumero(String informeYNumero) {
		this.informeYNumero = informeYNumero;
	}
	
	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	
}
