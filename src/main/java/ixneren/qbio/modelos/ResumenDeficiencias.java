/*
 * Plain data holder for one row of the deficiency summary shown on the closing screen: a report
 * identifier plus closed and pending values, all kept as strings, and a reference to an Auditoria.
 */
package ixneren.qbio.modelos;

public class ResumenDeficiencias {
	private Auditoria auditoria;
	
	private String informe;
	private String cerradas;
	private String pendientes;
	
	public ResumenDeficiencias(){
		
	}
	
	public String getCerradas() {
		return cerradas;
	}
	public void setCerradas(String cerradas) {
		this.cerradas = cerradas;
	}
	public String getPendientes() {
		return pendientes;
	}
	public void setPendientes(String pendientes) {
		this.pendientes = pendientes;
	}
	public String getInforme() {
		return informe;
	}
	public void setInforme(String informe) {
		this.informe = informe;
	}

	public Auditoria getAuditoria() {
		return auditoria;
	}

	public void setAuditoria(Auditoria auditoria) {
		this.auditoria = auditoria;
	}
	
	

}
