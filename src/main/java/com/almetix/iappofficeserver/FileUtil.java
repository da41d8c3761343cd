/*
 * Reads the PGF container: the four bytes "PGF\n", a type line, a line with the page-info byte
 * count in decimal, that many page-info bytes, then the document bytes to the end. The static
 * methods check and split such bytes and write the document part. An instance keeps the sign
 * folder, a page-info flag and the last type read, so setDir and setIsPageInfoDecoded come before
 * decodeFile, and getFileType reports what decodeFile last read.
 */
package com.almetix.iappofficeserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * @function PGF文件：
 * "PGF\n" + 文档类型 + "\n" + 页面信息字节数 + "\n" + 页面信息 + 文档内容
 */
public class FileUtil {

	private static final String MAGIC = "PGF\n";
	private String signDir;
	private boolean isPageInfoDecoded = false;
	private String fileType = "";

	public static boolean isPGFBytes(byte[] data){
		return data != null && data.length >= MAGIC.length()
				&& new String(data, 0, MAGIC.length(), StandardCharsets.US_ASCII).equals(MAGIC);
	}

	/**
	 * 解析PGF数据：{类型, 页面信息, 文档内容}
	 */
	private static byte[][] split(byte[] data) throws IOException{
		if(!isPGFBytes(data)){
			throw new IOException("not a PGF file");
		}
		// ISO-8859-1 maps each byte to one char, so indexes in head are byte offsets into data.
		String head = new String(data, StandardCharsets.ISO_8859_1);
		int typeEnd = head.indexOf('\n', MAGIC.length());
		int sizeEnd = head.indexOf('\n', typeEnd + 1);
		try{
			int start = sizeEnd + 1;
			// For "PGF\n.doc\n99\nshort", typeEnd is 8, start is 12 and end is 111, past the 17
			// bytes; the last copy then throws and the catch turns it into an IOException. A
			// missing newline or a negative count ends the same way.
			int end = start + Integer.parseInt(head.substring(typeEnd + 1, sizeEnd));
			return new byte[][]{Arrays.copyOfRange(data, MAGIC.length(), typeEnd),
					Arrays.copyOfRange(data, start, end), Arrays.copyOfRange(data, end, data.length)};
		}catch(RuntimeException e){
			throw new IOException("broken PGF file", e);
		}
	}

	public static byte[] decodeFileData(byte[] data) throws IOException{
		return split(data)[2];
	}

	/**
	 * 把PGF数据中的文档写到 dir+name
	 */
	public static void loadFile(byte[] data, String name, String dir) throws IOException{
		// dir needs a trailing separator because it is joined by plain concatenation.
		Files.write(Paths.get(dir + name), decodeFileData(data));
	}

	public void setDir(String fileDir, String signDir){
		this.signDir = signDir;
		new File(fileDir).mkdirs();
		new File(signDir).mkdirs();
	}

	public void deleteAllFiles(){
		// Only plain files directly in signDir are removed; listFiles gives null when the folder
		// is missing.
		File[] files = new File(signDir).listFiles();
		if(files != null){
			for(File file : files){
				if(file.isFile()){
					file.delete();
				}
			}
		}
	}

	public void setIsPageInfoDecoded(boolean isPageInfoDecoded){
		this.isPageInfoDecoded = isPageInfoDecoded;
	}

	/**
	 * 解析path处的PGF文件：读出文档类型，并按设置把页面信息写到 signDir+"pageinfo"
	 */
	public void decodeFile(String path) throws IOException{
		byte[][] parts = split(Files.readAllBytes(Paths.get(path)));
		fileType = new String(parts[0], StandardCharsets.UTF_8);
		if(isPageInfoDecoded){
			Files.write(Paths.get(signDir + "pageinfo"), parts[1]);
		}
	}

	public String getFileType(){
		return fileType;
	}
}
