package ixneren.qbio.presentacion;

import static org.robolectric.Shadows.shadowOf;

import ixneren.qbio.fachadas.FachadaExcel;
import ixneren.qbio.modelos.Auditoria;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.AreaReference;
import org.apache.poi.ss.util.CellReference;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests do as a user would: start the app, tap rows, menu items and drawer entries. */
class Pruebas {
	static File base() {
		return new File(new FachadaExcel(RuntimeEnvironment.getApplication()).getRutaBase());
	}

	/** An audit made from the app's template in the base folder, before the app starts. */
	static void plantilla(String nombre) throws Exception {
		base().mkdirs();
		new FachadaExcel(RuntimeEnvironment.getApplication()).crearNuevoExcel(new Auditoria(base().getPath(), nombre));
	}

	static ActivityController<MainActivity> controlador() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		esperar();
		return c;
	}

	static MainActivity iniciar() {
		return controlador().get();
	}

	/** Starts the app and opens the audit from the explorer, as a user does. */
	static MainActivity abrir(String nombre) throws Exception {
		plantilla(nombre);
		MainActivity a = iniciar();
		pulsar(a, nombre);
		return a;
	}

	static void esperar() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View fila(MainActivity a, String nombre) {
		LinearLayout lista = (LinearLayout) a.findViewById(R.id.llExploradorDir);
		for (int i = 0; i < lista.getChildCount(); i++) {
			View fila = lista.getChildAt(i);
			if (((TextView) fila.findViewById(R.id.tv_nombre_item_explorador)).getText().toString().equals(nombre))
				return fila;
		}
		return null;
	}

	static void pulsar(MainActivity a, String nombre) {
		fila(a, nombre).performClick();
		esperar();
	}

	static void menu(MainActivity a, int id) {
		shadowOf(a).clickMenuItem(id);
		esperar();
	}

	static void cajon(MainActivity a, int posicion) {
		ListView lista = (ListView) a.findViewById(R.id.left_drawer);
		lista.performItemClick(null, posicion, posicion);
		esperar();
	}

	static Fragment pantalla(MainActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The audit's file as it is on disk. */
	static HSSFWorkbook releer(MainActivity a) throws Exception {
		try (FileInputStream in = new FileInputStream(a.auditoria.getRutaCompleta())) {
			return new HSSFWorkbook(in);
		}
	}

	/** What the file holds at a row of the range that a name refers to; row 0 for a single cell. */
	static String columna(HSSFWorkbook wb, String nombre, int fila) {
		CellReference ref = AreaReference.generateContiguous(wb.getName(nombre).getRefersToFormula())[0].getFirstCell();
		Row r = wb.getSheet(ref.getSheetName()).getRow(ref.getRow() + fila);
		return r == null ? "" : new DataFormatter().formatCellValue(r.getCell(ref.getCol()));
	}

	static String celda(HSSFWorkbook wb, String nombre) {
		return columna(wb, nombre, 0);
	}
}
