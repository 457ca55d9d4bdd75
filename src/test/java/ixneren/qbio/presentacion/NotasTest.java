/*
 * Tests the notes screen: undo and redo over two edits, saving into the cell named Notas, reading
 * it back after reopening, and how undo behaves on loaded text whose length is not a multiple of
 * twenty.
 */
package ixneren.qbio.presentacion;

import static ixneren.qbio.presentacion.Pruebas.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotasTest {
	/**
	 * Exactly twenty characters long, so the two edits below give texts of twenty and forty
	 * characters.
	 */
	private static final String VEINTE = "Visita sin incidenc.";

	@Test
	public void deshaceRehaceGuardaYLeeLasNotas() throws Exception {
		MainActivity a = abrir("a.xls");
		cajon(a, MainActivity.NOTAS);
		assertTrue(pantalla(a) instanceof NotasFragment);
		MiEditText notas = (MiEditText) a.findViewById(R.id.etNotas);
		notas.setText(VEINTE);
		notas.setText(VEINTE + VEINTE);
		// Undo goes back from the forty-character text to the twenty-character one, and redo
		// restores the forty.
		menu(a, R.id.btnDeshacer);
		assertEquals(VEINTE, notas.getTextoLimpio());
		menu(a, R.id.btnRehacer);
		assertEquals(VEINTE + VEINTE, notas.getTextoLimpio());
		menu(a, R.id.btnGuardarNotas);
		assertEquals(VEINTE + VEINTE, celda(releer(a), "Notas"));

		cajon(a, MainActivity.EXPLORADOR);
		pulsar(a, "a.xls");
		cajon(a, MainActivity.NOTAS);
		notas = (MiEditText) a.findViewById(R.id.etNotas);
		assertEquals(VEINTE + VEINTE, notas.getTextoLimpio());

		// Loaded text whose length is no multiple of twenty leaves nothing to undo.
		notas.setText(VEINTE + "!");
		cajon(a, MainActivity.EXPLORADOR);
		pulsar(a, "a.xls");
		cajon(a, MainActivity.NOTAS);
		menu(a, R.id.btnDeshacer);
		menu(a, R.id.btnRehacer);
		assertEquals(VEINTE + "!", ((MiEditText) a.findViewById(R.id.etNotas)).getTextoLimpio());
	}
}
