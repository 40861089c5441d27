/*
 * Keeps a shared static map from String keys to FileWriter instances, plus two static entry
 * points.
 */
package app.storage;

import java.io.FileWriter;
import java.util.HashMap;

public class LogWriter {
	public static HashMap<String, FileWriter> writers=new HashMap<>();
	
	public static FileWriter currentWriter() {
		return null;
	}
	
	public static void writeLine(FileWriter writer, String text) {
	}
}
