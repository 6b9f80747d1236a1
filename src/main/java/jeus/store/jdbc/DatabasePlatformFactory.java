/*
 * Resolves DatabasePlatform implementations through a FactoryFinder rooted at a services path;
 * both the path and the index file name can be overridden by system properties. On class load it
 * reads the index properties, whose keys are vendor names and values product-name patterns, into a
 * map from lower-cased pattern to vendor. A platform is then created either directly from a vendor
 * name or by matching a connection's product name against those patterns.
 */
package jeus.store.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import jeus.store.util.FactoryFinder;

/**
 * The <code>DatabasePlatformFactory</code> finds and installs DatabasePlatform.
 * <p>
 * The system known database engines should be regisered into "index.properties".
 * The classes are used to resolve the differences between databases.
 * You can register a new database type by providing correct install mapping.
 * 
 *
 */
public class DatabasePlatformFactory {
    // constants -----------------------------------------------------------------------------------
    private static final String SERVICES_PATH = System.getProperty("jeus.store.jdbc.services-path", 
            "META-INF/services/jeus/store/database/");
    private static final String INDEX_NAME = System.getProperty("jeus.store.jdbc.index-name", 
            "index.properties");
    
    // attributes ----------------------------------------------------------------------------------
    private static final FactoryFinder finder;
    
    /**
     * Key is a lower-cased product name pattern and value is the vendor name.
     */
    private static final HashMap<String, String> index;
    
    // static --------------------------------------------------------------------------------------
    static {
        finder = new FactoryFinder(SERVICES_PATH);
        
        index = new HashMap<String, String>();
        
        // If the index cannot be read with an IOException, the map stays empty and every
        // findPlatform(Connection) call ends in the "unable to find" exception.
        try {
            Properties props = finder.doFindFactoryProperies(INDEX_NAME);
            
            Enumeration enumName = props.propertyNames();
            while (enumName.hasMoreElements()) {
                String vendor = (String) enumName.nextElement();
                String pattern = props.getProperty(vendor);
                // Patterns are lower-cased to pair with the lower-cased product name; two vendors
                // giving the same pattern leave only the one put last.
                index.put(pattern.toLowerCase(), vendor);
            }
            
        } catch (IOException ignored) {
            // index is not found
        }
    }
    
    // public --------------------------------------------------------------------------------------
    
    public static DatabasePlatform findPlatform(String vendorName) throws JDBCStoreException {
        try {
            // Any failure, including a vendor with no registered class or a class that is not a
            // DatabasePlatform, is wrapped in JDBCStoreException.
            return (DatabasePlatform) finder.newInstance(vendorName);
        } catch (Exception e) {
            throw new JDBCStoreException(e);
        }
    }
    
    public static DatabasePlatform findPlatform(Connection conn) throws JDBCStoreException {
        String product = null;
        try {
            product = conn.getMetaData().getDatabaseProductName().toLowerCase();
        } catch (SQLException e) {
            throw new JDBCStoreException(e);
        }
        
        // HashMap order is unspecified, so when several patterns match one product, which vendor
        // is chosen is not fixed.
        Iterator<String> iter = index.keySet().iterator();
        while (iter.hasNext()) {
            String pattern = iter.next();
            // String.matches treats the pattern as a regular expression over the whole name, so
            // "oracle" matches only "oracle" while "oracle.*" also matches "oracle database".
            if (product.matches(pattern)) {
                try {
                    String vendor = index.get(pattern);
                    return (DatabasePlatform) finder.newInstance(vendor);
                } catch (Exception e) {
                    throw new JDBCStoreException(e);
                }
            }
        }

        throw new JDBCStoreException("unable to find database platform for " + product);
    }
}
