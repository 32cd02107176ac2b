/*
 * Opens one JDBC connection to the recipe step table, chosen by the company_name entry in the main
 * properties, and serves step lists and raw SQL through it. The constructor picks either an ODBC
 * data source name or a SQL Server host and database with credentials from the SQL properties.
 * Either connect helper stores the connection and one scrollable, updatable statement in shared
 * fields. The step lookups prepare their own statements on that connection, while execute, query
 * and update reuse the shared statement, so each call closes the result set of the one before.
 * close must come last.
 */
package SQL;

import Interfaces.SqlComintIF;

import Server.ServerGui;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import supplementary.GP;

public final class SqlComint implements SqlComintIF
{
  private Connection connection;
  private Statement statement;
  /**
   * Set true only after a connect helper has obtained both the connection and the shared
   * statement.
   */
  private boolean connected = false;
  private Properties properties = GP.SQL_PROPERTIES;

  public SqlComint()
  {
    Properties p = GP.MAIN_PROPERTIES;
    final String company = p.getProperty("company_name");

    // Any other company_name value opens nothing, leaving connection and statement null, so every
    // later method throws NullPointerException.
    if (company.equals("compounds"))
    {
      // The ODBC data source name defaults to "Comint" when the property is absent.
      final String odbc_name = properties.getProperty("odbc_comint_name", "Comint");
      try
      {
        kopplaUpp_scrollable_cursor_odbc_acess(odbc_name);
      }
      catch (SQLException ex)
      {
        ServerGui.displayMessage("connection failed: " + odbc_name + "  / " + company);
        Logger.getLogger(SqlComint.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
    else if (company.equals("federalmogul"))
    {
      final String ip = properties.getProperty("sql_ip");
      final String db_name = properties.getProperty("db_name_non_odbc");
      final String user = properties.getProperty("user_comint_db");
      final String pass = properties.getProperty("pass_comint_db");

      try
      {
        // The port is fixed at 1433, and the host, database and credentials come from the SQL
        // properties.
        kopplaUpp(ip, "1433", db_name, user, pass);
      }
      catch (SQLException ex)
      {
        ServerGui.displayMessage("connection failed: " + db_name + "  / " + ip + " / " + company);
        Logger.getLogger(SqlComint.class.getName()).log(Level.SEVERE, null, ex);
      }
    }

  }

  /**
   * A missing driver class or a refused connection is only logged, not rethrown, so the
   * constructor finishes with connected still false.
   */
  private void kopplaUpp_scrollable_cursor_odbc_acess(String access_db_name) throws SQLException
  {
    try
    {
      Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
      String connectionUrl = "jdbc:odbc:" + access_db_name;

      try
      {
        connection = DriverManager.getConnection(connectionUrl, "mixcont", "mixcont");
        // The shared statement is scroll-sensitive and updatable, so result sets from query and
        // execute can be moved backwards and edited.
        statement = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        connected = true;
      }
      catch (com.microsoft.sqlserver.jdbc.SQLServerException e)
      {
        Logger.getLogger(SqlMixCont.class.getName()).log(Level.SEVERE, null, e);
      }

    }
    catch (ClassNotFoundException e1)
    {
      Logger.getLogger(SqlMixCont.class.getName()).log(Level.SEVERE, null, e1);
    }
  }

  private void kopplaUpp(String hostOrIp, String port, String sqlServerName, String userName, String password) throws SQLException
  {

    try
    {
      Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
      String connectionUrl = "jdbc:sqlserver://" + hostOrIp + ":" + port + ";" + "databaseName=" + sqlServerName
              + ";user=" + userName + ";password=" + password;

      try
      {
        connection = DriverManager.getConnection(connectionUrl);
        statement = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        connected = true;
      }
      catch (com.microsoft.sqlserver.jdbc.SQLServerException e)
      {
        Logger.getLogger(SqlComint.class.getName()).log(Level.SEVERE, null, e);
      }

    }
    catch (ClassNotFoundException e1)
    {
      Logger.getLogger(SqlComint.class.getName()).log(Level.SEVERE, null, e1);
    }
  }

  /**
   * Collects the TAG column of rows that match both recipe and release, in STEPCCS order, keeping
   * CLASS '1' rows when mc_mode is true and CLASS '0' rows otherwise. The list is empty when
   * nothing matches, and the method returns null when an SQLException is caught.
   */
  @Override
  public Object getStepsActualRecipeCompounds(String recipe, String release, boolean mc_mode)
  {
    ResultSet rs;
    ArrayList<String> steps_list = new ArrayList<>();
    try
    {
      PreparedStatement ps;
      if (mc_mode)
        ps = connection.prepareStatement("select * from " + "Comint" + " where " + "RECIPEID" + "=? and " + "RELEASE" + "=? and " + "CLASS" + "='1'" + " order by " + "STEPCCS", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
      else
        ps = connection.prepareStatement("select * from " + "Comint" + " where " + "RECIPEID" + "=? and " + "RELEASE" + "=? and " + "CLASS" + "='0'" + " order by " + "STEPCCS", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
      ps.setString(1, recipe);
      ps.setString(2, release);
      rs = ps.executeQuery();

      // A fresh result set already sits before its first row, so the loop still starts at row one.
      rs.beforeFirst();

      while (rs.next())
      {
        steps_list.add(rs.getString("TAG"));
      }
      // Closing the prepared statement also closes its result set.
      ps.close();
      return steps_list;
    }
    catch (SQLException ex)
    {
      Logger.getLogger(SqlComint.class.getName()).log(Level.SEVERE, null, ex);
    }
    return null;
  }

  /**
   * Filters by RECIPEID alone, so release and mc_mode have no effect on the result.
   */
  @Override
  public Object getStepsActualRecipeFederalMogul(String recipe, String release, boolean mc_mode)
  {
    ArrayList<String> steps_list = new ArrayList<>();

    try
    {
      PreparedStatement ps = connection.prepareStatement("select * from " + "Comint" + " where " + "RECIPEID" + "=? order by " + "STEPCCS", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
      ps.setString(1, recipe);
      ResultSet rs = ps.executeQuery();

      while (rs.next())
      {
        steps_list.add(rs.getString("TAG"));
      }
      ps.close();
      return steps_list;
    }
    catch (SQLException ex)
    {
      Logger.getLogger(SqlComint.class.getName()).log(Level.SEVERE, null, ex);
    }
    return null;
  }

  /**
   * Returns the result set only when the first result is a query. For an update or DDL statement
   * it returns null.
   */
  @Override
  public ResultSet execute(String sql) throws SQLException
  {
    if (statement.execute(sql))
      return statement.getResultSet();
    else
      return null;
  }
  
  @Override
  public ResultSet query(String sql) throws SQLException
  {
    return statement.executeQuery(sql);
  }

  @Override
  public int update(String sql) throws SQLException
  {
    return statement.executeUpdate(sql);
  }

  /**
   * The statement is released before the connection it belongs to.
   */
  @Override
  public void close() throws SQLException
  {
    statement.close();
    connection.close();
  }

}
