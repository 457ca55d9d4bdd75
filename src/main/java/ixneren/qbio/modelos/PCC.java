/*
 * Holds one PCC with its description, the detectado, critico and tomaMuestra flags, and a back
 * reference to its audit. toString labels the description from the critico and tomaMuestra flags.
 */
package ixneren.qbio.modelos;

public class PCC {
	private String descripcion;
	private Boolean detectado;
	
	private Boolean critico;
	private Boolean tomaMuestra;
	
	private Auditoria auditoria;
	
	
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	public Boolean getDetectado() {
		return detectado;
	}
	public void setDetectado(Boolean detectado) {
		this.detectado = detectado;
	}
	public Auditoria getAuditoria() {
		return auditoria;
	}
	public void setAuditoria(Auditoria auditoria) {
		this.auditoria = auditoria;
	}
	public Boolean getCritico() {
		return critico;
	}
	public void setCritico(Boolean critico) {
		this.critico = critico;
	}
	public Boolean getTomaMuestra() {
		return tomaMuestra;
	}
	public void setTomaMuestra(Boolean tomaMuestra) {
		this.tomaMuestra = tomaMuestra;
	}
	
	@Override
	public String toString() {
		// critico and tomaMuestra are unboxed, so either being null throws NullPointerException.
		// Example: "Silo" with critico true and tomaMuestra false prints "Silo (A)", and with both
		// true prints "Silo (A + TM)".
		if (this.critico && this.tomaMuestra){
			return this.descripcion + " (A + TM)";
		}else{
			if (this.critico){
				return this.descripcion + " (A)";
			}else{
				if (this.tomaMuestra){
					return this.descripcion + " (TM)";
				}else{
					return this.descripcion;
				}
			}
				
		}
	}
	
}
