/*
 * Offers a choice as soon as the view is created: photograph a document with the camera, open the
 * visual evidence screen, or cancel. A camera photo comes back in onActivityResult as a bitmap
 * held in bmp. The user is then asked for a file name. The positive button first builds the target
 * File in foto from the audit folder passed in the arguments, then writes bmp to it as a PNG.
 * Whether foto is non-null afterwards decides which toast is shown.
 */
package ixneren.qbio.presentacion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OpcionesDoc extends Fragment {
    private Intent intent;
    private Bitmap bmp;
    private File foto=null;
    private int requestCode;
    private EvidenciasFragment evidenciasFragment;
    /**
     * Argument key whose value, a folder path, is copied into ruta.
     */
    private String ARG_NOMBRE_AUDITORIA="nombre_auditoria";
    private String ruta;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment must be created with arguments holding this key, because ruta becomes the
        // directory that saved pictures go into.
        ruta=getArguments().getString(ARG_NOMBRE_AUDITORIA);
        // The choice dialog is built and shown before the layout is even inflated, so it appears
        // every time the view is created.
        opcionFoto();
        return inflater.inflate(R.layout.fragment_opciones_doc, container, false);

    }

    private void opcionFoto() {
        final CharSequence[] items = {"Documentacion", "Evidencia Visual", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Tomar Evidencia");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Items are matched by their label text, so a label changed in items must also be
                // changed in these comparisons.
                if (items[item].equals("Documentacion")) {
                    cargarCamara();
                    Toast.makeText(getActivity(),"Documentacion", Toast.LENGTH_SHORT).show();

                } else if (items[item].equals("Evidencia Visual")) {
                    editarEvidencia();
                    Toast.makeText(getActivity(),"Evidencia", Toast.LENGTH_SHORT).show();


                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();

                }
            }

        });
        builder.show();
    }

    private void editarEvidencia() {
        // Puts a fresh EvidenciasFragment, given no arguments, into content_frame in place of
        // whatever it held.
        EvidenciasFragment fragmentEvidencias =new EvidenciasFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragmentEvidencias).commit();

    }

    private void cargarCamara(){
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // requestCode is never assigned and stays 0; onActivityResult checks only resultCode, so
        // any successful result is treated as a camera picture.
        startActivityForResult(intent,requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A cancelled capture keeps the previous bmp and does not ask for a name.
        if (resultCode == Activity.RESULT_OK){

            // The camera hands back its picture under "data".
            bmp = (Bitmap) data.getExtras().get("data");
            nombreFoto();
        }

    }

    //Alert dialog para escribir el  nombre archivo
    public void nombreFoto(){
        final AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.layout_nuevo_archivo, null);
        final EditText et = (EditText) v.findViewById(R.id.et_nombre_archivo);
        ad.setTitle("Guardar Documentacion")
                .setView(v)
                .setPositiveButton("Aceptar", null)
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    // Cancelar only closes the dialog, and nothing is written.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        final AlertDialog dialog = ad.create();
        dialog.show();
        // The positive button is only available from getButton after show(). Setting its listener
        // here, instead of on the builder, keeps the dialog open after a click whose save fails.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                // Surrounding spaces are dropped, so the name "  factura " is used as "factura".
                String nombrearchivo=et.getText().toString().trim();
                // With ruta "/sdcard/A1" and name "factura", the picture goes to
                // "/sdcard/A1/AU_DOCfactura.png". The File must be built before it is written,
                // since guardarDocumentacion opens foto.
                try {
                    createArchivoDocumentacion(nombrearchivo,ruta);
                    guardarDocumentacion(nombrearchivo,ruta);
                    dialog.dismiss();

                } catch (IOException e) {
                    // Clearing foto makes the check below show the failure toast, and skipping
                    // dismiss() leaves the dialog open for another try.
                    foto=null;
                    e.printStackTrace();
                }
                if(foto!=null){

                    Toast.makeText(getActivity(), "Guardamos Docuemtacion!", Toast.LENGTH_SHORT).show();

                }else{

                    Toast.makeText(getActivity(), "La Documentacion no se ha guardaro", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Writes the camera's picture as a PNG into the file that createArchivoDocumentacion built.
     */
    public void guardarDocumentacion(String nombrearchivo,String ruta) throws IOException {
        // try-with-resources closes the stream even when compress throws, and the IOException goes
        // on to the caller's handler.
        try (FileOutputStream out = new FileOutputStream(foto)) {
            // PNG is lossless, so the quality value of 100 is ignored by compress.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void createArchivoDocumentacion(String nombrearchivo, String ruta) throws IOException {
        // Only a path is built here: new File creates nothing on disk, and an empty ruta leaves
        // only the separator before the name.
        File auditoria=new File(ruta);
        String directorio=auditoria.getPath();
        String imageFileName = "AU_DOC" + nombrearchivo;
        imageFileName+=".png";
        foto=new File(directorio+File.separator+imageFileName);

    }



}
