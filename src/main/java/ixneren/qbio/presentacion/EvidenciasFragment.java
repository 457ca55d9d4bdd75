/*
 * Lists the evidence photos and takes new ones with the camera app, saving each into the audit's
 * folder. The constructor enables the options menu, onCreateView reads the optional control point,
 * and getPrefijo builds the name prefix used both to save a photo and to find photos again.
 * onActivityResult saves a photo, and onResume rebuilds the list from the folder each time.
 */
package ixneren.qbio.presentacion;

import ixneren.qbio.fachadas.FachadaError;
import ixneren.qbio.util.Dialogo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Evidence photos of the audit, or of the control point passed under PARAM_PC. They are kept
 * beside the audit's file as "<audit>_<control point>_<time>.jpg", or "<audit>_<time>.jpg" when
 * taken for no control point.
 */
public class EvidenciasFragment extends Fragment {
	/**
	 * Request code that marks camera results in onActivityResult.
	 */
	private static final int FOTO = 1;
	private MainActivity contexto;
	private FachadaError fachadaError;
	private LinearLayout llEvidencias;
	private String puntoControl;

	public EvidenciasFragment() {
		// Set in the constructor so onCreateOptionsMenu and onOptionsItemSelected are called for
		// this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_evidencias, container, false);
		llEvidencias = (LinearLayout) rootView.findViewById(R.id.llEvidencias);
		contexto = (MainActivity) getActivity();
		contexto.cargarMenuDocumento();
		fachadaError = new FachadaError(contexto);
		// Without arguments, puntoControl stays null and the screen covers the whole audit.
		puntoControl = (getArguments() == null) ? null : getArguments().getString(MainActivity.PARAM_PC);
		contexto.setTitle("Evidencias: " + contexto.auditoria.getNombreArchivo() + (puntoControl == null ? "" : " " + puntoControl));
		contexto.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared first so items left by other screens do not remain beside this
		// one's.
		menu.clear();
		inflater.inflate(R.menu.menu_evidencias, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.btnFotoEvidencia:
				// With no EXTRA_OUTPUT, the camera returns only a small thumbnail Bitmap in the
				// "data" extra, which is what onActivityResult saves.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), FOTO);
				return true;
			case R.id.btnDocumentacion:
				OpcionesDoc opcionesDoc = new OpcionesDoc();
				Bundle argumentos = new Bundle();
				// The key is "nombre_auditoria", but the value passed is the audit's folder path.
				argumentos.putString("nombre_auditoria", contexto.auditoria.getRutaArchivo());
				opcionesDoc.setArguments(argumentos);
				contexto.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, opcionesDoc).commit();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Names of this audit's photos start with the audit's name without its extension; those of
	 * one control point go on with its code.
	 */
	private String getPrefijo() {
		String nombre = contexto.auditoria.getNombreArchivo();
		// For "Visita.xls" with point "2.1", this gives "Visita_2.1_"; with no point, it gives
		// "Visita_".
		return nombre.substring(0, nombre.lastIndexOf('.')) + "_" + (puntoControl == null ? "" : puntoControl + "_");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture, or one with no result Intent, saves nothing.
		if (requestCode == FOTO && resultCode == Activity.RESULT_OK && data != null) {
			Bitmap foto = (Bitmap) data.getExtras().get("data");
			// The timestamp has second precision and its fields are ordered year to second, so
			// names with the same prefix sort by when they were taken.
			String nombre = getPrefijo() + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
			try (FileOutputStream out = new FileOutputStream(new File(contexto.auditoria.getRutaArchivo(), nombre))) {
				foto.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (Exception exc) {
				Dialogo.mostrar(contexto, "Error", fachadaError.getMensaje(exc), "Aceptar", null);
				fachadaError.log(exc);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, including the return from the camera, so a new
		// photo appears without extra code.
		llEvidencias.removeAllViews();
		final String prefijo = getPrefijo();
		File[] fotos = new File(contexto.auditoria.getRutaArchivo()).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String nombre) {
				// The audit-wide prefix "Visita_" also matches "Visita_2.1_…", so the audit view
				// lists the control points' photos as well, while a point's view lists only its
				// own.
				return nombre.startsWith(prefijo) && nombre.endsWith(".jpg");
			}
		});
		// Sorting by file name puts the photos in the order they were taken, as the timestamp
		// ordering in their names gives.
		Arrays.sort(fotos);
		for (File foto : fotos) {
			LinearLayout item = (LinearLayout) LayoutInflater.from(contexto).inflate(R.layout.item_explorador, llEvidencias, false);
			((ImageView) item.findViewById(R.id.img_item_explorador)).setImageBitmap(BitmapFactory.decodeFile(foto.getPath()));
			((TextView) item.findViewById(R.id.tv_nombre_item_explorador)).setText(foto.getName());
			llEvidencias.addView(item);
		}
	}
}
