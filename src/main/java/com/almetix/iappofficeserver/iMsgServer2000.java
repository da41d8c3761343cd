/*
 * Holds one 2009 message as ordered name/value text, an error string and file bytes. MsgVariant()
 * packs them behind a header of their UTF-8 byte counts. MsgVariant(byte[]) unpacks a reply into
 * the same three fields and replaces all of them only when the whole layout checks out.
 */
package com.almetix.iappofficeserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @function 2009版消息：NAME=VALUE 文本、错误信息和文件内容，打包格式为
 * "DBSTEP 文本字节数 错误字节数 文件字节数\r\n" + 文本 + 错误 + 文件
 */
public class iMsgServer2000 {

	// Keeps the names in the order they were first set.
	private Map<String, String> text = new LinkedHashMap<String, String>();
	private String error = "";
	private byte[] fileBody = new byte[0];

	public void SetMsgByName(String name, String value){
		// Setting a name again replaces its value but keeps its first place, because LinkedHashMap
		// keeps insertion order on re-insertion.
		text.put(name, value);
	}

	public String MsgTextBody(){
		StringBuilder body = new StringBuilder();
		for(Map.Entry<String, String> entry : text.entrySet()){
			body.append(entry.getKey()).append('=').append(entry.getValue()).append("\r\n");
		}
		return body.toString();
	}

	public void MsgFileLoad(String path) throws IOException{
		fileBody = Files.readAllBytes(Paths.get(path));
	}

	public void MsgFileLoad(byte[] bytes){
		// The array is kept, not copied.
		fileBody = bytes;
	}

	public byte[] MsgFileBody(){
		return fileBody;
	}

	public String MsgError(){
		return error;
	}

	public void MsgTextClear(){
		text.clear();
	}

	public void MsgErrorClear(){
		error = "";
	}

	public void MsgFileClear(){
		fileBody = new byte[0];
	}

	/**
	 * 打包消息
	 */
	public byte[] MsgVariant() throws IOException{
		byte[] textBytes = MsgTextBody().getBytes(StandardCharsets.UTF_8);
		byte[] errorBytes = error.getBytes(StandardCharsets.UTF_8);
		// Counts are UTF-8 bytes, not chars: OPTION=SAVEFILE and FILENAME=a.doc with the file "文档"
		// give "DBSTEP 33 0 6\r\n".
		String head = "DBSTEP " + textBytes.length + " " + errorBytes.length + " " + fileBody.length + "\r\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(textBytes);
		out.write(errorBytes);
		out.write(fileBody);
		return out.toByteArray();
	}

	/**
	 * 解包消息；不是打包消息的数据只留下错误信息
	 */
	public void MsgVariant(byte[] data){
		try{
			String packed = new String(data, StandardCharsets.ISO_8859_1);
			// With no CRLF, indexOf gives -1, start becomes 1 and the substring below throws,
			// which lands in the catch.
			int start = packed.indexOf("\r\n") + 2;
			String[] head = packed.substring(0, start - 2).split(" ");
			if(!packed.startsWith("DBSTEP ") || head.length != 4){
				throw new IllegalArgumentException();
			}
			int textEnd = start + Integer.parseInt(head[1]);
			int errorEnd = textEnd + Integer.parseInt(head[2]);
			int fileEnd = errorEnd + Integer.parseInt(head[3]);
			// These checks reject negative counts and any length mismatch: "DBSTEP 0 0 9\r\nab"
			// gives fileEnd 23 for 16 bytes.
			if(start > textEnd || textEnd > errorEnd || errorEnd > fileEnd || fileEnd != data.length){
				throw new IllegalArgumentException();
			}
			Map<String, String> names = new LinkedHashMap<String, String>();
			// Lines without '=' or starting with it are dropped.
			for(String line : new String(data, start, textEnd - start, StandardCharsets.UTF_8).split("\r\n")){
				int pos = line.indexOf('=');
				if(pos > 0){
					names.put(line.substring(0, pos), line.substring(pos + 1));
				}
			}
			text = names;
			error = new String(data, textEnd, errorEnd - textEnd, StandardCharsets.UTF_8);
			fileBody = Arrays.copyOfRange(data, errorEnd, fileEnd);
		}catch(RuntimeException e){
			// On failure the text and file bytes keep their earlier values, because text is only
			// replaced once parsing is done.
			error = "not a DBSTEP message";
		}
	}
}
