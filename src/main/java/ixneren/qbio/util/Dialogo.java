/*
 * Builds and immediately shows a standard Android alert dialog with a title, a message and one,
 * two or three buttons, chosen by the overload called. Each call makes a new builder, so nothing
 * is shared between dialogs.
 */
package ixneren.qbio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Dialogo {
    public static void mostrar(Context contexto, String titulo, String mensaje, String ok, DialogInterface.OnClickListener okClickListener) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(contexto);
        dialogo.setTitle(titulo);
        dialogo.setMessage(mensaje);

        // Any button closes the dialog when pressed; a null listener just closes it with no
        // further action.
        dialogo.setPositiveButton(ok, okClickListener);

        // show() returns at once, and the listeners run later when a button is pressed.
        dialogo.show();
    }

    public static void mostrar(Context contexto, String titulo, String mensaje, String ok, DialogInterface.OnClickListener okClickListener, String cancelar, DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(contexto);
        dialogo.setTitle(titulo);
        dialogo.setMessage(mensaje);
        dialogo.setPositiveButton(ok, okClickListener);
        dialogo.setNegativeButton(cancelar, cancelClickListener);
        dialogo.show();
    }

    public static void mostrar(Context contexto, String titulo, String mensaje, String ok, DialogInterface.OnClickListener okClickListener, String cancelar, DialogInterface.OnClickListener cancelClickListener, String neutral, DialogInterface.OnClickListener neutralClickListener) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(contexto);
        dialogo.setTitle(titulo);
        dialogo.setMessage(mensaje);
        dialogo.setPositiveButton(ok, okClickListener);
        dialogo.setNegativeButton(cancelar, cancelClickListener);
        dialogo.setNeutralButton(neutral, neutralClickListener);
        dialogo.show();
    }
}
