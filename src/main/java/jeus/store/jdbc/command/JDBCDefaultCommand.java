/*
 * Base for commands that use the default column layout, giving them typed access to the factory's
 * column names.
 */
package jeus.store.jdbc.command;

import jeus.store.jdbc.JDBCCommand;
import jeus.store.jdbc.JDBCCommandFactory;
import jeus.store.jdbc.JDBCStore;

/**
 * default scheme을 활용하는 command들의 기반 클래스.
 *
 */
public abstract class JDBCDefaultCommand<T> extends JDBCCommand<T> {
	public JDBCDefaultCommand(JDBCStore store, JDBCCommandFactory commandFactory) {
		super(store, commandFactory);
    }

	/**
	 * The constructor accepts any JDBCCommandFactory, so this cast throws ClassCastException
	 * unless the command was built with a JDBCDefaultCommandFactory.
	 */
	protected final JDBCDefaultCommandFactory commandFactory() {
		return (JDBCDefaultCommandFactory) commandFactory;
	}
}
