/*
 * Shows an Android alert dialog with a title, a message and either one confirming button or a
 * confirming and a cancelling button, each with its own click listener.
 */
package ixneren.qbio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Mensaje {
    public static void mostrar(Context contexto, String titulo, String mensaje, String ok, DialogInterface.OnClickListener okClickListener) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(contexto);

        dialogo.setTitle(titulo);
        dialogo.setMessage(mensaje);

        dialogo.setPositiveButton(ok, okClickListener);

        dialogo.show();
    }

    public static void mostrar(Context contexto, String titulo, String mensaje, String ok, DialogInterface.OnClickListener okClickListener, String cancelar, DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(contexto);

        dialogo.setTitle(titulo);
        dialogo.setMessage(mensaje);

        // Both buttons dismiss the dialog after their listener runs; a null listener only
        // dismisses it.
        dialogo.setPositiveButton(ok, okClickListener);
        dialogo.setNegativeButton(cancelar, cancelClickListener);

        dialogo.show();
    }
}
