/*
 * Lets the user draw a signature on a FirmaVista and write it, as a captured bitmap, into the
 * current audit through FachadaExcel. The guardado flag and the save menu icon track whether the
 * drawing changed after the last successful save: a touch marks it unsaved, a successful save
 * marks it saved. The activity can call sinGuardar to check for unsaved edits before moving on.
 * The touch listener, erase and save all use menuGuardar, which is set only when the options menu
 * is created.
 */
package ixneren.qbio.presentacion;

import ixneren.qbio.fachadas.FachadaError;
import ixneren.qbio.fachadas.FachadaExcel;
import ixneren.qbio.util.Dialogo;
import ixneren.qbio.util.Pantalla;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class FirmaFragment extends Fragment {

	private FachadaExcel fachadaExcel;
	private FirmaVista firmaVista;
	private FachadaError fachadaError;
	private MainActivity contexto;
	private MenuItem menuGuardar;
	private boolean guardado;
	private TextView tvFirma;

	public FirmaFragment() {
		// Makes the host call onCreateOptionsMenu and onOptionsItemSelected for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items added by the activity or earlier fragments, so only the
		// signature menu shows.
		menu.clear();
		inflater.inflate(R.menu.menu_firma, menu);
		// Kept so the touch listener, erase and save can switch this item's icon between saved and
		// unsaved.
		this.menuGuardar = menu.findItem(R.id.btn_GuardarFirma);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout rootView = (LinearLayout) inflater.inflate(
				R.layout.fragment_firma, container, false);
		// The cast requires a MainActivity host; its auditoria supplies the title's file name and
		// the target of each save.
		contexto = (MainActivity) getActivity();

		// Setup runs once per view: onDestroyView clears firmaVista, so a new view gets its own
		// lookups and touch listener.
		if (firmaVista == null) {
			guardado = false;
			firmaVista = (FirmaVista) rootView.findViewById(R.id.firmavista);
			tvFirma = (TextView) rootView.findViewById(R.id.textView);

			this.fachadaExcel = new FachadaExcel(contexto);
			this.fachadaError = new FachadaError(contexto);
			contexto.cargarMenuDocumento();
			contexto.setTitle("Firma: " + contexto.auditoria.getNombreArchivo());

			// Any touch marks the signature as unsaved, also after a save. Returning false leaves
			// the event unconsumed, so FirmaVista still receives it and draws.
			firmaVista.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					guardado = false;
					menuGuardar.setIcon(R.drawable.ic_sin_guardar);
					return false;
				}
			});

		}
		// Runs on every view creation, so the signature screen is always portrait, even on a
		// reused fragment.
		contexto.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		return rootView;
	}

	// Opciones del menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.btn_borrarFirma:
			// Shows the unsaved icon but leaves guardado unchanged, so sinGuardar then depends on
			// esEditado.
			firmaVista.startNew();
			menuGuardar.setIcon(R.drawable.ic_sin_guardar);
			return true;
		case R.id.btn_GuardarFirma:
			guardar();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Returns true, and shows a toast, only when there is an edited signature not drawn before the
	 * last successful save.
	 */
	public boolean sinGuardar() {
		boolean out = false;
		if (firmaVista != null && !this.guardado) {
			if (firmaVista.esEditado()) {
				Toast.makeText(contexto, "Debes guardar la firma",
						Toast.LENGTH_SHORT).show();
				out = true;
			}
		}
		return out;
	}

	private void guardar() {
		try {

			// An unedited drawing writes nothing and gives no toast or icon change.
			if (firmaVista.esEditado()) {
				Bitmap bitmap = Pantalla.capturarView(firmaVista);
				// Both writes get the same bitmap; if the second throws, the first has already
				// been written and guardado stays false.
				fachadaExcel.guardarFirmaNC(contexto.auditoria, bitmap);
				fachadaExcel.guardarFirmaPortada(contexto.auditoria, bitmap);
				Toast.makeText(contexto, "GUARDADO", Toast.LENGTH_SHORT).show();
				this.menuGuardar.setIcon(R.drawable.ic_guardado);
				// Set only after both writes succeed, which makes sinGuardar return false until
				// the next touch.
				this.guardado = true;
			}

		} catch (Exception exc) {
			// Any failure is shown as a dialog with the message from FachadaError, then logged;
			// the unsaved state is kept.
			Dialogo.mostrar(this.contexto, "Error",
					this.fachadaError.getMensaje(exc), "Aceptar", null);
			this.fachadaError.log(exc);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With no view, sinGuardar returns false.
		firmaVista = null;
	}

	@Override
	public void onStop(){
		super.onDestroyView();
	}
}
