/*
 * Runs the built plug-in jar in a separate JVM whose main class is the org.bukkit.Server from the
 * test classpath, feeding it console lines, then checks the files under
 * target/server/plugins/Badmin and everything the process printed. Before each test, freshServer
 * empties that data folder and copies in the jar. The start method launches one server process per
 * call, and all the calls within a test share the same data folder. This lets a test seed files
 * with write, run the server once or several times, and then read the results back with read.
 */
package me.pelriNex.Badmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

/**
 * Starts the stand-in server as the README does, in target/server with target/Badmin.jar, and
 * reads what lands in plugins/Badmin and what players are told.
 */
public class BadminTest {
	/**
	 * This path is relative to the test JVM's working directory, and it is also the child
	 * process's working directory, so the server's plugins folder is target/server/plugins.
	 */
	static final Path SERVER = Path.of("target/server");

	/**
	 * This is the entire output of a run that prints nothing else, so assertEquals against it also
	 * proves that no stack trace was printed.
	 */
	static final String LOG = "[Badmin] Badmin enabled.\n[Badmin] Badmin disabled.\n";

	/**
	 * This is how the server prints a message to Olivia: a "[to Olivia] " prefix, then the §
	 * colour code.
	 */
	static final String NOTICE = "[to Olivia] \u00a7a[Badmin] There are new reports availible!";

	@BeforeEach
	public void freshServer() throws IOException {
		Path data = SERVER.resolve("plugins/Badmin");
		if (Files.exists(data)) {
			// Sorting in reverse order visits files before their folders, so each folder is
			// already empty when it is deleted.
			Files.walk(data).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		// The folder is recreated so that write can seed config.yml before the first start.
		Files.createDirectories(data);
		// Earlier tests have already placed the jar, so the copy must replace it;
		// target/Badmin.jar has to be built before the tests run.
		Files.copy(Path.of("target/Badmin.jar"), SERVER.resolve("plugins/Badmin.jar"), StandardCopyOption.REPLACE_EXISTING);
	}

	static String start(String... lines) throws Exception {
		// The child gets only the locations Server and Yaml were loaded from; the server loads the
		// plug-in jar itself.
		String classpath = where(Server.class) + File.pathSeparator + where(Yaml.class);
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classpath,
				"org.bukkit.Server").directory(SERVER.toFile()).redirectErrorStream(true).start();
		// Closing stdin gives the server its end of input, so it disables the plug-ins even
		// without "stop"; if stdin stayed open, readAllBytes would block forever.
		try (OutputStream console = server.getOutputStream()) {
			console.write(String.join("\n", lines).getBytes());
		}
		// The call returns once the process closes its output; because stderr is merged in,
		// exception traces appear in the returned string.
		return new String(server.getInputStream().readAllBytes());
	}

	static String where(Class<?> type) throws Exception {
		return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
	}

	static String read(String file) throws IOException {
		return Files.readString(SERVER.resolve("plugins/Badmin/" + file));
	}

	static void write(String file, String text) throws IOException {
		Files.writeString(SERVER.resolve("plugins/Badmin/" + file), text);
	}

	/** Olivia is the owner and Steve staff, as a user writes them. */
	static void staff(String more) throws IOException {
		// The key is written unquoted, as 1: Steve, and the config saved back writes it quoted, as
		// '1'.
		write("config.yml", "Badmin:\n  Owner(You): Olivia\n  StaffMember:\n    1: Steve\n" + more);
	}

	@Test
	public void firstStartSeedsTheFiles() throws Exception {
		// With no console lines, the run goes straight from enabling to disabling.
		assertEquals(LOG, start());
		String config = read("config.yml");
		assertTrue(config.contains("  Owner(You): Empty\n  NotifyForNewReports: true\n  StaffMember:\n    '1': Empty\n"));
		assertTrue(config.endsWith("    '20': Empty\n"));
		assertEquals("# These are not case sensitive.\n'1': ban\n'2': raid\n'3': grief\n'4': hack\n'5': destroy\n'6': cheat\n",
				read("SuspiciousWords.yml"));
		assertEquals("# These are not case sensitive.\n'1': /Jail\n'2': /Ban\n'3': /Kick\n'4': /Kill\n'5': /Op\n'6': /Deop\n'7': /Mute\n",
				read("SuspiciousCommands.yml"));
	}

	@Test
	public void laterStartUsesTheEditedFilesUpToTheirFirstGap() throws Exception {
		staff("");
		// Entry 4 follows a gap after entry 2, so "ban" is not a listed word here, while "APPLES"
		// contains "Apple" when case is ignored.
		write("SuspiciousWords.yml", "1: Apple\n2: pear\n4: ban\n");
		start("join Steve", "chat Steve APPLES", "chat Steve ban");
		assertEquals("'Name:': Steve\n'1-Said:': APPLES\n", read("reports/Steve.yml"));
		assertEquals("1: Apple\n2: pear\n4: ban\n", read("SuspiciousWords.yml"));
		String config = read("config.yml");
		assertTrue(config.contains("  Owner(You): Olivia\n  StaffMember:\n    '1': Steve\n    '2': Empty\n"));
		assertTrue(config.contains("  NotifyForNewReports: true\n"));
	}

	@Test
	public void staffChatWithAListedWordIsReported() throws Exception {
		staff("");
		// "BANANA bread" matches "ban" as a substring, and Bob is not staff, so his "ban him" is
		// not reported.
		String out = start("join Steve", "join Bob", "chat Steve BANANA bread", "chat Steve hello", "chat Steve we Grief",
				"chat Bob ban him", "join Olivia");
		assertEquals("'Name:': Steve\n'1-Said:': BANANA bread\n'2-Said:': we Grief\n", read("reports/Steve.yml"));
		assertFalse(Files.exists(SERVER.resolve("plugins/Badmin/reports/Bob.yml")));
		assertTrue(out.contains(NOTICE));
		assertFalse(out.contains("Exception"));
	}

	@Test
	public void anyPlayersListedCommandIsReportedApartFromChat() throws Exception {
		staff("");
		// Bob is an op but not staff, so only his listed command is reported; /spawn is not
		// listed, and /CheckReports itself is not reported.
		String out = start("join Bob", "op Bob", "cmd Bob /BAN x", "cmd Bob /spawn", "cmd Bob /CheckReports", "join Steve",
				"chat Steve hack", "cmd Steve /op me");
		assertEquals("'Name:': Bob\n'1-Did:': /BAN x\n", read("reports/Bob.yml"));
		// Chat lines and commands are counted separately, so each starts at 1.
		assertEquals("'Name:': Steve\n'1-Said:': hack\n'1-Did:': /op me\n", read("reports/Steve.yml"));
		assertTrue(out.contains("[to Bob] \u00a7aThere are new reports!"));
	}

	@Test
	public void ownerIsNotifiedOnceWhileOnAndNotAfterAFreshStart() throws Exception {
		staff("");
		String out = start("join Steve", "chat Steve raid", "join Olivia", "quit Olivia", "join Olivia");
		// Equal first and last indexes mean the notice appears at most once; the next line checks
		// that it appears at least once.
		assertEquals(out.indexOf(NOTICE), out.lastIndexOf(NOTICE));
		assertTrue(out.contains(NOTICE));
		// This is a new process, so the reports left by the first run do not trigger a notice.
		assertFalse(start("join Olivia").contains(NOTICE));
		staff("  NotifyForNewReports: false\n");
		assertFalse(start("join Steve", "chat Steve raid", "join Olivia").contains(NOTICE));
	}

	@Test
	public void checkReportsAnswersOpsPermissionHoldersAndTheConsoleOnly() throws Exception {
		// Ann gets "no new reports" because nothing has been reported yet; Dan's /kill Ann is a
		// listed command, so every check after it reports new ones.
		String out = start("join Ann", "op Ann", "join Ben", "perm Ben HeroTroll.heromoon", "join Cat", "perm Cat HeroTroll.*",
				"join Dan", "cmd Ann /CheckReports", "cmd Dan /checkreports", "cmd Dan /kill Ann", "cmd Ben /checkreports",
				"cmd Cat /CHECKREPORTS", "/checkreports");
		assertTrue(out.contains("[to Ann] \u00a7aThere are no new reports!\n[to Dan] \u00a7cYou don't have access to that command!\n"
				+ "[to Ben] \u00a7aThere are new reports!\n[to Cat] \u00a7aThere are new reports!\n"
				+ "[to console] \u00a7aThere are new reports!\n"));
	}

	@Test
	public void stopDisablesThePlugin() throws Exception {
		// "stop" ends the console loop, so the lines after it are never played.
		assertEquals(LOG, start("stop", "join Bob", "cmd Bob /ban x"));
		assertFalse(Files.exists(SERVER.resolve("plugins/Badmin/reports")));
	}
}
