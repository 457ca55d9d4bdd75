/*
 * Keeps the audits as .xls files in a "QBio" folder inside the app's external files folder, and
 * moves each audit section between its workbook and the Auditoria model. A new audit is a copy of
 * the template asset, and an existing one is opened from its file. Either way the whole workbook
 * is loaded into memory and held by the Auditoria, which every later read or write needs first.
 * getDato turns a workbook name into one cell or a list of areas. leer and escribir work on single
 * cells, and columnas gathers the prefixed names of a table into per-column cell lists. The leer*
 * methods fill the model, while the guardar* and escribir* methods change cells in memory and then
 * rewrite the whole file once at the end.
 */
package ixneren.qbio.fachadas;

import ixneren.qbio.modelos.Auditoria;
import ixneren.qbio.modelos.DeficienciaReiterada;
import ixneren.qbio.modelos.ListaVerificacion;
import ixneren.qbio.modelos.NoConformidad;
import ixneren.qbio.modelos.PCC;
import ixneren.qbio.modelos.PosibleObservacion;
import ixneren.qbio.modelos.PuntoControl;
import ixneren.qbio.modelos.ResumenDeficiencias;
import ixneren.qbio.util.Archivo;
import ixneren.qbio.util.Cadena;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.AreaReference;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.ss.util.CellUtil;

/**
 * Files of the audits under the base folder, and every read and write of an audit's workbook.
 * The workbook's data are reached through its names: a single cell for a value, one column per
 * name for a table (the names of a table share a prefix, such as "NC_Numero" and "NC_Tipo").
 */
public class FachadaExcel {
	/** Workbook in the assets from which every new audit is copied. */
	private static final String PLANTILLA = "plantilla.xls";
	/**
	 * Texts of the yes/no cells. stringToBoolN ignores case when reading them, but boolToString
	 * always writes these exact spellings.
	 */
	public static final String SI = "Sí";
	public static final String NO = "No";
	/** Value of a control point that does not comply; such points become NCs. */
	public static final String NO_CUMPLE = "NC";

	/**
	 * Gives the external files folder to getRutaBase and the template asset to crearNuevoExcel.
	 */
	private Context contexto;

	public FachadaExcel(Context contexto) {
		this.contexto = contexto;
	}

	/* ARCHIVOS */

	public String getRutaBase() {
		// getExternalFilesDir(null) is the app's own folder on external storage, and every audit
		// path is built under its "QBio" child.
		return new File(contexto.getExternalFilesDir(null), "QBio").getPath();
	}

	public static String getPapelera(Context contexto) {
		// The trash is a subfolder of the base folder, so the recursive search in existe also sees
		// names in it.
		return new FachadaExcel(contexto).getRutaBase() + File.separator + "Papelera";
	}

	public void crearDirectorio() {
		// mkdirs also creates missing parents; it returns false when the folder already exists,
		// and that result is ignored here.
		new File(getRutaBase()).mkdirs();
	}

	public static boolean esExcel(String nombre) {
		// The name is lowercased first, so "Informe.XLS" counts. "Informe.xlsx" does not end in
		// ".xls", so it does not count, which matches abrir reading only the binary format.
		return nombre.toLowerCase().endsWith(".xls");
	}

	/**
	 * Archivo's rules, less the slash: an audit's name may not reach into another folder.
	 */
	public static boolean nombreValido(String nombre) {
		// For example, "2024/A" passes only if Archivo accepts it, and it is then refused here for
		// its slash.
		return Archivo.nombreValido(nombre) && !nombre.contains("/");
	}

	public static String nombreExcel(String nombre) {
		// "Visita1" becomes "Visita1.xls", while "Visita1.xls" or "Visita1.XLS" is returned
		// unchanged.
		return esExcel(nombre) ? nombre : nombre + ".xls";
	}

	/**
	 * Whether any file or folder under the base folder is called nombre, or nombre as an audit.
	 */
	public boolean existe(String nombre) {
		// Both spellings are searched, so a new audit called "A" clashes with an existing "A.xls"
		// in any subfolder.
		return existe(new File(getRutaBase()), nombre, nombreExcel(nombre));
	}

	private static boolean existe(File directorio, String nombre, String nombreExcel) {
		// Depth-first: subfolders are searched as they are met, and the first match ends the whole
		// search with true.
		for (File f : directorio.listFiles()) {
			if (f.getName().equals(nombre) || f.getName().equals(nombreExcel)
					|| (f.isDirectory() && existe(f, nombre, nombreExcel)))
				return true;
		}
		return false;
	}

	public void crearNuevoExcel(Auditoria auditoria) throws IOException {
		// try-with-resources closes the asset stream. copyInputStreamToFile creates missing parent
		// folders and overwrites a file already at that path.
		try (InputStream plantilla = contexto.getAssets().open(PLANTILLA)) {
			FileUtils.copyInputStreamToFile(plantilla, new File(auditoria.getRutaCompleta()));
		}
		// The copy just written is opened, not the asset, so later saves go to the audit's own
		// file.
		auditoria.setWorkbook(abrir(auditoria.getRutaCompleta()));
	}

	public Auditoria crearAuditoria(String rutaArchivo, String nombreArchivo) throws IOException {
		// Only records where the file is; the file must already exist, or abrir throws.
		Auditoria auditoria = new Auditoria(rutaArchivo, nombreArchivo);
		auditoria.setWorkbook(abrir(auditoria.getRutaCompleta()));
		return auditoria;
	}

	public void copiar(String origen, String destino) throws IOException {
		// copyFile overwrites the destination if it exists and creates its missing parent folders.
		FileUtils.copyFile(new File(origen), new File(destino));
	}

	private static HSSFWorkbook abrir(String ruta) throws IOException {
		try (FileInputStream in = new FileInputStream(ruta)) {
			// HSSFWorkbook reads the whole binary .xls into memory; the stream is closed once it
			// has been parsed.
			return new HSSFWorkbook(in);
		}
	}

	private static void guardar(String ruta, HSSFWorkbook workbook) throws IOException {
		// FileOutputStream truncates the file, so every save rewrites the entire workbook from
		// memory.
		try (FileOutputStream out = new FileOutputStream(ruta)) {
			workbook.write(out);
		}
	}

	private static void guardar(Auditoria auditoria) throws IOException {
		// Used by every save except guardarCierres, which takes its path as a parameter.
		guardar(auditoria.getRutaCompleta(), auditoria.getWorkbook());
	}

	/* NOMBRES DEL LIBRO */

	/**
	 * A name that refers to one cell gives a Simple DatoExcel with that cell; any other, a Lista
	 * with its areas.
	 */
	private static DatoExcel getDato(HSSFWorkbook workbook, String nombre) throws Exception {
		// getRefersToFormula gives the sheet-qualified reference text. A name absent from the
		// workbook makes getName return null, and this call then throws.
		String referencia = workbook.getName(nombre).getRefersToFormula();
		// A reference made of several comma-joined ranges is split into one AreaReference per
		// range.
		AreaReference[] areas = AreaReference.generateContiguous(referencia);
		// Only a single area holding one cell counts as a plain value; a one-cell name made of two
		// areas would still be a Lista.
		if (areas.length == 1 && areas[0].isSingleCell())
			return new DatoExcel(nombre, celda(workbook, areas[0].getFirstCell()), DatoExcel.TipoDato.Simple);
		return new DatoExcel(nombre, new ArrayList<AreaReference>(Arrays.asList(areas)), DatoExcel.TipoDato.Lista);
	}

	private static Cell celda(HSSFWorkbook workbook, CellReference referencia) {
		HSSFSheet hoja = workbook.getSheet(referencia.getSheetName());
		// CellUtil.getRow and getCell create the row or cell when missing, so blank template cells
		// can be written and read as "".
		return CellUtil.getCell(CellUtil.getRow(referencia.getRow(), hoja), referencia.getCol());
	}

	private static String texto(Cell celda) {
		// DataFormatter returns the text Excel would show, so a number cell 3 gives "3", not
		// "3.0". trim keeps stray spaces from defeating the length tests used to stop reading
		// tables.
		return new DataFormatter().formatCellValue(celda).trim();
	}

	private static String leer(HSSFWorkbook workbook, String nombre) throws Exception {
		// Expects a single-cell name; getCelda is taken from the Simple DatoExcel that getDato
		// built.
		return texto(getDato(workbook, nombre).getCelda());
	}

	private static void escribir(HSSFWorkbook workbook, String nombre, String valor) throws Exception {
		// null is stored as "", so reading back a field that was never set gives "" rather than
		// null.
		getDato(workbook, nombre).getCelda().setCellValue(valor == null ? "" : valor);
	}

	/**
	 * The cells of the columns prefijo + each name, in the order asked: columnas(...).get(c).get(f)
	 * is row f of column c.
	 */
	private static ArrayList<ArrayList<Cell>> columnas(HSSFWorkbook workbook, String prefijo, String... nombres) throws Exception {
		// Every defined name in the workbook is scanned. With prefix "NC_", names such as
		// NC_Numero and NC_Tipo are all collected, including columns not asked for.
		ArrayList<DatoExcel> datos = new ArrayList<DatoExcel>();
		for (int i = 0; i < workbook.getNumberOfNames(); i++) {
			String nombre = workbook.getNameAt(i).getNameName();
			if (nombre.startsWith(prefijo))
				datos.add(getDato(workbook, nombre));
		}
		TablaExcel tabla = new TablaExcel();
		// TablaExcel is handed every column of the table, and each requested column is then looked
		// up from it by its full name.
		tabla.setColumnas(datos);

		ArrayList<ArrayList<Cell>> columnas = new ArrayList<ArrayList<Cell>>();
		// Asking for ("Valor", "Observacion") makes index 0 the Valor column and index 1 the
		// Observacion column, whatever order the names have in the workbook.
		for (String nombre : nombres) {
			ArrayList<Cell> celdas = new ArrayList<Cell>();
			for (CellReference referencia : tabla.getColumnaXNombre(prefijo + nombre).getCeldas(0))
				celdas.add(celda(workbook, referencia));
			columnas.add(celdas);
		}
		return columnas;
	}

	private static String texto(ArrayList<ArrayList<Cell>> columnas, int columna, int fila) {
		// The same as texto of the cell, addressed as column first, then row.
		return texto(columnas.get(columna).get(fila));
	}

	/**
	 * Writes one row of a table; the columns beyond the values given are emptied, so a row with no
	 * values is cleared.
	 */
	private static void escribirFila(ArrayList<ArrayList<Cell>> columnas, int fila, String... valores) {
		// With two columns, escribirFila(lv, 3, "C", null) writes "C" in row 3 of column 0 and ""
		// in row 3 of column 1.
		for (int c = 0; c < columnas.size(); c++)
			columnas.get(c).get(fila).setCellValue(c < valores.length && valores[c] != null ? valores[c] : "");
	}

	/* SI / NO */

	/**
	 * "Sí" is true, "No" false, anything else (the spinners' empty entry) null.
	 */
	public static Boolean stringToBoolN(String valor) {
		// The constants come first, so a null valor yields null without throwing.
		return SI.equalsIgnoreCase(valor) ? Boolean.TRUE : (NO.equalsIgnoreCase(valor) ? Boolean.FALSE : null);
	}

	public static boolean stringToBool(String valor) {
		// Only "Sí" gives true; "No", empty and null all give false.
		return Boolean.TRUE.equals(stringToBoolN(valor));
	}

	public static String boolToString(Boolean valor) {
		// null gives "", so an unanswered spinner is saved as an empty cell and read back as null.
		return valor == null ? "" : (valor ? SI : NO);
	}

	/* PORTADA */

	public void leerPortada(Auditoria auditoria) throws Exception {
		// Each field is one single-cell name. Yes/no fields go through stringToBoolN, so an empty
		// cell stays null (unanswered) rather than false.
		HSSFWorkbook wb = auditoria.getWorkbook();
		auditoria.setFecha(leer(wb, "Fecha"));
		auditoria.setNumVisita(leer(wb, "NumVisita"));
		auditoria.setNumOperador(leer(wb, "NumOperador"));
		auditoria.setNombreOperador(leer(wb, "NombreOperador"));
		auditoria.setNombreRepresentante(leer(wb, "NombreRepresentante"));
		auditoria.setNombreTecnico(leer(wb, "NombreTecnico"));
		auditoria.setInspector(leer(wb, "Inspector"));
		auditoria.setOtrasPersonas(leer(wb, "OtrasPersonas"));
		auditoria.setDuracion(leer(wb, "Duracion"));
		auditoria.setNumeroInspectores(leer(wb, "NumeroInspectores"));
		auditoria.setTipoVisita(leer(wb, "TipoVisita"));
		auditoria.setAnunciada(stringToBoolN(leer(wb, "Anunciada")));
		auditoria.setTieneTomaMuestras(stringToBoolN(leer(wb, "TieneTomaMuestras")));
		auditoria.setTipoTomaMuestra(leer(wb, "TipoTomaMuestra"));
		auditoria.setCroquis(stringToBoolN(leer(wb, "Croquis")));
		auditoria.setNumCroquis(leer(wb, "NumCroquis"));
		auditoria.setTieneDocSemillas(stringToBoolN(leer(wb, "DocSemillas")));
		auditoria.setNumDocsSemillas(leer(wb, "NumDocsSemillas"));
		auditoria.setFacturasCompraVenta(stringToBoolN(leer(wb, "Facturas")));
		auditoria.setNumFacturas(leer(wb, "NumFacturas"));
		auditoria.setTieneActaTomaMuestra(stringToBoolN(leer(wb, "ActaTomaMuestra")));
		auditoria.setNumActasTM(leer(wb, "NumActasTM"));
		auditoria.setOtrosDocs(stringToBoolN(leer(wb, "OtrosDocs")));
		auditoria.setNumOtrosDocs(leer(wb, "NumOtrosDocs"));
		auditoria.setDetalleOtrosDocs(leer(wb, "DetalleOtrosDocs"));
		auditoria.setInformeAnterior(leer(wb, "InformeAnterior"));
		auditoria.setTienePAC(stringToBoolN(leer(wb, "TienePAC")));
	}

	public void guardarPortada(Auditoria auditoria) throws Exception {
		// Every field is written in memory first, and the file is rewritten once by the guardar at
		// the end.
		HSSFWorkbook wb = auditoria.getWorkbook();
		escribir(wb, "Fecha", auditoria.getFecha());
		escribir(wb, "NumVisita", auditoria.getNumVisita());
		escribir(wb, "NumOperador", auditoria.getNumOperador());
		escribir(wb, "NombreOperador", auditoria.getNombreOperador());
		escribir(wb, "NombreRepresentante", auditoria.getNombreRepresentante());
		escribir(wb, "NombreTecnico", auditoria.getNombreTecnico());
		escribir(wb, "Inspector", auditoria.getInspector());
		escribir(wb, "OtrasPersonas", auditoria.getOtrasPersonas());
		escribir(wb, "Duracion", auditoria.getDuracion());
		escribir(wb, "NumeroInspectores", auditoria.getNumeroInspectores());
		escribir(wb, "TipoVisita", auditoria.getTipoVisita());
		escribir(wb, "Anunciada", boolToString(auditoria.esAnunciada()));
		escribir(wb, "TieneTomaMuestras", boolToString(auditoria.tieneTomaMuestras()));
		escribir(wb, "TipoTomaMuestra", auditoria.getTipoTomaMuestra());
		escribir(wb, "Croquis", boolToString(auditoria.tieneCroquis()));
		escribir(wb, "NumCroquis", auditoria.getNumCroquis());
		escribir(wb, "DocSemillas", boolToString(auditoria.tieneDocSemillas()));
		escribir(wb, "NumDocsSemillas", auditoria.getNumDocsSemillas());
		escribir(wb, "Facturas", boolToString(auditoria.tieneFacturasCompraVenta()));
		escribir(wb, "NumFacturas", auditoria.getNumFacturas());
		escribir(wb, "ActaTomaMuestra", boolToString(auditoria.tieneActaTomaMuestra()));
		escribir(wb, "NumActasTM", auditoria.getNumActasTM());
		escribir(wb, "OtrosDocs", boolToString(auditoria.tieneOtrosDocs()));
		escribir(wb, "NumOtrosDocs", auditoria.getNumOtrosDocs());
		escribir(wb, "DetalleOtrosDocs", auditoria.getDetalleOtrosDocs());
		escribir(wb, "InformeAnterior", auditoria.getInformeAnterior());
		escribir(wb, "TienePAC", boolToString(auditoria.tienePAC()));
		guardar(auditoria);
	}

	/* LISTA DE VERIFICACIÓN */

	/**
	 * The control points run down the LV_ columns until the first empty code; each gets the
	 * possible observations of the OBS_ table that carry its code.
	 */
	public void leerListaVerificacion(Auditoria auditoria) throws Exception {
		// Columns are indexed in the order asked: 0 code, 1 text, 2 classification, 3 value, 4
		// observation.
		ArrayList<ArrayList<Cell>> lv = columnas(auditoria.getWorkbook(), "LV_", "Codigo", "Texto", "Clasificacion", "Valor", "Observacion");
		ArrayList<ArrayList<Cell>> obs = columnas(auditoria.getWorkbook(), "OBS_", "Codigo", "Observacion", "Valor");
		ListaVerificacion lista = new ListaVerificacion();

		// Reading stops at the end of the column or at the first empty code, so rows after a gap
		// are never loaded. For example, codes in rows 0–9 and an empty row 10 give 10 points.
		for (int i = 0; i < lv.get(0).size() && texto(lv, 0, i).length() > 0; i++) {
			PuntoControl pc = new PuntoControl(texto(lv, 0, i), texto(lv, 1, i), texto(lv, 2, i), texto(lv, 3, i), texto(lv, 4, i));
			// The whole OBS_ table is scanned for every point, and each row carrying the point's
			// code is added in sheet order. Rows whose code matches no point are ignored.
			for (int j = 0; j < obs.get(0).size(); j++) {
				if (pc.getCodigo().equals(texto(obs, 0, j)))
					pc.getPosiblesObservaciones().add(new PosibleObservacion(texto(obs, 1, j), texto(obs, 2, j)));
			}
			lista.getPuntosControl().add(pc);
		}
		auditoria.setListaVerificacion(lista);
	}

	public void guardarListaVerificacion(Auditoria auditoria) throws Exception {
		// Only the value and observation columns are written; code, text and classification stay
		// as the template has them.
		ArrayList<ArrayList<Cell>> lv = columnas(auditoria.getWorkbook(), "LV_", "Valor", "Observacion");
		ArrayList<PuntoControl> puntos = auditoria.getListaVerificacion().getPuntosControl();
		// Point i goes back to row i. This matches the sheet because leerListaVerificacion loads
		// rows in order from 0 with no gaps.
		for (int i = 0; i < puntos.size(); i++)
			escribirFila(lv, i, puntos.get(i).getValor(), puntos.get(i).getObservacion());
		guardar(auditoria);
	}

	/* NO CONFORMIDADES */

	public void leerNoConformidades(Auditoria auditoria) throws Exception {
		// Columns are indexed 0 number, 1 requisite, 2 description, 3 type, the same order
		// escribirNoConformidades uses.
		ArrayList<ArrayList<Cell>> nc = columnas(auditoria.getWorkbook(), "NC_", "Numero", "Requisito", "Descripcion", "Tipo");
		ArrayList<NoConformidad> lista = new ArrayList<NoConformidad>();

		// The list ends at the first row with an empty number.
		for (int i = 0; i < nc.get(0).size() && texto(nc, 0, i).length() > 0; i++) {
			NoConformidad noConformidad = new NoConformidad();
			noConformidad.setNumero(texto(nc, 0, i));
			noConformidad.setRequisito(texto(nc, 1, i));
			noConformidad.setDescripcion(texto(nc, 2, i));
			noConformidad.setTipo(texto(nc, 3, i));
			noConformidad.setAuditoria(auditoria);
			lista.add(noConformidad);
		}
		auditoria.setNoconformidades(lista);
	}

	/**
	 * Each NC gets the corrective action of the AC_ row with its number.
	 */
	public void leerAccionesCorrectivas(Auditoria auditoria) throws Exception {
		ArrayList<ArrayList<Cell>> ac = columnas(auditoria.getWorkbook(), "AC_", "Numero", "Causa", "Accion", "Responsable", "Plazo");

		for (NoConformidad nc : auditoria.getNoConformidades()) {
			for (int i = 0; i < ac.get(0).size(); i++) {
				// If several AC_ rows share an NC's number, the last one wins. If none matches,
				// the NC's action fields are left unchanged.
				if (nc.getNumero().equals(texto(ac, 0, i))) {
					nc.setCausa(texto(ac, 1, i));
					nc.setAccion(texto(ac, 2, i));
					nc.setResponsable(texto(ac, 3, i));
					nc.setPlazo(texto(ac, 4, i));
				}
			}
		}
	}

	/**
	 * Rows past the current NCs, up to the numOriginal that the file held, are emptied.
	 */
	public void escribirNoConformidades(Auditoria auditoria, int numOriginal) throws Exception {
		ArrayList<ArrayList<Cell>> nc = columnas(auditoria.getWorkbook(), "NC_", "Numero", "Requisito", "Descripcion", "Tipo");
		ArrayList<NoConformidad> lista = auditoria.getNoConformidades();

		// For example, 2 current NCs and numOriginal 5 write rows 0–1 and clear rows 2–4; rows
		// from 5 on are not touched.
		for (int i = 0; i < Math.max(lista.size(), numOriginal); i++) {
			if (i < lista.size())
				escribirFila(nc, i, lista.get(i).getNumero(), lista.get(i).getRequisito(), lista.get(i).getDescripcion(), lista.get(i).getTipo());
			else
				escribirFila(nc, i);
		}
		guardar(auditoria);
	}

	public void escribirAccionesCorrectivas(Auditoria auditoria, int numOriginal) throws Exception {
		// Row i of AC_ receives the action of NC i together with its number, so
		// leerAccionesCorrectivas can pair them again by number.
		ArrayList<ArrayList<Cell>> ac = columnas(auditoria.getWorkbook(), "AC_", "Numero", "Causa", "Accion", "Responsable", "Plazo");
		ArrayList<NoConformidad> lista = auditoria.getNoConformidades();

		// Uses the same row-clearing rule as escribirNoConformidades, with the same numOriginal.
		for (int i = 0; i < Math.max(lista.size(), numOriginal); i++) {
			if (i < lista.size())
				escribirFila(ac, i, lista.get(i).getNumero(), lista.get(i).getCausa(), lista.get(i).getAccion(), lista.get(i).getResponsable(), lista.get(i).getPlazo());
			else
				escribirFila(ac, i);
		}
		guardar(auditoria);
	}

	/**
	 * Builds an NC for each control point valued NO_CUMPLE, from its code, observation and
	 * classification, numbered after the highest number kept. With incluirActuales the audit's NCs
	 * stay in front of them; otherwise they are replaced.
	 * @return the codes of the non-compliant points with no observation to describe them, or null
	 */
	public String generarNoConformidades(Auditoria auditoria, boolean incluirActuales) {
		ArrayList<NoConformidad> ncs = new ArrayList<NoConformidad>();
		// The audit's list may be null when no NCs have been read; it is then treated as empty.
		if (incluirActuales && auditoria.getNoConformidades() != null)
			ncs.addAll(auditoria.getNoConformidades());

		// Numbers that do not parse as integers are skipped. For example, kept NCs "1", "3" and
		// "A" give 3, so the first new NC is "4". Without incluirActuales, numbering starts at 1.
		int numero = 0;
		for (NoConformidad nc : ncs) {
			if (Cadena.tryParseInt(nc.getNumero()))
				numero = Math.max(numero, Integer.parseInt(nc.getNumero()));
		}

		String noGeneradas = null;
		for (PuntoControl pc : auditoria.getListaVerificacion().getPuntosControl()) {
			// NO_CUMPLE comes first, so a point with a null value is simply skipped.
			if (!NO_CUMPLE.equals(pc.getValor()))
				continue;
			if (pc.getObservacion().length() == 0) {
				// Codes are joined with ", ". For example, two points "1.2" and "3.4" give "1.2,
				// 3.4".
				noGeneradas = (noGeneradas == null) ? pc.getCodigo() : noGeneradas + ", " + pc.getCodigo();
			} else {
				NoConformidad nc = new NoConformidad();
				// The counter is pre-incremented, so it is bumped before use and the new numbers
				// continue directly after the highest kept one.
				nc.setNumero(String.valueOf(++numero));
				nc.setRequisito(pc.getCodigo());
				nc.setDescripcion(pc.getObservacion());
				nc.setTipo(pc.getClasificacion());
				nc.setAuditoria(auditoria);
				ncs.add(nc);
			}
		}
		// Replaces the list in memory only; nothing reaches the workbook until
		// escribirNoConformidades is called.
		auditoria.setNoconformidades(ncs);
		// null means every non-compliant point produced an NC, including the case of there being
		// none.
		return noGeneradas;
	}

	public PuntoControl buscarNCXCodigo(ArrayList<PuntoControl> puntosControl, String codigo) {
		// Returns the first control point whose code equals codigo, or null if none does.
		for (PuntoControl pc : puntosControl) {
			if (pc.getCodigo().equals(codigo))
				return pc;
		}
		return null;
	}

	/* NOTAS */

	public void leerNotas(Auditoria auditoria) throws Exception {
		// "Notas" is a single cell holding all the notes text.
		auditoria.setNotas(leer(auditoria.getWorkbook(), "Notas"));
	}

	public void guardarNotas(Auditoria auditoria) throws Exception {
		// The cell is written in memory first; guardar then persists it to the audit's file.
		escribir(auditoria.getWorkbook(), "Notas", auditoria.getNotas());
		guardar(auditoria);
	}

	/* CIERRES */

	/**
	 * The summary and repeated-deficiency rows are read until the first empty row.
	 */
	public void leerCierres(Auditoria auditoria) throws Exception {
		HSSFWorkbook wb = auditoria.getWorkbook();
		// The single-cell fields of the closure section are read first, then its two tables.
		auditoria.setFechaEvaluacionAACC(leer(wb, "FechaEvaluacionAACC"));
		auditoria.setEvaluacionAACC(leer(wb, "EvaluacionAACC"));

		ArrayList<ArrayList<Cell>> res = columnas(wb, "RES_", "Informe", "Cerradas", "Pendientes");
		// Clears the list in place, so reading again replaces the rows instead of appending
		// duplicates.
		auditoria.getResumenesDeficiencias().clear();
		// A row counts while any of its three cells has text, so the first row with all three
		// empty ends the read.
		for (int i = 0; i < res.get(0).size() && (texto(res, 0, i) + texto(res, 1, i) + texto(res, 2, i)).length() > 0; i++) {
			ResumenDeficiencias resumen = new ResumenDeficiencias();
			resumen.setInforme(texto(res, 0, i));
			resumen.setCerradas(texto(res, 1, i));
			resumen.setPendientes(texto(res, 2, i));
			resumen.setAuditoria(auditoria);
			auditoria.getResumenesDeficiencias().add(resumen);
		}

		ArrayList<ArrayList<Cell>> rei = columnas(wb, "REI_", "InformeYNumero", "Clasificacion", "Numero");
		// The REI_ table is cleared and read the same way, stopping at its first all-empty row.
		auditoria.getDeficienciasReiteradas().clear();
		for (int i = 0; i < rei.get(0).size() && (texto(rei, 0, i) + texto(rei, 1, i) + texto(rei, 2, i)).length() > 0; i++) {
			DeficienciaReiterada reiterada = new DeficienciaReiterada();
			reiterada.setInformeYNumero(texto(rei, 0, i));
			reiterada.setClasificacion(texto(rei, 1, i));
			reiterada.setNumero(texto(rei, 2, i));
			reiterada.setAuditoria(auditoria);
			auditoria.getDeficienciasReiteradas().add(reiterada);
		}
	}

	/**
	 * Writes the rows of the audit's lists and empties the rest of each table.
	 */
	public void guardarCierres(String rutaCompleta, HSSFWorkbook workbook, Auditoria auditoria) throws Exception {
		// Unlike most savers, this one works on the workbook and path passed in rather than those
		// held by the audit.
		escribir(workbook, "FechaEvaluacionAACC", auditoria.getFechaEvaluacionAACC());
		escribir(workbook, "EvaluacionAACC", auditoria.getEvaluacionAACC());

		ArrayList<ArrayList<Cell>> res = columnas(workbook, "RES_", "Informe", "Cerradas", "Pendientes");
		ArrayList<ResumenDeficiencias> resumenes = auditoria.getResumenesDeficiencias();
		// Runs over every row of the table rather than the list size. List entries beyond the
		// table's rows are not written.
		for (int i = 0; i < res.get(0).size(); i++) {
			if (i < resumenes.size())
				escribirFila(res, i, resumenes.get(i).getInforme(), resumenes.get(i).getCerradas(), resumenes.get(i).getPendientes());
			else
				escribirFila(res, i);
		}

		ArrayList<ArrayList<Cell>> rei = columnas(workbook, "REI_", "InformeYNumero", "Clasificacion", "Numero");
		ArrayList<DeficienciaReiterada> reiteradas = auditoria.getDeficienciasReiteradas();
		for (int i = 0; i < rei.get(0).size(); i++) {
			if (i < reiteradas.size())
				escribirFila(rei, i, reiteradas.get(i).getInformeYNumero(), reiteradas.get(i).getClasificacion(), reiteradas.get(i).getNumero());
			else
				escribirFila(rei, i);
		}
		// Saves to rutaCompleta, which may differ from the audit's own path.
		guardar(rutaCompleta, workbook);
	}

	/* PCC */

	public void leerPCC(Auditoria auditoria) throws Exception {
		HSSFWorkbook wb = auditoria.getWorkbook();
		// The single-cell fields of this section are read first; "TomaMuestraPCCAnd" keeps null
		// when empty.
		auditoria.setNivelRiesgoAnd(leer(wb, "NivelRiesgoAnd"));
		auditoria.setTomaMuestraPCCAnd(stringToBoolN(leer(wb, "TomaMuestraPCCAnd")));
		auditoria.setObservacionesPCC(leer(wb, "ObservacionesPCC"));

		ArrayList<ArrayList<Cell>> pcc = columnas(wb, "PCC_", "Descripcion", "Critico", "TomaMuestra", "Detectado");
		ArrayList<PCC> pccs = new ArrayList<PCC>();
		// The list ends at the first row with an empty description.
		for (int i = 0; i < pcc.get(0).size() && texto(pcc, 0, i).length() > 0; i++) {
			PCC p = new PCC();
			p.setDescripcion(texto(pcc, 0, i));
			// Critico and TomaMuestra read empty as false. Detectado keeps null for empty,
			// matching how guardarPCCs writes it with boolToString.
			p.setCritico(stringToBool(texto(pcc, 1, i)));
			p.setTomaMuestra(stringToBool(texto(pcc, 2, i)));
			p.setDetectado(stringToBoolN(texto(pcc, 3, i)));
			p.setAuditoria(auditoria);
			pccs.add(p);
		}
		auditoria.setPccs(pccs);
	}

	public void guardarPCCs(HSSFWorkbook workbook, Auditoria auditoria) throws Exception {
		escribir(workbook, "NivelRiesgoAnd", auditoria.getNivelRiesgoAnd());
		escribir(workbook, "TomaMuestraPCCAnd", boolToString(auditoria.getTomaMuestraPCCAnd()));
		escribir(workbook, "ObservacionesPCC", auditoria.getObservacionesPCC());

		// Only the detected column is written back; description, critical and sampling stay as the
		// sheet has them.
		ArrayList<ArrayList<Cell>> detectado = columnas(workbook, "PCC_", "Detectado");
		// PCC i goes to row i, in the order leerPCC loaded them.
		for (int i = 0; i < auditoria.getPccs().size(); i++)
			escribirFila(detectado, i, boolToString(auditoria.getPccs().get(i).getDetectado()));
		// Saves to the audit's own path while writing the workbook passed in.
		guardar(auditoria.getRutaCompleta(), workbook);
	}

	/* FIRMA */

	public void guardarFirmaNC(Auditoria auditoria, Bitmap firma) throws Exception {
		// "FirmaNC" and "FirmaPortada" are single-cell names that mark where each signature is
		// placed.
		insertarImagen(auditoria, "FirmaNC", firma);
	}

	public void guardarFirmaPortada(Auditoria auditoria, Bitmap firma) throws Exception {
		insertarImagen(auditoria, "FirmaPortada", firma);
	}

	/**
	 * Places the picture as a PNG over the cell named nombre and the cells right and below it.
	 */
	private static void insertarImagen(Auditoria auditoria, String nombre, Bitmap imagen) throws Exception {
		HSSFWorkbook wb = auditoria.getWorkbook();
		Cell celda = getDato(wb, nombre).getCelda();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 is ignored by Android for this format.
		imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
		// addPicture stores the bytes once in the workbook and returns the index the drawing
		// refers to.
		int indice = wb.addPicture(png.toByteArray(), Workbook.PICTURE_TYPE_PNG);

		// Anchor columns are shorts in HSSF, hence the casts.
		short columna = (short) celda.getColumnIndex();
		// All offsets are 0, so the picture runs from the top-left of the named cell to the
		// top-left of the cell 3 columns right and 6 rows down. A cell at column 2, row 10 is
		// covered over columns 2–4 and rows 10–15.
		HSSFClientAnchor ancla = new HSSFClientAnchor(0, 0, 0, 0, columna, celda.getRowIndex(), (short) (columna + 3), celda.getRowIndex() + 6);
		((HSSFSheet) celda.getSheet()).createDrawingPatriarch().createPicture(ancla, indice);
		// The picture lives only in memory until this save rewrites the file.
		guardar(auditoria);
	}
}
