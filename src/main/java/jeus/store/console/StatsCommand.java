/*
 * Console command stats: prints a store's insert, update, read and delete counters and timings
 * from the MBean in a fixed order. After each group it calls an empty hook, and it calls one more
 * hook before the closing ruler, so a subclass can add lines at those points while keeping the
 * layout. The class is abstract although it declares no abstract method, so only a subclass can be
 * built.
 */
package jeus.store.console;

import java.io.PrintWriter;

import javax.management.MBeanServerConnection;

import jeus.store.StoreMBean;

public abstract class StatsCommand extends AbstractStoreCommand {
	public StatsCommand(String queryName, MBeanServerConnection utility) {
		super(queryName, "stats", "Show store statistics", utility);
	}

	/**
	 * The insert and update groups show count, bytes, average time and throughput; the read and
	 * delete groups show only count and average time. Each value is a separate call on the proxy,
	 * so the figures can come from slightly different moments.
	 */
	protected void run(StoreMBean mbean, PrintWriter writer) throws Throwable {
		writer.println("Statistics");
		writer.println("================================================================================");
		writer.println("Total Insert Count   : " + mbean.getTotalInsertCount());
		writer.println("Total Insert Bytes : " + mbean.getTotalInsertBytes());
		writer.println("Average Insert Time  : " + mbean.getAverageInsertTime());
		writer.println("Insert Throughput/ms : " + mbean.getInsertThroughput());
		showInsertStats(mbean, writer);
		writer.println("Total Update Count   : " + mbean.getTotalUpdateCount());
		writer.println("Total Update Bytes : " + mbean.getTotalUpdateBytes());
		writer.println("Average Update Time  : " + mbean.getAverageUpdateTime());
		writer.println("Update Throughput/ms : " + mbean.getUpdateThroughput());
		showUpdateStats(mbean, writer);
		writer.println("Total Read Count    : " + mbean.getTotalReadCount());
		writer.println("Average Read Time   : " + mbean.getAverageReadTime());
		showReadStats(mbean, writer);
		writer.println("Total Delete Count    : " + mbean.getTotalDeleteCount());
		writer.println("Average Delete Time   : " + mbean.getAverageDeleteTime());
		showDeleteStats(mbean, writer);
		showOtherStats(mbean, writer);
		writer.println("--------------------------------------------------------------------------------");
	}

	/**
	 * Show insert statistics.
	 */
	protected void showInsertStats(StoreMBean mbean, PrintWriter writer) throws Throwable {

	}

	/**
	 * Show update statistics.
	 */
	protected void showUpdateStats(StoreMBean mbean, PrintWriter writer) throws Throwable {

	}

	/**
	 * Show read statistics.
	 */
	protected void showReadStats(StoreMBean mbean, PrintWriter writer) throws Throwable {

	}

	/**
	 * Show delete statistics.
	 */
	protected void showDeleteStats(StoreMBean mbean, PrintWriter writer) throws Throwable {

	}

	/**
	 * Show other statistics.
	 */
	protected void showOtherStats(StoreMBean mbean, PrintWriter writer) throws Throwable {

	}
}
