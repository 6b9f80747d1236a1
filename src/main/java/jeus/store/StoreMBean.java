/*
 * Read-only statistics view of a store: its name and config, plus per-operation counts, byte
 * totals, average times and throughput for inserts, updates, reads and deletes, and a total
 * connection count.
 */
package jeus.store;

public interface StoreMBean {
	public String getName();
	
	public StoreConfig getConfig();
	
	public int getTotalInsertCount();
	public long getTotalInsertBytes();
	public long getAverageInsertTime();
	public long getInsertThroughput();
	
	public int getTotalUpdateCount();
	public long getTotalUpdateBytes();
	public long getAverageUpdateTime();
	public long getUpdateThroughput();
	
	public int getTotalReadCount();
	public long getAverageReadTime();
	
	public int getTotalDeleteCount();
	public long getAverageDeleteTime();
	
	public int getTotalConnectionCount();
}
