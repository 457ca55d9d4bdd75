package ixneren.qbio.modelos;

import java.util.ArrayList;

/**
 * The checklist of an audit: its control points in workbook order.
 */
public class ListaVerificacion {
	private ArrayList<PuntoControl> puntosControl = new ArrayList<PuntoControl>();

	public ArrayList<PuntoControl> getPuntosControl() {
		return puntosControl;
	}
}
