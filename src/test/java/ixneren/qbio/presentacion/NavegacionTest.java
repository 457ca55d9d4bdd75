/*
 * Walks every drawer entry of an opened audit in order and checks which fragment is shown. It also
 * checks that opening a workbook without the audit's content still shows the cover but reports the
 * error and logs it.
 */
package ixneren.qbio.presentacion;

import static ixneren.qbio.presentacion.Pruebas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NavegacionTest {

	@Test
	public void elCajonLlevaATodasLasPantallas() throws Exception {
		MainActivity a = abrir("a.xls");
		ListView cajon = (ListView) a.findViewById(R.id.left_drawer);
		Class<?>[] pantallas = {PortadaFragment.class, PuntoControlFragment.class, NoConformidadFragment.class,
				NotasFragment.class, CierresFragment.class, PCCFragment.class, EvidenciasFragment.class,
				FirmaFragment.class, ListadoArchivosFragment.class};
		// The drawer must hold exactly these nine entries, the last one returning to the explorer.
		assertEquals(pantallas.length, cajon.getCount());
		for (int i = 0; i < pantallas.length; i++) {
			cajon(a, i);
			assertEquals(pantallas[i], pantalla(a).getClass());
		}
		assertEquals("Explorador", a.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void unLibroQueNoEsUnaAuditoriaMuestraElErrorYLoRegistra() throws Exception {
		base().mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(base(), "otro.xls"))) {
			new HSSFWorkbook().write(out);
		}
		MainActivity a = iniciar();
		pulsar(a, "otro.xls");
		assertTrue(pantalla(a) instanceof PortadaFragment);
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// A single file in the app's files folder is the logged error.
		assertEquals(1, a.getFilesDir().listFiles().length);
	}
}
