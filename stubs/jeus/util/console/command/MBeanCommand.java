/*
 * Stand-in for the base class of the JEUS admin console's commands. The console
 * hands each command the connection to the server's MBeanServer and runs it
 * with its output stream.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;

public abstract class MBeanCommand {
	protected final MBeanServerConnection utility;

	protected MBeanCommand(String name, String help, MBeanServerConnection utility) {
		this.utility = utility;
	}

	public abstract void run(PrintStream out) throws Throwable;
}
