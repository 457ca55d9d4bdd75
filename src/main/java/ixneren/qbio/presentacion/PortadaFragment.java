/*
 * Shows and edits the cover-page fields of the audit held in the activity's `auditoria`, loading
 * them through `FachadaExcel` when editing and writing them back on save or stop. `onCreateView`
 * finds the views and reads the new-or-edit flag, and `onResume` fills the form when editing
 * before attaching change listeners that mark the save icon as unsaved. The save menu item runs
 * `validar` and then `guardar`, and `guardar` copies every field into `auditoria` before calling
 * `guardarPortada`. Both load and save failures go to a dialog and the error log.
 */
package ixneren.qbio.presentacion;

import ixneren.qbio.fachadas.FachadaError;
import ixneren.qbio.fachadas.FachadaExcel;
import ixneren.qbio.util.Dialogo;
import ixneren.qbio.util.Pantalla;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PortadaFragment extends Fragment {
	private LinearLayout rootView;
	/**
	 * Host activity, assigned in `onCreateView`; it holds the shared `auditoria` that this form
	 * reads from and writes into.
	 */
	private MainActivity contexto;
	private TextView tvFecha;
	private MiEditText etNumVisita;
	private MiEditText etNumOperador;
	private MiEditText etNombreOp;
	private MiEditText etNombreTec;
	private AutoCompleteTextView etNombreRep;
	private MiEditText etOtrasPersonas;
	private MiEditText etDuracion;
	private MiEditText etNumInspectores;
	private MiSpinner spTipoVisita;
	private MiSpinner spTieneTM;
	private MiSpinner spTipoTM;
	private MiSpinner spTieneCroquis;
	private MiSpinner spTieneActaTM;
	private MiSpinner spTieneOtrosDocs;
	private MiEditText etOtrosDocs;
	private MiSpinner spTienePac;
	private MiEditText etInspector;
	private MiSpinner spEsAnunciada;
	private MiEditText etVisitaAnterior;
	private MiEditText etNumOtrosDocs;
	// FACHADAS
	private FachadaError fachadaError;
	private FachadaExcel fachadaExcel;
	/**
	 * Save menu item, null until `onCreateOptionsMenu` runs, which is why the change listeners
	 * check it before swapping its icon.
	 */
	private MenuItem menuGuardar;
	// FLAG PARA SABER SI SE ESTA EDITANDO O CREANDO UNA AUDITORIA
	private boolean nuevaAuditoria;
	private MiEditText etNumFacturas;
	private MiEditText etNumActasTM;
	private MiEditText etNumCroquis;
	private MiEditText etNumDocsSemillas;
	private MiSpinner spTieneDocsSemillas;
	private MiSpinner spTieneFacturas;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// The root is cast to `LinearLayout`, so the layout's top element must be one.
		rootView = (LinearLayout) inflater.inflate(R.layout.fragment_portada,
				container, false);
		initControles(rootView);
		contexto = (MainActivity) getActivity();
		// Casting the activity to `MainActivity` ties this fragment to that host; attaching it
		// elsewhere throws `ClassCastException`.
		contexto.cargarMenuDocumento();
		fachadaExcel = new FachadaExcel(contexto);
		fachadaError = new FachadaError(contexto);
		// A missing PARAM_NUEVO key reads as false, which means existing data is loaded in onResume.
		// getArguments() must not be null here.
		nuevaAuditoria = getArguments().getBoolean(MainActivity.PARAM_NUEVO);
		// `auditoria` must already be set on the activity, since its file name is read here and
		// all later loads and saves go through it.
		contexto.setTitle("Portada: " + contexto.auditoria.getNombreArchivo());
		contexto.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		return rootView;
	}

	private void initControles(View rootView) {
		tvFecha = (TextView) rootView.findViewById(R.id.tvValorFecha);
		// The dialog callback formats into the same pattern that `guardar` stores as the date
		// text.
		final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
		tvFecha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker opens on today's date each time, not on the date already shown in
				// `tvFecha`.
				Calendar newCalendar = Calendar.getInstance();
				DatePickerDialog d = new DatePickerDialog(contexto,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
												  int monthOfYear, int dayOfMonth) {
								Calendar newDate = Calendar.getInstance();
								// `monthOfYear` from the picker is zero-based, as `Calendar.set`
								// expects, so it is passed through unchanged.
								newDate.set(year, monthOfYear, dayOfMonth);
								tvFecha.setText(dateFormatter.format(newDate
										.getTime()));
							}
						}, newCalendar.get(Calendar.YEAR), newCalendar
						.get(Calendar.MONTH), newCalendar
						.get(Calendar.DAY_OF_MONTH));
				d.show();
			}
		});
		etNumVisita = (MiEditText) rootView.findViewById(R.id.etCodVisita);
		etNumOperador = (MiEditText) rootView.findViewById(R.id.edCodigoCooperador);
		etNombreOp = (MiEditText) rootView.findViewById(R.id.etNombreOperador);
		etNombreTec = (MiEditText) rootView.findViewById(R.id.etNombreTecnico);
		etNombreRep = (AutoCompleteTextView) rootView.findViewById(R.id.etNombreRepresentante);

		//LLENAMOS SUGERENCIAS DE EL NOMBRE DEL REPRESENTANTE CON EL NOMBRE DEL OPERADOR
		etNombreRep.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on each focus gain, replacing the adapter with a single suggestion: the
				// operator name as it is at that moment. If the operator name is empty, the
				// previous adapter is kept.
				if(hasFocus && etNombreOp.getTextoLimpio().length() > 0){
					String[] valores = new String[1];
					valores[0] = etNombreOp.getTextoLimpio();

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(contexto, android.R.layout.simple_list_item_1, valores);
					etNombreRep.setAdapter(adapter);
				}
			}
		});
		etInspector = (MiEditText) rootView.findViewById(R.id.etInspector);
		etOtrasPersonas = (MiEditText) rootView.findViewById(R.id.etOtrasPersonas);
		etDuracion = (MiEditText) rootView.findViewById(R.id.etDuracion);
		etNumInspectores = (MiEditText) rootView.findViewById(R.id.etNumInspectores);
		etNumCroquis = (MiEditText) rootView.findViewById(R.id.etNumCroquis);
		etNumActasTM = (MiEditText) rootView.findViewById(R.id.etNumActasTM);
		etNumOtrosDocs = (MiEditText) rootView.findViewById(R.id.etNumOtrosDocs);
		etNumFacturas = (MiEditText) rootView.findViewById(R.id.etNumFacturas);
		etNumDocsSemillas = (MiEditText) rootView.findViewById(R.id.etNumDocSemillas);
		etVisitaAnterior = (MiEditText) rootView.findViewById(R.id.etVisitaAnterior);
		etOtrosDocs = (MiEditText) rootView.findViewById(R.id.etOtrosDocs);
		spTipoVisita = (MiSpinner) rootView.findViewById(R.id.spTiposVisita);
		spTieneTM = (MiSpinner) rootView.findViewById(R.id.spTieneTM);
		spEsAnunciada = (MiSpinner) rootView.findViewById(R.id.spEsAnunciada);
		spTieneCroquis = (MiSpinner) rootView.findViewById(R.id.spTieneCroquis);
		spTieneActaTM = (MiSpinner) rootView.findViewById(R.id.spTieneActaTM);
		spTieneOtrosDocs = (MiSpinner) rootView.findViewById(R.id.spTieneOtrosDocs);
		spTieneFacturas = (MiSpinner) rootView.findViewById(R.id.spTieneFacturas);
		spTieneDocsSemillas = (MiSpinner) rootView.findViewById(R.id.spTieneDocSemillas);
		spTienePac = (MiSpinner) rootView.findViewById(R.id.spTienePac);
		spTipoTM = (MiSpinner) rootView.findViewById(R.id.spTipoTM);


	}

	/**
	 * Enabling the options menu makes the framework call `onCreateOptionsMenu`, which supplies
	 * `menuGuardar`.
	 */
	public PortadaFragment() {
		setHasOptionsMenu(true);
	}

	/**
	 * Walks the view tree depth-first and attaches a listener to every input so that any edit or
	 * selection switches the save icon to the unsaved one.
	 */
	private void setOnChangeListener(View rootView){
		// Spinners are `ViewGroup`s, but their children are adapter rows, so the walk stops at
		// them and lets them fall through to the spinner branch.
		if(rootView instanceof ViewGroup && !(rootView instanceof Spinner)){
			for(int i = 0; i < ((ViewGroup)rootView).getChildCount(); i++){

				setOnChangeListener(((ViewGroup)rootView).getChildAt(i));
			}
		}
		else if (rootView instanceof EditText){
			((EditText)rootView).addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
											  int arg2, int arg3) {

				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
					if(menuGuardar != null)
						menuGuardar.setIcon(R.drawable.ic_sin_guardar);
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
		}
		else if (rootView instanceof TextView){
			((TextView)rootView).addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
											  int arg2, int arg3) {

				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
					if(menuGuardar != null)
						menuGuardar.setIcon(R.drawable.ic_sin_guardar);
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
		}
		else if(rootView instanceof  MiSpinner){
			((Spinner)rootView).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {

										/*Metodo para ocultar teclado touchEvent*/
					Pantalla.ocultarTeclado(contexto, view);
					// Returning false leaves the touch unconsumed, so the spinner still opens its
					// list after the keyboard is hidden.
					return false;
				}
			});
			((Spinner)rootView).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					if(menuGuardar != null)
						menuGuardar.setIcon(R.drawable.ic_sin_guardar);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops any items already in the menu, so only this fragment's save and GPS
		// actions remain.
		menu.clear();
		inflater.inflate(R.menu.menu_portada, menu);
		menuGuardar = menu.findItem(R.id.btn_guardarPortada);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumido = true;
		switch (item.getItemId()) {
			case R.id.btn_guardarPortada:
				// `validar` catches and logs its own exceptions, so `guardar` runs next whether or
				// not a field fails validation.
				validar();
				guardar();
				break;
			case R.id.btn_gps:
				contexto.mostrarGPS();
				break;
			default:
				// Unhandled items are passed to the superclass, and its result is returned as the
				// consumed flag.
				consumido = super.onOptionsItemSelected(item);
				break;
		}

		return consumido;
	}

	private void resetFormulario() {
		tvFecha.setText("");
		etNumVisita.setText("");
		etNumOperador.setText("");
	}

	/**
	 * Copies each view into `auditoria` and then persists it with `guardarPortada`. The success
	 * toast and the saved icon are only reached when no step throws.
	 */
	private void guardar(){
		try {
			contexto.auditoria.setNombreOperador(etNombreOp.getTextoLimpio());
			contexto.auditoria.setNumOperador(etNumOperador.getTextoLimpio());
			// `etNombreRep` is a plain `AutoCompleteTextView`, so its raw text is used instead of
			// `getTextoLimpio`.
			contexto.auditoria.setNombreRepresentante(etNombreRep.getText().toString());
			contexto.auditoria.setNombreTecnico(etNombreTec.getTextoLimpio());
			contexto.auditoria.setInspector(etInspector.getTextoLimpio());
			contexto.auditoria.setOtrasPersonas(etOtrasPersonas.getTextoLimpio());
			contexto.auditoria.setNumVisita(etNumVisita.getTextoLimpio());
			contexto.auditoria.setDuracion(etDuracion.getTextoLimpio());
			contexto.auditoria.setFecha(tvFecha.getText().toString());
			contexto.auditoria.setNumeroInspectores(etNumInspectores.getTextoLimpio());
			contexto.auditoria.setTipoVisita(spTipoVisita.getTexto());
			// Yes/no spinners are stored as booleans through `stringToBoolN`; `cargarDatosPortada`
			// turns them back into spinner text with `boolToString`.
			contexto.auditoria.setAnunciada(FachadaExcel.stringToBoolN(spEsAnunciada.getTexto()));
			contexto.auditoria.setTieneTomaMuestras(FachadaExcel.stringToBoolN(spTieneTM.getTexto()));
			contexto.auditoria.setTipoTomaMuestra(spTipoTM.getTexto());
			contexto.auditoria.setCroquis(FachadaExcel.stringToBoolN(spTieneCroquis.getTexto()));
			contexto.auditoria.setNumCroquis(etNumCroquis.getTextoLimpio());
			contexto.auditoria.setTieneDocSemillas(FachadaExcel.stringToBoolN(spTieneDocsSemillas.getTexto()));
			contexto.auditoria.setNumDocsSemillas(etNumDocsSemillas.getTextoLimpio());
			contexto.auditoria.setFacturasCompraVenta(FachadaExcel.stringToBoolN(spTieneFacturas.getTexto()));
			contexto.auditoria.setNumFacturas(etNumFacturas.getTextoLimpio());
			contexto.auditoria.setTieneActaTomaMuestra(FachadaExcel.stringToBoolN(spTieneActaTM.getTexto()));
			contexto.auditoria.setNumActasTM(etNumActasTM.getTextoLimpio());
			contexto.auditoria.setOtrosDocs(FachadaExcel.stringToBoolN(spTieneOtrosDocs.getTexto()));
			contexto.auditoria.setDetalleOtrosDocs(etOtrosDocs.getTextoLimpio());
			contexto.auditoria.setNumOtrosDocs(etNumOtrosDocs.getTextoLimpio());
			contexto.auditoria.setInformeAnterior(etVisitaAnterior.getTextoLimpio());
			contexto.auditoria.setTienePAC(FachadaExcel.stringToBoolN(spTienePac.getTexto()));
			contexto.auditoria.setDetalleOtrosDocs(etOtrosDocs.getTextoLimpio());

			fachadaExcel.guardarPortada(contexto.auditoria);
			Toast.makeText(contexto, "GUARDADO", Toast.LENGTH_SHORT).show();
			menuGuardar.setIcon(R.drawable.ic_guardado);
		}
		catch (Exception e) {
			// Any failure, whether in a setter or in the Excel write, leaves `auditoria` partly
			// updated; it is shown to the user and logged.
			Dialogo.mostrar(contexto, "Error", fachadaError.getMensaje(e), "Aceptar", null);
			fachadaError.log(e);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saving on every stop keeps edits when the user leaves the screen, and this path skips
		// `validar`.
		guardar();

	}

	/**
	 * Reads the cover page into `auditoria` first, then copies every value into its view. This is
	 * the reverse of the mapping in `guardar`.
	 */
	private void cargarDatosPortada() throws Exception {
		// Exceptions from the read propagate to `onResume`, which shows them in a dialog before
		// any view is filled.
		fachadaExcel.leerPortada(contexto.auditoria);
		etNombreOp.setText(contexto.auditoria.getNombreOperador());
		etNumOperador.setText(contexto.auditoria.getNumOperador());
		etNombreRep.setText(contexto.auditoria.getNombreRepresentante());
		etNombreTec.setText(contexto.auditoria.getNombreTecnico());
		etInspector.setText(contexto.auditoria.getInspector());
		etOtrasPersonas.setText(contexto.auditoria.getOtrasPersonas());
		etNumVisita.setText(contexto.auditoria.getNumVisita());
		etDuracion.setText(contexto.auditoria.getDuracion());
		etOtrosDocs.setText(contexto.auditoria.getDetalleOtrosDocs());
		tvFecha.setText(contexto.auditoria.getFecha());
		etNumInspectores.setText(contexto.auditoria.getNumeroInspectores());
		spTipoVisita.setItem(contexto.auditoria.getTipoVisita());
		spEsAnunciada.setItem(FachadaExcel.boolToString(contexto.auditoria.esAnunciada()));
		spTipoTM.setItem(contexto.auditoria.getTipoTomaMuestra());
		spTieneTM.setItem(FachadaExcel.boolToString(contexto.auditoria.tieneTomaMuestras()));
		spTieneCroquis.setItem(FachadaExcel.boolToString(contexto.auditoria.tieneCroquis()));
		etNumCroquis.setText(contexto.auditoria.getNumCroquis());
		spTieneActaTM.setItem(FachadaExcel.boolToString(contexto.auditoria.tieneActaTomaMuestra()));
		etNumActasTM.setText(contexto.auditoria.getNumActasTM());
		spTieneFacturas.setItem(FachadaExcel.boolToString(contexto.auditoria.tieneFacturasCompraVenta()));
		etNumFacturas.setText(contexto.auditoria.getNumFacturas());
		spTieneDocsSemillas.setItem(FachadaExcel.boolToString(contexto.auditoria.tieneDocSemillas()));
		etNumDocsSemillas.setText(contexto.auditoria.getNumDocsSemillas());
		spTieneOtrosDocs.setItem(FachadaExcel.boolToString(contexto.auditoria.tieneOtrosDocs()));
		etNumOtrosDocs.setText(contexto.auditoria.getNumOtrosDocs());
		etVisitaAnterior.setText(contexto.auditoria.getInformeAnterior());
		spTienePac.setItem(FachadaExcel.boolToString(contexto.auditoria.tienePAC()));
	}

	/**
	 * Validates the required fields in a fixed order, and the first exception ends the remaining
	 * checks.
	 */
	private void validar(){
		try {

			etNombreOp.validar();
			etNumOperador.validar();
			etInspector.validar();
			etNumVisita.validar();
			etDuracion.validar();
			etNumInspectores.validar();
			spTipoVisita.validar();
			spEsAnunciada.validar();
			spTieneTM.validar();
			// Each dependent field has its `obligatorio` and `esVacio` flags set from the current
			// text of its yes/no spinner just before it is validated. For example, the sample-type
			// spinner is checked according to the sample-taking answer.
			spTipoTM.setObligatorio(FachadaExcel.stringToBoolN(spTieneTM.getTexto()));
			spTipoTM.setEsVacio(!FachadaExcel.stringToBool(spTieneTM.getTexto()));
			spTipoTM.validar();
			spTieneCroquis.validar();
			etNumCroquis.setObligatorio(FachadaExcel.stringToBoolN(spTieneCroquis.getTexto()));
			etNumCroquis.setEsVacio(!FachadaExcel.stringToBool(spTieneCroquis.getTexto()));
			etNumCroquis.validar();
			spTieneActaTM.validar();
			etNumActasTM.setObligatorio(FachadaExcel.stringToBoolN(spTieneActaTM.getTexto()));
			etNumActasTM.setEsVacio(!FachadaExcel.stringToBool(spTieneActaTM.getTexto()));
			etNumActasTM.validar();
			spTieneFacturas.validar();
			etNumFacturas.setObligatorio(FachadaExcel.stringToBoolN(spTieneFacturas.getTexto()));
			etNumFacturas.setEsVacio(!FachadaExcel.stringToBool(spTieneFacturas.getTexto()));
			etNumFacturas.validar();
			spTieneDocsSemillas.validar();
			etNumDocsSemillas.setObligatorio(FachadaExcel.stringToBoolN(spTieneDocsSemillas.getTexto()));
			etNumDocsSemillas.setEsVacio(!FachadaExcel.stringToBool(spTieneDocsSemillas.getTexto()));
			etNumDocsSemillas.validar();
			spTieneOtrosDocs.validar();
			etNumOtrosDocs.setObligatorio(FachadaExcel.stringToBoolN(spTieneOtrosDocs.getTexto()));
			etNumOtrosDocs.setEsVacio(!FachadaExcel.stringToBool(spTieneOtrosDocs.getTexto()));
			etNumOtrosDocs.validar();
			spTienePac.validar();
		}
		catch (Exception e) {
			// The exception is only logged and no dialog is shown, unlike in `guardar` and
			// `onResume`.
			fachadaError.log(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// New audits start with the form as inflated; existing ones are reloaded on every
			// resume, which overwrites the views with the stored values.
			if(!nuevaAuditoria){
				cargarDatosPortada();
			}
			// The listeners are attached after loading, so the `setText` calls in
			// `cargarDatosPortada` don't trigger them and mark freshly loaded data as unsaved.
			setOnChangeListener(rootView);
		} catch (Exception e) {
			Dialogo.mostrar(contexto, "Error", fachadaError.getMensaje(e), "Aceptar", null);
			fachadaError.log(e);
		}

	}
}
