/*
 * Stand-in for the document server, which can't be had here: a small working replacement, JDK only, that keeps
 * documents as files in one folder and serves them over the 2009 message, the 2015 multipart form and plain GET/POST.
 * Start: java stubs/OfficeServer.java PORT FOLDER   (serves http://127.0.0.1:PORT/)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OfficeServer {

	private static final Pattern JSON_STRING = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	public static void main(String[] args) throws IOException{
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("OfficeServer on http://127.0.0.1:" + args[0] + "/ keeping documents in " + args[1]);
	}

	/** Starts the server on 127.0.0.1 (port 0: a free one). */
	public static HttpServer start(int port, File folder) throws IOException{
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try{
				handle(exchange, folder);
			}catch(Exception e){
				reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, File folder) throws IOException{
		byte[] body = exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		File named = document(folder, path.substring(path.lastIndexOf('/') + 1));
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if(exchange.getRequestMethod().equals("GET")){
			log("GET", "", named.getName(), "");
			boolean found = named.isFile();
			reply(exchange, found ? 200 : 404, found ? Files.readAllBytes(named.toPath()) : text("no such document"));
		}else if(new String(body, StandardCharsets.ISO_8859_1).startsWith("DBSTEP ")){
			handle2009(exchange, folder, body);
		}else if(type.startsWith("multipart/form-data")){
			handle2015(exchange, folder, body, type.substring(type.indexOf("boundary=") + 9));
		}else{
			log("POST", "", named.getName(), "");
			Files.write(named.toPath(), body);
			reply(exchange, 200, text("OK"));
		}
	}

	/** A 2009 message: DBSTEP header, NAME=VALUE text, error text and file body. */
	private static void handle2009(HttpExchange exchange, File folder, byte[] body) throws IOException{
		String packed = new String(body, StandardCharsets.ISO_8859_1);
		int start = packed.indexOf("\r\n") + 2;
		String[] head = packed.substring(0, start - 2).split(" ");
		int textEnd = start + Integer.parseInt(head[1]);
		int fileStart = textEnd + Integer.parseInt(head[2]);
		String message = new String(body, start, textEnd - start, StandardCharsets.UTF_8);
		Map<String, String> names = names(message);
		String option = names.get("OPTION");
		log("2009", option, names.get("FILENAME"), message);
		File file = document(folder, names.get("FILENAME"));
		String error = "";
		byte[] fileBody = new byte[0];
		if(file.isDirectory()){
			error = "no FILENAME";
		}else if("LOADFILE".equals(option)){
			if(file.isFile()){
				fileBody = Files.readAllBytes(file.toPath());
			}else{
				error = "no such document: " + file.getName();
			}
		}else if("SAVEFILE".equals(option)){
			Files.write(file.toPath(), Arrays.copyOfRange(body, fileStart, fileStart + Integer.parseInt(head[3])));
		}else{
			error = "unknown OPTION: " + option;
		}
		byte[] errorBytes = text(error);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("DBSTEP 0 " + errorBytes.length + " " + fileBody.length + "\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(errorBytes);
		out.write(fileBody);
		reply(exchange, 200, out.toByteArray());
	}

	/** A 2015 form: FormData is the name/value text or a JSON object, FileData the document. */
	private static void handle2015(HttpExchange exchange, File folder, byte[] body, String boundary) throws IOException{
		Map<String, byte[]> parts = new HashMap<>();
		String form = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		for(int at = form.indexOf(delimiter); at >= 0; ){
			int next = form.indexOf("\r\n" + delimiter, at + delimiter.length());
			int headEnd = form.indexOf("\r\n\r\n", at);
			if(next < 0 || headEnd < 0 || headEnd > next){
				break;
			}
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(form.substring(at, headEnd));
			if(name.find()){
				parts.put(name.group(1), Arrays.copyOfRange(body, headEnd + 4, next));
			}
			at = next + 2;
		}
		String message = new String(parts.getOrDefault("FormData", new byte[0]), StandardCharsets.UTF_8);
		Map<String, String> names = names(message);
		String option = names.get("OPTION");
		log("2015", option, names.get("FILENAME"), message);
		File file = document(folder, names.get("FILENAME"));
		if(file.isDirectory()){
			reply(exchange, 400, text("no FILENAME"));
		}else if("LOADFILE".equals(option)){
			boolean found = file.isFile();
			reply(exchange, found ? 200 : 404, found ? Files.readAllBytes(file.toPath()) : text("no such document: " + file.getName()));
		}else if("SAVEFILE".equals(option) && parts.containsKey("FileData")){
			Files.write(file.toPath(), parts.get("FileData"));
			reply(exchange, 200, text("OK"));
		}else{
			reply(exchange, 400, text("unknown OPTION or no FileData: " + option));
		}
	}

	/** The message's names and values: NAME=VALUE lines, or a JSON object's string members. */
	private static Map<String, String> names(String message){
		Map<String, String> names = new HashMap<>();
		if(message.trim().startsWith("{")){
			for(Matcher m = JSON_STRING.matcher(message); m.find(); ){
				names.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
			}
		}else{
			for(String line : message.split("\r\n")){
				int eq = line.indexOf('=');
				if(eq > 0){
					names.put(line.substring(0, eq), line.substring(eq + 1));
				}
			}
		}
		return names;
	}

	/** The document of that name in the folder; a name never leaves the folder. */
	private static File document(File folder, String name){
		return new File(folder, new File(name == null ? "" : name).getName());
	}

	private static byte[] text(String text){
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static void log(String protocol, String option, String fileName, String message){
		System.out.println(protocol + " OPTION=" + option + " FILENAME=" + fileName + " message: " + message.replace("\r\n", " "));
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException{
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
