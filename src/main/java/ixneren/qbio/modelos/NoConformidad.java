/*
 * Plain holder of one non-conformity as text fields. FachadaExcel fills its number, requisite,
 * description and type from the NC_ table, and its cause, action, responsible and deadline from
 * the AC_ table.
 */
package ixneren.qbio.modelos;

/**
 * A non-conformity of the audit with its corrective action. Kept as Gson JSON across recreation,
 * so the link to its audit is transient and stays out of it.
 */
public class NoConformidad {
	/**
	 * Kept as text. generarNoConformidades reads it as an integer only when it parses, and
	 * leerAccionesCorrectivas pairs AC_ rows with it by string equality.
	 */
	private String numero;
	private String descripcion;
	private String requisito;
	private String tipo;
	private String accion;
	private String causa;
	private String responsable;
	private String plazo;
	/**
	 * Gson skips transient fields, so after restoring from JSON this is null until setAuditoria is
	 * called again.
	 */
	private transient Auditoria auditoria;

	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getRequisito() {
		return requisito;
	}
	public void setRequisito(String requisito) {
		this.requisito = requisito;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getAccion() {
		return accion;
	}
	public void setAccion(String accion) {
		this.accion = accion;
	}
	public String getCausa() {
		return causa;
	}
	public void setCausa(String causa) {
		this.causa = causa;
	}
	public String getResponsable() {
		return responsable;
	}
	public void setResponsable(String responsable) {
		this.responsable = responsable;
	}
	public String getPlazo() {
		return plazo;
	}
	public void setPlazo(String plazo) {
		this.plazo = plazo;
	}
	public Auditoria getAuditoria() {
		return auditoria;
	}
	public void setAuditoria(Auditoria auditoria) {
		this.auditoria = auditoria;
	}
}
