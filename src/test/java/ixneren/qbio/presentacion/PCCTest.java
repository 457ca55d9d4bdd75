/*
 * Tests the PCC screen: the template lists four rows, and choosing the TM answer and a risk level
 * offers to fill in every row's Detectado spinner. Accepting that offer, overriding a row by hand
 * and saving are then checked against the values shown after the file is reopened.
 */
package ixneren.qbio.presentacion;

import static ixneren.qbio.presentacion.Pruebas.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PCCTest {

	/**
	 * The Detectado spinner of one row in llPCCs.
	 */
	private static MiSpinner detectado(MainActivity a, int fila) {
		return (MiSpinner) ((LinearLayout) a.findViewById(R.id.llPCCs)).getChildAt(fila).findViewById(R.id.spDetectadoPCC);
	}

	private static void elegir(MainActivity a, int id, String valor) {
		((MiSpinner) a.findViewById(id)).setItem(valor);
		// The looper is idled so that selection listeners and any dialog they post run before the
		// caller goes on.
		esperar();
	}

	/**
	 * Accepts the latest dialog, so it must follow an elegir that made the app show the
	 * autocomplete offer.
	 */
	private static void aceptarAutocompletar() {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
	}

	@Test
	public void autocompletaSegunElRiesgoYGuardaLosPCCs() throws Exception {
		MainActivity a = abrir("a.xls");
		cajon(a, MainActivity.PCC);
		assertTrue(pantalla(a) instanceof PCCFragment);
		LinearLayout pccs = (LinearLayout) a.findViewById(R.id.llPCCs);
		assertEquals(4, pccs.getChildCount());
		assertEquals("Almacén de insumos (A + TM)", ((TextView) pccs.getChildAt(0).findViewById(R.id.tvDescripcionPCC)).getText().toString());

		elegir(a, R.id.spPccTMAnd, "Sí");
		elegir(a, R.id.spNivelRiesgoAnd, "Alto");
		// With "Sí" and "Alto" only row 0 is set to "Sí"; rows 1 and 2 stay blank.
		aceptarAutocompletar();
		assertEquals("Sí", detectado(a, 0).getTexto());
		assertEquals("", detectado(a, 1).getTexto());
		assertEquals("", detectado(a, 2).getTexto());

		// Changing the level to "Bajo" sets all four rows to "No", overwriting row 0's earlier
		// "Sí".
		elegir(a, R.id.spNivelRiesgoAnd, "Bajo");
		aceptarAutocompletar();
		for (int i = 0; i < 4; i++)
			assertEquals("No", detectado(a, i).getTexto());

		// A manual change after autocompletion is what gets saved, as the reload check on row 2
		// shows.
		detectado(a, 2).setItem("Sí");
		((MiEditText) a.findViewById(R.id.etObservacionesPCC)).setText("Revisar el agua");
		menu(a, R.id.btnGuardarPCC);

		cajon(a, MainActivity.EXPLORADOR);
		pulsar(a, "a.xls");
		cajon(a, MainActivity.PCC);
		assertEquals("Bajo", ((MiSpinner) a.findViewById(R.id.spNivelRiesgoAnd)).getTexto());
		assertEquals("Sí", ((MiSpinner) a.findViewById(R.id.spPccTMAnd)).getTexto());
		assertEquals("Revisar el agua", ((MiEditText) a.findViewById(R.id.etObservacionesPCC)).getTextoLimpio());
		assertEquals("No", detectado(a, 1).getTexto());
		assertEquals("Sí", detectado(a, 2).getTexto());
	}
}
