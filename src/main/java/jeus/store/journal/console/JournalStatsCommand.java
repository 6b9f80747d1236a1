/*
 * Adds journal-specific lines to the StatsCommand output by overriding its showOtherStats hook.
 * The lines cover physical write count, active mark and its update count, and move count, bytes
 * and time.
 */
package jeus.store.journal.console;

import java.io.PrintWriter;

import javax.management.MBeanServerConnection;

import jeus.store.StoreMBean;
import jeus.store.console.StatsCommand;
import jeus.store.journal.JournalStoreMBean;

public class JournalStatsCommand extends StatsCommand {
	public JournalStatsCommand(String queryName, MBeanServerConnection utility) {
		super(queryName, utility);
	}

	@Override
	protected void showOtherStats(StoreMBean mbean, PrintWriter writer) throws Throwable {
		// The cast assumes a journal store MBean; any other kind raises ClassCastException before
		// any line is printed.
		JournalStoreMBean jsMBean = (JournalStoreMBean) mbean;

		writer.println("Total Physical Write Count : " + jsMBean.getTotalPhysicalWriteCount());
		writer.println("Active Mark : " + jsMBean.getActiveMark());
		writer.println("Total Active Mark Update Count : " + jsMBean.getTotalActiveMarkUpdateCount());
		writer.println("Total Move Count : " + jsMBean.getTotalMoveCount());
		writer.println("Total Move Bytes : " + jsMBean.getTotalMoveBytes());
		writer.println("Total Move Time : " + jsMBean.getTotalMoveTime());
	}
}
