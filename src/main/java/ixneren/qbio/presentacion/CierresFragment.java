/*
 * Edits the closing section of the audit held by the hosting MainActivity: an evaluation date, an
 * evaluation text, and two lists of rows built at run time, deficiency summaries and repeated
 * deficiencies. On each resume, FachadaExcel reads the audit's data, objetosToFormulario rebuilds
 * the rows from the model's lists, and change listeners are attached that switch the save icon to
 * its unsaved state. Saving, from the menu or on stop, copies the form back into the audit with
 * formularioToObjetos and writes it to the workbook through FachadaExcel. The menuGuardar item is
 * shared by the row removers, the change listeners and guardar to show whether edits are pending.
 */
package ixneren.qbio.presentacion;

import ixneren.qbio.fachadas.FachadaError;
import ixneren.qbio.fachadas.FachadaExcel;
import ixneren.qbio.modelos.Auditoria;
import ixneren.qbio.modelos.DeficienciaReiterada;
import ixneren.qbio.modelos.ResumenDeficiencias;
import ixneren.qbio.util.Dialogo;

import android.app.DatePickerDialog;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CierresFragment extends Fragment  {
	/**
	 * Host activity; its auditoria field is the model this screen reads from and writes back into.
	 */
	private MainActivity contexto;
	private FachadaExcel fachadaExcel;
	private FachadaError fachadaError;
	private LinearLayout rootView;
	
	/**
	 * Row limits, enforced only when the user adds a row; rows rebuilt from loaded data are not
	 * counted against them.
	 */
	public static final int MAX_REITERADAS=3;
	public static final int MAX_RESUMENES=5;
	private LinearLayout llContenedorReiteradas;
	private LinearLayout llContenedorResumenes;
	private TextView tvValorFechaEvaluacion;
	private MiEditText etEvaluacionAACC;
	private ImageView btnAniadirReiterada;
	private ImageView btnAniadirResumen;
	private ImageView btnEliminarResumen;
	private ImageView btnEliminarReiterada;
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		this.rootView=(LinearLayout) inflater.inflate(R.layout.fragment_cierres, container, false);
		contexto=(MainActivity) getActivity();
		contexto.setTitle("Cierres: "+ contexto.auditoria.getNombreArchivo());
		// init only finds views and wires listeners; the facades created next are first used in
		// onResume, which runs after onCreateView.
		init();
		fachadaExcel=new FachadaExcel(contexto);
		fachadaError=new FachadaError(contexto);
		
		//inicialización del menú
		contexto.cargarMenuDocumento();
		return this.rootView;
	}

	private void init(){
		tvValorFechaEvaluacion=(TextView) this.rootView.findViewById(R.id.tvValorFechaEvaluacion);
		// Declared final so the anonymous date listener below can capture it; output is two-digit
		// day and month plus a four-digit year.
		final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
		tvValorFechaEvaluacion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker always opens on today's date, not on the date currently shown.
				Calendar newCalendar = Calendar.getInstance();
				DatePickerDialog d=new DatePickerDialog(contexto, new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Calendar newDate = Calendar.getInstance();
						// Calendar and DatePicker both number months from zero, so monthOfYear
						// passes through unchanged; the time of day left in newDate is dropped by
						// the formatter.
						newDate.set(year, monthOfYear, dayOfMonth);
						tvValorFechaEvaluacion.setText(dateFormatter.format(newDate.getTime()));
					}
				},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
				d.show();
			}
		});
		
		etEvaluacionAACC=(MiEditText) this.rootView.findViewById(R.id.etEvaluacionAACC);
		llContenedorReiteradas=(LinearLayout) this.rootView.findViewById(R.id.llDeficienciasReiteradas);
		llContenedorResumenes=(LinearLayout) this.rootView.findViewById(R.id.llResumenDeficiencias);
		btnAniadirReiterada=(ImageView) this.rootView.findViewById(R.id.imgAniadirReiterada);
		btnAniadirResumen=(ImageView) this.rootView.findViewById(R.id.imgAniadirResumen);
		btnEliminarResumen=(ImageView) this.rootView.findViewById(R.id.imgEliminarResumen);
		btnEliminarReiterada=(ImageView) this.rootView.findViewById(R.id.imgEliminarReiterada);
		
		btnAniadirResumen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				aniadirResumen();
				
			}
		});
		
		btnAniadirReiterada.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				aniadirReiterada();
				
			}
		});
		
		btnEliminarReiterada.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				eliminarReiteradas();
				
			}
		});
		
		btnEliminarResumen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				eliminarResumenes();
				
			}
		});
		
		contexto.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		
		
	}
	/**
	 * Rows are collected first and removed afterwards because removing inside the index loop would
	 * shift later rows down: with rows 0 and 1 both checked, removing row 0 at i=0 moves row 1 to
	 * index 0 and the loop, now at i=1, would skip it. The unsaved icon is set once per checked
	 * row, so it changes only if at least one row is checked.
	 */
	private void eliminarReiteradas() {
		ArrayList<LinearLayout> eliminados = new ArrayList<LinearLayout>();
		for (int i = 0; i <llContenedorReiteradas.getChildCount(); i++) {
			LinearLayout l=(LinearLayout) llContenedorReiteradas.getChildAt(i);
			CheckBox chk=(CheckBox) l.findViewById(R.id.chkEliminarReiterada);
			if (chk.isChecked()){
				menuGuardar.setIcon(R.drawable.ic_sin_guardar);
				eliminados.add(l);
			}
		
		}
		for (LinearLayout ll:eliminados){
			llContenedorReiteradas.removeView(ll);
		}
		
	}
	
	/**
	 * Same two-pass removal as eliminarReiteradas, applied to the summary rows and their own
	 * checkbox id.
	 */
	private void eliminarResumenes() {
		ArrayList<LinearLayout> eliminados = new ArrayList<LinearLayout>();
		for (int i = 0; i <llContenedorResumenes.getChildCount(); i++) {
			LinearLayout l=(LinearLayout) llContenedorResumenes.getChildAt(i);
			CheckBox chk=(CheckBox) l.findViewById(R.id.chkEliminarResumenDef);
			if (chk.isChecked()){
				menuGuardar.setIcon(R.drawable.ic_sin_guardar);
				eliminados.add(l);
			}
		
		}
		for (LinearLayout ll:eliminados){
			llContenedorResumenes.removeView(ll);
		}
		
	}
	
	
	/**
	 * Appends a summary row whose report field is prefilled with a prefix built from the audit's
	 * operator number; with 4 rows present a fifth is added, with 5 a toast is shown instead and
	 * nothing changes.
	 */
	private void aniadirResumen() {
		if (llContenedorResumenes.getChildCount()<MAX_RESUMENES){
			LinearLayout l=(LinearLayout) LayoutInflater.from(contexto).inflate(R.layout.resumen_deficiencia_item,null);
			EditText etInforme=(EditText) l.findViewById(R.id.etNumeroInformeDeficiencia);
			etInforme.setText("AGR02/ECOAND/"+contexto.auditoria.getNumOperador()+"/V-");
			
			llContenedorResumenes.addView(l);
		}else{
			Toast.makeText(contexto, "Se ha alcanzado el número máximo de filas para el historial de deficiencias", Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * Same as aniadirResumen for repeated deficiencies, capped at MAX_REITERADAS, so a fourth row
	 * is refused with a toast.
	 */
	private void aniadirReiterada() {
		if (llContenedorReiteradas.getChildCount()<MAX_REITERADAS){
			LinearLayout l=(LinearLayout) LayoutInflater.from(contexto).inflate(R.layout.deficiencia_reiterada_item,null);
			EditText etInforme=(EditText) l.findViewById(R.id.etInformeReiterada);
			etInforme.setText("AGR02/ECOAND/"+contexto.auditoria.getNumOperador()+"/V-");
			llContenedorReiteradas.addView(l);
		}else{
			Toast.makeText(contexto, "Se ha alcanzado el número máximo de filas para el historial de reiteradas", Toast.LENGTH_LONG).show();
		}
	}
	public CierresFragment(){
		// Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
		// fragment.
		setHasOptionsMenu(true);
	}
	/**
	 * Assigned in onCreateOptionsMenu and null until then, which is why the change listeners check
	 * it before use.
	 */
	private MenuItem menuGuardar;
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items added by the activity or earlier screens so only this screen's menu is
		// shown.
		menu.clear();		
		inflater.inflate(R.menu.menu_cierres, menu);
		menuGuardar=menu.findItem(R.id.btnGuardarCierres);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean accion;
		
		switch (item.getItemId()) {
		
		
		case R.id.btnGuardarCierres:
			// validar runs over every row's fields first; guardar then runs in all cases.
			validar();
			guardar();
			
			accion = true;
			break;
	
		default:
			accion = super.onOptionsItemSelected(item);
			break;
		}
		return accion;
	}
	
	/**
	 * Copies the form into the audit and writes it to the workbook at the audit's full path; on
	 * success it shows a toast and the saved icon, and any exception is shown in a dialog and
	 * logged instead of propagating. Also called from onStop.
	 */
	private void guardar() {
		try {
			formularioToObjetos();
			fachadaExcel.guardarCierres(contexto.auditoria.getRutaCompleta(),contexto.auditoria.getWorkbook(),contexto.auditoria);
			Toast.makeText(contexto, "GUARDADO",Toast.LENGTH_SHORT).show();
			menuGuardar.setIcon(R.drawable.ic_guardado);
		} catch (Exception exc) {			
			Dialogo.mostrar(contexto,"Error", fachadaError.getMensaje(exc), "Aceptar", null);
			fachadaError.log(exc);
		}
	}
	
	/**
	 * Both model lists are cleared and rebuilt from the rows currently on screen, in screen order,
	 * so removed rows disappear from the model. A row is kept if any of its three fields is
	 * non-empty: a summary row with only pendientes filled is stored with empty informe and
	 * cerradas, while a row with all three empty is dropped.
	 */
	private void formularioToObjetos() {
		
		contexto.auditoria.setFechaEvaluacionAACC(tvValorFechaEvaluacion.getText().toString());
		contexto.auditoria.setEvaluacionAACC(etEvaluacionAACC.getTextoLimpio());
		
		contexto.auditoria.getDeficienciasReiteradas().clear();
		contexto.auditoria.getResumenesDeficiencias().clear();
		for (int i = 0; i < llContenedorResumenes.getChildCount(); i++) {
			ResumenDeficiencias res=new ResumenDeficiencias();
			LinearLayout l=(LinearLayout) llContenedorResumenes.getChildAt(i);
			MiEditText etNumero=(MiEditText) l.findViewById(R.id.etNumeroInformeDeficiencia);
			MiEditText etCerradas=(MiEditText) l.findViewById(R.id.etDeficienciasCerradas);
			MiEditText etPendientes=(MiEditText) l.findViewById(R.id.etDeficienciasPendientes);
			if (etNumero.getTextoLimpio().length()>0||
					etCerradas.getTextoLimpio().length()>0||
					etPendientes.getTextoLimpio().length()>0){
				res.setInforme(etNumero.getTextoLimpio());
				res.setCerradas(etCerradas.getTextoLimpio());
				res.setPendientes(etPendientes.getTextoLimpio());
				contexto.auditoria.getResumenesDeficiencias().add(res);
			}
		}
		
		for (int i = 0; i < llContenedorReiteradas.getChildCount(); i++) {
			DeficienciaReiterada def=new DeficienciaReiterada();
			LinearLayout l=(LinearLayout) llContenedorReiteradas.getChildAt(i);
			MiEditText etNumeroReiterada=(MiEditText) l.findViewById(R.id.etNumeroReiterada);
			MiEditText etInformeReiterada=(MiEditText) l.findViewById(R.id.etInformeReiterada);
			MiSpinner spClasificacionReiterada=(MiSpinner) l.findViewById(R.id.spClasificacionReiterada);
			if (etNumeroReiterada.getTextoLimpio().length()>0||
					etInformeReiterada.getTextoLimpio().length()>0||
					spClasificacionReiterada.getTexto().length()>0){
				def.setClasificacion(spClasificacionReiterada.getTexto());
				def.setInformeYNumero(etInformeReiterada.getTextoLimpio());
				def.setNumero(etNumeroReiterada.getTextoLimpio());
				contexto.auditoria.getDeficienciasReiteradas().add(def);
			}
		}
		
	}
	
	/**
	 * Reads the closing data and the cover data into the audit, then fills the form; any exception
	 * propagates to onResume, which reports it.
	 */
	private void cargarDatos() throws Exception {
		fachadaExcel.leerCierres(contexto.auditoria);
		fachadaExcel.leerPortada(contexto.auditoria);
		objetosToFormulario(contexto.auditoria);
		
	}
	
	/**
	 * Removes all existing rows before inflating one per model entry, so repeated resumes replace
	 * rows instead of duplicating them.
	 */
	private void objetosToFormulario(Auditoria auditoria) {
		etEvaluacionAACC.setText(auditoria.getEvaluacionAACC());
		tvValorFechaEvaluacion.setText(auditoria.getFechaEvaluacionAACC());
		LayoutInflater inflater=LayoutInflater.from(contexto);
		llContenedorResumenes.removeAllViews();
		for (ResumenDeficiencias r:auditoria.getResumenesDeficiencias()){
			LinearLayout l=(LinearLayout) inflater.inflate(R.layout.resumen_deficiencia_item, null);
			MiEditText etNumero=(MiEditText) l.findViewById(R.id.etNumeroInformeDeficiencia);
			MiEditText etCerradas=(MiEditText) l.findViewById(R.id.etDeficienciasCerradas);
			MiEditText etPendientes=(MiEditText) l.findViewById(R.id.etDeficienciasPendientes);
			etNumero.setText(r.getInforme());
			etCerradas.setText(r.getCerradas());
			etPendientes.setText(r.getPendientes());
			llContenedorResumenes.addView(l);
		}
		llContenedorReiteradas.removeAllViews();
		for (DeficienciaReiterada d:auditoria.getDeficienciasReiteradas()){
			LinearLayout l=(LinearLayout) inflater.inflate(R.layout.deficiencia_reiterada_item, null);
			MiEditText etNumeroReiterada=(MiEditText) l.findViewById(R.id.etNumeroReiterada);
			MiEditText etInformeReiterada=(MiEditText) l.findViewById(R.id.etInformeReiterada);
			MiSpinner spClasificacionReiterada=(MiSpinner) l.findViewById(R.id.spClasificacionReiterada);
			// The spinner is positioned from the stored text through MiSpinner.
			spClasificacionReiterada.setItem(d.getClasificacion());
			
			etInformeReiterada.setText(d.getInformeYNumero());
			etNumeroReiterada.setText(d.getNumero());
			llContenedorReiteradas.addView(l);
		}
		
	}

	/**
	 * Asks every field of every row to validate itself; the method itself returns nothing and
	 * collects no result.
	 */
	private void validar(){
		for (int i = 0; i < llContenedorResumenes.getChildCount(); i++) {
			
			LinearLayout l=(LinearLayout) llContenedorResumenes.getChildAt(i);
			MiEditText etNumero=(MiEditText) l.findViewById(R.id.etNumeroInformeDeficiencia);
			MiEditText etCerradas=(MiEditText) l.findViewById(R.id.etDeficienciasCerradas);
			MiEditText etPendientes=(MiEditText) l.findViewById(R.id.etDeficienciasPendientes);
			
			etNumero.validar();
			etCerradas.validar();
			etPendientes.validar();
		}		
		for (int i = 0; i < llContenedorReiteradas.getChildCount(); i++) {
			LinearLayout l=(LinearLayout) llContenedorReiteradas.getChildAt(i);
			MiEditText etNumeroReiterada=(MiEditText) l.findViewById(R.id.etNumeroReiterada);
			MiEditText etInformeReiterada=(MiEditText) l.findViewById(R.id.etInformeReiterada);
			MiSpinner spClasificacionReiterada=(MiSpinner) l.findViewById(R.id.spClasificacionReiterada);
			etNumeroReiterada.validar();
			etInformeReiterada.validar();
			spClasificacionReiterada.validar();
		}
		
	}
	/**
	 * Walks the view tree recursively. ViewGroups are descended into except Spinners, which are
	 * ViewGroups but must reach the MiSpinner branch. EditText is tested before TextView because
	 * it is a subclass; both attach the same watcher. MiSpinner, used as a Spinner, gets a
	 * selection listener instead.
	 */
	private void setOnChangeListener(View rootView) {
		if (rootView instanceof ViewGroup && !(rootView instanceof Spinner)) {
			for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
				setOnChangeListener(((ViewGroup) rootView).getChildAt(i));
			}
		} else if (rootView instanceof EditText) {
			((EditText) rootView).addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Text may change before the options menu exists, so the icon is only updated
					// once menuGuardar is set.
					if (menuGuardar != null) {
						menuGuardar.setIcon(R.drawable.ic_sin_guardar);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else if (rootView instanceof TextView) {
			((TextView) rootView).addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Same unsaved marking for plain TextViews, which includes the date label
					// filled by the date picker.
					if (menuGuardar != null) {
						menuGuardar.setIcon(R.drawable.ic_sin_guardar);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else if (rootView instanceof MiSpinner) {
			((Spinner) rootView)
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Selection changes on the classification spinners also mark the form
							// as unsaved.
							if (menuGuardar != null) {
								menuGuardar.setIcon(R.drawable.ic_sin_guardar);
							}
						}
					});
		} 
	}
	@Override
	public void onResume() {
		// Data is reloaded on every resume, and listeners are attached after loading so filling
		// the form does not itself set the unsaved icon.
		super.onResume();
		try {
			cargarDatos();
			setOnChangeListener(rootView);
		} catch (Exception exc) {
			fachadaError.log(exc);
			Dialogo.mostrar(contexto, getResources().getString(R.string.tit_error), fachadaError.getMensaje(exc), getResources().getString(R.string.aceptar), null);
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		guardar();
	}

}
