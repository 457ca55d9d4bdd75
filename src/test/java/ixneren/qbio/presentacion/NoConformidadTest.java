/*
 * Tests the non-conformity screen through the shared helpers in Pruebas, acting as a user does:
 * taps on drawer entries and menu items, and text typed into row widgets. Assertions check both
 * the row views and the workbook read back from disk with releer and columna. The tests cover
 * saving, deleting and reloading rows with their corrective actions, number validation that blocks
 * saving and leaving the screen, building rows from checklist points valued NC, and keeping
 * unsaved rows when the activity is recreated or brought back from the background.
 */
package ixneren.qbio.presentacion;

import static ixneren.qbio.presentacion.Pruebas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoConformidadTest {

	/**
	 * The container whose children are the NC rows, in display order, so child i is the i-th row
	 * on screen.
	 */
	private static LinearLayout tabla(MainActivity a) {
		return (LinearLayout) a.findViewById(R.id.tbnoconformidades);
	}

	/**
	 * Finds a field by view id inside one row; an index past the last row makes getChildAt return
	 * null and the lookup throw.
	 */
	private static MiEditText campo(MainActivity a, int fila, int id) {
		return (MiEditText) tabla(a).getChildAt(fila).findViewById(id);
	}

	/**
	 * The audit is opened from the explorer before the drawer switch, so the NC screen shows that
	 * file's rows.
	 */
	private static MainActivity abrirNCs() throws Exception {
		MainActivity a = abrir("a.xls");
		cajon(a, MainActivity.NOCONFORMIDADES);
		return a;
	}

	@Test
	public void guardaEditaYBorraNCsConSusAccionesCorrectivas() throws Exception {
		MainActivity a = abrirNCs();
		assertTrue(pantalla(a) instanceof NoConformidadFragment);
		// Two rows are added with no typing; the second one arrives pre-numbered "2".
		menu(a, R.id.btn_add_nc);
		menu(a, R.id.btn_add_nc);
		assertEquals("2", campo(a, 1, R.id.etNumeroNC).getTextoLimpio());
		campo(a, 0, R.id.etDescripcionNC).setText("Primera");
		campo(a, 1, R.id.etDescripcionNC).setText("Segunda");
		campo(a, 1, R.id.etRequisitoNC).setText("1.2");
		campo(a, 1, R.id.etAccionCorrectiva).setText("Completar registros");
		campo(a, 1, R.id.etPlazoAC).setText("30 días");
		menu(a, R.id.btn_guardar_nc);
		// The toast is the only on-screen sign that the save succeeded; the next line confirms
		// that the first row reached the file.
		assertEquals("GUARDADO", ShadowToast.getTextOfLatestToast());
		assertEquals("Primera", columna(releer(a), "NC_Descripcion", 0));

		((CheckBox) tabla(a).getChildAt(0).findViewById(R.id.chkSeleccionNC)).setChecked(true);
		// Only the checked first row is removed, so "Segunda" becomes row 0 and keeps its number 2
		// instead of being renumbered.
		menu(a, R.id.btn_borrar_nc);
		assertEquals(1, tabla(a).getChildCount());
		menu(a, R.id.btn_guardar_nc);
		HSSFWorkbook wb = releer(a);
		// After the delete, the file's first slot holds number 2, and slot 1 is blanked in both
		// the NC and the AC columns.
		assertEquals("2", columna(wb, "NC_Numero", 0));
		assertEquals("", columna(wb, "NC_Numero", 1));
		assertEquals("", columna(wb, "AC_Numero", 1));

		// Reopening the file from the explorer rebuilds the screen from disk, so the checks below
		// test what was saved, not the views left in memory.
		cajon(a, MainActivity.EXPLORADOR);
		pulsar(a, "a.xls");
		cajon(a, MainActivity.NOCONFORMIDADES);
		assertEquals(1, tabla(a).getChildCount());
		assertEquals("Segunda", campo(a, 0, R.id.etDescripcionNC).getTextoLimpio());
		// The corrective action and its deadline are stored with their NC and come back on the
		// same row.
		assertEquals("Completar registros", campo(a, 0, R.id.etAccionCorrectiva).getTextoLimpio());
		assertEquals("30 días", campo(a, 0, R.id.etPlazoAC).getTextoLimpio());
	}

	@Test
	public void unNumeroRepetidoONoEnteroImpideGuardarYSalir() throws Exception {
		MainActivity a = abrirNCs();
		menu(a, R.id.btn_add_nc);
		menu(a, R.id.btn_add_nc);
		// Row 0 was auto-numbered 1, so typing "1" in row 1 makes a duplicate.
		campo(a, 1, R.id.etNumeroNC).setText("1");
		menu(a, R.id.btn_guardar_nc);
		assertEquals("El nº de NC no puede estar repetido.", campo(a, 1, R.id.etNumeroNC).getError().toString());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Hay errores"));
		// An empty first number cell in the file shows that the failed save wrote nothing.
		assertEquals("", columna(releer(a), "NC_Numero", 0));

		campo(a, 1, R.id.etNumeroNC).setText("dos");
		// Switching to another screen runs the same validation as saving, this time reporting that
		// "dos" is not an integer, and keeps the NC screen open.
		cajon(a, MainActivity.NOTAS);
		assertEquals("El identificador de la NC debe ser un entero.", campo(a, 1, R.id.etNumeroNC).getError().toString());
		assertEquals("No se puede salir de esta pantalla sin corregir los errores antes.", ShadowToast.getTextOfLatestToast());
		assertTrue(pantalla(a) instanceof NoConformidadFragment);
	}

	@Test
	public void generaLasNCsDeLaListaDeVerificacion() throws Exception {
		MainActivity a = abrir("a.xls");
		cajon(a, MainActivity.LISTADOLV);
		// Points 0 and 1 of the checklist are set to NC, and only point 0 gets an observation.
		LinearLayout puntos = (LinearLayout) a.findViewById(R.id.llPuntosControl);
		((MiSpinner) puntos.getChildAt(0).findViewById(R.id.spValorPC)).setItem("NC");
		((MiEditText) puntos.getChildAt(0).findViewById(R.id.etObservacionPC)).setText("Inscripción caducada");
		((MiSpinner) puntos.getChildAt(1).findViewById(R.id.spValorPC)).setItem("NC");
		cajon(a, MainActivity.NOCONFORMIDADES);
		// A manual row is saved first so that the two dialog buttons can be told apart by what
		// they do to it.
		menu(a, R.id.btn_add_nc);
		campo(a, 0, R.id.etDescripcionNC).setText("Manual");
		menu(a, R.id.btn_guardar_nc);

		menu(a, R.id.btn_generar_nc);
		// With the neutral button the manual row stays first and the generated row is appended as
		// number 2. Only point 1.1 becomes a row, and the message that follows ends with 1.2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		esperar();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(": 1.2"));
		assertEquals(2, tabla(a).getChildCount());
		assertEquals("Manual", campo(a, 0, R.id.etDescripcionNC).getTextoLimpio());
		assertEquals("2", campo(a, 1, R.id.etNumeroNC).getTextoLimpio());
		assertEquals("1.1", campo(a, 1, R.id.etRequisitoNC).getTextoLimpio());
		assertEquals("Infracción", ((MiSpinner) tabla(a).getChildAt(1).findViewById(R.id.spTipoNC)).getTexto());

		menu(a, R.id.btn_generar_nc);
		// With the positive button all existing rows are replaced: one row numbered 1 whose
		// description is point 1.1's observation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
		assertEquals(1, tabla(a).getChildCount());
		assertEquals("1", campo(a, 0, R.id.etNumeroNC).getTextoLimpio());
		assertEquals("Inscripción caducada", campo(a, 0, R.id.etDescripcionNC).getTextoLimpio());
	}

	@Test
	public void recuperaLasFilasSinGuardarAlRecrearse() throws Exception {
		// The template and the controller are set up by hand instead of with abrir, so the test
		// keeps the controller for recreate.
		plantilla("a.xls");
		ActivityController<MainActivity> c = controlador();
		pulsar(c.get(), "a.xls");
		cajon(c.get(), MainActivity.NOCONFORMIDADES);
		menu(c.get(), R.id.btn_add_nc);
		menu(c.get(), R.id.btn_add_nc);
		// Two rows are saved before the unsaved changes below, so the file and the screen now
		// differ.
		menu(c.get(), R.id.btn_guardar_nc);
		((CheckBox) tabla(c.get()).getChildAt(1).findViewById(R.id.chkSeleccionNC)).setChecked(true);
		menu(c.get(), R.id.btn_borrar_nc);
		// The deletion and the invalid number "x" exist only in the views when the activity is
		// recreated.
		campo(c.get(), 0, R.id.etNumeroNC).setText("x");
		campo(c.get(), 0, R.id.etDescripcionNC).setText("Sin guardar");
		c.recreate();
		// The looper is idled so that restoration posted after recreate finishes before the
		// checks.
		esperar();
		MainActivity a = c.get();
		assertTrue(pantalla(a) instanceof NoConformidadFragment);
		// The restored state is the unsaved one, invalid text included, not the two rows on disk.
		assertEquals(1, tabla(a).getChildCount());
		assertEquals("x", campo(a, 0, R.id.etNumeroNC).getTextoLimpio());
		assertEquals("Sin guardar", campo(a, 0, R.id.etDescripcionNC).getTextoLimpio());

		// The file still holds two NCs, so saving the one left empties the second row.
		campo(a, 0, R.id.etNumeroNC).setText("1");
		menu(a, R.id.btn_guardar_nc);
		assertEquals("1", columna(releer(a), "NC_Numero", 0));
		assertEquals("", columna(releer(a), "NC_Numero", 1));
	}

	@Test
	public void lasFilasQueNoSePudieronGuardarSiguenAlVolverALaApp() throws Exception {
		plantilla("a.xls");
		ActivityController<MainActivity> c = controlador();
		pulsar(c.get(), "a.xls");
		cajon(c.get(), MainActivity.NOCONFORMIDADES);
		menu(c.get(), R.id.btn_add_nc);
		campo(c.get(), 0, R.id.etNumeroNC).setText("x");
		// Pausing and stopping, then restarting and resuming, is the path taken when a user leaves
		// the app and comes back without recreating it.
		c.pause().stop();
		c.restart().resume();
		esperar();
		assertEquals(1, tabla(c.get()).getChildCount());
		// A row whose number failed validation, and so could not be saved, is still on screen
		// after the return.
		assertEquals("x", campo(c.get(), 0, R.id.etNumeroNC).getTextoLimpio());
	}
}
