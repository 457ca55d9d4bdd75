/*
 * Runs an audit-editing screen made of a navigation drawer and one content frame, and the edit and
 * show methods swap the fragment held in that frame. On each drawer tap, bloquearFragment first
 * decides whether the visible fragment may be left; if it may, the tap records the section in modo
 * and replaces the frame. The public auditoria and tipoLista fields are the state this activity
 * keeps for the audit. onSaveInstanceState stores the audit's file path and name, and after
 * recreation onCreate rebuilds the audit from them through FachadaExcel. A back press goes to the
 * file list fragment when it is showing; otherwise an exit confirmation appears.
 */
package ixneren.qbio.presentacion;

import ixneren.qbio.fachadas.FachadaError;
import ixneren.qbio.fachadas.FachadaExcel;
import ixneren.qbio.modelos.Auditoria;
import ixneren.qbio.util.Dialogo;
import ixneren.qbio.util.Pantalla;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActionBarActivity 
{
		
	//Drawer
	private ListView drawerList;
	private DrawerLayout drawerLayout;	
	private ActionBarDrawerToggle drawerToggle;
	private CharSequence activityTitle;
	private CharSequence itemTitle;	
	/**
	 * Section currently shown, holding one of the mode constants below; each drawer tap sets it.
	 */
	private int modo;
	/**
	 * Drawer entries, replaced as a whole by cargarMenuDocumento.
	 */
	ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
	private FachadaExcel fachadaExcel;
	
	//Fragments (Submenu)
	private String[] tagTitles; 
	/**
	 * Audit being edited; while it is null, onSaveInstanceState stores no file location, so a
	 * recreation has nothing to rebuild.
	 */
	public Auditoria auditoria;
	public int tipoLista;	
	
	//Modos
	public static final int PORTADA = 0;
	/**
	 * The constants PORTADA (0) to EXPLORADOR (8) serve both as modo values and as drawer
	 * positions; itemsDocumento adds its entries in this same order, so position 2 is the NCs
	 * entry and the click switch maps it to NOCONFORMIDADES.
	 */
	public static final int LISTADOLV = 1;
	public static final int NOCONFORMIDADES = 2;
	public static final int NOTAS = 3;
	public static final int CIERRES = 4;
	public static final int PCC = 5;
	public static final int EVIDENCIAS = 6;
	public static final int FIRMA = 7;	
	public static final int EXPLORADOR = 8;
	
	//Parámetros
	public final static String PARAM_RUTA_ARCHIVO = "rutaarchivo";
	/**
	 * Bundle keys: the two file keys carry the audit's location across recreation, while PARAM_PC
	 * and PARAM_NUEVO are fragment arguments.
	 */
	public final static String PARAM_NOMBRE_ARCHIVO = "nombrearchivo";
	public final static String PARAM_PC = "puntocontrol";
	public final static String PARAM_NUEVO = "nuevo";
	private final static String PARAM_TIPOLISTA = "tipolista";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// modo is not part of the saved state, so after recreation it starts again as EXPLORADOR.
		modo = MainActivity.EXPLORADOR;
		
		//Fachada
		fachadaExcel = new FachadaExcel(this);
		// Creates the directory before any audit file is read below.
		fachadaExcel.crearDirectorio();				
				
		//DRAWER
		itemTitle = activityTitle = getTitle();		
		// Both titles start as the activity title; itemTitle then follows setTitle, so closing the
		// drawer brings back the current section's title.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);	
		
		// Ties the action bar's home button to the drawer and swaps the bar title as the drawer
		// opens and closes.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) 
		{
			@Override
			public void onDrawerClosed(View view) 
			{
				getSupportActionBar().setTitle(itemTitle);
			}
			
			@Override
			public void onDrawerOpened(View drawerView)
			{
				getSupportActionBar().setTitle(activityTitle);
				// Hides the soft keyboard when the drawer opens, so a field left focused in the
				// content does not keep it over the drawer.
				Pantalla.ocultarTeclado(getBaseContext(), drawerView);
			}
		};
		// Registered as the drawer listener so the open and close callbacks above run and the
		// indicator follows the drawer.
		drawerLayout.setDrawerListener(drawerToggle);
		
		//FRAGMENT
		if (savedInstanceState != null)
		{
			try
			{
				// On recreation the fragment manager restores the content fragment, so only the
				// audit is rebuilt here; getInt gives 0 for tipoLista whenever auditoria was null
				// at save time, because the key was never written.
				String rutaArchivo = savedInstanceState.getString(PARAM_RUTA_ARCHIVO);
				String nombreArchivo = savedInstanceState.getString(PARAM_NOMBRE_ARCHIVO);
				tipoLista = savedInstanceState.getInt(PARAM_TIPOLISTA);
								
				if (rutaArchivo != null && nombreArchivo != null)
				{
					if(auditoria == null)
					{
						auditoria = fachadaExcel.crearAuditoria(rutaArchivo, nombreArchivo);						
					}					
				}
			}				
			catch(Exception exc)
			{
				// Any failure while rebuilding the audit is shown in a dialog and logged, and the
				// activity keeps running with auditoria still null.
				FachadaError fachadaError = new FachadaError(this);
				Dialogo.mostrar(this, "Error", fachadaError.getMensaje(exc), "Aceptar", null);
				fachadaError.log(exc);
			}
		}
		else
		{
			// Fresh start: shows the file list and checks drawer position 0.
			mostrarListadoLV();
			drawerList.setItemChecked(0, true);
		}
	}	
	
	/**
	 * Builds the nine drawer entries; their order must match the mode constants, because the click
	 * listener switches on the tapped position.
	 */
	private ArrayList<DrawerItem> itemsDocumento ()
	{
	    ArrayList<DrawerItem> items= new ArrayList<DrawerItem>();
	    items.add(new DrawerItem(getResources().getString(R.string.tit_navegacion_portada), R.drawable.ic_portada));
	    items.add(new DrawerItem(getResources().getString(R.string.tit_navegacion_verificacion), R.drawable.ic_verificaciones));
	    items.add(new DrawerItem("NCs", R.drawable.ic_noconformidades));
	    items.add(new DrawerItem(getResources().getString(R.string.tit_navegacion_notas), R.drawable.ic_notas));
	    items.add(new DrawerItem(getResources().getString(R.string.tit_navegacion_cierres), R.drawable.ic_cierres));
	    items.add(new DrawerItem(getResources().getString(R.string.tit_navegacion_pccs), R.drawable.ic_pccs));
	    items.add(new DrawerItem("Evidencias", R.drawable.ic_evidencias));
	    items.add(new DrawerItem(getResources().getString(R.string.tit_firma), R.drawable.ic_firma));
	    items.add(new DrawerItem("Explorador", R.drawable.ic_volver));	    
	    return items;
	}
	
	
	/**
	 * In this class the drawer gets its adapter and item click listener only here, so the section
	 * entries appear and respond once this has run.
	 */
	public void cargarMenuDocumento()
	{
		  items = itemsDocumento();
		  drawerList.setAdapter(new DrawerListAdapter(this, items));
		  drawerList.setOnItemClickListener(new DrawerItemClickDocumentoListener());
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The S key opens the observation selector, but only while the frame holds a
        // PuntoControlFragment.
        if ((keyCode == KeyEvent.KEYCODE_S) && (event.getAction() == KeyEvent.ACTION_DOWN) && event.getKeyCode() == KeyEvent.KEYCODE_S)
        {
        	Fragment frg = getSupportFragmentManager().findFragmentById(R.id.content_frame);        	
        	if(frg instanceof PuntoControlFragment)
        		{
        			PuntoControlFragment pcf = (PuntoControlFragment)frg;
        			pcf.mostrarSelectorObservacion();
        		}
        }
        // The event still goes on to super, so this handler never consumes the key.
        return super.onKeyDown(keyCode, event);
    }
    
			
	/**
	 * Handles taps on section entries; when the visible fragment refuses to be left, it shows a
	 * toast and leaves both modo and the frame unchanged.
	 */
	private class DrawerItemClickDocumentoListener implements ListView.OnItemClickListener 
	{
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	    {
	    	boolean bloqueo = bloquearFragment();
	    	if(bloqueo)
	    		Toast.makeText(getBaseContext(), "No se puede salir de esta pantalla sin corregir los errores antes.", Toast.LENGTH_LONG).show();
	    	else
	    	{
		        switch(position) 
		        {
		             case PORTADA:
		            	 modo = MainActivity.PORTADA;
		            	 editarPortada(false);
		                 break;
		             case LISTADOLV:
		            	 modo = MainActivity.LISTADOLV;
		            	 editarLV();
		                 break;
		             case NOCONFORMIDADES:
		            	 modo = MainActivity.NOCONFORMIDADES;
		            	 editarNoConformidades();
		                 break;
		             case NOTAS:
		            	 modo = MainActivity.NOTAS;
		            	 editarNotas();
		                 break;
		             case CIERRES:
		            	 modo = MainActivity.CIERRES;
		            	 editarCierres();
		            	 break;
		             case PCC:
		            	 modo = MainActivity.PCC;
		            	 editarPCC();
		            	 break;
		             case EVIDENCIAS:
		            	 modo = MainActivity.EVIDENCIAS;
		            	 editarEvidencias();
		                 break;
		             case FIRMA:
		            	 modo = MainActivity.FIRMA;
		            	 editarFirma();
		                 break;
		             case EXPLORADOR:
		            	 modo = MainActivity.EXPLORADOR;
		            	 mostrarListadoLV();
		                 break;
		        }
	    	}
	    }		   
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{	
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{		
		// The toggle gets the item first, so a home-button tap opens or closes the drawer instead
		// of going on to super.
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Returns true when leaving must be refused: the visible fragment is a NoConformidadFragment
	 * whose validar fails, or a FirmaFragment whose sinGuardar reports true; any other fragment,
	 * or none, gives false.
	 */
	private boolean bloquearFragment()
	{
	   boolean bloquear = false;
	   Fragment f = getVisibleFragment();
	   
	   if(f instanceof NoConformidadFragment)
	   {
		   NoConformidadFragment ncf = (NoConformidadFragment)f;
		   if(!ncf.validar())
			   bloquear=true; 
	   }
	   else if(f instanceof FirmaFragment)
	   {
		   FirmaFragment ff = (FirmaFragment)f;
		   bloquear = ff.sinGuardar();
	   }
	   return bloquear;
	}
	
	/**
	 * Returns the first non-null visible fragment in the manager's list, or null when the list is
	 * null or none is visible.
	 */
	public Fragment getVisibleFragment()
	{
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    List<Fragment> fragments = fragmentManager.getFragments();
	    
	    if(fragments != null) 
	    {
	        for(Fragment fragment : fragments) 
	        {
	            if(fragment != null && fragment.isVisible())
	                return fragment;
	        }
	    }
	    return null;
	}
	
	private void editarNotas()
	{
		NotasFragment notasFragment = new NotasFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Each edit method replaces the frame without adding to the back stack, so the back key
		// never returns to the previous section; onBackPressed handles it instead.
		fragmentManager.beginTransaction().replace(R.id.content_frame, notasFragment).commit();
		drawerList.setItemChecked(NOTAS, true);
		drawerLayout.closeDrawer(drawerList);		
	}	
	
	private void editarCierres()
	{
		CierresFragment cierresFragment = new CierresFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, cierresFragment).commit();
		drawerList.setItemChecked(CIERRES, true);
		drawerLayout.closeDrawer(drawerList);		
	}		
	
	/**
	 * Shows the file list and leaves the drawer's checked entry as it was.
	 */
	private void mostrarListadoLV()
	{
		ListadoArchivosFragment archivosFragment = new ListadoArchivosFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, archivosFragment).commit();	
		drawerLayout.closeDrawer(drawerList);	
	}
		
	public void editarLV()
	{
		PuntoControlFragment pcf = new PuntoControlFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, pcf).commit();
		drawerList.setItemChecked(LISTADOLV, true);
		drawerLayout.closeDrawer(drawerList);
	}
	
	public void editarPCC()
	{
		PCCFragment pccfragment = new PCCFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, pccfragment).commit();
		drawerList.setItemChecked(PCC, true);
		drawerLayout.closeDrawer(drawerList);
	}
			
	/**
	 * nuevo travels to the cover fragment as the PARAM_NUEVO argument.
	 */
	public void editarPortada(boolean nuevo)
	{
		PortadaFragment portadafragment = new PortadaFragment();
		Bundle argumentos = new Bundle();
		argumentos.putBoolean(PARAM_NUEVO, nuevo);
		portadafragment.setArguments(argumentos);		
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, portadafragment).commit();
		drawerList.setItemChecked(PORTADA, true);
		drawerLayout.closeDrawer(drawerList);
	}
	
	/**
	 * Shows the GPS fragment while keeping the cover entry checked in the drawer.
	 */
	public void mostrarGPS()
	{
		GPSFragment gpsfragment = new GPSFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, gpsfragment).commit();
		drawerList.setItemChecked(PORTADA, true);
		drawerLayout.closeDrawer(drawerList);
	}
	
	public void editarFirma()
	{
		FirmaFragment firmaFragment = new FirmaFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, firmaFragment).commit();			
		drawerList.setItemChecked(FIRMA, true);
		drawerLayout.closeDrawer(drawerList);	
	}
	
	public void editarEvidencias()
	{
		EvidenciasFragment evidenciasFragment = new EvidenciasFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, evidenciasFragment).commit();
		drawerLayout.closeDrawer(drawerList);		
	}
	
	
	/**
	 * Same as editarEvidencias(), but passes the control point to the fragment under PARAM_PC.
	 */
	public void editarEvidencias(String puntoControl)
	{
		EvidenciasFragment evidenciasFragment = new EvidenciasFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		Bundle argumentos = new Bundle();
		argumentos.putString(PARAM_PC, puntoControl);
		evidenciasFragment.setArguments(argumentos);
		
		fragmentManager.beginTransaction().replace(R.id.content_frame, evidenciasFragment).commit();
		drawerLayout.closeDrawer(drawerList);
	}
	
	/**
	 * Does not call super, so the activity closes only through the confirmation dialog.
	 */
	@Override
	public void onBackPressed() 
	{
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		
		try
		{
			// When the frame holds another fragment type, this cast throws; when it holds none,
			// the call on null throws; the catch below then asks the same exit question.
			ListadoArchivosFragment laf = (ListadoArchivosFragment)f;
			boolean atendido = laf.onBackPressed();
			
			// If the file list does not handle the back press itself, the user is asked before
			// finishing.
			if(!atendido)
			{
				String titulo = "Advertencia";
				String mensaje = "¿Realmente desea salir?";
				
				Dialogo.mostrar(this, titulo, mensaje, "OK", new DialogInterface.OnClickListener() 
				{									
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						MainActivity.this.finish();
					}					
				}, "Cancelar", null);	
			}			
		}
		catch(Exception exc)
		{			
			// Reached for every fragment other than the file list, and also when the frame is
			// empty.
			String titulo = "Advertencia";
			String mensaje = "¿Realmente desea salir?";
			
			Dialogo.mostrar(this, titulo, mensaje, "OK", new DialogInterface.OnClickListener() 
			{									
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					MainActivity.this.finish();
				}					
			}, "Cancelar", null);			
		}		
	}	
	
	private void editarNoConformidades()
	{
		NoConformidadFragment noConformidadFragment = new NoConformidadFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, noConformidadFragment).commit();		
		drawerLayout.closeDrawer(drawerList);	
	}
	
	/**
	 * The audit's location and list type are written only when an audit is loaded.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		if (auditoria != null)
		{
			outState.putString(PARAM_RUTA_ARCHIVO, auditoria.getRutaArchivo());
			outState.putString(PARAM_NOMBRE_ARCHIVO, auditoria.getNombreArchivo());
			outState.putInt(PARAM_TIPOLISTA, tipoLista);			
		}
	}

	/**
	 * Stores the title, so the drawer's close callback can restore it after showing the activity
	 * title.
	 */
	@Override
	public void setTitle(CharSequence title) 
	{
	    itemTitle = title;
	    getSupportActionBar().setTitle(itemTitle);
	}	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator with the drawer's state once restoration is done.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Forwarded so the toggle can adjust its indicator to the new configuration.
		drawerToggle.onConfigurationChanged(newConfig);
	} 	
}
