/*
 * Client for a document server that downloads and uploads one file, identified by recordId,
 * fileName and fileType, in two wire formats. The 2015 methods send a multipart form through
 * MultipartKit whose single FormData field carries either name/value text or the caller's JSON;
 * downloadOpen, upload and the doc and PGF uploads post a packed message built by iMsgServer2000
 * over HttpURLConnection. isSaveFile chooses whether content goes through the local file
 * savePath+fileName or through memory (fileBytes for downloads, saveFileBytes for uploads), so it
 * and setSaveFileData must be set before a memory-mode upload. A server reply counts as success
 * only when its error text is empty, and the transfer methods are synchronized on the instance.
 */
package com.almetix.iappofficeserver;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * @function 文档服务器客户端操作类（典型调用：downloadOpen，upload）
 */
public class iAppOfficeServer {

	private String url;
	/**
	 * 业务ID
	 */
	private String recordId;
	/**
	 * 本地地址
	 */
	private String savePath;
	/**
	 * 文档类型
	 */
	private String fileType;
	/**
	 * 文档名称
	 */
	private String fileName;
	/**
	 * 判断返回的文件是否为pgf文件
	 */
	private boolean isPGF = false;
	/**
	 * 操作人
	 */
	private String userName = "";
	
	private final static String tag = "iAppOfficeServer";
	private String errorMessage = "";
	/**
	 * 超时时间
	 */
	public static int TIMEOUT = 8000;
	
	/**
	 * Static, so setting it makes readStream stop copying for every instance at once; this class
	 * never resets it.
	 */
	public static boolean isCancellLoadFile = false;
	
	/**
	 * Defaults to file-based transfer; false switches every transfer method to the in-memory byte
	 * arrays.
	 */
	public boolean isSaveFile = true;

	//新版本(2015新版)json参数
	private String parmsJson;
	
	public iAppOfficeServer(String url, String recordId, String fileType,String savePath){
		this(url,recordId,fileType,savePath,"");
	}
	public iAppOfficeServer(String url, String recordId, String fileType,String savePath,String username){
		// The default fileName is recordId followed by fileType, e.g. recordId "123" and fileType
		// ".doc" give "123.doc".
		this(url,recordId,fileType,savePath,username,recordId+fileType);
	}
	public iAppOfficeServer(String url, String recordId, String fileType,String savePath,String username,String fileName){
		this.url = url;
		this.recordId = recordId;
		this.savePath = savePath;
		this.fileType = fileType;
		this.fileName = fileName;
		this.userName = username;
		isPGF = false;
		Log.v(tag,"iAppOfficeServer: recordId:"+recordId+", fileName:"+fileName);
	}
	/**
	 * 设置是否保存文件
	 * @param isSaveFile
	 */
	public void setIsSaveFile(boolean isSaveFile){
		this.isSaveFile = isSaveFile;
	}
	/**
	 * Set only by downloadOpen; downloadOpen2015 leaves it false.
	 */
	public boolean isPGFFile(){
		return isPGF;
	}

	/**
	 * 请求文件数据，2015新版本
	 * @return
	 */
	private byte[] requestFileData2015() throws Exception{
		byte[] fileData = null;
		MultipartKit multipart = new MultipartKit(url, "utf-8"); //文件上传

		multipart.msgTextClear();

		String msg = "";
		// Without parmsJson the LOADFILE fields go through MultipartKit's own name/value message;
		// with it, the caller's JSON object is extended with the same keys, overwriting any it
		// already held.
		if(TextUtils.isEmpty(parmsJson)){
			multipart.setMsgByName("OPTION","LOADFILE");
			multipart.setMsgByName("FILENAME",fileName);             //文件名称
			multipart.setMsgByName("RECORDID",recordId);              //关键字段
			multipart.setMsgByName("USERNAME",userName);              //操作人名称
			multipart.setMsgByName("FILETYPE",fileType);
			msg = multipart.getMessageString();
		}else{
			JSONObject json = new JSONObject(parmsJson);
			json.put("OPTION","LOADFILE");
			json.put("FILENAME",fileName);
			json.put("RECORDID",recordId);
			json.put("USERNAME",userName);
			json.put("FILETYPE",fileType);
			msg = json.toString();
		}

        Log.v(tag, "downloadOpen2015 msg = " + msg);

		// The whole request rides in the one FormData field; finish() returns the stream that is
		// read for the reply bytes.
		multipart.addFormField("FormData",msg);
		//上传后读取服务器返回信息
		InputStream is = multipart.finish();
		String error = multipart.msgError(); //判断返回是否有异常
		// Returns the reply bytes only when msgError() is empty, otherwise null, so callers treat
		// null as a server-side failure.
		if(error.equals("")){
			fileData = MultipartKit.toByteArray(is);
		}

		is.close();
		multipart.close();

		return fileData;
	}

	/**
	 * 请求文件数据，2009老版
	 * @return
	 */
	private byte[] requestFileData2009() throws Exception{

		byte[] fileData = null;

		iMsgServer2000 ms = new iMsgServer2000();
		URL weburl=new URL(url);
		OutputStream outStream = null;
		InputStream inputStream = null;
		byte[] packData = null;
		Log.d(tag,"download file begin");
		HttpURLConnection urlConn = (HttpURLConnection) weburl.openConnection();
		Log.d(tag,"download file ......1");
		urlConn.setRequestMethod("POST");

		// Optional extra HTTP headers, pairing fieldList[i] with valueList[i]; valueList must be
		// at least as long as fieldList.
		if(fieldList != null && valueList != null && !fieldList.isEmpty()){
			for ( int i=0;i<fieldList.size();i++){
				urlConn.addRequestProperty(fieldList.get(i), valueList.get(i));
			}
		}
		urlConn.setConnectTimeout(TIMEOUT);
		urlConn.setReadTimeout(TIMEOUT);
		urlConn.setDoInput(true);
		urlConn.setDoOutput(true);
		urlConn.connect();
		Log.d(tag,"download file......2");
		outStream = urlConn.getOutputStream();
		// Only the packed bytes from MsgVariant() are posted; the text body is fetched just for
		// logging.
		ms.SetMsgByName("DBSTEP","DBSTEP");
		ms.SetMsgByName("OPTION","LOADFILE");
		ms.SetMsgByName("FILENAME",fileName);
		ms.SetMsgByName("RECORDID",recordId);
		ms.SetMsgByName("USERNAME",userName);
		String msg = ms.MsgTextBody();
		Log.d(tag, msg);
		byte[] databytes = ms.MsgVariant();
		outStream.write(databytes,0,databytes.length);
		outStream.flush();
		outStream.close();
		inputStream = urlConn.getInputStream();
		Log.d(tag,"download file......3");
		packData = readStream(inputStream);
		// The same message object is cleared and then reloaded with the reply, so MsgError and
		// MsgFileBody read the server's answer rather than the request just built.
		ms.MsgTextClear();
		ms.MsgErrorClear();
		ms.MsgFileClear();
		ms.MsgVariant(packData);
		String error = ms.MsgError(); //判断返回是否有异常
		
		if(error.equals("")){
			fileData = ms.MsgFileBody();
		}
		// Only the file body is returned; any text fields in the reply are discarded.
		urlConn.disconnect();
		
		return fileData;
	}
	
	
	/**
	 * Last downloaded content: always set by downloadOpen2015, and by downloadOpen and download
	 * only in memory mode; doUpload sends it when isSaveFile is false.
	 */
	private byte[] fileBytes = null;
	/**
	 * Content sent by the SAVEFILE uploads when isSaveFile is false; it must be set before such an
	 * upload.
	 */
	private byte[] saveFileBytes = null;
	/**
	 * Extra request headers for requestFileData2009, stored by downloadOpen before the request is
	 * made.
	 */
	private List<String> fieldList;
	private List<String> valueList;


	/**
	 * 获取文件字节数据
	 * @return
	 */
	public byte[] getFileData(){
		return fileBytes;
	}
	
	/**
	 * setSaveFileData
	 * @param saveFileBytes
	 */
	public void setSaveFileData(byte[] saveFileBytes){
		this.saveFileBytes = saveFileBytes;
	}

	/**
	 * downloadAndOpenFile
	 * 适用version2015
	 * 下载文件Bytes
	 * @return
	 */
	public synchronized boolean downloadOpen2015(String parmsJson) throws Exception{
		// Kept in a field because requestFileData2015 reads it from there.
		this.parmsJson = parmsJson;

		boolean result = false;
		fileBytes = requestFileData2015();
		// A null or empty reply is failure. In save mode success also needs the written file to
		// exist at savePath+fileName, a plain concatenation, so savePath must end with a
		// separator.
		if(fileBytes != null && fileBytes.length > 0){
			result = true;
			if(isSaveFile){//保存文件
				File file = new File(savePath+fileName);
				FileOutputStream fileOutputStream = new FileOutputStream(file);    //存文件到本地
				fileOutputStream.write(fileBytes);
				fileOutputStream.close();

				if(file.exists()){
					result = true;
				}else{
					Log.d(tag,"文件不存在。");
					result = false;
				}
			}
		}else{
			result = false;
		}

		return result;
	}
	/**
	 * upload2015
	 * 适用version2015
	 * upload
	 * @return
	 */
	public synchronized boolean upload2015(String parmsJson) throws Exception{
		boolean result = false;

		MultipartKit multipart = new MultipartKit(url, "utf-8"); //文件上传

		multipart.msgTextClear();

		String msg = "";
		// Same field set as the download request, with OPTION set to SAVEFILE.
		if(TextUtils.isEmpty(parmsJson)){
			multipart.setMsgByName("OPTION","SAVEFILE");
			multipart.setMsgByName("FILENAME",fileName);             //文件名称
			multipart.setMsgByName("RECORDID",recordId);
			multipart.setMsgByName("FILETYPE",fileType);
			multipart.setMsgByName("USERNAME",userName);              //操作人名称
			msg = multipart.getMessageString();
		}else{
			JSONObject json = new JSONObject(parmsJson);
			json.put("OPTION","SAVEFILE");
			json.put("FILENAME",fileName);             //文件名称
			json.put("RECORDID",recordId);
			json.put("FILETYPE",fileType);
			json.put("USERNAME",userName);              //操作人名称
			msg = json.toString();
		}

		Log.v(tag, "upload2015 msg = " + msg);
		multipart.addFormField("FormData",msg);

		// File mode returns false before sending anything when savePath+fileName is missing;
		// memory mode sends saveFileBytes under fileName.
		if(isSaveFile){//上传本地保存的文件
			File uploadFile = new File(savePath+fileName);
			if(!uploadFile.exists()){
				return false;
			}
			multipart.addFilePart("FileData", uploadFile);
		}else{
			multipart.addFilePart("FileData", saveFileBytes, fileName);
		}


		// The response stream from finish() is not read here; only msgError() decides the result,
		// and a non-empty error is kept in errorMessage.
		multipart.finish();
		String error = multipart.msgError(); //判断返回是否有异常
		Log.d(tag,"error:" + multipart.msgError());
		if(error.equals("")){
			Log.d(tag,"upload file success!");
			result = true;
		}else{
			Log.d(tag,"upload file fail1!error:"+error);
			errorMessage = error;
			result = false;
		}

		multipart.close();

		return result;
	}
	/**
	 * downloadAndOpenFile
	 * 下载文件Bytes
	 * @return
	 */
	public synchronized boolean downloadOpen(List<String> fieldList,List<String> valueList) throws Exception{
		this.fieldList = fieldList;
		this.valueList = valueList;
		boolean result = false;
		
		// A null reply returns before anything touches disk or fileBytes, so fileBytes keeps the
		// content of any earlier call.
		byte[] bodybuffer=requestFileData2009();
		if(bodybuffer == null){
			return false;
		}
		
		// PGF content changes storage: in save mode FileUtil.loadFile receives it under fileName
		// and the raw bytes go to savePath+"sign/test.pgf" instead of savePath+fileName; in memory
		// mode fileBytes gets FileUtil.decodeFileData's output rather than the raw reply.
		isPGF = FileUtil.isPGFBytes(bodybuffer);

		File file = null;
		if(isSaveFile){
			if(isPGF){
				//保存文件
				FileUtil.loadFile(bodybuffer, fileName, savePath);
				file = new File(savePath+"sign/test.pgf");
				// The sign directory is created first because FileOutputStream does not create
				// missing parent directories.
				file.getParentFile().mkdirs();
			}else{
				file = new File(savePath+fileName);
			}
			
			//存文件到本地
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(bodybuffer);
			fileOutputStream.close();
			if(file.exists()){
				Log.d(tag,"download file success!");
				result = true;
			}else{
				result = false;
			}
		}else{
			if(isPGF){
				//解密文件
				fileBytes = FileUtil.decodeFileData(bodybuffer);
				file = new File(savePath+"sign/test.pgf");
			}else{
				fileBytes = bodybuffer;
			}
			
			// In memory mode success means non-empty fileBytes, so a PGF that decodes to null or
			// empty bytes fails.
			if(fileBytes != null && fileBytes.length > 0 ){
				result = true;
			}else{
				result = false;
			}
		}

		return result;
	}
/**
 * upload
 * @return
 */
	public synchronized boolean upload(List<String> fieldList,List<String> valueList) throws Exception{
		//连接服务器，上传文件
		
		iMsgServer2000 ms = new iMsgServer2000();
		URL weburl=new URL(url);
		boolean result = false;
		OutputStream outStream = null;
		InputStream inputStream = null;
		byte[] packData = null;

		Log.d(tag,"upload file ready!");
		HttpURLConnection urlConn = (HttpURLConnection) weburl.openConnection();
		urlConn.setRequestMethod("POST");
		urlConn.addRequestProperty("Content-Type", "appliction/octet-stream");

		// fieldList must be non-null here, unlike in downloadOpen, and valueList at least as long.
		if(!fieldList.isEmpty()){
			for ( int i=0;i<fieldList.size();i++){
				urlConn.addRequestProperty(fieldList.get(i), valueList.get(i));
			}
		}
		urlConn.setConnectTimeout(TIMEOUT);     //时间
		urlConn.setReadTimeout(TIMEOUT);
		urlConn.setDoInput(true);
		urlConn.setDoOutput(true);
		urlConn.connect();
		outStream = urlConn.getOutputStream();
		ms.SetMsgByName("DBSTEP","DBSTEP");
		ms.SetMsgByName("OPTION","SAVEFILE");
		ms.SetMsgByName("FILENAME",fileName);             //文件名称
		ms.SetMsgByName("RECORDID",recordId);              //关键字段
		ms.SetMsgByName("FILETYPE",fileType);
		ms.SetMsgByName("USERNAME",userName);              //操作人名称
		
		byte[] fileData = null;
		
		// FILESIZE comes from the file length or from saveFileBytes, then MsgFileLoad attaches the
		// content and MsgVariant packs text and file into the posted bytes; memory mode needs
		// setSaveFileData first.
		if(isSaveFile){
			File file = new File(savePath+fileName);
			if(!file.exists()){
				urlConn.disconnect();
				return false;
			}
			ms.SetMsgByName("FILESIZE",String.valueOf(file.length()));        
			ms.MsgFileLoad(savePath+fileName);      //读取文件		
			fileData = ms.MsgVariant();                         //获取二进制文件   
			Log.d(tag,"databytes =  "+fileData.length);
		}else{
			ms.SetMsgByName("FILESIZE", String.valueOf(saveFileBytes.length));
			ms.MsgFileLoad(saveFileBytes);
			fileData = ms.MsgVariant();
		}

		Log.e(tag,"fileData length:"+fileData.length);
		outStream.write(fileData);
		outStream.close();
		// The message is cleared before loading the reply so MsgError reflects only the server's
		// answer; a failure here leaves errorMessage unchanged.
		ms.MsgTextClear();
		ms.MsgErrorClear();
		ms.MsgFileClear();
		inputStream = urlConn.getInputStream();        
		packData = readStream(inputStream);         
		ms.MsgVariant(packData);
		if(ms.MsgError().equals("")){
			Log.d(tag,"upload file success!");
			result = true;
		}else{
			Log.d(tag,"upload file fail1!");
			result = false;
		}

		urlConn.disconnect();

		return result;
	}

	/**
	 *Do Upload
	 * @throws Exception
	 */  
    public synchronized void doUpload() throws Exception {  
        // Posts the raw file or fileBytes as the body with no message wrapper, copying from disk
        // in 1024-byte chunks.
        OutputStream outputStream = null;
    	InputStream inputStream = null;
    	
    	URL weburl=new URL(url);
    	try {  	


    		HttpURLConnection urlConn = (HttpURLConnection) weburl.openConnection();

    		urlConn.setRequestProperty("Cookie", "");
    		urlConn.setRequestMethod("POST");
    		urlConn.setConnectTimeout(TIMEOUT);
    		urlConn.setReadTimeout(TIMEOUT);
    		urlConn.setDoInput(true);
    		urlConn.setDoOutput(true);
    		urlConn.connect();
    		outputStream = urlConn.getOutputStream();  		
    		
    		if(isSaveFile){
    			File file = new File(savePath+fileName);     
    			inputStream= new FileInputStream(file); 
    			byte[] bytes = new byte[1024];  
    			int len = 0;  
    			
    			while ((len = inputStream.read(bytes)) != -1) {  
    				outputStream.write(bytes, 0, len);  
    			}  
    			inputStream.close();  
    		}else{
    			outputStream.write(fileBytes,0,fileBytes.length);
    		}   		
    		outputStream.close(); 	
    		// Opening and closing the response stream waits for the server's reply; its content
    		// and status are otherwise ignored.
    		urlConn.getInputStream().close();
    		urlConn.disconnect();
    		
    	} catch (Exception e) {  
    		// Closes the local file stream, if open, and rethrows the same exception to the
    		// caller.
    		System.out.println(e.toString());
    		if(inputStream != null) inputStream.close();
    		throw e;
    		
    	}  
    }  
    /**
     * 下载
     * @throws Exception
     */
    public synchronized void download() throws Exception{
    	
    	// Plain GET of url: the body goes to savePath+fileName in save mode or into fileBytes
    	// otherwise. The response code is only printed, so an HTTP error status surfaces as an
    	// IOException from getInputStream.
    	URL weburl = new URL(url);
    	HttpURLConnection connection = (HttpURLConnection)weburl.openConnection();
    	connection.setConnectTimeout(TIMEOUT);    	
    	connection.setReadTimeout(TIMEOUT);
    	connection.setRequestMethod("GET");
    	
    	connection.setRequestProperty("Cookie", "");    	
    	connection.connect();
    	
    	System.out.println("connection.getResponseCode()="+connection.getResponseCode());
    	InputStream input = connection.getInputStream();
        
    	if(isSaveFile){
    		FileOutputStream fos = new FileOutputStream(savePath+fileName);   	
        	byte[] bytes = new byte[1024];  
        	int len = 0;  

        	while ((len = input.read(bytes)) != -1) {  
        		fos.write(bytes, 0, len);  
        	}  
        	fos.close();
    	}else{
    		fileBytes = MultipartKit.toByteArray(input);
    	}
    	
    	input.close();
    	connection.disconnect();
    }
	/**
	 * 上传doc文件
	 */
  public synchronized boolean uploadDocFileCustom(String moduleType) throws Exception{
      boolean result = false;
      iMsgServer2000 ms = new iMsgServer2000();
      OutputStream outStream = null;
      InputStream inputStream = null; 
      HttpURLConnection urlConn = null;
      byte[] packData = null;
      
      URL webUrl = new URL(url);
      
      Log.d(tag,"upload file ready!  isDoc is true , moduleType is " + moduleType );

      
      urlConn = (HttpURLConnection) webUrl.openConnection();
		urlConn.setRequestMethod("POST");
		urlConn.addRequestProperty("Content-Type", "appliction/octet-stream");
		urlConn.setConnectTimeout(TIMEOUT);     //时间
		urlConn.setReadTimeout(TIMEOUT);
		urlConn.setDoInput(true);
		urlConn.setDoOutput(true);
		urlConn.setUseCaches(false);
		urlConn.connect();
		outStream = urlConn.getOutputStream();     
		ms.SetMsgByName("DBSTEP","DBSTEP");
		ms.SetMsgByName("OPTION","SAVEFILE");
		ms.SetMsgByName("FILENAME",fileName);             //文件名称
		ms.SetMsgByName("RECORDID",recordId);              //关键字段
		ms.SetMsgByName("FILETYPE",fileType);
		
		// Same SAVEFILE message as upload plus the isDoc and moduleType fields, and no extra
		// headers are sent.
		ms.SetMsgByName("isDoc","true");
		ms.SetMsgByName("moduleType",moduleType);       
		
		ms.SetMsgByName("USERNAME",userName);              //操作人名称
	      
		byte[] fileData = null;
		
	  if(isSaveFile){
		  File file = new File(savePath+fileName);
		  if(!file.exists()){
			  urlConn.disconnect();
			  return false;
		  }
		  ms.SetMsgByName("FILESIZE",String.valueOf(file.length()));        //上传文件的大小
		  ms.MsgFileLoad(savePath+fileName);      //读取文件		
		  fileData = ms.MsgVariant();                         //获取二进制文件	
		  Log.d(tag,"databytes =  "+fileData.length);
	  }else{
		  ms.SetMsgByName("FILESIZE", String.valueOf(saveFileBytes.length));
		  ms.MsgFileLoad(saveFileBytes);
		  fileData = ms.MsgVariant();
	  }

	  outStream.write(fileData);
	  outStream.close();
	  // Only the text part is cleared before loading the reply; a non-empty MsgError is kept in
	  // errorMessage.
	  ms.MsgTextClear();
	  inputStream = urlConn.getInputStream();
	  packData = readStream(inputStream);
	  ms.MsgVariant(packData);
	  Log.d(tag,"upload doc result" + ms.MsgError() + "=");
	  if(ms.MsgError().equals("")){
		  Log.d(tag,"upload doc file success!");
		  result = true;
	  }else {
		  Log.d(tag,"upload doc file fail1!");
		  errorMessage = ms.MsgError();
		  result = false;
	  }
	  inputStream.close();
	  urlConn.disconnect();

	  return result;

  }


	/**
	 * uploadPGFFile
	 * @throws Exception
	 */
	public synchronized boolean uploadPGFFile(List<String> fieldList,List<String> valueList) throws Exception{
		boolean result = false;
		iMsgServer2000 ms = new iMsgServer2000();
		OutputStream outStream = null;
		InputStream inputStream = null;
		HttpURLConnection urlConn = null;
		byte[] packData = null;

		URL weburl=new URL(url);


		urlConn = (HttpURLConnection) weburl.openConnection();
		urlConn.setRequestMethod("POST");
		urlConn.addRequestProperty("Content-Type", "appliction/octet-stream");
		urlConn.setConnectTimeout(TIMEOUT);
		urlConn.setReadTimeout(TIMEOUT);

		urlConn.setDoInput(true);
		urlConn.setDoOutput(true);
		urlConn.setUseCaches(false);
		urlConn.connect();
		outStream = urlConn.getOutputStream();
		ms.SetMsgByName("DBSTEP","DBSTEP");
		ms.SetMsgByName("OPTION","SAVEFILE");
		ms.SetMsgByName("FILENAME",fileName);             //文件名称
		ms.SetMsgByName("RECORDID",recordId);
		ms.SetMsgByName("FILETYPE",fileType);
		ms.SetMsgByName("USERNAME",userName);              //操作人名称
		byte[] saveData=null;
		if(isSaveFile){
			// File mode reads the fixed path savePath+"sign/test.pgf", which downloadOpen writes
			// for PGF replies, rather than savePath+fileName.
			File file = new File(savePath+"sign/test.pgf");
			if(!file.exists()){
				urlConn.disconnect();
				return false;
			}
			Log.v("zxg", "file size:"+file.length());
			ms.SetMsgByName("FILESIZE",String.valueOf(file.length()));        //上传文件的大小
			ms.MsgFileLoad(savePath+"sign/test.pgf");      //读取文件		
			saveData = ms.MsgVariant();                         //获取二进制文件				
		}else{
			ms.SetMsgByName("FILESIZE", String.valueOf(saveFileBytes.length));
			ms.MsgFileLoad(saveFileBytes);
			saveData = ms.MsgVariant();
		}
		
		outStream.write(saveData,0,saveData.length);
		outStream.close();
		ms.MsgTextClear();
		ms.MsgErrorClear();
		ms.MsgFileClear();
		inputStream = urlConn.getInputStream();    
		packData = readStream(inputStream);
		ms.MsgVariant(packData);
		Log.d(tag,"upload pgf result" + ms.MsgError() + "=");
		// A non-empty MsgError from the reply is kept in errorMessage and gives false.
		if(ms.MsgError().equals("")){
			Log.d(tag,"upload pgf file success!");
			result = true;
		}else {
			Log.d(tag,"upload pgf file fail1!");
			errorMessage = ms.MsgError();
			result = false;
		}
		inputStream.close();
		urlConn.disconnect();
		ms.MsgTextClear();
		ms.MsgErrorClear();
		ms.MsgFileClear();

		return result;
	}
	
	/**
	 * Last error text recorded by upload2015, uploadDocFileCustom or uploadPGFFile; successful
	 * calls never clear it.
	 */
	public String getErrorMessage(){
		return errorMessage;
	}


	/**
	 * 解密pgf文件
	 */
	public void decodePGFFile() throws Exception{
		FileUtil fileUtil = new FileUtil();
		// deleteAllFiles runs on the directory pair set from savePath and savePath+"sign/" before
		// fileName, used here as the path of the PGF file, is decoded.
		fileUtil.setDir(savePath, savePath+"sign/");
		fileUtil.deleteAllFiles();

		byte[] packData = null;  
		InputStream inputStream = null; 

		fileUtil.setIsPageInfoDecoded(true);
		fileUtil.decodeFile(fileName);	//解析文件
		String extension = fileUtil.getFileType();

		// packData is the complete content of the fileName file, read after decodeFile; the
		// extension from getFileType only renames the output.
		inputStream = new FileInputStream(fileName);  
		packData = readStream(inputStream); 

		String filename = "";
		// The output name is the last path segment without its extension plus getFileType(), e.g.
		// "/a/b/report.pgf" gives "report" followed by that type; a name with no dot, or with a
		// dot but neither '/' nor '\', leaves it empty.
		if(fileName.indexOf(".")!=-1){
			if(fileName.indexOf("/")!=-1){
				filename = fileName.substring(fileName.lastIndexOf("/")+1,fileName.lastIndexOf("."))+extension;
			}else if(fileName.indexOf("\\")!=-1){
				filename = fileName.substring(fileName.lastIndexOf("\\")+1,fileName.lastIndexOf("."))+extension;
			}
		}

		FileUtil.loadFile(packData,filename,savePath);

	}



	/**
	 * Reads to end of stream in 1024-byte chunks and closes the stream; once isCancellLoadFile is
	 * set the loop stops and only the bytes already copied are returned.
	 */
	private byte[] readStream(InputStream inputStream) throws IOException{
		byte[] buffer = new byte[1024];
		int len = 0;   
		ByteArrayOutputStream outputStream=new ByteArrayOutputStream();   
		while ((len = inputStream.read(buffer)) != -1) { 
			if(isCancellLoadFile) break;
			outputStream.write(buffer, 0, len);
			
		}
		inputStream.read(buffer);
		inputStream.close();
		return outputStream.toByteArray();
	}
	
}
