/*
 * Exercises the file explorer of MainActivity under Robolectric on the base folder from Pruebas.
 * It covers moving inside and above that folder, back handling, creating folders and audits,
 * opening audits and images, marking by long press, renaming, deleting into the trash, copy and
 * paste, the error log and reloading after recreation. Dialogs are answered through the latest
 * AlertDialog, and each step ends with esperar before the next assertion.
 */
package ixneren.qbio.presentacion;

import static ixneren.qbio.presentacion.Pruebas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ixneren.qbio.fachadas.FachadaError;
import ixneren.qbio.fachadas.FachadaExcel;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExploradorTest {

	/** Types the name into the explorer's name dialog and presses its OK button. */
	private static void nombrar(String nombre) {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialogo.findViewById(R.id.et_nombre_archivo)).setText(nombre);
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
	}

	/**
	 * A long press on the named row puts the list into marking mode, showing its checkboxes.
	 */
	private static void seleccionar(MainActivity a, String nombre) {
		fila(a, nombre).performLongClick();
		esperar();
	}

	@Test
	public void arrancaEnElExploradorDeLaCarpetaBase() {
		MainActivity a = iniciar();
		assertTrue(base().isDirectory());
		assertEquals("Explorador", a.getSupportActionBar().getTitle().toString());
		assertTrue(pantalla(a) instanceof ListadoArchivosFragment);
	}

	@Test
	public void entraEnUnaCarpetaYSubeSinPasarDeLaBase() throws Exception {
		new File(base(), "sub").mkdirs();
		new File(base(), "sub/dentro").mkdirs();
		MainActivity a = iniciar();
		pulsar(a, "sub");
		assertNotNull(fila(a, "dentro"));
		menu(a, R.id.btn_subir_explorador);
		assertNotNull(fila(a, "sub"));
		// After climbing back up with the menu, back at the base gives a toast and keeps the
		// listing instead of offering to leave.
		a.onBackPressed();
		esperar();
		assertEquals("No hay más directorios para subir", ShadowToast.getTextOfLatestToast());
		assertNotNull(fila(a, "sub"));
	}

	@Test
	public void atrasEnLaCarpetaBasePreguntaSiSalir() {
		MainActivity a = iniciar();
		// At the base with nothing visited, back asks before leaving, and confirming finishes the
		// activity.
		a.onBackPressed();
		esperar();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("¿Realmente desea salir?", shadowOf(dialogo).getMessage().toString());
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
		assertTrue(a.isFinishing());
	}

	@Test
	public void creaUnaCarpetaYLaLista() {
		MainActivity a = iniciar();
		menu(a, R.id.btn_anadir_drectorio);
		nombrar("Visitas");
		assertTrue(new File(base(), "Visitas").isDirectory());
		assertNotNull(fila(a, "Visitas"));
	}

	@Test
	public void creaUnaAuditoriaDesdeLaPlantillaYAbreSuPortada() throws Exception {
		plantilla("existente.xls");
		MainActivity a = iniciar();
		menu(a, R.id.btn_nueva_auditoria);
		// A blank name is rejected, and so is a name whose .xls file already exists, before nueva
		// is accepted and created as nueva.xls.
		nombrar(" ");
		assertEquals("El nombre del archivo no es válido.", ShadowToast.getTextOfLatestToast());
		nombrar("existente");
		assertEquals("Ya existe un archivo con ese nombre.", ShadowToast.getTextOfLatestToast());
		nombrar("nueva");
		assertTrue(new File(base(), "nueva.xls").isFile());
		assertTrue(pantalla(a) instanceof PortadaFragment);
		assertEquals("Portada: nueva.xls", a.getSupportActionBar().getTitle().toString());
		// The workbook opened has the NumOperador name defined, as an audit workbook does.
		assertNotNull(a.auditoria.getWorkbook().getName("NumOperador"));
	}

	@Test
	public void abreUnaAuditoriaYRechazaUnExcelIlegible() throws Exception {
		plantilla("buena.xls");
		Files.write(new File(base(), "mala.xls").toPath(), "no es un libro".getBytes());
		MainActivity a = iniciar();
		// A file that is not a workbook keeps the explorer on screen with a toast, and a good one
		// still opens afterwards.
		pulsar(a, "mala.xls");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No se ha podido leer el archivo de auditoría."));
		assertTrue(pantalla(a) instanceof ListadoArchivosFragment);
		pulsar(a, "buena.xls");
		assertTrue(pantalla(a) instanceof PortadaFragment);
		assertEquals("buena.xls", a.auditoria.getNombreArchivo());
	}

	@Test
	public void abreUnaImagenConElVisor() throws Exception {
		base().mkdirs();
		new File(base(), "foto.jpg").createNewFile();
		MainActivity a = iniciar();
		pulsar(a, "foto.jpg");
		// Images are handed to another app with a view intent for any image type.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("image/*", intent.getType());
	}

	@Test
	public void laPulsacionLargaMuestraCasillasYAtrasLasQuita() throws Exception {
		plantilla("a.xls");
		MainActivity a = iniciar();
		seleccionar(a, "a.xls");
		View casilla = fila(a, "a.xls").findViewById(R.id.chk_eliminar_item);
		assertEquals(View.VISIBLE, casilla.getVisibility());
		assertNotNull(shadowOf(a).getOptionsMenu().findItem(R.id.btn_rename_item));
		// Back first leaves marking mode: the checkboxes hide, the normal menu returns and no exit
		// dialog appears.
		a.onBackPressed();
		esperar();
		assertEquals(View.GONE, casilla.getVisibility());
		assertNotNull(shadowOf(a).getOptionsMenu().findItem(R.id.btn_nueva_auditoria));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void renombraElElementoMarcado() throws Exception {
		plantilla("a.xls");
		MainActivity a = iniciar();
		seleccionar(a, "a.xls");
		((CheckBox) fila(a, "a.xls").findViewById(R.id.chk_eliminar_item)).setChecked(false);
		menu(a, R.id.btn_rename_item);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		((CheckBox) fila(a, "a.xls").findViewById(R.id.chk_eliminar_item)).setChecked(true);
		menu(a, R.id.btn_rename_item);
		nombrar("b.xls");
		assertFalse(new File(base(), "a.xls").exists());
		assertTrue(new File(base(), "b.xls").isFile());
		assertNotNull(fila(a, "b.xls"));
	}

	@Test
	public void eliminaCopiandoALaPapeleraYNoBorraLaPapelera() throws Exception {
		plantilla("a.xls");
		new File(base(), "Papeleras").mkdirs();
		MainActivity a = iniciar();
		seleccionar(a, "a.xls");
		menu(a, R.id.btn_eliminar_item);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
		assertFalse(new File(base(), "a.xls").exists());
		File papelera = new File(FachadaExcel.getPapelera(a));
		// The trash gets the deleted file under a new name: 14 digits, a space and the old name.
		String[] enPapelera = papelera.list();
		assertEquals(1, enPapelera.length);
		assertTrue(enPapelera[0].matches("\\d{14} a\\.xls"));
		// A folder named Papeleras is deleted like any other, so only the trash itself is
		// protected, not every name that starts with its name.
		seleccionar(a, "Papeleras");
		menu(a, R.id.btn_eliminar_item);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
		assertEquals(2, papelera.list().length);

		// After the trash has been entered and left, deleting it from the base listing is refused
		// and the folder stays.
		pulsar(a, "Papelera");
		menu(a, R.id.btn_subir_explorador);
		seleccionar(a, "Papelera");
		menu(a, R.id.btn_eliminar_item);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
		assertEquals("No puedes eliminar la papelera.", ShadowToast.getTextOfLatestToast());
		assertTrue(papelera.isDirectory());
	}

	@Test
	public void copiaUnaAuditoriaYLaPegaEnOtraCarpeta() throws Exception {
		plantilla("a.xls");
		new File(base(), "sub").mkdirs();
		MainActivity a = iniciar();
		seleccionar(a, "a.xls");
		// Copy remembers the marked audit, and paste in sub asks for a name, so the result is
		// sub/copia.xls while the original stays.
		menu(a, R.id.btn_copiar_auditoria);
		pulsar(a, "sub");
		menu(a, R.id.btn_pegar_auditoria);
		nombrar("copia");
		assertTrue(new File(base(), "sub/copia.xls").isFile());
		assertTrue(new File(base(), "a.xls").isFile());
		assertNotNull(fila(a, "copia.xls"));
	}

	@Test
	public void elRegistroDeErroresGuardaLaTraza() throws Exception {
		Exception fallo = new IllegalStateException("fallo de prueba");
		// log returns true once the trace is written; the app's files folder then holds exactly
		// one file containing the exception message.
		assertTrue(new FachadaError(RuntimeEnvironment.getApplication()).log(fallo));
		File[] registros = RuntimeEnvironment.getApplication().getFilesDir().listFiles();
		assertEquals(1, registros.length);
		assertTrue(new String(Files.readAllBytes(registros[0].toPath())).contains("fallo de prueba"));
	}

	@Test
	public void alRecrearseVuelveACargarLaAuditoriaAbierta() throws Exception {
		plantilla("a.xls");
		ActivityController<MainActivity> c = controlador();
		pulsar(c.get(), "a.xls");
		// Recreating the activity must reload the same audit file and workbook and show the cover
		// again.
		c.recreate();
		esperar();
		assertNotSame(null, c.get().auditoria);
		assertEquals(new File(base(), "a.xls").getPath(), c.get().auditoria.getRutaCompleta());
		assertNotNull(c.get().auditoria.getWorkbook());
		assertTrue(pantalla(c.get()) instanceof PortadaFragment);
	}
}
