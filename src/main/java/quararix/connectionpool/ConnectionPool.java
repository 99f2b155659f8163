/*
 * Holds one shared map from pool name to its list of connections. closeAllPool closes each
 * connection and empties each list, but keeps the names in the map.
 */
package quararix.connectionpool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The framework's connection pools by name; closeAllPool closes every connection they hold.
 */
public class ConnectionPool {

    private static ConnectionPool instance = new ConnectionPool();
    private Map<String, List<Connection>> pools = new ConcurrentHashMap<String, List<Connection>>();

    public static ConnectionPool getInstance() {
        return instance;
    }

    public Map<String, List<Connection>> getPools() {
        return pools;
    }

    public void closeAllPool() throws SQLException {
        for (List<Connection> pool : pools.values()) {
            // The first close that throws SQLException stops the loop, leaving that list and any
            // later ones uncleared.
            for (Connection connection : pool)
                connection.close();
            pool.clear();
        }
    }
}
