// Stand-in for the JDBC-ODBC bridge (left Java in version 8) and the ODBC data source behind it.
// Takes "jdbc:odbc:DSN" and hands on to the same H2 stand-in as the SQL Server driver stand-in
// (com.microsoft.sqlserver.jdbc.SQLServerDriver): one H2 database named DSN, schema sql/DSN.sql.
package sun.jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import com.microsoft.sqlserver.jdbc.SQLServerDriver;

public class JdbcOdbcDriver implements Driver {

    private static final String URL_PREFIX = "jdbc:odbc:";

    static {
        try {
            // loads the SQL Server stand-in too, which sets up H2
            Class.forName(SQLServerDriver.class.getName());
            DriverManager.registerDriver(new JdbcOdbcDriver());
        } catch (ClassNotFoundException | SQLException ex) {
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
        String dsn = url.substring(URL_PREFIX.length()).split(";")[0].trim();
        if (dsn.isEmpty()) {
            throw new SQLException("No data source name in " + url);
        }
        return SQLServerDriver.openDatabase(dsn);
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
