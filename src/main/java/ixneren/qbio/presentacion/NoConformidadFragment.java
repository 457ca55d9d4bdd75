/*
 * Shows the audit's non-conformities (NCs) as editable rows, one inflated nc_item per NC, inside a
 * LinearLayout table, and keeps them in step with contexto.auditoria and the excel file.
 * onCreateView fills the auditoria's NC list, either from the excel through FachadaExcel or from
 * the Gson JSON in the saved state, and onResume draws that list into the table. The menu can
 * generate NCs automatically, add a blank row, remove checked rows or save. Saving validates every
 * row, turns the rows back into NoConformidad objects, stores them in the auditoria and writes
 * both excel sheets. Edits switch the save icon to its unsaved state, and onStop saves again.
 */
package ixneren.qbio.presentacion;

import ixneren.qbio.fachadas.FachadaError;
import ixneren.qbio.fachadas.FachadaExcel;
import ixneren.qbio.modelos.NoConformidad;
import ixneren.qbio.modelos.PuntoControl;
import ixneren.qbio.util.Cadena;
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NoConformidadFragment  extends Fragment {
    /**
     * Set in onCreateOptionsMenu. nuevaFila, eliminar and guardar call setIcon on it without a
     * null check, so they need the menu to exist first; the two change listeners do check for
     * null.
     */
    private MenuItem menuGuardar;
    private MainActivity contexto;
    private FachadaExcel fachadaExcel;
    /**
     * Each child is one nc_item row. Child order is the order in which NCs are saved, and the
     * child count numbers new rows.
     */
    private LinearLayout tabla;
    private FachadaError fachadaError;
    private LinearLayout rootView;
    /**
     * Count of NCs when loaded or last written. It is passed to both excel writes and updated only
     * after both succeed. It is kept across recreation under PARAM_NUM_NC.
     */
    private int numNCOriginal;
    private final String PARAM_NUM_NC = "paramnumnc";

    /**
     * Bundle key for the JSON of the rows on screen, written in onSaveInstanceState and read back
     * in onCreateView.
     */
    private final String PARAM_NC = "paramnc";

    /**
     * setHasOptionsMenu makes the framework call onCreateOptionsMenu and onOptionsItemSelected for
     * this fragment.
     */
    public NoConformidadFragment() {
        super();
        setHasOptionsMenu(true);
    }

    /**
     * Only fills contexto.auditoria and draws no rows, because drawing waits for onResume. A read
     * error is shown as a toast and the view is still returned, so the auditoria keeps whatever
     * list it held.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_no_conformidad, container, false);
        tabla = rootView.findViewById(R.id.tbnoconformidades);
        this.contexto = (MainActivity) this.getActivity();
        this.contexto.cargarMenuDocumento();
        this.contexto.setTitle("NCs: " + this.contexto.auditoria.getNombreArchivo() );
        this.fachadaExcel = new FachadaExcel(this.contexto);
        this.fachadaError = new FachadaError(this.contexto);
        try {
            if (savedInstanceState == null) {
                this.fachadaExcel.leerNoConformidades(this.contexto.auditoria);
                this.fachadaExcel.leerAccionesCorrectivas(this.contexto.auditoria);
            } else { //Cargarlas desde el estado guardado.
                Type listType = new TypeToken<ArrayList<NoConformidad>>(){}.getType();
                ArrayList<NoConformidad> ncs =  new Gson().fromJson(savedInstanceState.getString(PARAM_NC), listType);
                this.contexto.auditoria.setNoconformidades(ncs);
            }
            // Both branches need the checklist, which the rows look up for each requisito.
            this.fachadaExcel.leerListaVerificacion(this.contexto.auditoria);
            // A fresh start counts what the excel holds; a restore takes the count saved with the
            // rows, since the restored rows may not have been written. If reading throws first,
            // it keeps its previous value, which is 0 for a new instance.
            this.numNCOriginal = (savedInstanceState == null)
                    ? this.contexto.auditoria.getNoConformidades().size()
                    : savedInstanceState.getInt(PARAM_NUM_NC);
        } catch (Exception e) {
            Toast.makeText( this.contexto,"Error leyendo las no conformidades. " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        // Allows rotation. Rotating recreates the fragment, which then takes the saved-state
        // branch above.
        this.contexto.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that the activity's menu put there, so only this fragment's
        // actions show.
        menu.clear();
        inflater.inflate(R.menu.menu_noconformidad, menu);
        this.menuGuardar = menu.findItem(R.id.btn_guardar_nc);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean used = true;
        switch (item.getItemId()) {
            case R.id.btn_generar_nc: this.generarNCs();
                                    break;
            case R.id.btn_add_nc:   this.nuevaFila();
                                    break;
            case R.id.btn_borrar_nc: this.eliminar();
                                     break;
            case R.id.btn_guardar_nc:
                                     try {
                                         this.guardar();
                                     } catch (Exception e) {
                                         Toast.makeText(this.contexto, "Error guardando: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                     }
                                     break;

            default:
                used = super.onOptionsItemSelected(item);
        }

        return used;
    }

    /**
     * Asks for confirmation with three buttons. Cancelar does nothing. The two OK buttons run the
     * same steps and differ only in the flag passed to generarNoConformidades.
     */
    private void generarNCs() {
        Dialogo.mostrar(
                this.contexto,
                "Advertencia",
                "Se van a generar las no conformidades automaticamente y se eliminarán las actuales. ¿Quieres continuar?",
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FachadaExcel f = new FachadaExcel(contexto);
                        // The list before generation is kept so it can be put back if generation
                        // leaves the auditoria with no NCs.
                        ArrayList<NoConformidad> noConAntes = contexto.auditoria.getNoConformidades();
                        // Passes false; the button labelled to include NCs passes true. A non-null
                        // result names the control points that could not be generated.
                        String noGeneradas = f.generarNoConformidades(contexto.auditoria, false);
                        if (contexto.auditoria.getNoConformidades().size() == 0) {
                            contexto.auditoria.setNoconformidades(noConAntes);
                            Dialogo.mostrar(contexto, "Información", "No ha sido generada ninguna NC. Compruebe que ha rellenado correctamente el archivo excel.", "Ok", null);
                        } else if (noGeneradas != null) {
                            Dialogo.mostrar(contexto, "Información", "Los siguientes puntos de control no han podido ser generados por falta de información: " + noGeneradas, "Ok", null);
                        }
                        // The table is redrawn from the auditoria, so unsaved edits in the old
                        // rows are dropped. The new rows are not marked unsaved because listeners
                        // go on after filling, and they reach the excel only when guardar runs.
                        mostrarNoConformidades();
                    }
                },
                "Cancelar", null,
                "OK e incluir NCs",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FachadaExcel f = new FachadaExcel(contexto);
                        ArrayList<NoConformidad> noConAntes = contexto.auditoria.getNoConformidades();
                        String noGeneradas = f.generarNoConformidades(contexto.auditoria, true);
                        if (contexto.auditoria.getNoConformidades().size() == 0) {
                            contexto.auditoria.setNoconformidades(noConAntes);
                            Dialogo.mostrar(contexto, "Información", "No ha sido generada ninguna NC. Compruebe que ha rellenado correctamente el archivo excel.", "Ok", null);
                        } else if (noGeneradas != null) {
                            Dialogo.mostrar(contexto, "Información", "Los siguientes puntos de control no han podido ser generados por falta de información: " + noGeneradas, "Ok", null);
                        }
                        mostrarNoConformidades();
                    }
                }
        );
    }

    // Muestra en la tabla una fila con los datos
    private LinearLayout mostrarNoConformidad(NoConformidad nc) {
        // Each call inflates a fresh row, so the classification suffix below is appended to the
        // layout's own label only once. The row gets no change listener here;
        // mostrarNoConformidades adds it after drawing.
        LinearLayout fila = (LinearLayout) LayoutInflater.from(contexto).inflate(R.layout.nc_item, null);
        MiEditText etNumeroNC = fila.findViewById(R.id.etNumeroNC);
        MiEditText etDescNC = fila.findViewById(R.id.etDescripcionNC);
        TextView etReqNC =  fila.findViewById(R.id.etRequisitoNC);
        MiSpinner spTipoNC = fila.findViewById(R.id.spTipoNC);
        MiEditText etAccionCorrectiva = fila.findViewById(R.id.etAccionCorrectiva);
        MiEditText etCausa = fila.findViewById(R.id.etCausaAC);
        MiEditText etResp = fila.findViewById(R.id.etResponsableAC);
        MiEditText etPlazo = fila.findViewById(R.id.etPlazoAC);
        TextView tvRequisito = fila.findViewById(R.id.tvNumeroReq);

        etNumeroNC.setText(String.valueOf(nc.getNumero()));
        etDescNC.setText(nc.getDescripcion());
        etReqNC.setText(nc.getRequisito());
        etCausa.setText(nc.getCausa());
        etAccionCorrectiva.setText(nc.getAccion());
        etPlazo.setText(nc.getPlazo());
        etResp.setText(nc.getResponsable());
        spTipoNC.setItem(nc.getTipo());
        // Looks up the checklist control point whose code matches the requisito, using the
        // checklist read in onCreateView. For a classification of X the label becomes its layout
        // text followed by " (X)"; with no match the label stays as it is.
        PuntoControl pc = this.fachadaExcel.buscarNCXCodigo(contexto.auditoria.getListaVerificacion().getPuntosControl(), nc.getRequisito());
        if (pc != null) {
            tvRequisito.setText(tvRequisito.getText() + " (" + pc.getClasificacion() + ")");
        }
        tabla.addView(fila);
        return fila;
    }

    // Agrega una nueva fila vacía a la tabla con el siguiente número de NC
    private LinearLayout nuevaFila() {
        LinearLayout fila = (LinearLayout) LayoutInflater.from(contexto).inflate(R.layout.nc_item, null);
        setOnChangeListener(fila);
        MiEditText etNumeroNC = fila.findViewById(R.id.etNumeroNC);
        etNumeroNC.setTexto(tabla.getChildCount() + 1);
        tabla.addView(fila);
        this.menuGuardar.setIcon(R.drawable.ic_sin_guardar);
        return fila;
    }

    // Elimina la fila (o filas) seleccionada
    private void eliminar() {
        ArrayList<LinearLayout> aborrar = new ArrayList<LinearLayout>();

        // Obtener todas las filas
        for (int i = 0; i < this.tabla.getChildCount(); ++i) {
            LinearLayout fila = (LinearLayout) tabla.getChildAt(i);
            aborrar.add(fila);
        }
        for (LinearLayout filaBorrar :aborrar) {
            CheckBox chk = filaBorrar.findViewById(R.id.chkSeleccionNC);
            if (chk.isChecked()) {
                tabla.removeView(filaBorrar);
                this.menuGuardar.setIcon(R.drawable.ic_sin_guardar);
            }
        }
    }


    // Muestra en la tabla todas las NoConformidades de la auditoría
    private void mostrarNoConformidades() {
        tabla.removeAllViews();
        for (int i = 0; i < this.contexto.auditoria.getNoConformidades().size(); ++i) {
            mostrarNoConformidad(this.contexto.auditoria.getNoConformidad(i));
        }
        // Listeners go on after the rows are filled, so loading from the auditoria does not mark
        // the form unsaved.
        setOnChangeListener(tabla);
    }

    // Guarda todas las NoConformidades en la auditoría y en el excel.
    public void guardar() {
        try {
            if (this.validar()) {
                // The rows are linked to the auditoria here because they become its stored list.
                this.contexto.auditoria.setNoconformidades(formularioToObjetos(true));
                if (this.contexto.auditoria != null) {
                    this.fachadaExcel.escribirNoConformidades(this.contexto.auditoria, this.numNCOriginal);
                    this.fachadaExcel.escribirAccionesCorrectivas(this.contexto.auditoria, this.numNCOriginal);
                    this.numNCOriginal = this.contexto.auditoria.getNoConformidades().size();
                }
                Toast.makeText(this.contexto, "GUARDADO", Toast.LENGTH_LONG).show();
                this.menuGuardar.setIcon(R.drawable.ic_guardado);
            } else {
                Toast.makeText(this.contexto, "Hay errores que no permiten guardar las no conformidades. Revise los campos.", Toast.LENGTH_LONG).show();
            }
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

    // Convierte el contenido del formulario a ArrayList de NoConformidad
    private ArrayList<NoConformidad> formularioToObjetos(boolean asociarAuditoria) {
        ArrayList<NoConformidad> ncs = new ArrayList<NoConformidad>();
        for (int i = 0; i < this.tabla.getChildCount(); ++i) {
            NoConformidad nc = filaToNC((LinearLayout) this.tabla.getChildAt(i));
            if (asociarAuditoria)
                nc.setAuditoria(this.contexto.auditoria);
            ncs.add(nc);
        }
        return  ncs;
    }

    // Valida el formulario de la página y marca los errores
    public boolean validar() {
        boolean valido;
        try {
            valido = true;
            ArrayList<String> numeros = new ArrayList<String>();

            for (int i = 0; i < this.tabla.getChildCount(); ++i) {
                LinearLayout fila = (LinearLayout) this.tabla.getChildAt(i);
                MiEditText etNumeroNC = fila.findViewById(R.id.etNumeroNC);
                MiEditText etDescNC = fila.findViewById(R.id.etDescripcionNC);
                MiEditText etAccion = fila.findViewById(R.id.etAccionCorrectiva);
                MiEditText etCausa = fila.findViewById(R.id.etCausaAC);
                MiEditText etResponsable = fila.findViewById(R.id.etResponsableAC);
                MiEditText etPlazo = fila.findViewById(R.id.etPlazoAC);
                MiEditText etReqNC = fila.findViewById(R.id.etRequisitoNC);
                MiSpinner spTipoNC = fila.findViewById(R.id.spTipoNC);

                etDescNC.validar();
                etAccion.validar();
                etCausa.validar();
                etResponsable.validar();
                etPlazo.validar();
                etReqNC.validar();
                spTipoNC.validar();

                if (!etNumeroNC.validar()) {
                    valido = false;
                } else if (!Cadena.tryParseInt( etNumeroNC.getTextoLimpio())) {
                    valido = false;
                    etNumeroNC.setError("El identificador de la NC debe ser un entero.");
                } else {
                    String n = etNumeroNC.getTextoLimpio();
                    // Numbers are compared as cleaned text, so "01" and "1" count as different.
                    if (numeros.contains(n)) {
                        etNumeroNC.setError("El nº de NC no puede estar repetido.");
                        valido = false;
                    } else {
                        // Clears an error left by an earlier validation once the number is fine.
                        etNumeroNC.setError(null);
                    }
                    numeros.add(n);
                }
            }
        } catch (Exception exc) {
            Dialogo.mostrar(
                    this.contexto,
                    "Error",
                    this.fachadaError.getMensaje(exc),
                    "Aceptar",
                    null
            );
            this.fachadaError.log(exc);
            // Any exception while checking counts as an invalid form, so guardar writes nothing.
            valido = false;
        }
        return valido;
    }

    /**
     * Every field except requisito is read through getTextoLimpio. Requisito is read as a plain
     * TextView, and the tipo comes from the spinner's text.
     */
    private NoConformidad filaToNC(LinearLayout fila) {
        NoConformidad nc = new NoConformidad();
        MiEditText etNumeroNC = fila.findViewById(R.id.etNumeroNC);
        MiEditText etDescNC = fila.findViewById(R.id.etDescripcionNC);
        MiEditText etAccion = fila.findViewById(R.id.etAccionCorrectiva);
        MiEditText etCausa = fila.findViewById(R.id.etCausaAC);
        MiEditText etResponsable = fila.findViewById(R.id.etResponsableAC);
        MiEditText etPlazo = fila.findViewById(R.id.etPlazoAC);
        TextView etReqNC = fila.findViewById(R.id.etRequisitoNC);
        MiSpinner spTipoNC = fila.findViewById(R.id.spTipoNC);

        nc.setNumero(etNumeroNC.getTextoLimpio());
        nc.setDescripcion(etDescNC.getTextoLimpio());
        nc.setRequisito(etReqNC.getText().toString());
        nc.setTipo(spTipoNC.getTexto());
        nc.setAccion(etAccion.getTextoLimpio());
        nc.setCausa(etCausa.getTextoLimpio());
        nc.setResponsable(etResponsable.getTextoLimpio());
        nc.setPlazo(etPlazo.getTextoLimpio());

        return nc;
    }

    /**
     * One watcher instance is shared by every EditText in every row. It only flips the icon and
     * does not track which row changed.
     */
    private TextWatcher onCambioTexto = new TextWatcher(){
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        public void onTextChanged(CharSequence s, int start, int before, int count){
            if ( menuGuardar != null) menuGuardar.setIcon(R.drawable.ic_sin_guardar);
        }
    };

    /**
     * Recurses through ViewGroups but stops at spinners, since Spinner is itself a ViewGroup.
     * EditTexts get the shared watcher and MiSpinners get the item listener; any other spinner
     * gets nothing. addTextChangedListener adds a watcher rather than replacing one, so walking
     * the same row twice gives its fields two watchers.
     */
    private void setOnChangeListener(View rootView) {
        if (rootView instanceof ViewGroup && !(rootView instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
                setOnChangeListener(((ViewGroup) rootView).getChildAt(i));
            }
        } else {
            if (rootView instanceof EditText) {
                ((EditText) rootView).addTextChangedListener(onCambioTexto);
            }
            else if (rootView instanceof MiSpinner) {
                ((Spinner) rootView).setOnItemSelectedListener(onCambioSpinner);
            }
        }
    };

    private AdapterView.OnItemSelectedListener onCambioSpinner = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if ( menuGuardar != null) menuGuardar.setIcon(R.drawable.ic_sin_guardar);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Rows are drawn only into an empty table. Rows kept from before a stop stay as they
        // are, so edits that the stop could not save are not replaced, and no EditText gets a
        // second watcher.
        if (tabla.getChildCount() == 0)
            mostrarNoConformidades();
    }


    /**
     * Serializes the rows on screen rather than the auditoria's list, so a recreation brings back
     * edits that were not saved. The count is stored alongside so the next save writes against the
     * excel's real contents.
     */
    public void onSaveInstanceState(Bundle outState) {
        Type listType = new TypeToken<ArrayList<NoConformidad>>(){}.getType();
        String json = new Gson().toJson(formularioToObjetos(false), listType);
        outState.putString(PARAM_NC, json);
        outState.putInt(PARAM_NUM_NC, numNCOriginal);
        super.onSaveInstanceState(outState);
    }

    /**
     * Saves on every stop. An invalid form only shows the error toast and writes nothing.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.guardar();
    }

}
