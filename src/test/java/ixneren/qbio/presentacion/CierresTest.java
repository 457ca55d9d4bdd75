/*
 * Drives the closing screen of an audit opened with abrir through the drawer. It fills the
 * screen's fields and the rows of the deficiency summary and repeated-deficiency lists, saves from
 * the menu and rereads the workbook to check named cells and columns. Rows are added by clicking
 * the add images and removed by checking a row and clicking the remove image. The row limits are
 * checked in a separate test.
 */
package ixneren.qbio.presentacion;

import static ixneren.qbio.presentacion.Pruebas.*;
import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CierresTest {

	private static LinearLayout filas(MainActivity a, int id) {
		return (LinearLayout) a.findViewById(id);
	}

	/**
	 * Field with the given id inside row fila of the list with id lista.
	 */
	private static MiEditText campo(MainActivity a, int lista, int fila, int id) {
		return (MiEditText) filas(a, lista).getChildAt(fila).findViewById(id);
	}

	/**
	 * Clicks the image veces times in a row, then calls esperar once.
	 */
	private static void pulsarImagen(MainActivity a, int id, int veces) {
		for (int i = 0; i < veces; i++)
			a.findViewById(id).performClick();
		esperar();
	}

	@Test
	public void guardaLasFilasYTrasBorrarUnaElArchivoTieneLoQueMuestraLaPantalla() throws Exception {
		MainActivity a = abrir("a.xls");
		cajon(a, MainActivity.CIERRES);
		assertTrue(pantalla(a) instanceof CierresFragment);
		((TextView) a.findViewById(R.id.tvValorFechaEvaluacion)).setText("01/12/2026");
		((MiEditText) a.findViewById(R.id.etEvaluacionAACC)).setText("Acciones eficaces");
		pulsarImagen(a, R.id.imgAniadirResumen, 2);
		// A new summary row starts with a prefilled report number, which the test then overwrites.
		assertEquals("AGR02/ECOAND//V-", campo(a, R.id.llResumenDeficiencias, 0, R.id.etNumeroInformeDeficiencia).getTextoLimpio());
		campo(a, R.id.llResumenDeficiencias, 0, R.id.etNumeroInformeDeficiencia).setText("V-1");
		campo(a, R.id.llResumenDeficiencias, 1, R.id.etNumeroInformeDeficiencia).setText("V-2");
		campo(a, R.id.llResumenDeficiencias, 1, R.id.etDeficienciasCerradas).setText("3");
		pulsarImagen(a, R.id.imgAniadirReiterada, 1);
		campo(a, R.id.llDeficienciasReiteradas, 0, R.id.etNumeroReiterada).setText("7");
		((MiSpinner) filas(a, R.id.llDeficienciasReiteradas).getChildAt(0).findViewById(R.id.spClasificacionReiterada)).setItem("Infracción");
		esperar();
		menu(a, R.id.btnGuardarCierres);
		HSSFWorkbook wb = releer(a);
		assertEquals("Acciones eficaces", celda(wb, "EvaluacionAACC"));
		assertEquals("01/12/2026", celda(wb, "FechaEvaluacionAACC"));
		assertEquals("V-2", columna(wb, "RES_Informe", 1));
		assertEquals("Infracción", columna(wb, "REI_Clasificacion", 0));

		((CheckBox) filas(a, R.id.llResumenDeficiencias).getChildAt(0).findViewById(R.id.chkEliminarResumenDef)).setChecked(true);
		pulsarImagen(a, R.id.imgEliminarResumen, 1);
		menu(a, R.id.btnGuardarCierres);
		wb = releer(a);
		assertEquals("V-2", columna(wb, "RES_Informe", 0));
		assertEquals("3", columna(wb, "RES_Cerradas", 0));
		assertEquals("", columna(wb, "RES_Informe", 1));

		// Going to the explorer and reopening a.xls rebuilds the screen from the file, so the row
		// counts and field values show what was saved.
		cajon(a, MainActivity.EXPLORADOR);
		pulsar(a, "a.xls");
		cajon(a, MainActivity.CIERRES);
		assertEquals(1, filas(a, R.id.llResumenDeficiencias).getChildCount());
		assertEquals(1, filas(a, R.id.llDeficienciasReiteradas).getChildCount());
		assertEquals("7", campo(a, R.id.llDeficienciasReiteradas, 0, R.id.etNumeroReiterada).getTextoLimpio());
		assertEquals("Acciones eficaces", ((MiEditText) a.findViewById(R.id.etEvaluacionAACC)).getTextoLimpio());
	}

	@Test
	public void noPasaDeCincoResumenesNiDeTresReiteradas() throws Exception {
		MainActivity a = abrir("a.xls");
		cajon(a, MainActivity.CIERRES);
		// Six clicks against a limit of five: the sixth adds no row and shows the toast; four
		// clicks against a limit of three do the same for the repeated list.
		pulsarImagen(a, R.id.imgAniadirResumen, 6);
		assertEquals(5, filas(a, R.id.llResumenDeficiencias).getChildCount());
		assertEquals("Se ha alcanzado el número máximo de filas para el historial de deficiencias", ShadowToast.getTextOfLatestToast());
		pulsarImagen(a, R.id.imgAniadirReiterada, 4);
		assertEquals(3, filas(a, R.id.llDeficienciasReiteradas).getChildCount());
		assertEquals("Se ha alcanzado el número máximo de filas para el historial de reiteradas", ShadowToast.getTextOfLatestToast());
	}
}
