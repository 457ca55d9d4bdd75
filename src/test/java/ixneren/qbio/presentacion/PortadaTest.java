/*
 * Tests the cover screen, which is what the activity shows right after an audit is opened. The
 * first test saves its text fields, date and spinners and reads them back after reopening the
 * file. The second checks validation of count fields that depend on yes/no answers. The third
 * opens the GPS screen from the cover's menu and checks its two buttons.
 */
package ixneren.qbio.presentacion;

import static ixneren.qbio.presentacion.Pruebas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PortadaTest {

	private static MiEditText texto(MainActivity a, int id) {
		return (MiEditText) a.findViewById(id);
	}

	private static MiSpinner lista(MainActivity a, int id) {
		return (MiSpinner) a.findViewById(id);
	}

	@Test
	public void guardaLaPortadaYLaMuestraAlReabrir() throws Exception {
		// No drawer switch is needed, because opening the audit lands on the cover.
		MainActivity a = abrir("a.xls");
		texto(a, R.id.etNombreOperador).setText("Finca La Vega");
		texto(a, R.id.edCodigoCooperador).setText("1234");
		((TextView) a.findViewById(R.id.tvValorFecha)).setText("16/12/2026");
		lista(a, R.id.spTiposVisita).setItem("Ordinaria");
		lista(a, R.id.spEsAnunciada).setItem("Sí");
		lista(a, R.id.spTieneCroquis).setItem("No");
		// The looper is idled so that the spinner selection callbacks run before the save.
		esperar();
		menu(a, R.id.btn_guardarPortada);
		assertEquals("GUARDADO", ShadowToast.getTextOfLatestToast());
		assertEquals("Finca La Vega", celda(releer(a), "NombreOperador"));

		cajon(a, MainActivity.EXPLORADOR);
		pulsar(a, "a.xls");
		assertEquals("Finca La Vega", texto(a, R.id.etNombreOperador).getTextoLimpio());
		assertEquals("1234", texto(a, R.id.edCodigoCooperador).getTextoLimpio());
		assertEquals("16/12/2026", ((TextView) a.findViewById(R.id.tvValorFecha)).getText().toString());
		assertEquals("Ordinaria", lista(a, R.id.spTiposVisita).getTexto());
		assertEquals("Sí", lista(a, R.id.spEsAnunciada).getTexto());
		assertEquals("No", lista(a, R.id.spTieneCroquis).getTexto());
		// A spinner left untouched comes back empty after the reload.
		assertEquals("", lista(a, R.id.spTienePac).getTexto());
	}

	@Test
	public void laValidacionMarcaLosNumerosQueDependenDeSuRespuesta() throws Exception {
		MainActivity a = abrir("a.xls");
		// A "Sí" answer requires its count field to be filled and a "No" answer requires it to be
		// empty. An empty count whose question has no answer gets no error, as the check on
		// etNumActasTM shows.
		lista(a, R.id.spTieneCroquis).setItem("Sí");
		lista(a, R.id.spTieneFacturas).setItem("No");
		texto(a, R.id.etNumFacturas).setText("3");
		texto(a, R.id.etNumActasTM).setText("");
		esperar();
		menu(a, R.id.btn_guardarPortada);
		assertEquals("Este campo no puede estar vacío.", texto(a, R.id.etNumCroquis).getError().toString());
		assertEquals("Este campo debe estar vacío.", texto(a, R.id.etNumFacturas).getError().toString());
		assertNull(texto(a, R.id.etNumActasTM).getError());
		// The operator name was never typed, so it also gets an error in the same validation pass.
		assertNotNull(texto(a, R.id.etNombreOperador).getError());

		// A new spinner with no entries that is marked mandatory fails validation.
		MiSpinner sinEntradas = new MiSpinner(a);
		sinEntradas.setObligatorio(true);
		assertFalse(sinEntradas.validar());
	}

	@Test
	public void laPantallaGPSSeAbreDesdeLaPortadaYUsaSusBotones() throws Exception {
		MainActivity a = abrir("a.xls");
		menu(a, R.id.btn_gps);
		assertTrue(pantalla(a) instanceof GPSFragment);
		// The refresh button fills both coordinate fields, and the maps button then builds a view
		// intent whose query is those two values joined by a comma.
		a.findViewById(R.id.btnActualizarGPS).performClick();
		assertEquals("36.835284", texto(a, R.id.etCoordenadaX).getTextoLimpio());
		assertEquals("-2.460095", texto(a, R.id.etCoordenadaY).getTextoLimpio());
		a.findViewById(R.id.btnMaps).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.google.com/maps/?q=36.835284,-2.460095", intent.getDataString());
	}
}
