// Small working replacement for the maker's library me.lorsalix.lib (not served by a registry), written from its callers.
package me.lorsalix.lib;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbPoolDataSource;

public class SimpleLib {
    private static ConnectionPoolHandler connectionPoolHandler;

    /** The shared MariaDB pool, made on first use from the JDBC URL in -Dsimplelib.database.url. */
    public static synchronized ConnectionPoolHandler getConnectionPoolHandler() {
        if (connectionPoolHandler == null) {
            connectionPoolHandler = new ConnectionPoolHandler(
                    System.getProperty("simplelib.database.url", "jdbc:mariadb://localhost:3306/minecraft?user=root"));
        }
        return connectionPoolHandler;
    }

    public static class ConnectionPoolHandler {
        public final DataSource dataSource;

        ConnectionPoolHandler(String url) {
            try {
                dataSource = new MariaDbPoolDataSource(url);
            } catch (SQLException e) {
                throw new IllegalStateException("Cannot make the database pool for " + url, e);
            }
        }
    }
}
