/*
 * An EditText that validates itself against two flags: obligatorio requires text, and esVacio
 * requires none, with the text judged after trimming. When the view is inflated from XML, the
 * flags come from the MiEditText styleable; the setters turn null into false. validar puts the
 * message on the view as its error and keeps it in mensajeError.
 */
package ixneren.qbio.presentacion;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

public class MiEditText  extends EditText
{	
	private Drawable fondoValido;
	private Drawable fondoNoValido;
	private Boolean obligatorio;
	private String mensajeError;
	private Boolean esVacio;
	
	public MiEditText (Context context)
	{
		super(context);
		fondoValido = getBackground();
		obligatorio = false;
		esVacio = false;
	}
	
	/**
	 * Reads styleable index 1 as a drawable into fondoNoValido and index 0 as the required flag,
	 * which defaults to false; each constructor recycles the TypedArray afterwards.
	 */
	private void init(TypedArray ta)
	{		
		fondoNoValido = ta.getDrawable(1);
		obligatorio = ta.getBoolean(0, false);
		fondoValido = getBackground();		
		esVacio = false;
	}
	
	public MiEditText (Context context, AttributeSet attrs)
	{
		super(context,attrs);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MiEditText, 0, 0);
		try {
			init(ta);
		} finally {
			ta.recycle();
		}			 
	}
		
	public MiEditText (Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MiEditText, 0, 0);
		try {
			init(ta);
		} finally {
			ta.recycle();
		}		
	}
	
	public String getTextoLimpio()
	{
		return this.getText().toString().trim();
	}

	/**
	 * Shows an integer as text, so 42 becomes "42".
	 */
	public void setTexto(int valor) {
		this.setText(""+valor);
	}
	
	/**
	 * The required check runs first; with both flags set, an empty field fails as required and a
	 * filled one fails as must-be-empty, so such a field never passes. Text of "   " counts as
	 * empty.
	 */
	public boolean validar()
	{
		boolean valido=true;
		
		// Si es obligatorio y está vacío
		if(obligatorio && this.estaVacio())
		{
			valido=false;
			mensajeError = "Este campo no puede estar vacío.";			
			this.setError(mensajeError);
		}
		// Si debe estar vacío y no lo está
		else if(esVacio && !estaVacio())
		{
			valido=false;
			mensajeError = "Este campo debe estar vacío.";
			this.setError(mensajeError);			
		}
		else
			mensajeError = null;
		
		return valido;
	}
	
	/**
	 * Whitespace-only text counts as empty, because the length is taken after trimming.
	 */
	public boolean estaVacio ()
	{		
		return this.getTextoLimpio().length()==0;
	}

	public Boolean esObligatorio() {
		return obligatorio;
	}

	public void setObligatorio(Boolean obligatorio) {
		// null is stored as false, so validar never unboxes a null flag.
		if(obligatorio==null) 
			this.obligatorio=false;
		else
			this.obligatorio = obligatorio;
	}

	public Drawable getFondoNoValido() {
		return fondoNoValido;
	}

	public void setFondoNoValido(Drawable fondoNoValido) {
		this.fondoNoValido = fondoNoValido;
	}

	public String getMensajeError() {
		return mensajeError;
	}

	public void setMensajeError(String mensajeError) {
		this.mensajeError = mensajeError;
	}

	public Boolean getEsVacio() {
		return esVacio;
	}

	public void setEsVacio(Boolean esVacio) {
		this.esVacio = ((esVacio == null)? false:esVacio);
	}
}
