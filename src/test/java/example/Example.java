package example;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.almetix.iappofficeserver.iAppOfficeServer;

/**
 * An app's code using the library, run under Robolectric against a document server given as -Durl
 * (see the README): it uploads a local document with the 2009 protocol and fetches it back into
 * memory with the 2015 protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void roundTrip() throws Exception{
		File folder = Files.createTempDirectory("documents").toFile();
		Files.write(new File(folder, "contract.doc").toPath(), "Contract, first draft".getBytes(UTF_8));

		iAppOfficeServer office = new iAppOfficeServer(System.getProperty("url"), "contract", ".doc", folder + "/");
		System.out.println("upload: " + office.upload(new ArrayList<String>(), new ArrayList<String>()));
		office.setIsSaveFile(false);
		System.out.println("downloadOpen2015: " + office.downloadOpen2015(""));
		System.out.println("came back: " + new String(office.getFileData(), UTF_8));
	}
}
