/*
 * Derby property holder that adds nothing to JeusJDBCStoreProperties.
 */
package jeus.store.derby;

import jeus.store.jdbc.JeusJDBCStoreProperties;

public class JeusDerbyStoreProperties extends JeusJDBCStoreProperties {
}
