/*
 * Shows two coordinate fields with two buttons: one fills the fields with fixed values, the other
 * opens a maps search for the entered pair through an ACTION_VIEW intent. The controls are looked
 * up and their listeners attached again each time the view is created, and the screen follows the
 * user's rotation setting.
 */
package ixneren.qbio.presentacion;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GPSFragment extends Fragment {

	private LinearLayout rootView;
	private MainActivity contexto;
	private Button btnActualizar;
	private Button btnMaps;
	private MiEditText etCoordenadaX;
	private MiEditText etCoordenadaY;
	private TextView tvCoordenadaY;
	private TextView tvCoordenadaX;

	public GPSFragment() {
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (LinearLayout) inflater.inflate(R.layout.fragment_gps,
				container, false);
		this.contexto = (MainActivity) getActivity();
		// Releases the portrait lock that FirmaFragment requests, so rotation follows the user
		// setting here.
		contexto.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		initControles(rootView);

		return rootView;
	}

	private void initControles(View rootView) {
		this.etCoordenadaX = (MiEditText) rootView.findViewById(R.id.etCoordenadaX);
		this.etCoordenadaY = (MiEditText) rootView.findViewById(R.id.etCoordenadaY);
		
		btnActualizar = (Button) rootView.findViewById(R.id.btnActualizarGPS);
		btnActualizar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fixed literal values rather than a location reading; X gets the first and Y the
				// second.
				etCoordenadaX.setText("36.835284");
				etCoordenadaY.setText("-2.460095");
			}
		});

		btnMaps = (Button) rootView.findViewById(R.id.btnMaps);
		btnMaps.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The query puts X before Y with a comma between them, using each field's
				// getTextoLimpio; for example X 1.5 and Y 2 give q=1.5,2.
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://www.google.com/maps/?q="
								+ etCoordenadaX.getTextoLimpio() + ","
								+ etCoordenadaY.getTextoLimpio()));
				// If no installed app can handle the view intent, startActivity throws
				// ActivityNotFoundException.
				startActivity(browserIntent);
			}
		});
	}
}
