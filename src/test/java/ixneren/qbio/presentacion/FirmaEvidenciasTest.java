/*
 * Checks the signature screen and the photo features on audits opened from the drawer. Signatures
 * are drawn with synthetic touch events and then looked for in the reread workbook as PNG pictures
 * on two sheets. Photos are faked by catching the camera intent and handing back a small bitmap in
 * its data extra as the result.
 */
package ixneren.qbio.presentacion;

import static ixneren.qbio.presentacion.Pruebas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPicture;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirmaEvidenciasTest {

	/**
	 * Sends one stroke: a press at (10,10), a move to (80,40) and a release at (120,60), 10 ms
	 * apart, all sharing one down time so they form a single gesture.
	 */
	private static void trazar(View firma) {
		long t = SystemClock.uptimeMillis();
		firma.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		firma.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 40, 0));
		firma.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 60, 0));
	}

	/**
	 * True when the sheet's first drawing is a picture whose bytes 1 to 3 read PNG, the text part
	 * of the PNG signature.
	 */
	private static boolean tieneImagen(HSSFWorkbook wb, String hoja) {
		HSSFPatriarch dibujo = wb.getSheet(hoja).getDrawingPatriarch();
		return dibujo != null && dibujo.getChildren().get(0) instanceof HSSFPicture
				&& new String(((HSSFPicture) dibujo.getChildren().get(0)).getPictureData().getData(), 1, 3).equals("PNG");
	}

	@Test
	public void laFirmaSeGuardaEnLasDosHojasYNoSeSaleSinGuardarla() throws Exception {
		MainActivity a = abrir("a.xls");
		cajon(a, MainActivity.FIRMA);
		assertTrue(pantalla(a) instanceof FirmaFragment);
		FirmaVista firma = (FirmaVista) a.findViewById(R.id.firmavista);
		trazar(firma);
		assertTrue(firma.esEditado());
		// Leaving through the drawer with unsaved strokes keeps the signature screen and shows the
		// error toast.
		cajon(a, MainActivity.NOTAS);
		assertTrue(pantalla(a) instanceof FirmaFragment);
		assertEquals("No se puede salir de esta pantalla sin corregir los errores antes.", ShadowToast.getTextOfLatestToast());

		// Clearing resets the edited state, so only the fresh stroke gets saved.
		menu(a, R.id.btn_borrarFirma);
		assertFalse(firma.esEditado());
		trazar(firma);
		menu(a, R.id.btn_GuardarFirma);
		assertEquals("GUARDADO", ShadowToast.getTextOfLatestToast());
		HSSFWorkbook wb = releer(a);
		assertTrue(tieneImagen(wb, "NC"));
		assertTrue(tieneImagen(wb, "Portada"));

		// Strokes drawn after a save block leaving again, also on a view that is made anew.
		trazar(firma);
		cajon(a, MainActivity.NOTAS);
		assertTrue(pantalla(a) instanceof FirmaFragment);
		menu(a, R.id.btn_GuardarFirma);
		Fragment f = pantalla(a);
		// Detaching and attaching the fragment rebuilds its view, which checks that strokes on the
		// new signature view also count as unsaved.
		a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
		a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
		esperar();
		trazar(a.findViewById(R.id.firmavista));
		cajon(a, MainActivity.NOTAS);
		assertTrue(pantalla(a) instanceof FirmaFragment);
		menu(a, R.id.btn_GuardarFirma);
		assertEquals("GUARDADO", ShadowToast.getTextOfLatestToast());
		// Only after the last save does the drawer reach the notes screen.
		cajon(a, MainActivity.NOTAS);
		assertTrue(pantalla(a) instanceof NotasFragment);
	}

	/** Takes a picture as the camera would: the app is stopped, the result comes, it resumes. */
	private static void fotografiar(ActivityController<MainActivity> c, int menu) {
		menu(c.get(), menu);
		Intent camara = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
		// Stopping before the result arrives mirrors the camera app covering this one, so the
		// result comes while the activity is stopped.
		c.pause().stop();
		Intent foto = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(c.get()).receiveResult(camara, Activity.RESULT_OK, foto);
		c.restart().resume();
		esperar();
	}

	/**
	 * Number of rows in the evidence list currently shown.
	 */
	private static int evidencias(MainActivity a) {
		return ((LinearLayout) a.findViewById(R.id.llEvidencias)).getChildCount();
	}

	@Test
	public void lasFotosDeEvidenciaSeGuardanJuntoALaAuditoriaYSeListan() throws Exception {
		plantilla("a.xls");
		ActivityController<MainActivity> c = controlador();
		MainActivity a = c.get();
		pulsar(a, "a.xls");
		cajon(a, MainActivity.LISTADOLV);
		((LinearLayout) a.findViewById(R.id.llPuntosControl)).getChildAt(0).findViewById(R.id.btnEvidenciasPC).performClick();
		esperar();
		assertEquals(0, evidencias(a));
		fotografiar(c, R.id.btnFotoEvidencia);
		assertEquals(1, evidencias(a));
		String nombre = ((TextView) ((LinearLayout) a.findViewById(R.id.llEvidencias)).getChildAt(0).findViewById(R.id.tv_nombre_item_explorador)).getText().toString();
		// The photo name joins the audit name without its extension, the point code 1.1 and 14
		// digits, and the file sits next to the audit in the base folder.
		assertTrue(nombre.matches("a_1\\.1_\\d{14}\\.jpg"));
		assertTrue(new File(base(), nombre).isFile());

		cajon(a, MainActivity.EVIDENCIAS);
		fotografiar(c, R.id.btnFotoEvidencia);
		assertEquals(2, evidencias(a));
		// The general evidence screen lists both photos; filtering by 1.1 leaves only the one
		// taken for that point.
		a.editarEvidencias("1.1");
		esperar();
		assertEquals(1, evidencias(a));
	}

	@Test
	public void laFotoDeDocumentacionSeGuardaConSuNombre() throws Exception {
		plantilla("a.xls");
		ActivityController<MainActivity> c = controlador();
		pulsar(c.get(), "a.xls");
		cajon(c.get(), MainActivity.EVIDENCIAS);
		menu(c.get(), R.id.btnDocumentacion);
		assertTrue(pantalla(c.get()) instanceof OpcionesDoc);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		esperar();
		Intent camara = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
		// Unlike fotografiar, the result is delivered without stopping the activity.
		Intent foto = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(c.get()).receiveResult(camara, Activity.RESULT_OK, foto);
		esperar();

		AlertDialog nombre = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) nombre.findViewById(R.id.et_nombre_archivo)).setText("factura");
		nombre.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
		// The typed name is saved with the AU_DOC prefix as a PNG in the base folder, and the name
		// dialog is closed afterwards.
		assertTrue(new File(base(), "AU_DOCfactura.png").length() > 0);
		assertEquals("Guardamos Docuemtacion!", ShadowToast.getTextOfLatestToast());
		assertFalse(nombre.isShowing());
	}
}
