package ixneren.qbio.fachadas;

import java.util.ArrayList;

/**
 * Undo/redo history of at most MAX (15) texts. pos marks the current entry.
 */
public class FachadaDeshacer {
	private int pos = 0;
	private int MAX = 15;
	private ArrayList<String> historial = new ArrayList<String>();
	
	public FachadaDeshacer(){
	}
	
	/**
	 * Appending drops the entries after pos, which only redo could reach, and moves pos to the
	 * newest entry. Past 15 the oldest is dropped and pos shifts back, so it still points at the
	 * newest.
	 */
	public void aniadir(String texto){
		while (this.historial.size() > this.pos + 1)
			this.historial.remove(this.historial.size() - 1);
		this.historial.add(texto);
		this.pos = this.historial.size() - 1;
		if (this.historial.size() > MAX){
			this.historial.remove(0);
			this.pos--;
		}
	}
	
	/**
	 * Null while the history is empty, as when loaded text is no snapshot.
	 */
	public String deshacer(){
		return this.historial.isEmpty() ? null : this.historial.get(this.decrementar());
	}
	/**
	 * Stops at 0, so undoing at the start returns the oldest entry again.
	 */
	private int decrementar(){
		if (this.pos > 0)
			this.pos--;
		return this.pos;
	}
	
	private int incrementar(){
		if (this.pos < this.historial.size()-1)
			this.pos++;
		return this.pos;
	}

	public String rehacer(){
		return this.historial.isEmpty() ? null : this.historial.get(this.incrementar());
	}
}
