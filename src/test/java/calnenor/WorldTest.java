/*
 * Runs World end to end in three ways: twice as a child JVM built by start, once fed answers on
 * standard input and once given "simulate", and once in-process with chosen sick persons, where
 * System.out is captured during testing() and the printed pool lines are checked against the
 * returned count and the final probabilities.
 */
package calnenor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

public class WorldTest {

	/**
	 * Starts World.main in a child JVM, as the program is started, with the given arguments.
	 */
	private static Process start(String... args) throws IOException {
		// Four fixed slots come before the caller's arguments: the java binary, the class path
		// flag, its value and the main class.
		String[] command = new String[args.length + 4];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = "calnenor.World";
		System.arraycopy(args, 0, command, 4, args.length);
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	@Test
	public void guidedProcedureAsksAgainAndReportsTheAnswers() throws Exception {
		Process process = start();
		// The answers are 0 for the unit count, which is refused and asked again, then 2 units,
		// then two probability entries, then "maybe", which is refused and asked again, and
		// finally n and y for tests 0 and 1.
		process.getOutputStream().write("0\n2\n100\n50\nmaybe\nn\ny\n".getBytes(StandardCharsets.UTF_8));
		// Closing stdin lets the child reach end of input instead of waiting for more.
		process.getOutputStream().close();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), out);
		assertTrue(out.contains("Please type an integer number larger than 0."), out);
		assertTrue(out.contains("Please type a number between 0.0 and 100.0"), out);
		assertTrue(out.contains("Please test 0. Is at least one unit sick?"), out);
		assertTrue(out.contains("Please type again 'y' or 'n'"), out);
		assertTrue(out.contains("Please test 1. Is at least one unit sick?"), out);
		assertTrue(out.contains("Unit 0: healthy"), out);
		assertTrue(out.contains("Unit 1: sick"), out);
		assertTrue(out.contains("Average assignments to tests: 1.0"), out);
	}

	@Test
	public void simulatedRunCountsItsTestsAndResolvesEveryPerson() {
		World world = new World(0.9, 20);
		// Overwrites every flag, so exactly ids 3 and 12 are sick.
		for (Person p : world.persons) {
			p.isSick = p.id == 3 || p.id == 12;
		}
		PrintStream console = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		double tests;
		try {
			tests = world.testing();
		} finally {
			System.setOut(console);
		}
		String[] lines = buffer.toString().split("\\R");
		int pools = 0;
		int assigned = 0;
		for (String line : lines) {
			if (line.startsWith("Please test ")) {
				pools++;
				// "Please test " is 12 characters, so this takes the comma list of ids up to the
				// first period.
				assigned += line.substring(12, line.indexOf('.')).split(",").length;
			}
		}
		// The first pool holds ids 0 to 6 and contains sick id 3, so it tests sick.
		assertEquals("Please test 0,1,2,3,4,5,6. Simulated result is sick", lines[0]);
		assertEquals(pools, tests);
		// The average divides all pool assignments by the 20 persons, so 30 assignments would
		// print 1.5.
		assertEquals("Average assignments to tests: " + assigned / 20.0, lines[lines.length - 1]);
		assertEquals(20, world.finished.size());
		for (Person p : world.finished) {
			// Each person's probability must end at 0 if sick and 1 if healthy.
			assertEquals(p.isSick ? 0.0 : 1.0, p.probability, "person " + p.id);
		}
	}

	@Test
	public void simulateArgumentStartsTheTable() throws Exception {
		Process process = start("simulate");
		process.getOutputStream().close();
		try (BufferedReader out = new BufferedReader(
				new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			// String.valueOf turns a missing line into "null", so the assertion fails rather than
			// throwing.
			assertTrue(String.valueOf(out.readLine()).startsWith("Started with seed "));
			assertEquals("p\tAverage Steps", out.readLine());
		} finally {
			// The child is stopped after the first two lines instead of being waited on until it
			// ends.
			process.destroyForcibly().waitFor();
		}
	}
}
