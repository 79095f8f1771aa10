/*
 * Runs a real CommandShell, checks collected results, the output log and the state after Exit.
 */
package com.jalnetec.quickmanager.rebootrecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class CommandShellTest {

	@Test
	public void resultsOutputLogAndExit() {
		CommandShell shell = new CommandShell();

		// The expected list leaves out cat's error even though 2>&1 sends it to standard output.
		assertEquals(Arrays.asList("one", "two"), shell.ExecuteForResults("echo one; echo two; cat /missing 2>&1"));

		for (int i = 0; i < 12; i++)
			assertTrue(shell.Execute("echo output" + i));
		ArrayList<String> outputs = shell.getOutputLog();
		// After twelve commands the first kept entry already holds output1, so earlier entries
		// have been dropped.
		assertTrue(outputs.get(0).contains("output1\n"));
		assertTrue(outputs.get(outputs.size() - 1).contains("output11\n"));

		shell.Exit();
		assertFalse(shell.Execute("pwd"));
	}
}
