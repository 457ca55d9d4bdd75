/*
 * Stores and reads string, int and boolean values by key in a single private preferences file
 * named by registro, using the context given at construction. Every method reopens that file, so
 * all instances share the same data. A value written by guardar is read back by the leer method of
 * the same type and key.
 */
package ixneren.qbio.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FachadaSharedPreferences {

    public static final String registro = "sp";
    // constantes usadas
    public static final String DIMENSION_X_PANTALLA = "dimscreenx";
    public static final String DIMENSION_Y_PANTALLA = "dimscreeny";
    private final Context contexto;

    public FachadaSharedPreferences(Context contexto) {
        this.contexto = contexto;
    }

    public void guardar(String valor, String clave) {
        SharedPreferences prefs = this.contexto.getSharedPreferences(registro, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(clave, valor);
        // commit() writes synchronously before returning, and its success result is ignored.
        editor.commit();
    }

    public void guardar(int valor, String clave) {
        SharedPreferences prefs = this.contexto.getSharedPreferences(registro, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(clave, valor);
        editor.commit();
    }

    public void guardar(boolean valor, String clave) {
        SharedPreferences prefs = this.contexto.getSharedPreferences(registro, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(clave, valor);
        editor.commit();
    }

    public String leerString(String clave, String valorDefecto) {
        SharedPreferences prefs = this.contexto.getSharedPreferences(registro, Context.MODE_PRIVATE);
        return prefs.getString(clave, valorDefecto);
    }

    /**
     * The default is returned while the key is absent: leerInt(DIMENSION_X_PANTALLA, 0) gives 0
     * until guardar(w, DIMENSION_X_PANTALLA) stores w.
     */
    public int leerInt(String clave, int valorDefecto) {
        SharedPreferences prefs = this.contexto.getSharedPreferences(registro, Context.MODE_PRIVATE);
        return prefs.getInt(clave, valorDefecto);
    }

    /**
     * A key stored with another type makes SharedPreferences throw ClassCastException here.
     */
    public boolean leerBoolean(String clave, boolean valorDefecto) {
        SharedPreferences prefs = this.contexto.getSharedPreferences(registro, Context.MODE_PRIVATE);
        return prefs.getBoolean(clave, valorDefecto);
    }
}
