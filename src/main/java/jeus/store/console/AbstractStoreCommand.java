/*
 * Base for console commands that work on one store MBean. Run turns the query name given at
 * construction into an object name, finds the matching MBean over the connection and builds a
 * proxy of the MBean's own interface. It then passes that proxy and a writer on the output stream
 * to the subclass's run. If nothing matches, the command prints nothing and returns; if several
 * match, it uses whichever one the set's iterator yields first.
 */
package jeus.store.console;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Set;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import jeus.store.StoreMBean;
import jeus.util.console.command.MBeanCommand;

public abstract class AbstractStoreCommand extends MBeanCommand {
	/**
	 * Kept as a string and parsed on each run, so a malformed pattern fails only when the command
	 * runs.
	 */
	private final String objectName;

	public AbstractStoreCommand(String queryName, String commandName, String simpleHelp, MBeanServerConnection utility) {
		super(commandName, simpleHelp, utility);
		objectName = queryName;
	}

	public void run(PrintStream out) throws Throwable {
		ObjectName name = new ObjectName(objectName);
		Set result = utility.queryMBeans(name, null);
		if (result.isEmpty()) {
			return;
		}
		// queryMBeans finds ObjectInstances: the command works on a proxy of the MBean's own interface
		ObjectName found = ((ObjectInstance) result.iterator().next()).getObjectName();
		// The proxy interface is loaded by the name in the descriptor's interfaceClassName field,
		// so that class must be loadable here and must implement StoreMBean, or the cast below
		// fails.
		String mbeanInterface = (String) utility.getMBeanInfo(found).getDescriptor().getFieldValue("interfaceClassName");
		StoreMBean mbean = (StoreMBean) JMX.newMBeanProxy(utility, found, Class.forName(mbeanInterface));
		PrintWriter writer = new PrintWriter(out);
		try {
			run(mbean, writer);
		} finally {
			// the writer buffers its output, so push it to the stream
			writer.flush();
		}
	}

	protected abstract void run(StoreMBean mbean, PrintWriter writer) throws Throwable;
}
