/*
 * Sends one multipart/form-data POST. The constructor opens and configures the connection,
 * addFormField and addFilePart append parts to an in-memory body, and finish adds the closing
 * delimiter, writes the body and returns the reply. A status of 200 gives the reply stream and
 * clears msgError; any other status gives the error body as a stream and keeps its text for
 * msgError. The name/value message only collects pairs, and none of these methods put its text
 * into the body, so it is sent only by passing getMessageString to addFormField.
 */
package com.almetix.iappofficeserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * @function 2015版请求：multipart/form-data 表单的 POST，回复状态不是200时为错误
 */
public class MultipartKit {

	private static final String LINE = "\r\n";
	/**
	 * Part bytes must not contain "--" followed by this boundary, or the receiver would cut the
	 * form there.
	 */
	private final String boundary = "iAppOffice" + System.nanoTime();
	private final HttpURLConnection conn;
	private final String charset;
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	// The name/value message is the 2009 message's text body.
	private final iMsgServer2000 message = new iMsgServer2000();
	private String error = "";

	public MultipartKit(String requestURL, String charset) throws IOException{
		this.charset = charset;
		conn = (HttpURLConnection) new URL(requestURL).openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setConnectTimeout(iAppOfficeServer.TIMEOUT);
		conn.setReadTimeout(iAppOfficeServer.TIMEOUT);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
	}

	public void msgTextClear(){
		message.MsgTextClear();
	}

	public void setMsgByName(String name, String value){
		message.SetMsgByName(name, value);
	}

	public String getMessageString(){
		return message.MsgTextBody();
	}

	public void addFormField(String name, String value) throws IOException{
		addPart(name, "", "text/plain; charset=" + charset, value.getBytes(charset));
	}

	public void addFilePart(String fieldName, File uploadFile) throws IOException{
		addFilePart(fieldName, Files.readAllBytes(uploadFile.toPath()), uploadFile.getName());
	}

	public void addFilePart(String fieldName, byte[] data, String fileName) throws IOException{
		addPart(fieldName, "; filename=\"" + fileName + "\"", "application/octet-stream", data);
	}

	private void addPart(String name, String fileNameParam, String contentType, byte[] data) throws IOException{
		String head = "--" + boundary + LINE
				+ "Content-Disposition: form-data; name=\"" + name + "\"" + fileNameParam + LINE
				+ "Content-Type: " + contentType + LINE + LINE;
		// Each part is the delimiter line, its two headers, a blank line, the data and a CRLF; the
		// closing delimiter is added in finish.
		body.write(head.getBytes(charset));
		body.write(data);
		body.write(LINE.getBytes(charset));
	}

	/**
	 * 结束表单并发送，返回服务器回复的数据流
	 */
	public InputStream finish() throws IOException{
		body.write(("--" + boundary + "--" + LINE).getBytes(charset));
		OutputStream out = conn.getOutputStream();
		body.writeTo(out);
		out.close();
		if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
			error = "";
			return conn.getInputStream();
		}
		InputStream errorStream = conn.getErrorStream();
		byte[] reply = errorStream == null ? new byte[0] : toByteArray(errorStream);
		// When the error body is empty, the status line, which is header field 0, becomes the
		// error text.
		error = reply.length > 0 ? new String(reply, charset) : conn.getHeaderField(0);
		return new ByteArrayInputStream(reply);
	}

	public String msgError(){
		return error;
	}

	public void close(){
		conn.disconnect();
	}

	public static byte[] toByteArray(InputStream input) throws IOException{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Reads to the end of the stream and leaves input open.
		while((len = input.read(buffer)) != -1){
			output.write(buffer, 0, len);
		}
		return output.toByteArray();
	}
}
