package jeus.store.derby;

import java.io.File;

import jeus.store.jdbc.JDBCStoreConfig;

public class DerbyStoreConfig extends JDBCStoreConfig {
	public static final String BASE_DIR = "jeus.store.derby.base-dir";


	public DerbyStoreConfig(String name) {
		super(name);
	}

	public void setBaseDir(String baseDir) {
		setProperty(BASE_DIR, baseDir);
	}

	public String getBaseDir() {
		// With no base-dir set, the default is a folder named after the store in the user's home
		// directory; for a store named orders that is the orders folder under home.
		return getProperty(BASE_DIR, new File(System.getProperty("user.home"), getName()).getAbsolutePath());
	}

	public String getVendor() {
		return "derby";
	}
}
