package ixsalin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Writes generated content to a file.
 *
 */
public class OutputGenerator {

	/**
	 * Writes content to fileName, replacing an existing file.
	 * 
	 * @return String containing the result of the operation which should be displayed to the user
	 */
	public String write(String content, String fileName) {
		try {
			Files.write(Paths.get(fileName), content.getBytes(StandardCharsets.UTF_8));
			return "File written: " + fileName;
		} catch (IOException e) {
			return "Cannot write file " + fileName + ": " + e.getMessage();
		}
	}
}
