/*
 * Tests the checklist screen: the template gives six points, each labelled with its code and type.
 * The first test saves a value and an observation, and picks a stock observation from a selector
 * opened with the S key for the focused point. All of them come back after the file is reopened.
 * The second checks that each point's evidence button opens the evidence screen for that point's
 * code.
 */
package ixneren.qbio.presentacion;

import static ixneren.qbio.presentacion.Pruebas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PuntoControlTest {

	/**
	 * The row view of one checklist point in llPCCs order; the helpers below look up its value
	 * spinner and its observation field.
	 */
	private static View punto(MainActivity a, int fila) {
		return ((LinearLayout) a.findViewById(R.id.llPuntosControl)).getChildAt(fila);
	}

	private static MiSpinner valor(MainActivity a, int fila) {
		return (MiSpinner) punto(a, fila).findViewById(R.id.spValorPC);
	}

	private static MiEditText observacion(MainActivity a, int fila) {
		return (MiEditText) punto(a, fila).findViewById(R.id.etObservacionPC);
	}

	@Test
	public void muestraLosPuntosYGuardaValoresYObservacionesDelSelector() throws Exception {
		MainActivity a = abrir("a.xls");
		cajon(a, MainActivity.LISTADOLV);
		assertTrue(pantalla(a) instanceof PuntoControlFragment);
		assertEquals(6, ((LinearLayout) a.findViewById(R.id.llPuntosControl)).getChildCount());
		// The label joins the point's code and its type in brackets.
		assertEquals("1.1 (Infracción)", ((TextView) punto(a, 0).findViewById(R.id.tvCodigoPC)).getText().toString());

		valor(a, 0).setItem("C");
		observacion(a, 0).setText("Todo en regla");
		// Focus picks the point that the S key acts on, so the selector is titled with row 1's
		// code, 1.2.
		observacion(a, 1).requestFocus();
		a.onKeyDown(KeyEvent.KEYCODE_S, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
		esperar();
		ShadowAlertDialog selector = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1.2", selector.getTitle().toString());
		assertEquals(2, selector.getItems().length);
		// Picking the second of the two entries writes its text into the observation, and the
		// point's value becomes NC as well.
		selector.clickOnItem(1);
		esperar();
		assertEquals("Faltan registros del año anterior", observacion(a, 1).getTextoLimpio());
		assertEquals("NC", valor(a, 1).getTexto());
		menu(a, R.id.btnGuardarLV);

		cajon(a, MainActivity.EXPLORADOR);
		pulsar(a, "a.xls");
		cajon(a, MainActivity.LISTADOLV);
		assertEquals("C", valor(a, 0).getTexto());
		assertEquals("Todo en regla", observacion(a, 0).getTextoLimpio());
		assertEquals("NC", valor(a, 1).getTexto());
		assertEquals("Faltan registros del año anterior", observacion(a, 1).getTextoLimpio());
		// A point left untouched reloads with an empty value.
		assertEquals("", valor(a, 2).getTexto());
	}

	@Test
	public void cadaPuntoAbreSusEvidencias() throws Exception {
		MainActivity a = abrir("a.xls");
		cajon(a, MainActivity.LISTADOLV);
		punto(a, 2).findViewById(R.id.btnEvidenciasPC).performClick();
		esperar();
		assertTrue(pantalla(a) instanceof EvidenciasFragment);
		// The evidence screen gets the point's code, "2.1" for the third row, as the PARAM_PC
		// argument.
		assertEquals("2.1", pantalla(a).getArguments().getString(MainActivity.PARAM_PC));
	}
}
