/*
 * Before each test, starts an rclone WebDAV server with user inspector on a free loopback port,
 * serving a fresh temporary folder, and kills it after the test. The test then lists resources
 * through FachadaWebdav and checks what comes back.
 */
package ixneren.qbio.fachadas;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Lists folders of a real WebDAV server, Debian's rclone serving a temporary folder on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class FachadaWebdavTest {
	private Process servidor;
	private File raiz;
	private String host;

	@Before
	public void arrancarServidor() throws Exception {
		raiz = Files.createTempDirectory("webdav").toFile();
		int puerto;
		// Port 0 lets the system pick a free port, which is closed again so rclone can bind it.
		try (ServerSocket libre = new ServerSocket(0)) {
			puerto = libre.getLocalPort();
		}
		host = "http://127.0.0.1:" + puerto;
		servidor = new ProcessBuilder("rclone", "serve", "webdav", raiz.getPath(), "--addr", "127.0.0.1:" + puerto,
				"--user", "inspector", "--pass", "clave").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Polls for a connection up to 100 times, 100 ms apart, so startup gets about ten seconds
		// before the test fails.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", puerto)) {
				return;
			} catch (Exception noAunArrancado) {
				Thread.sleep(100);
			}
		}
		fail("rclone no ha arrancado");
	}

	@After
	public void pararServidor() {
		servidor.destroy();
	}

	private List listar(String recurso) throws Exception {
		return new FachadaWebdav(RuntimeEnvironment.getApplication(), host, "inspector", "clave").listar(recurso);
	}

	@Test
	public void listaLaCarpetaYSusArchivos() throws Exception {
		new File(raiz, "auditorias").mkdir();
		Files.write(new File(raiz, "auditorias/uno.xls").toPath(), new byte[] {1});
		Files.write(new File(raiz, "auditorias/dos.xls").toPath(), new byte[] {2});
		new File(raiz, "vacia").mkdir();

		// Sets are compared because the listing order is not fixed; entries are paths from the
		// root, folders end in a slash, and the listed folder itself is included.
		assertEquals(new HashSet<Object>(Arrays.asList("/auditorias/", "/auditorias/uno.xls", "/auditorias/dos.xls")),
				new HashSet<Object>(listar("auditorias")));
		// An empty folder yields only its own entry.
		assertEquals(Arrays.asList("/vacia/"), listar("vacia"));
	}
}
