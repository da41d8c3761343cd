/*
 * Checks the 2009 message round trip and its rejections, and checks that the PGF tests refuse
 * null, too-short and truncated input.
 */
package com.almetix.iappofficeserver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class FormatsTest {

	@Test
	public void message2009() throws Exception{
		iMsgServer2000 ms = new iMsgServer2000();
		ms.SetMsgByName("OPTION", "LOADFILE");
		ms.SetMsgByName("FILENAME", "a.doc");
		ms.SetMsgByName("OPTION", "SAVEFILE");
		// OPTION set twice keeps its first place with the later value.
		assertEquals("OPTION=SAVEFILE\r\nFILENAME=a.doc\r\n", ms.MsgTextBody());
		ms.MsgFileLoad("文档".getBytes(UTF_8));
		byte[] packed = ms.MsgVariant();

		iMsgServer2000 reply = new iMsgServer2000();
		reply.MsgVariant(packed);
		// An empty error means the packed bytes passed every layout check.
		assertEquals("", reply.MsgError());
		assertEquals(ms.MsgTextBody(), reply.MsgTextBody());
		assertArrayEquals("文档".getBytes(UTF_8), reply.MsgFileBody());

		// This reply has no CRLF, so parsing fails and only the error is set.
		reply.MsgVariant("<html>busy</html>".getBytes(UTF_8));
		assertNotEquals("", reply.MsgError());
		// A count longer than the bytes that came is no message either.
		reply.MsgVariant("DBSTEP 0 0 9\r\nab".getBytes(UTF_8));
		assertNotEquals("", reply.MsgError());
	}

	@Test
	public void pgfRules(){
		assertFalse(FileUtil.isPGFBytes(null));
		assertFalse(FileUtil.isPGFBytes("PGF".getBytes(UTF_8)));
		try{
			// The count 99 runs past the 17 bytes, so split throws IOException instead of
			// returning padded content.
			FileUtil.decodeFileData("PGF\n.doc\n99\nshort".getBytes(UTF_8));
			fail("a PGF file shorter than its page info was decoded");
		}catch(IOException expected){
		}
	}
}
