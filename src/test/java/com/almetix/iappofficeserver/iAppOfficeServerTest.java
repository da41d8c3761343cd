package com.almetix.iappofficeserver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class iAppOfficeServerTest {

	private static final byte[] DOC = "Line one\r\nLine two\r\n".getBytes(UTF_8);
	private static final byte[] PAGE_INFO = "page=1;sign=2".getBytes(UTF_8);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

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

	@Test
	public void decodePGFFile() throws Exception{
		File in = tmp.newFolder("in");
		File pgfFile = new File(in, "report.pgf");
		Files.write(pgfFile.toPath(), pgf(DOC));
		String savePath = tmp.getRoot() + "/out/";
		new iAppOfficeServer("", "r", ".pgf", savePath, "", pgfFile.getPath()).decodePGFFile();
		assertArrayEquals(DOC, read(new File(savePath + "report.doc")));
		assertArrayEquals(PAGE_INFO, read(new File(savePath + "sign/pageinfo")));

		File plain = new File(in, "plain.pgf");
		Files.write(plain.toPath(), DOC);
		try{
			new iAppOfficeServer("", "r", ".pgf", savePath, "", plain.getPath()).decodePGFFile();
			fail("a file that is not PGF was decoded");
		}catch(IOException expected){
			assertFalse(new File(savePath + "plain.doc").exists());
		}
	}
}
