// Stand-in for Microsoft's SQL Server JDBC driver and the plant SQL Server (none runs here).
// Takes "jdbc:sqlserver://host:port;databaseName=NAME;user=..;password=.." and hands on to H2 in
// MSSQLServer mode: one file database NAME in the folder from the System property "sql.stub.dir"
// (default "db"), opened with AUTO_SERVER so other programs can open it at the same time. On every
// connect the schema file <"sql.stub.schema" (default "sql")>/NAME.sql runs when it exists.
// User and password are not checked (every database belongs to H2's user "sa", no password).
package com.microsoft.sqlserver.jdbc;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import org.h2.tools.RunScript;

public class SQLServerDriver implements Driver {

    private static final String URL_PREFIX = "jdbc:sqlserver:";

    static {
        // the AUTO_SERVER port of H2 listens on this machine only
        if (System.getProperty("h2.bindAddress") == null) {
            System.setProperty("h2.bindAddress", "localhost");
        }
        try {
            DriverManager.registerDriver(new SQLServerDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String databaseName = info == null ? null : info.getProperty("databaseName");
        String[] parts = url.split(";");
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0 && parts[i].substring(0, eq).trim().equalsIgnoreCase("databaseName")) {
                databaseName = parts[i].substring(eq + 1).trim();
            }
        }
        if (databaseName == null || databaseName.isEmpty()) {
            throw new SQLServerException("No databaseName in " + url, null);
        }
        return openDatabase(databaseName);
    }

    /** Opens (creating when new) the H2 database of that name and runs its schema file. */
    public static Connection openDatabase(String name) throws SQLException {
        File file = new File(System.getProperty("sql.stub.dir", "db"), name);
        String h2Url = "jdbc:h2:" + file.getAbsolutePath() + ";MODE=MSSQLServer;AUTO_SERVER=TRUE";
        Properties login = new Properties();
        login.setProperty("user", "sa");
        login.setProperty("password", "");
        Connection connection;
        try {
            connection = new org.h2.Driver().connect(h2Url, login);
        } catch (SQLException ex) {
            throw new SQLServerException("Cannot open database " + name + ": " + ex.getMessage(), ex);
        }
        File schema = new File(System.getProperty("sql.stub.schema", "sql"), name + ".sql");
        if (schema.isFile()) {
            try (Reader reader = new FileReader(schema, StandardCharsets.UTF_8)) {
                RunScript.execute(connection, reader);
            } catch (IOException | SQLException ex) {
                connection.close();
                throw new SQLServerException("Schema " + schema + " failed: " + ex.getMessage(), ex);
            }
        }
        return connection;
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
