/*
 * Edits the PCC section of the audit held by MainActivity. On each resume, cargarDatos has
 * FachadaExcel read the PCCs into the audit and copies them into the observations field, two
 * spinners and one row per PCC. After that, setOnChangeListener wires every field so an edit
 * switches the save icon to unsaved. Picking a high or low risk level offers to autocomplete each
 * PCC's detected flag. Saving, from the menu or on stop, copies the form back into the audit and
 * has FachadaExcel write it into the workbook.
 */
package ixneren.qbio.presentacion;

import ixneren.qbio.fachadas.FachadaError;
import ixneren.qbio.fachadas.FachadaExcel;
import ixneren.qbio.modelos.PCC;
import ixneren.qbio.util.Dialogo;
import ixneren.qbio.util.Mensaje;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PCCFragment extends Fragment {

    /**
     * Host activity, cast from getActivity; it holds the audit whose data this screen reads and
     * writes.
     */
    private MainActivity contexto;
    private FachadaExcel fachadaExcel;
    private FachadaError fachadaError;

    private MiEditText etObservaciones;
    private MiSpinner spNivel;
    private MiSpinner spRequiereTM;
    private LinearLayout llContenedorPCC;

    private LinearLayout rootView;
    /**
     * Set only once the options menu is built, so listeners check it for null before changing the
     * icon.
     */
    private MenuItem menuGuardar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_pcc, container, false);
        // The host must be a MainActivity, or this cast throws.
        contexto = (MainActivity) getActivity();
        contexto.cargarMenuDocumento();
        contexto.setTitle("PCC: " + contexto.auditoria.getNombreArchivo());

        init(rootView);

        fachadaExcel = new FachadaExcel(contexto);
        fachadaError = new FachadaError(contexto);

        return rootView;
    }

    /**
     * Needed so the fragment takes part in the action bar menu and its save item reaches
     * onOptionsItemSelected.
     */
    public PCCFragment() {
        setHasOptionsMenu(true);
    }

    //Inicializa todos los elementos en la vista
    private void init(View rootView) {

        etObservaciones = (MiEditText) rootView.findViewById(R.id.etObservacionesPCC);
        spNivel = (MiSpinner) rootView.findViewById(R.id.spNivelRiesgoAnd);
        spRequiereTM = (MiSpinner) rootView.findViewById(R.id.spPccTMAnd);
        llContenedorPCC = (LinearLayout) rootView.findViewById(R.id.llPCCs);

        // Both spinners share one listener, so a change in either one re-evaluates the
        // autocomplete offer.
        spNivel.setOnItemSelectedListener(onCambioRiesgoOTomaMuestra);
        spRequiereTM.setOnItemSelectedListener(onCambioRiesgoOTomaMuestra);
    }

    private void automatizarRiesgoAltoTM() {
        for (PCC pcc : contexto.auditoria.getPccs()){
            // Only PCCs that are critical and need sampling are marked detected; the others keep
            // their current value.
            if (spNivel.getTexto().toLowerCase().contains("alto") && pcc.getCritico() && pcc.getTomaMuestra()){
                pcc.setDetectado(true);
            }
        }
    }

    /**
     * Offers autocompletion when the risk level or the sampling choice changes; the two branches
     * depend mainly on the level text.
     */
    private AdapterView.OnItemSelectedListener onCambioRiesgoOTomaMuestra = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            // Selections that only show the values loaded into the audit, as cargarDatos sets
            // them, are no change and prompt nothing.
            if (spNivel.getTexto().equals(contexto.auditoria.getNivelRiesgoAnd())
                    && spRequiereTM.getTexto().equals(FachadaExcel.boolToString(contexto.auditoria.getTomaMuestraPCCAnd())))
                return;
            // Both tests are case-insensitive substring checks: a level containing "alto" with a
            // sampling text containing "s" takes this branch.
            if (spNivel.getTexto().toLowerCase().contains("alto") && spRequiereTM.getTexto().toLowerCase().contains("s")){
                Mensaje.mostrar(contexto, "Información", "Puede autocompletar los valores de los PCCs en base al nivel de riesgo y si se requiere toma de muestra, ¿Quieres autocompletar?", "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        automatizarRiesgoAltoTM();
                        // Rows are rebuilt from the model, so row choices not yet copied into it
                        // by formularioToObjetos are replaced.
                        cargarPCCs(contexto.auditoria.getPccs());
                    }
                }, "Cancelar", null);
            } else if (spNivel.getTexto().toLowerCase().contains("bajo")){
                // A level containing "bajo" offers this whatever the sampling choice is.
                Mensaje.mostrar(contexto, "Información", "Puede autocompletar los valores de los PCCs en base al nivel de riesgo y si se requiere toma de muestra, ¿Quieres autocompletar?", "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        automatizarRiesgoBajo();
                        cargarPCCs(contexto.auditoria.getPccs());
                    }
                }, "Cancelar", null);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }

    };

    private void automatizarRiesgoBajo() {
        for (PCC pcc : contexto.auditoria.getPccs()){
            // When it passes, this test clears the detected flag of every PCC, whether critical or
            // not.
            if (spNivel.getTexto().toLowerCase().contains("bajo")){
                pcc.setDetectado(false);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                             //
    //Administración de menú en el ActionBar                                                       //
    //                                                                                             //
    /////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items the activity added from showing next to this fragment's save
        // button.
        menu.clear();
        inflater.inflate(R.menu.menu_pcc, menu);

        menuGuardar = menu.findItem(R.id.btnGuardarPCC);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Validation runs on every field before saving, and saving happens afterwards in every
            // case.
            case R.id.btnGuardarPCC:
                validar();
                guardar();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Any exception from copying or writing is shown in a dialog and logged, and the saved icon is
     * set only after a successful write.
     */
    private void guardar() {
        try {
            formularioToObjetos();
            fachadaExcel.guardarPCCs(contexto.auditoria.getWorkbook(), contexto.auditoria);
            Toast.makeText(contexto, "GUARDADO", Toast.LENGTH_SHORT).show();
            menuGuardar.setIcon(R.drawable.ic_guardado);
        } catch (Exception exc) {
            Dialogo.mostrar(contexto, "Error", fachadaError.getMensaje(exc), "Aceptar", null);
            fachadaError.log(exc);
        }
    }

    /**
     * Row i is assumed to belong to PCC i. This holds because cargarPCCs adds exactly one row per
     * PCC, in list order.
     */
    private void formularioToObjetos() {
        contexto.auditoria.setObservacionesPCC(etObservaciones.getTextoLimpio());
        contexto.auditoria.setNivelRiesgoAnd(spNivel.getTexto());
        contexto.auditoria.setTomaMuestraPCCAnd(FachadaExcel.stringToBoolN(spRequiereTM.getTexto()));

        for (int i = 0; i < llContenedorPCC.getChildCount(); i++) {
            MiSpinner sp = (MiSpinner) llContenedorPCC.getChildAt(i).findViewById(R.id.spDetectadoPCC);
            contexto.auditoria.getPccs().get(i).setDetectado(FachadaExcel.stringToBoolN(sp.getTexto()));
        }
    }

    /**
     * The audit must be read before the fields are filled, since every value shown comes from it.
     */
    private void cargarDatos() throws Exception {
        fachadaExcel.leerPCC(contexto.auditoria);
        etObservaciones.setText(contexto.auditoria.getObservacionesPCC().trim());
        spNivel.setItem(contexto.auditoria.getNivelRiesgoAnd());
        spRequiereTM.setItem(FachadaExcel.boolToString(contexto.auditoria.getTomaMuestraPCCAnd()));
        cargarPCCs(contexto.auditoria.getPccs());
    }

    /**
     * Removing all rows first means repeated calls, such as after autocompletion, replace the rows
     * rather than adding more.
     */
    private void cargarPCCs(ArrayList<PCC> pccs) {
        LayoutInflater inflater = LayoutInflater.from(contexto);
        llContenedorPCC.removeAllViews();

        for (int i = 0; i < pccs.size(); i++) {
            PCC pcc = pccs.get(i);
            // Each row shows the PCC's text and a spinner set from its detected flag turned into a
            // string.
            RelativeLayout fila = (RelativeLayout) inflater.inflate(R.layout.pcc_item, null);
            MiSpinner sp = (MiSpinner) fila.findViewById(R.id.spDetectadoPCC);
            TextView tv = (TextView) fila.findViewById(R.id.tvDescripcionPCC);

            tv.setText(pcc.toString());
            sp.setItem(FachadaExcel.boolToString(pcc.getDetectado()));
            Log.d("QBio", FachadaExcel.boolToString(pcc.getDetectado()));

            llContenedorPCC.addView(fila);
        }
    }

/**
 * Runs validar on both header spinners and on every row spinner.
 */
private void validar() {
        spRequiereTM.validar();
        spNivel.validar();
        for (int i = 0; i < llContenedorPCC.getChildCount(); i++) {
            MiSpinner sp = (MiSpinner) llContenedorPCC.getChildAt(i).findViewById(R.id.spDetectadoPCC);
            sp.validar();
        }
    }

    /**
     * Walks the view tree depth-first. Spinners are not entered even though they are ViewGroups,
     * so they reach the MiSpinner branches. EditText is tested before TextView because every
     * EditText is also a TextView.
     */
    private void setOnChangeListener(View rootView) {
        if (rootView instanceof ViewGroup && !(rootView instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
                setOnChangeListener(((ViewGroup) rootView).getChildAt(i));
            }
        } else if (rootView instanceof EditText) {
            ((EditText) rootView).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (menuGuardar != null) {
                        menuGuardar.setIcon(R.drawable.ic_sin_guardar);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });
        } else if (rootView instanceof TextView) {
            ((TextView) rootView).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (menuGuardar != null) {
                        menuGuardar.setIcon(R.drawable.ic_sin_guardar);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        } else if (rootView instanceof MiSpinner && (rootView.getId() == R.id.spNivelRiesgoAnd || rootView.getId() == R.id.spPccTMAnd)){
            spNivel.setOnItemSelectedListener(onCambioRiesgoOTomaMuestra);
            spRequiereTM.setOnItemSelectedListener(onCambioRiesgoOTomaMuestra);
        } else if (rootView instanceof MiSpinner) {
            ((Spinner) rootView).setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (menuGuardar != null) {
                        menuGuardar.setIcon(R.drawable.ic_sin_guardar);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    public void onResume() {
        super.onResume();

        try {
            cargarDatos();

            // Listeners are attached only after loading, so text set while loading does not fire
            // the watchers and mark the form unsaved.
            setOnChangeListener(rootView);
        } catch (Exception exc) {
            Dialogo.mostrar(contexto, "Error", fachadaError.getMensaje(exc), "Aceptar", null);
            fachadaError.log(exc);
        }
    }

    /**
     * Leaving the screen saves without validation, and any failure is reported by guardar's error
     * dialog.
     */
    public void onStop() {
        super.onStop();
        guardar();
    }
}
