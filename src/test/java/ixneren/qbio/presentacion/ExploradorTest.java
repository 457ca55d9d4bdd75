package ixneren.qbio.presentacion;

import static ixneren.qbio.presentacion.Pruebas.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploradorTest {

	@Test
	public void arrancaEnElExploradorDeLaCarpetaBase() {
		MainActivity a = iniciar();
		assertTrue(base().isDirectory());
		assertEquals("Explorador", a.getSupportActionBar().getTitle().toString());
		assertTrue(pantalla(a) instanceof ListadoArchivosFragment);
	}
}
