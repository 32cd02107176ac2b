// Stand-in for Microsoft's SQL Server JDBC driver (no SQL Server runs here): see SQLServerDriver.
package com.microsoft.sqlserver.jdbc;

import java.sql.SQLException;

public class SQLServerException extends SQLException {

    public SQLServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
