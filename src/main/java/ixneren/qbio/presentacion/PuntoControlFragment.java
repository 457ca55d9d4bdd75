/*
 * Shows the checklist of the audit open in MainActivity as one inflated row per control point,
 * with its code, classification, text, a value spinner and an observation field. Each onResume
 * rereads the checklist from the workbook through FachadaExcel and rebuilds every row. Edits then
 * live only in the views until guardar copies them back by row index and writes the workbook. The
 * save menu item and every onStop trigger guardar. Edits switch the save icon to its unsaved
 * state, and a successful save switches it back. mostrarSelectorObservacion fills the row whose
 * observation field last gained focus.
 */
package ixneren.qbio.presentacion;

import ixneren.qbio.fachadas.FachadaError;
import ixneren.qbio.fachadas.FachadaExcel;
import ixneren.qbio.modelos.PosibleObservacion;
import ixneren.qbio.modelos.PuntoControl;
import ixneren.qbio.util.Dialogo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Checklist screen: each control point of the audit with its value and observation.
 */
public class PuntoControlFragment extends Fragment {
	/**
	 * The hosting activity, cast once in onCreateView; the fragment reads and writes the shared
	 * auditoria through it, so it must be attached to MainActivity.
	 */
	private MainActivity contexto;
	private FachadaExcel fachadaExcel;
	private FachadaError fachadaError;
	private LinearLayout llPuntosControl;
	/**
	 * Null until onCreateOptionsMenu runs, which is why both icon updates check it first.
	 */
	private MenuItem menuGuardar;
	/**
	 * Row of the control point last touched, which the observation selector fills.
	 */
	private int filaActual;

	/**
	 * Asks for onCreateOptionsMenu so this screen can put its own save item in the action bar.
	 */
	public PuntoControlFragment() {
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_punto_control, container, false);
		llPuntosControl = (LinearLayout) rootView.findViewById(R.id.llPuntosControl);
		contexto = (MainActivity) getActivity();
		contexto.cargarMenuDocumento();
		contexto.setTitle("Lista de verificación: " + contexto.auditoria.getNombreArchivo());
		fachadaExcel = new FachadaExcel(contexto);
		fachadaError = new FachadaError(contexto);
		contexto.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops any items left by other screens before inflating this one's menu.
		menu.clear();
		inflater.inflate(R.menu.menu_punto_control, menu);
		menuGuardar = menu.findItem(R.id.btnGuardarLV);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.btnGuardarLV) {
			guardar();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The checklist is reread on every resume, so rows show what the file holds; onStop
			// saves before that, so edits made before leaving come back. On a read failure
			// cargarPuntosControl is skipped and the previous rows stay on screen.
			fachadaExcel.leerListaVerificacion(contexto.auditoria);
			cargarPuntosControl();
		} catch (Exception exc) {
			Dialogo.mostrar(contexto, "Error", fachadaError.getMensaje(exc), "Aceptar", null);
			fachadaError.log(exc);
		}
	}

	private ArrayList<PuntoControl> getPuntosControl() {
		return contexto.auditoria.getListaVerificacion().getPuntosControl();
	}

	private void cargarPuntosControl() {
		LayoutInflater inflater = LayoutInflater.from(contexto);
		// Clearing first keeps child index equal to list index, which guardar and the observation
		// selector both rely on.
		llPuntosControl.removeAllViews();

		for (int i = 0; i < getPuntosControl().size(); i++) {
			// Copied to a final local so each listener keeps its own row number.
			final int fila = i;
			final PuntoControl pc = getPuntosControl().get(i);
			LinearLayout item = (LinearLayout) inflater.inflate(R.layout.punto_control_item, llPuntosControl, false);
			((TextView) item.findViewById(R.id.tvCodigoPC)).setText(pc.getCodigo() + " (" + pc.getClasificacion() + ")");
			((TextView) item.findViewById(R.id.tvTextoPC)).setText(pc.getTexto());
			MiSpinner spValor = (MiSpinner) item.findViewById(R.id.spValorPC);
			MiEditText etObservacion = (MiEditText) item.findViewById(R.id.etObservacionPC);
			spValor.setItem(pc.getValor());
			etObservacion.setText(pc.getObservacion());

			// Loaded values are set before the listeners, so they do not count as edits.
			etObservacion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
						filaActual = fila;
				}
			});
			etObservacion.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Fires on every change, including text put in by the observation selector.
					sinGuardar();
				}
				public void afterTextChanged(Editable s) {}
			});
			spValor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int posicion, long id) {
					// Comparing with the stored value keeps the spinner's first selection, which
					// repeats the loaded value, from marking the screen unsaved. The model changes
					// only in guardar, so picking the loaded value again marks nothing.
					if (!getPuntosControl().get(fila).getValor().equals(((MiSpinner) adapterView).getTexto()))
						sinGuardar();
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});
			item.findViewById(R.id.btnEvidenciasPC).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Evidences are looked up by the point's code, not by its row.
					contexto.editarEvidencias(pc.getCodigo());
				}
			});
			llPuntosControl.addView(item);
		}
	}

	private void sinGuardar() {
		if (menuGuardar != null)
			menuGuardar.setIcon(R.drawable.ic_sin_guardar);
	}

	/**
	 * Offers the possible observations of the current control point; the one picked fills its
	 * observation and value.
	 */
	public void mostrarSelectorObservacion() {
		// No rows means nothing was loaded, so there is no point to index.
		if (llPuntosControl.getChildCount() == 0)
			return;
		// filaActual starts at 0, so before any observation field has focus the selector works on
		// the first point.
		final ArrayList<PosibleObservacion> posibles = getPuntosControl().get(filaActual).getPosiblesObservaciones();
		if (posibles.isEmpty()) {
			Toast.makeText(contexto, "Este punto de control no tiene observaciones posibles.", Toast.LENGTH_SHORT).show();
			return;
		}
		CharSequence[] textos = new CharSequence[posibles.size()];
		for (int i = 0; i < textos.length; i++)
			textos[i] = posibles.get(i).observacion;

		new AlertDialog.Builder(contexto)
				.setTitle(getPuntosControl().get(filaActual).getCodigo())
				.setItems(textos, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row is looked up again by index when an item is picked; setting its
						// text also fires the watcher that marks the screen unsaved.
						View item = llPuntosControl.getChildAt(filaActual);
						((MiEditText) item.findViewById(R.id.etObservacionPC)).setText(posibles.get(which).observacion);
						((MiSpinner) item.findViewById(R.id.spValorPC)).setItem(posibles.get(which).valor);
					}
				}).show();
	}

	private void guardar() {
		try {
			// Walks the views, not the model, pairing child i with point i; it writes back the
			// spinner text and the cleaned observation text.
			for (int i = 0; i < llPuntosControl.getChildCount(); i++) {
				View item = llPuntosControl.getChildAt(i);
				getPuntosControl().get(i).setValor(((MiSpinner) item.findViewById(R.id.spValorPC)).getTexto());
				getPuntosControl().get(i).setObservacion(((MiEditText) item.findViewById(R.id.etObservacionPC)).getTextoLimpio());
			}
			// Written only after every row is copied. Any exception, from a row or from the write,
			// shows the error and leaves the icon as it was.
			fachadaExcel.guardarListaVerificacion(contexto.auditoria);
			Toast.makeText(contexto, "GUARDADO", Toast.LENGTH_SHORT).show();
			if (menuGuardar != null)
				menuGuardar.setIcon(R.drawable.ic_guardado);
		} catch (Exception exc) {
			Dialogo.mostrar(contexto, "Error", fachadaError.getMensaje(exc), "Aceptar", null);
			fachadaError.log(exc);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saving on every stop writes the workbook whenever the screen or the app is left, even
		// without the menu item and even when nothing changed.
		guardar();
	}
}
