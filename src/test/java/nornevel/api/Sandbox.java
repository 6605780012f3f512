package nornevel.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** Test helpers: a copy of the sample store, and what a program prints. */
public class Sandbox {

	public interface Job {
		void run() throws Exception;
	}

	/** Copies stubs/servers to dir, has the stand-in serve it, and makes dir the home folder. */
	public static void useStoreCopy(Path dir) throws IOException {
		Path source = Paths.get("stubs/servers");
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, dir.resolve(source.relativize(path).toString()), LinkOption.NOFOLLOW_LINKS,
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
		System.setProperty("arsys.store", dir.toString());
		System.setProperty("user.home", dir.toString());
	}

	/** Standard output and standard error of job. */
	public static String[] run(Job job) throws Exception {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(errors, true));
		try {
			job.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] { printed.toString(), errors.toString() };
	}
}
