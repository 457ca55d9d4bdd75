/*
 * Fragment that works as a file browser rooted at the path from FachadaExcel.getRutaBase(),
 * listing the current directory as rows inside llContenedor. Tapping a row enters a folder, loads
 * a spreadsheet as an Auditoria on the host activity, or opens an image in an external viewer. A
 * long press switches to a selection mode in which each row shows a checkbox and the options menu
 * is swapped for rename, delete and copy actions. The fields `actual` (current directory), `modo`
 * and `archivoSeleccionado` (pending copy source) are shared by all handlers. The menu and
 * inflater captured in onCreateOptionsMenu must exist before any mode switch, since both menu
 * builders reuse them.
 */
package ixneren.qbio.presentacion;

import ixneren.qbio.fachadas.FachadaError;
import ixneren.qbio.fachadas.FachadaExcel;
import ixneren.qbio.modelos.Auditoria;
import ixneren.qbio.util.Archivo;
import ixneren.qbio.util.Dialogo;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class ListadoArchivosFragment extends Fragment {

    private LinearLayout raiz;
    private LinearLayout llContenedor;
    /**
     * Current directory. Every create, rename and paste target is built from it, so it must change
     * before actualizar is called with the new folder.
     */
    private File actual;
    private FachadaError fachadaError;
    /**
     * Host activity, cast so the fragment can store the loaded Auditoria on it and open its
     * editors.
     */
    private MainActivity contexto;
    /**
     * Captured in onCreateOptionsMenu and reused by mostrarMenuInicial and mostrarMenuLongClick to
     * rebuild the menu in place.
     */
    private MenuInflater menuInflater;
    private Menu menu;
    /**
     * Only meaningful once mostrarMenuLongClick has inflated the selection menu; the checkbox
     * listener toggles it.
     */
    private MenuItem menuCopiar;
    private MenuItem menuPegar;
    /**
     * Full path that copy stores for a later paste. It may point into another directory than the
     * one shown.
     */
    private String archivoSeleccionado;
    /**
     * Full path of the item being renamed, kept apart so a rename leaves a pending paste alone.
     */
    private String archivoRenombrar;
    private FachadaExcel fachadaExcel;

    /**
     * Stays null until the first mode switch; onBackPressed treats null the same as LISTADO.
     */
    private MODO modo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        contexto = (MainActivity) getActivity();
        contexto.setTitle("Explorador");

        raiz = (LinearLayout) inflater.inflate(R.layout.fragment_directorios, container, false);
        llContenedor = (LinearLayout) raiz.findViewById(R.id.llExploradorDir);

        fachadaExcel = new FachadaExcel(contexto);
        // The browser starts at the base path, and subir refuses to climb above that same path.
        actual = new File(fachadaExcel.getRutaBase());

        fachadaError = new FachadaError(contexto);

        // The list is filled before the view is returned, so the first frame already shows the
        // base directory.
        actualizar(actual);

        contexto.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        return raiz;
    }

    /**
     *
     * El usuario pulsa el botón BACK
     * @return Verdadero si se ha salido del modo de selección o se ha subido de directorio, falso en caso contrario
     */
    public boolean onBackPressed(){
        // In selection mode the first Back only clears the selection. Otherwise it climbs one
        // level, and false at the base lets the caller handle Back itself.
        boolean retornar;

        if(modo == MODO.LONGCLICK) {
            modoInicial();
            retornar = true;
        } else {
            retornar = subir();
        }
        return retornar;
    }

    private void modoInicial() {
        modo = MODO.LISTADO;
        mostrarMenuInicial();
        visualizarChecks(false);
    }

    /**
     * Order matters: the menu is rebuilt first so menuCopiar exists, then the checkbox listeners
     * are installed, and only then is the pressed row checked. That check fires the listener, the
     * count is 1, and copy becomes visible straight away.
     */
    private void modoLongClick(View v) {
        modo = MODO.LONGCLICK;
        mostrarMenuLongClick();
        visualizarChecks(true);

        CheckBox chk = (CheckBox) v.findViewById(R.id.chk_eliminar_item);
        chk.setChecked(true);
    }

    /**
     * Climbs to the parent unless the current path string equals the base path. For example,
     * base/A/B becomes base/A and true is returned; at base a toast is shown and false is
     * returned.
     */
    public boolean subir() {
        boolean retornar = false;

        if (!actual.getPath().equals(fachadaExcel.getRutaBase())) {
            actual = actual.getParentFile();
            actualizar(actual);
            retornar = true;
        } else {
            Toast.makeText(contexto, "No hay más directorios para subir", Toast.LENGTH_SHORT).show();
        }

        return retornar;
    }

    /**
     * Shows or hides the checkbox of every row. Showing attaches a listener to each one, which
     * replaces any earlier listener on that checkbox.
     */
    private void visualizarChecks(boolean visible) {
        for(int i=0; i<llContenedor.getChildCount(); i++) {
            LinearLayout ll = (LinearLayout) llContenedor.getChildAt(i);
            CheckBox chk = (CheckBox) ll.findViewById(R.id.chk_eliminar_item);
            if(visible) {
                chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Counts across all rows, so copy appears only with exactly one selection:
                        // 1 checked shows it, while 0 or 2 checked hides it, because paste needs a
                        // single source path.
                        int n = contarChecksMarcados();
                        if(n == 1) {
                            menuCopiar.setVisible(true);
                        } else {
                            menuCopiar.setVisible(false);
                        }
                    }
                });
                chk.setVisibility(View.VISIBLE);
            } else {
                // Unchecked as they hide, so the next selection starts from none.
                chk.setChecked(false);
                chk.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every child of llContenedor is an item row added by actualizar, so each has the checkbox
     * this loop looks up.
     */
    private int contarChecksMarcados() {
        int suma = 0;

        for(int i=0; i < llContenedor.getChildCount(); i++) {
            LinearLayout ll = (LinearLayout) llContenedor.getChildAt(i);
            CheckBox chk = (CheckBox) ll.findViewById(R.id.chk_eliminar_item);
            if(chk.isChecked()) {
                suma++;
            }
        }

        return suma;
    }

    /**
     * Rebuilds the whole list for dirActual, which also drops any checkbox state the old rows
     * held.
     */
    private void actualizar(File dirActual) {
        File[] dirs = dirActual.listFiles();

        // String.compareTo is case-sensitive and folders are not grouped, so "Zeta" sorts before
        // "alfa" and files and folders interleave.
        Arrays.sort(dirs, new Comparator<File>() {
            @Override
            public int compare(final File f1, final File f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });

        llContenedor.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(contexto);
        for (final File f : dirs) {
            // raiz is passed only for layout params; attachToRoot is false and the row is added to
            // llContenedor below.
            LinearLayout item = (LinearLayout) inflater.inflate(R.layout.item_explorador, raiz, false);
            // The full path in the tag is what eliminarItems deletes; the visible text holds only
            // the name, which other actions join to `actual`.
            item.setTag(f.getPath());
            TextView tv = (TextView) item.findViewById(R.id.tv_nombre_item_explorador);
            ImageView img = (ImageView) item.findViewById(R.id.img_item_explorador);
            tv.setText(f.getName());
            if(f.isDirectory()) {
                img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_carpeta));
            } else {
                if (FachadaExcel.esExcel(f.getName())) {
                    img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_excel));
                } else {
                    img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_file));
                }
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (f.isDirectory()) {
                        // `actual` is updated before the rebuild so later create, paste and rename
                        // actions target the folder just entered.
                        actual = f;
                        actualizar(f);
                    } else {
                        if (FachadaExcel.esExcel(f.getName())) {
                            // Se edita como Auditoria
                            FachadaExcel fa = new FachadaExcel(contexto);
                            try {
                                // The file is read from its parent folder and name. If this
                                // throws, the menu and cover editor are skipped and the exception
                                // message is shown.
                                contexto.auditoria = fa.crearAuditoria(f.getParent(), f.getName());
                                contexto.cargarMenuDocumento();
                                contexto.editarPortada(false);
                            } catch (Exception e) {
                                Toast.makeText(contexto,
                                        "No se ha podido leer el archivo de auditoría. " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Intentar visualizarlo
                            if (f.getName().toLowerCase().endsWith(".jpg") || f.getName().toLowerCase().endsWith(".png") || f.getName().toLowerCase().endsWith(".bmp")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri data = Uri.parse("file://" + f.getAbsolutePath());
                                intent.setDataAndType(data, "image/*");
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    modoLongClick(view);
                    // Returning true marks the long press as consumed, so the row's click handler
                    // does not also run.
                    return true;
                }
            });

            llContenedor.addView(item);
        }
    }

    private void mostrarMenuLongClick() {
        // The current menu is cleared before inflating, otherwise the two menu resources would
        // stack.
        menu.clear();
        menuInflater.inflate(R.menu.menu_explorador_longclick, menu);
        menuCopiar = menu.findItem(R.id.btn_copiar_auditoria);
        // Copy starts hidden; the checkbox listener turns it on when exactly one row is checked.
        menuCopiar.setVisible(false);
    }

    private void mostrarMenuInicial() {
        menu.clear();
        menuInflater.inflate(R.menu.menu_explorador, menu);
        menuPegar = menu.findItem(R.id.btn_pegar_auditoria);
        // Paste is only ever switched on here, once copy has stored a source path and until a
        // paste succeeds.
        if(archivoSeleccionado != null) {
            menuPegar.setVisible(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_explorador, menu);
        menuInflater = inflater;
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retornar;

        switch (item.getItemId()) {
            case R.id.btn_subir_explorador:
                subir();
                retornar = true;
                break;
            case R.id.btn_anadir_drectorio:
                crearNuevaCarpeta();
                retornar = true;
                break;
            case R.id.btn_nueva_auditoria:
                crearNuevaAuditoria();
                retornar = true;
                break;
            case R.id.btn_pegar_auditoria:
                // The source is the path stored by copy, which may belong to a directory other
                // than the one now shown.
                duplicarAuditoria(archivoSeleccionado);
                retornar = true;
                break;
            case R.id.btn_rename_item:
                // Rename targets the first checked item; its full path is built from the current
                // directory and the visible name. With nothing checked it does nothing.
                if (!getSeleccionados().isEmpty()) {
                    archivoRenombrar = actual + File.separator + getSeleccionados().get(0);
                    renombrar();
                }
                retornar = true;
                break;
            case R.id.btn_eliminar_item:
                eliminarItems();
                retornar = true;
                break;
            case R.id.btn_copiar_auditoria:
                // Copy is visible only with exactly one row checked, so index 0 is that row. The
                // full path is stored, and modoInicial then sees it and shows paste.
                archivoSeleccionado = actual + File.separator + getSeleccionados().get(0);
                modoInicial();
                retornar = true;
                break;
            default:
                // Unhandled ids fall through to the default Fragment handling.
                retornar = super.onOptionsItemSelected(item);
                break;
        }

        return retornar;
    }

    /**
     * Dialog that renames the item whose path was stored in archivoRenombrar, prefilled with the
     * first checked name and the cursor placed at the end.
     */
    private void renombrar() {
        //Diálogo para introducir el nuevo nombre
        final AlertDialog.Builder ad = new AlertDialog.Builder(contexto);
        LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_nuevo_archivo, null);
        final EditText et = (EditText) v.findViewById(R.id.et_nombre_archivo);
        et.setText(getSeleccionados().get(0));
        et.setSelection(et.getText().length());

        ad.setTitle("Renombrar")
                .setView(v)
                .setPositiveButton(R.string.aceptar, null)
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        final AlertDialog dialog = ad.create();
        dialog.show();

        // AlertDialog creates its buttons in show, so getButton is only usable after the call
        // above.
        Button botonOK = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        botonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: name syntax, then existence, and only then the rename. On
                // success the list is refreshed, selection mode is left and the dialog closes.
                String nombreDestino = et.getText().toString().trim();
                if (!Archivo.nombreValido(nombreDestino)) {
                    Toast.makeText(contexto, getResources().getString(R.string.msg_error_nombre_archivo_no_valido), Toast.LENGTH_SHORT).show();
                } else if (new FachadaExcel(contexto).existe(nombreDestino)) {
                    Toast.makeText(contexto, getResources().getString(R.string.msg_archivo_existe), Toast.LENGTH_SHORT).show();
                } else {
                    Archivo.renombrar(archivoRenombrar, String.valueOf(actual) + File.separator + nombreDestino);
                    actualizar(actual);
                    modoInicial();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns names, not paths, of the checked rows in display order. Callers rebuild full paths
     * by joining them to `actual`.
     */
    private ArrayList<String> getSeleccionados() {
        ArrayList<String> sel = new ArrayList<>();

        for(int i=0; i<llContenedor.getChildCount(); i++) {
            LinearLayout ll = (LinearLayout) llContenedor.getChildAt(i);
            CheckBox chk = (CheckBox) ll.findViewById(R.id.chk_eliminar_item);
            String nombre = ((TextView)ll.findViewById(R.id.tv_nombre_item_explorador)).getText().toString();
            if(chk.isChecked()) {
                sel.add(nombre);
            }
        }
        return sel;
    }

    /**
     * Uses the standard positive listener, so the dialog closes on OK. The trimmed text is joined
     * to the current path as one new directory and the list is rebuilt.
     */
    public void crearNuevaCarpeta() {
        //Diálogo para introducir el nombre del directorio
        AlertDialog.Builder ad = new AlertDialog.Builder(contexto);
        LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_nuevo_archivo, null);
        final EditText et = (EditText) v.findViewById(R.id.et_nombre_archivo);

        ad.setTitle("Nuevo directorio")
                .setView(v)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        File dir = new File(actual.getPath() + File.separator + et.getText().toString().trim());
                        dir.mkdir();
                        actualizar(actual);
                    }
                })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }

    /**
     * Asks for confirmation, then moves each checked item to the trash folder, or removes it
     * outright when it already lies inside the trash.
     */
    private void eliminarItems() {
        //Diálogo de confirmación
        AlertDialog.Builder ad = new AlertDialog.Builder(contexto);

        ad.setTitle("Advertencia")
                .setMessage("¿Realmente desea eliminar este/os archivo/s?")
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int j) {
                        try {
                            // Rows are not removed until actualizar runs after the loop, so
                            // indexes stay stable while files are being deleted.
                            for (int i = 0; i < llContenedor.getChildCount(); i++) {
                                LinearLayout ll = (LinearLayout) llContenedor.getChildAt(i);
                                CheckBox chk = (CheckBox) ll.findViewById(R.id.chk_eliminar_item);
                                if (chk.isChecked()) {
                                    File f = new File(ll.getTag().toString());
                                    Calendar cal = Calendar.getInstance();
                                    Date currentLocalTime = cal.getTime();
                                    // The stamp is day, month, year, hours, minutes and seconds as
                                    // digits with no separators. It is prefixed with a space to
                                    // the original name so repeated deletions of the same name get
                                    // distinct trash entries.
                                    DateFormat date = new SimpleDateFormat("ddMMyyyyHHmmss");
                                    String localTime = date.format(currentLocalTime);

                                    File papelera = new File(FachadaExcel.getPapelera(getContext()));
                                    // The trash folder is created on demand before anything is
                                    // copied into it.
                                    if (!papelera.exists()) {
                                        papelera.mkdir();
                                    }

                                    if (f.getPath().equals(FachadaExcel.getPapelera(getContext()))) {
                                        Toast.makeText(contexto, "No puedes eliminar la papelera.", Toast.LENGTH_LONG).show();
                                        // This return leaves the whole handler: later checked
                                        // items stay untouched, items handled earlier are already
                                        // deleted, and the list is not refreshed.
                                        return;
                                    } else {
                                        if (f.isDirectory()) {
                                            // Items inside the trash folder are deleted for good
                                            // without a copy; everything else is copied to the
                                            // trash first and then removed.
                                            if (!f.getPath().startsWith(FachadaExcel.getPapelera(getContext()) + File.separator)) {
                                                // Folders are copied recursively before
                                                // deleteDirectory removes them with their contents.
                                                FileUtils.copyDirectory(f, new File(FachadaExcel.getPapelera(getContext()) + File.separator + localTime + " " + f.getName()));
                                            }
                                            FileUtils.deleteDirectory(f);
                                        } else {
                                            if (!f.getPath().startsWith(FachadaExcel.getPapelera(getContext()) + File.separator)) {
                                                FileUtils.copyFile(f, new File(FachadaExcel.getPapelera(getContext()) + File.separator + localTime + " " + f.getName()));
                                            }
                                            f.delete();
                                        }
                                    }
                                }
                            }
                            actualizar(actual);
                            modoInicial();
                        } catch (Exception exc) {
                            Toast.makeText(contexto, "Error al eliminar. " + exc.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }

    /**
     * Dialog that creates a new audit spreadsheet in the current directory and opens its cover
     * editor. It uses the same pattern as renombrar, keeping the dialog open until the name passes
     * validation.
     */
    public void crearNuevaAuditoria() {

        AlertDialog.Builder ad = new AlertDialog.Builder(contexto);
        View v = LayoutInflater.from(contexto).inflate(R.layout.layout_nuevo_archivo, null);
        final EditText et = (EditText) v.findViewById(R.id.et_nombre_archivo);

        ad.setTitle("Introduce el nombre del archivo")
                .setView(v)
                .setPositiveButton(R.string.aceptar, null)
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        final AlertDialog dialog = ad.create();
        dialog.show();

        Button botonOK = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        botonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nombre = et.getText().toString().trim();
                if (!FachadaExcel.nombreValido(nombre)) {
                    Toast.makeText(contexto, getResources().getString(R.string.msg_error_nombre_archivo_no_valido), Toast.LENGTH_SHORT).show();
                } else if (new FachadaExcel(contexto).existe(nombre)) {
                    Toast.makeText(contexto, getResources().getString(R.string.msg_archivo_existe), Toast.LENGTH_SHORT).show();
                } else {
                    // FachadaExcel.nombreExcel builds the stored file name from the typed text.
                    // The Auditoria is set on the activity before the file is written, so the
                    // editor works on this instance.
                    contexto.auditoria = new Auditoria(actual.getPath(), FachadaExcel.nombreExcel(et.getText().toString().trim()));

                    try {
                        fachadaExcel.crearNuevoExcel(contexto.auditoria);
                    } catch (Exception e) {
                        // A creation failure only shows a message and a stack trace; the code
                        // still proceeds to editarPortada(true) and dismisses the dialog.
                        Toast.makeText(contexto, "Error al crear el Excel. " + e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                    contexto.editarPortada(true);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Dialog that pastes the copied file into the current directory under a new name. It reads the
     * archivoSeleccionado field, not its parameter, as the source.
     */
    public void duplicarAuditoria(final String nombreOrigen) {
        //Diálogo para introducir el nombre de la copia
        final AlertDialog.Builder ad = new AlertDialog.Builder(contexto);
        LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_nuevo_archivo, null);
        final EditText et = (EditText) v.findViewById(R.id.et_nombre_archivo);

        ad.setTitle(R.string.tit_copiar)
                .setView(v)
                .setPositiveButton(R.string.aceptar, null)
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        final AlertDialog dialog = ad.create();
        dialog.show();

        Button botonOK = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        botonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nombreDestino = et.getText().toString().trim();
                if (!FachadaExcel.nombreValido(nombreDestino)) {
                    Toast.makeText(contexto, getResources().getString(R.string.msg_error_nombre_archivo_no_valido), Toast.LENGTH_SHORT).show();
                } else if (new FachadaExcel(contexto).existe(nombreDestino)) {
                    Toast.makeText(contexto, getResources().getString(R.string.msg_archivo_existe), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        FachadaExcel f = new FachadaExcel(contexto);
                        // The destination is the current directory plus the name passed through
                        // FachadaExcel.nombreExcel, so the copy can land in a different folder
                        // from its source.
                        f.copiar(archivoSeleccionado, String.valueOf(actual) + File.separator + FachadaExcel.nombreExcel(nombreDestino));
                        actualizar(actual);
                        // Clearing the pending path before modoInicial keeps mostrarMenuInicial
                        // from turning paste back on.
                        archivoSeleccionado = null;
                        modoInicial();
                    } catch (IOException e) {
                        // On an I/O failure the pending path is kept, so paste can be tried again;
                        // the dialog is dismissed in both cases.
                        Dialogo.mostrar(getContext(), "Error", fachadaError.getMensaje(e), contexto.getResources().getString(R.string.aceptar), null);
                    }

                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * LISTADO is plain browsing; LONGCLICK is the checkbox selection mode entered by a long press
     * and left by Back or by finishing an action.
     */
    private enum MODO {
        LISTADO, LONGCLICK
    }

}
