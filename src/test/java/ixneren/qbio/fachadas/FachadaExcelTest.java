/*
 * Checks FachadaExcel's name rules on a Robolectric application: a name with spaces, dots and a
 * dash is valid but one with a slash is not, and .xls is appended only when missing.
 */
package ixneren.qbio.fachadas;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FachadaExcelTest {

	@Test
	public void reglasDeLosNombresDeAuditoria() throws Exception {
		assertTrue(FachadaExcel.nombreValido("Visita 2.1-b"));
		assertFalse(FachadaExcel.nombreValido("otra/visita"));
		assertEquals("visita.xls", FachadaExcel.nombreExcel("visita"));
		assertEquals("visita.xls", FachadaExcel.nombreExcel("visita.xls"));

		FachadaExcel fachada = new FachadaExcel(RuntimeEnvironment.getApplication());
		File sub = new File(fachada.getRutaBase(), "sub");
		sub.mkdirs();
		new File(sub, "visita.xls").createNewFile();
		// Only sub/visita.xls exists, yet existe finds visita, so the lookup reaches into
		// subfolders and matches a name given without its extension; folders count too.
		assertTrue(fachada.existe("visita"));
		assertTrue(fachada.existe("sub"));
		assertFalse(fachada.existe("otra"));
	}
}
