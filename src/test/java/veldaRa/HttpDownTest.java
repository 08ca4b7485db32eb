/*
 * Serves fixed content from a local HttpServer and checks HttpDown against it. The cases are a
 * full download written to disk, a download halted by stopFalg, a 404 reported as a failure that
 * leaves no file, and requestHttpXml returning either the body text or null. Downloads run off the
 * test thread, so each test polls HttpDown's state with short sleeps.
 */
package veldaRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class HttpDownTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	static final String XML = "<固件><版本>1.2</版本></固件>";
	byte[] body = new byte[5000];
	HttpServer server;
	String base;

	@Before
	public void start() throws Exception {
		for (int i = 0; i < body.length; i++)
			body[i] = (byte) (i * 7);
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] out = path.equals("/fw.bin") ? body
					: path.equals("/up.xml") ? XML.getBytes(StandardCharsets.UTF_8) : null;
			// A length of -1 sends the headers with no body, which is used for the 404 on unknown
			// paths.
			exchange.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
			if (out != null)
				exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void downWritesServedFile() throws Exception {
		File dir = tmp.newFolder();
		HttpDown down = new HttpDown();
		down.Down(base + "/fw.bin", "fw.bin", dir.getPath());
		// Waits at most 200 × 25 ms, about 5 s.
		for (int i = 0; i < 200 && !down.isFinished(); i++)
			Thread.sleep(25);
		assertTrue(down.isFinished());
		assertArrayEquals(body, Files.readAllBytes(new File(dir, "fw.bin").toPath()));
		assertEquals(body.length, down.getCurrentSize());
		assertEquals(body.length, down.getFilesize());
	}

	@Test
	public void stoppedDownIsNotFinished() throws Exception {
		HttpDown down = new HttpDown();
		// The test expects this call before Down to let some bytes through, stop short of all 5000
		// and leave isFinished false.
		down.stopFalg(false);
		down.Down(base + "/fw.bin", "fw.bin", tmp.getRoot().getPath());
		for (int i = 0; i < 200 && down.getCurrentSize() == 0; i++)
			Thread.sleep(25);
		// The extra wait gives a transfer that was not halted time to complete, which would fail
		// the checks below.
		Thread.sleep(200);
		assertTrue(down.getCurrentSize() > 0);
		assertTrue(down.getCurrentSize() < body.length);
		assertFalse(down.isFinished());
	}

	@Test
	public void failedDownIsReported() throws Exception {
		HttpDown down = new HttpDown();
		assertEquals(0, down.getFilesize());
		down.Down(base + "/none.bin", "fw.bin", tmp.getRoot().getPath());
		for (int i = 0; i < 200 && !down.isFailed(); i++)
			Thread.sleep(25);
		assertTrue(down.isFailed());
		// A failed request must not create the target file.
		assertFalse(new File(tmp.getRoot(), "fw.bin").exists());
	}

	@Test
	public void requestXml() throws Exception {
		// The XML holds non-ASCII text, so the equality also checks UTF-8 decoding.
		assertEquals(XML, HttpDown.requestHttpXml(new URI(base + "/up.xml")));
		assertNull(HttpDown.requestHttpXml(new URI(base + "/none.xml")));
	}
}
