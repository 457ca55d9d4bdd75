/*
 * Edits the audit's free-text notes in a single MiEditText. On every resume the notes are read
 * from the excel through FachadaExcel and shown trimmed. The save button and onStop write them
 * back. Undo and redo use FachadaDeshacer: a snapshot is stored whenever the text length is a
 * multiple of FRECUENCIA_HISTORIAL. The cambiandoHist flag keeps text set by undo or redo from
 * being stored as a new snapshot.
 */
package ixneren.qbio.presentacion;

import ixneren.qbio.fachadas.FachadaDeshacer;
import ixneren.qbio.fachadas.FachadaError;
import ixneren.qbio.fachadas.FachadaExcel;
import ixneren.qbio.util.Dialogo;

import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.Toast;

public class NotasFragment extends Fragment {

	private MainActivity contexto;
	private MiEditText etNotas;
	private MenuItem menuGuardar;
	private FachadaExcel fachadaExcel;
	private FachadaDeshacer fachadaDeshacer;
	/**
	 * Set by the undo and redo menu items and cleared by the watcher at the next length that is a
	 * multiple of FRECUENCIA_HISTORIAL. That one snapshot is skipped.
	 */
	private boolean cambiandoHist;
	/**
	 * With 20, snapshots are taken at lengths 0, 20, 40 and so on, whether the length is reached
	 * by typing or by deleting.
	 */
	public static final int FRECUENCIA_HISTORIAL =  20;
	private FachadaError fachadaError;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_notas, container, false);
			this.contexto = (MainActivity) this.getActivity();
			this.contexto.cargarMenuDocumento();
			this.contexto.setTitle("Notas: " + this.contexto.auditoria.getNombreArchivo() );


			init (rootView);
		
			this.fachadaExcel = new FachadaExcel(this.contexto);
			this.fachadaError = new FachadaError(this.contexto);
			this.fachadaDeshacer = new FachadaDeshacer();
			this.cambiandoHist = false;
			return rootView;
	}
	
	
	
	private void init (View rootView) {
		this.etNotas = rootView.findViewById(R.id.etNotas);
		
		// Control deshacer: añade el texto al historial cada FRECUENCIA_HISTORIAL caracteres
		this.etNotas.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (NotasFragment.this.etNotas.getText().length() % FRECUENCIA_HISTORIAL == 0  ) {
					if (! cambiandoHist)
						fachadaDeshacer.aniadir(etNotas.getTextoLimpio());
					cambiandoHist = false;
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				// Any change, including text set by cargar, undo or redo, marks the notes unsaved
				// once the menu exists.
				if ( menuGuardar != null) menuGuardar.setIcon(R.drawable.ic_sin_guardar);
			}
		});
		this.contexto.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER);
	}
	
	public NotasFragment() {
		super();
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.menu_notas, menu);
		this.menuGuardar = menu.findItem(R.id.btnGuardarNotas);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean used = true;
		switch (item.getItemId()) {
				case R.id.btnDeshacer:
					cambiandoHist = true;
					deshacer();
					break;
				case R.id.btnRehacer:
					cambiandoHist = true;
					rehacer();
					break;
				case R.id.btnGuardarNotas:
					guardar();
					break;	
				default:  used = super.onOptionsItemSelected(item);
		}
		return used;
	}
	
	// Deshace los pasos hecho
	private void deshacer() {
		// A null or unchanged step sets no text, but the cursor still moves to the end.
		String s = this.fachadaDeshacer.deshacer();
		// Text is set only when there is a step and it differs, so an empty undo step fires no
		// text change.
		if (s != null && ! s.equals(etNotas.getText().toString())) {
			etNotas.setText(s);
		}
		etNotas.setSelection(etNotas.length());
	}
	
	// Rehace los pasos hecho
	private void rehacer() {
		String s = this.fachadaDeshacer.rehacer();
		if (s != null && ! s.equals(etNotas.getText().toString())) {
			etNotas.setText(s);
		}
		etNotas.setSelection(etNotas.length());
	}
	
	@SuppressWarnings("unused")
	private void resetFormulario() {
		Dialogo.mostrar (
				this.contexto,
				"Advertencia",
				"¿Realmente deseas limpiar las notas?",
				"Aceptar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						etNotas.setText("");
					}
				},
				"Cancelar",
				null
		);	
	}

	
	// Guarda las notas en la auditoría y en el excel
	private void guardar() {
			// The icon is set to saved only after the excel write succeeds. On failure a dialog is
			// shown, the error is logged and the icon stays unsaved.
			try {
			    this.contexto.auditoria.setNotas(this.etNotas.getTextoLimpio());
			    this.fachadaExcel.guardarNotas(this.contexto.auditoria);

			    this.menuGuardar.setIcon(R.drawable.ic_guardado);

				Toast.makeText(contexto, "GUARDADO", Toast.LENGTH_LONG).show();
			} catch (Exception exc) {
				Dialogo.mostrar(
						this.contexto,
						"Error",
						this.fachadaError.getMensaje(exc),
						"Aceptar",
						null
				);	
				this.fachadaError.log(exc);
			}
		}
	
	/**
	 * Replaces the field's text with what the excel holds. The setText fires the watcher, which
	 * can add a snapshot when the trimmed length is a multiple of 20.
	 */
	private void cargar() throws Exception {
		this.fachadaExcel.leerNotas(this.contexto.auditoria);
		this.etNotas.setText(this.contexto.auditoria.getNotas().trim());
		etNotas.setSelection(etNotas.getText().toString().length());	
	}


	/**
	 * Reloads on every resume. onStop saves first, so a successful save is what gets reloaded.
	 */
	public void onResume() {
		super.onResume();
		try {
			  cargar();
		} catch (Exception exc) {
			Dialogo.mostrar(
					this.contexto,
					getResources().getString(R.string.tit_error),
					fachadaError.getMensaje(exc),
					getResources().getString(R.string.aceptar),
					null
			);
			this.fachadaError.log(exc);

		}
	}

	/**
	 * Saves the notes on every stop, before the next onResume reloads them.
	 */
	@Override
	public void onStop() {
		super.onStop();
		this.guardar();
	}

}
