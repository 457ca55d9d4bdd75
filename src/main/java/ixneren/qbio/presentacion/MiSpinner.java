/*
 * A Spinner with the same required and must-be-empty checks as the edit field, judged on the
 * trimmed text of the selected item. When the view is inflated from XML, it reads the MiSpinner
 * styleable and can fill itself from a string-array resource; constructors without attributes only
 * set both flags to false. validar puts the error on the selected item's TextView and keeps the
 * message in mensajeError, and setItem selects an entry by its text.
 */
package ixneren.qbio.presentacion;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

public class MiSpinner extends Spinner 
{	
	/**
	 * String-array resource id for the entries, or 0 when the attribute is absent.
	 */
	private int items;
	/**
	 * Layout resource id that init passes to ArrayAdapter.createFromResource as the row layout.
	 */
	private int fondoValido;
	private int fondoNoValido;
	private Boolean obligatorio;
	private String mensajeError;
	private Boolean esVacio;
	
	/* CONSTRUCTORES */
	
	public MiSpinner(Context context) 
	{
		super(context);		
		obligatorio = false;
		esVacio = false;
	}	

	/**
	 * Reads no attributes, so no adapter is set from resources.
	 */
	public MiSpinner(Context context, int mode) 
	{
		super(context, mode);
		obligatorio = false;
		esVacio = false;
	}	
	
	public MiSpinner(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
				
		// Carga de atributos
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MiSpinner, 0, 0);
		try {
			init(ta);
		} finally {
			ta.recycle();
		}				
	} 	

	/**
	 * Reads index 2 and index 1 as resource ids, index 0 as the required flag and index 3 as the
	 * entries array, each falling back to 0 or false.
	 */
	private void init(TypedArray ta)
	{
		// Carga de los atributos, con valores por defecto (el que va después del atributo) si no está establecido.
		fondoNoValido = ta.getResourceId(2, 0);
		obligatorio = ta.getBoolean(0, false);
		fondoValido = ta.getResourceId(1, 0);
		items = ta.getResourceId(3, 0);
		esVacio = false;
						
		// An adapter is built only when both the array and the row layout are given; otherwise
		// this class sets no adapter and the entries must be supplied elsewhere.
		if (items != 0 && fondoValido != 0) 
		{
			ArrayAdapter<CharSequence> adp = ArrayAdapter.createFromResource(getContext(), items, fondoValido);
			this.setAdapter(adp);
		}
	}
	
	public MiSpinner(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);		

		// Carga de atributos
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MiSpinner, 0, 0);
		try {
			init(ta);
		} finally {
			ta.recycle();
		}		
	}

	public MiSpinner(Context context, AttributeSet attrs, int defStyleAttr,	int mode) 
	{
		super(context, attrs, defStyleAttr, mode);
		
		// Carga de atributos
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MiSpinner, 0, 0);
		try {
			init(ta);
		} finally {
			ta.recycle();
		}		
	}
			
			
	public boolean validar()
	{
		boolean valido=true;		
		
		// The selected view is null when there are no entries, and the cast assumes that the row
		// layout is a TextView.
		TextView v = (TextView) this.getSelectedView();
		
		if(obligatorio && this.estaVacio())
		{
			valido=false;
			mensajeError = "Este campo no puede estar vacío.";			
			// With no entries there is no selected view to carry the error.
			if (v != null)
				v.setError(mensajeError);
		}
		else if(esVacio && !estaVacio())
		{
			valido=false;
			mensajeError = "Este campo debe estar vacío.";
			v.setError("Este campo debe estar vacío.");
		}
		else
			mensajeError = null;
		
		return valido;
	}
	
	public boolean estaVacio ()
	{		
		// Empty when no item is selected, or when the selected entry's text trims to nothing, such
		// as a blank first entry.
		return this.getTexto().length()==0;
	}

	public String getTexto() {
		// toString() of the selected item, trimmed; empty when no item is selected.
		Object item = getSelectedItem();
		return item == null ? "" : item.toString().trim();
	}

	/**
	 * Finds the entry by equality through ArrayAdapter.getPosition, which returns -1 for text not
	 * in the list, and selects it with animation; the cast requires an ArrayAdapter.
	 */
	public void setItem(String item) 
	{
		ArrayAdapter adapter = (ArrayAdapter) this.getAdapter();
		this.setSelection(adapter.getPosition(item),true);
	}	
	
	public Boolean esObligatorio() {
		return obligatorio;
	}

	/**
	 * null is stored as false, so validar never unboxes a null flag.
	 */
	public void setObligatorio(Boolean obligatorio) {
		if(obligatorio==null) 
			this.obligatorio=false;
		else
			this.obligatorio = obligatorio;
	}

	
	public String getMensajeError() {
		return mensajeError;
	}

	public void setMensajeError(String mensajeError) {
		this.mensajeError = mensajeError;
	}

	public boolean isEsVacio() {
		return esVacio;
	}

	/**
	 * Takes a primitive, so no null handling is needed here, unlike setObligatorio.
	 */
	public void setEsVacio(boolean esVacio) {
		this.esVacio = esVacio;
	}
}
