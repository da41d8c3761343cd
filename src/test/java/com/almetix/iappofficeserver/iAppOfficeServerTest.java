/*
 * Runs iAppOfficeServer against an OfficeServer started for each test, which keeps documents as
 * files in the temporary store folder, while savePath, the device folder, holds the local files.
 * Each test seeds one side, calls one transfer and compares bytes on the other side. After
 * setIsSaveFile(false) it expects bytes in memory instead of files, read through getFileData or
 * sent from setSaveFileData.
 */
package com.almetix.iappofficeserver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import stubs.OfficeServer;

@RunWith(RobolectricTestRunner.class)
public class iAppOfficeServerTest {

	private static final byte[] DOC = "Line one\r\nLine two\r\n".getBytes(UTF_8);
	/**
	 * These are 13 bytes, so pgf writes the header "PGF\n.doc\n13\n".
	 */
	private static final byte[] PAGE_INFO = "page=1;sign=2".getBytes(UTF_8);

	private static final List<String> NONE = Collections.emptyList();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private File store;
	private String url;
	private String savePath;

	@Before
	public void startServer() throws IOException{
		store = tmp.newFolder("store");
		// Port 0 takes a free port; url reads the real one back from the server's address.
		server = OfficeServer.start(0, store);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The trailing slash matters because file paths are joined by plain concatenation, such as
		// savePath + "a.doc".
		savePath = tmp.newFolder("device") + "/";
	}

	@After
	public void stopServer(){
		server.stop(0);
	}

	private iAppOfficeServer office(String fileName){
		return new iAppOfficeServer(url, "r1", ".doc", savePath, "tester", fileName);
	}

	static byte[] pgf(byte[] doc) throws IOException{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("PGF\n.doc\n" + PAGE_INFO.length + "\n").getBytes(UTF_8));
		out.write(PAGE_INFO);
		out.write(doc);
		return out.toByteArray();
	}

	static byte[] read(File file) throws IOException{
		return Files.readAllBytes(file.toPath());
	}

	static void write(File file, byte[] data) throws IOException{
		Files.write(file.toPath(), data);
	}

	@Test
	public void downloadOpen2015() throws Exception{
		write(new File(store, "a.doc"), DOC);
		iAppOfficeServer office = office("a.doc");
		assertTrue(office.downloadOpen2015(""));
		assertArrayEquals(DOC, read(new File(savePath + "a.doc")));
		office.setIsSaveFile(false);
		// The five keys are set over the caller's JSON.
		assertTrue(office.downloadOpen2015("{\"FILENAME\":\"other.doc\",\"MODULE\":\"x\"}"));
		assertArrayEquals(DOC, office.getFileData());
	}

	@Test
	public void upload2015() throws Exception{
		write(new File(savePath + "b.doc"), DOC);
		assertTrue(office("b.doc").upload2015(""));
		assertArrayEquals(DOC, read(new File(store, "b.doc")));
		iAppOfficeServer office = office("c.doc");
		office.setIsSaveFile(false);
		office.setSaveFileData(PAGE_INFO);
		// The store getting PAGE_INFO shows that a save was sent with the setSaveFileData bytes,
		// even though the caller's OPTION was LOADFILE.
		assertTrue(office.upload2015("{\"OPTION\":\"LOADFILE\"}"));
		assertArrayEquals(PAGE_INFO, read(new File(store, "c.doc")));
	}

	@Test
	public void refused2015Requests() throws Exception{
		// The server answers 404 for a document it does not hold.
		assertFalse(office("missing.doc").downloadOpen2015(""));
		iAppOfficeServer office = office("");
		office.setIsSaveFile(false);
		office.setSaveFileData(DOC);
		assertFalse(office.upload2015(""));
		// An empty name makes the server resolve the path to its folder, which is a directory, so
		// it replies 400 with this body; the test expects that body back as the error message.
		assertEquals("no FILENAME", office.getErrorMessage());
	}

	@Test
	public void downloadOpenPGFAndUploadPGFFile() throws Exception{
		byte[] pgf = pgf(DOC);
		write(new File(store, "p.doc"), pgf);
		iAppOfficeServer office = office("p.doc");
		assertTrue(office.downloadOpen(Arrays.asList("X-Client"), Arrays.asList("test")));
		assertTrue(office.isPGFFile());
		assertArrayEquals(DOC, read(new File(savePath + "p.doc")));
		// The full container is expected under sign, named after the header value, and the decoded
		// document under the file name.
		assertArrayEquals(pgf, read(new File(savePath + "sign/test.pgf")));
		office.setIsSaveFile(false);
		assertTrue(office.downloadOpen(NONE, NONE));
		// With saving off, the decoded document is expected in memory, not the container.
		assertArrayEquals(DOC, office.getFileData());

		iAppOfficeServer back = office("q.doc");
		// The only container bytes on the device side now are sign/test.pgf from the download
		// above, so this step needs that download to run first.
		assertTrue(back.uploadPGFFile(NONE, NONE));
		assertArrayEquals(pgf, read(new File(store, "q.doc")));
		back.setIsSaveFile(false);
		back.setSaveFileData(DOC);
		assertTrue(back.uploadPGFFile(NONE, NONE));
		assertArrayEquals(DOC, read(new File(store, "q.doc")));
	}

	@Test
	public void uploadAndDownloadOpen() throws Exception{
		write(new File(savePath + "d.doc"), DOC);
		iAppOfficeServer office = office("d.doc");
		assertTrue(office.upload(NONE, NONE));
		assertArrayEquals(DOC, read(new File(store, "d.doc")));
		office.setIsSaveFile(false);
		office.setSaveFileData(PAGE_INFO);
		assertTrue(office.upload(NONE, NONE));
		// A reply that is not PGF is kept as it came.
		assertTrue(office.downloadOpen(null, null));
		assertFalse(office.isPGFFile());
		assertArrayEquals(PAGE_INFO, office.getFileData());
		// A document the server doesn't hold is a false result, with saving on too.
		assertFalse(office("none.doc").downloadOpen(NONE, NONE));
	}

	@Test
	public void uploadDocFileCustom() throws Exception{
		iAppOfficeServer office = office("e.doc");
		office.setIsSaveFile(false);
		office.setSaveFileData(DOC);
		// The stored name e.doc comes from the constructor, not from the argument.
		assertTrue(office.uploadDocFileCustom("contract"));
		assertArrayEquals(DOC, read(new File(store, "e.doc")));
	}

	@Test
	public void download() throws Exception{
		write(new File(store, "f.doc"), DOC);
		// Here the url names the document itself, so the server handles a plain GET or POST on its
		// last path segment.
		iAppOfficeServer office = new iAppOfficeServer(url + "f.doc", "r1", ".doc", savePath, "tester", "f.doc");
		office.download();
		assertArrayEquals(DOC, read(new File(savePath + "f.doc")));
		office.setIsSaveFile(false);
		office.download();
		assertArrayEquals(DOC, office.getFileData());
	}

	@Test
	public void doUpload() throws Exception{
		write(new File(savePath + "g.doc"), DOC);
		new iAppOfficeServer(url + "g.doc", "r1", ".doc", savePath, "tester", "g.doc").doUpload();
		assertArrayEquals(DOC, read(new File(store, "g.doc")));
		try{
			// No h.doc exists under savePath, so a FileNotFoundException is expected.
			new iAppOfficeServer(url + "h.doc", "r1", ".doc", savePath, "tester", "h.doc").doUpload();
			fail("a missing local file was reported as uploaded");
		}catch(FileNotFoundException expected){
		}
	}

	@Test
	public void decodePGFFile() throws Exception{
		File in = tmp.newFolder("in");
		File pgfFile = new File(in, "report.pgf");
		write(pgfFile, pgf(DOC));
		String savePath = tmp.getRoot() + "/out/";
		// The out folder does not exist beforehand, and the expected output takes the container's
		// type .doc in place of .pgf.
		new iAppOfficeServer("", "r", ".pgf", savePath, "", pgfFile.getPath()).decodePGFFile();
		assertArrayEquals(DOC, read(new File(savePath + "report.doc")));
		assertArrayEquals(PAGE_INFO, read(new File(savePath + "sign/pageinfo")));

		File plain = new File(in, "plain.pgf");
		write(plain, DOC);
		try{
			new iAppOfficeServer("", "r", ".pgf", savePath, "", plain.getPath()).decodePGFFile();
			fail("a file that is not PGF was decoded");
		}catch(IOException expected){
			// A failed decode is expected to leave no output file.
			assertFalse(new File(savePath + "plain.doc").exists());
		}
	}
}
