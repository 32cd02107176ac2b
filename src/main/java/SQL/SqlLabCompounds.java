/*
 * Reads lab test results from a SQL Server lab database and pairs them with the production batch
 * history of one line. The constructor connects with settings from the SQL properties and keeps
 * two scrollable statements on that connection. getLabTestCodesRecipe lists the test codes of a
 * recipe, each expanded into "code-subtest" names through the sub-name map of
 * LAB_PARAM_REQUEST_COMPOUNDS. getLabParameter reads the newest batches through its own SqlMixCont
 * connection. For each row it sets the batch fields that getValue then reads to find that batch's
 * lab result. The rows are returned as a ParamList of StatsParam values.
 */
package SQL;

import ForSending.ParamList;
import ForSending.StatsParam;

import Interfaces.SqlLab;
import Interfaces.SqlMixContIF;

import PR.Compounds.LAB_PARAM_REQUEST_COMPOUNDS;
import PR.Interfaces.LabParametersRequest;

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
import supplementary.HelpM;

public class SqlLabCompounds implements SqlLab
{
  private Connection connection;
  private Statement statement;
  private Statement statement_2;
  /**
   * The line number filters MC_BATCHINFO and is handed to each SqlMixCont that getLabParameter
   * opens.
   */
  private int LINE_NR = 0;
  private Properties properties = GP.SQL_PROPERTIES;
  /**
   * id, batch, order, date and mode hold only the batch row being processed in getLabParameter, so
   * getValue must run right after they are set.
   */
  private int id;
  private String batch;
  private String order;
  private String date;
  private int mode;

  public SqlLabCompounds(int lineNr)
  {
    LINE_NR = lineNr;

    final String ip = properties.getProperty("sql_ip");
    final String db_name = properties.getProperty("db_name_lab");
    final String user = properties.getProperty("user_mclab_db");
    final String pass = properties.getProperty("pass_mclab_db");

    try
    {
      // The port is fixed at 1433, and a failed connection is only logged, leaving connection and
      // statements null.
      kopplaUpp(ip, "1433", db_name, user, pass);
    }
    catch (SQLException ex)
    {
      ServerGui.displayMessage("connection failed: " + db_name + "  / " + ip + " / " + "compounds");
      Logger.getLogger(SqlMixCont.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  private void kopplaUpp(String hostOrIp, String port, String sqlServerName, String userName, String password) throws SQLException
  {
    try
    {
      Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
      final String connectionUrl = "jdbc:sqlserver://" + hostOrIp + ":" + port + ";" + "databaseName=" + sqlServerName
              + ";user=" + userName + ";password=" + password;
      try
      {
        connection = DriverManager.getConnection(connectionUrl);
        statement = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        // A second statement lets a result set from execute_2 stay open while the first statement
        // runs other SQL.
        statement_2 = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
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

  /**
   * Returns the distinct test codes recorded for the recipe's quality, expanded into sub-test
   * names. It returns null when the query fails or when no code has sub names, because codes
   * without an entry add nothing.
   */
  @Override
  public Object getLabTestCodesRecipe(String recipe)
  {
    final String q = "select distinct TestCode from [Result Query] where Quality = ? order by " + "TestCode";

    ArrayList<String> testCodeList = new ArrayList<String>();

    ResultSet rs = null;
    try
    {
      PreparedStatement ps = connection.prepareStatement(q, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
      ps.setString(1, recipe);
      rs = ps.executeQuery();

      while (rs.next())
      {
        // If code T maps to sub names [a, b], the list gains "T-a" and "T-b".
        fillTestCodeList(testCodeList, rs.getString("TestCode"));
      }
      ps.close();
    }
    catch (SQLException ex)
    {
      Logger.getLogger(SqlLabCompounds.class.getName()).log(Level.SEVERE, null, ex);
      return null;
    }
    if (testCodeList.isEmpty())
      return null;
    return testCodeList;
  }

  private void fillTestCodeList(ArrayList<String> testCodeList, String testCode)
  {
    LabParametersRequest lpr = new LAB_PARAM_REQUEST_COMPOUNDS();
    ArrayList<String> list = lpr.getTestCodeSubNamesMap().get(testCode);
    if (list != null)
    {
      for (String subTest : list)
      {
        testCodeList.add(testCode + "-" + subTest);
      }
    }
  }

  @Override
  public Object getLabParameter(String queryInfo)
  {
    // queryInfo must read "recipe;parameter;count", for example "R1;T-a;10" for the ten newest
    // batches. Fewer than three parts throws ArrayIndexOutOfBoundsException.
    String[] params = queryInfo.split(";");
    String recipe = params[0];
    String parmeter = params[1];
    final String nr_records = params[2];
    ResultSet rs = null;

    final int top;
    try
    {
      top = Integer.parseInt(nr_records.trim());
    }
    catch (NumberFormatException ex)
    {
      Logger.getLogger(SqlLabCompounds.class.getName()).log(Level.SEVERE, null, ex);
      return null;
    }

    // A separate connection to the batch database is opened on each call and closed after the
    // loop.
    SqlMixContIF sqlMixcont = new SqlMixCont(LINE_NR);

    // The recipe is embedded with its quotes doubled and LINE_NR as a plain integer, and rows are
    // ordered newest first, so "top" keeps the most recent batches.
    final String q = "select top " + top + " " + "ID" + ","
            + "BATCHNO" + "," + "ARBEITSREF" + "," + "PROD_DATE"
            + "," + "PROD_LENGTH" + "," + "PROD_MODE" + " from " + "MC_BATCHINFO"
            + " where " + "RECIPEID" + " = '" + escapeLiteral(recipe) + "'"
            + " and " + "LINE" + " = " + LINE_NR + " order by " + "PROD_DATE" + " desc";

    try
    {
      rs = sqlMixcont.execute(q);

      ArrayList<Object> dataSet = new ArrayList<Object>();
      while (rs.next())
      {
        id = rs.getInt("ID");
        // BATCHNO is read as an int and turned into text, because getValue builds the lab batch
        // name from strings.
        batch = "" + rs.getInt("BATCHNO");
        order = rs.getString("ARBEITSREF");
        date = HelpM.removeMillisecondsFromDate(rs.getString("PROD_DATE"));
        mode = rs.getInt("PROD_MODE");

        // getValue reads the order and batch fields assigned just above.
        String value = getValue(parmeter);
        dataSet.add(new StatsParam(value, recipe, order, batch, date, mode));
      }
      rs.close();
      rs = null;
      sqlMixcont.close();
      return new ParamList(dataSet, parmeter);
    }
    catch (SQLException ex)
    {
      Logger.getLogger(SqlLabCompounds.class.getName()).log(Level.SEVERE, null, ex);
      return null;
    }
  }

  /**
   * Doubles each single quote so the value stays inside a SQL string literal, for example a'b
   * becomes a''b.
   */
  private static String escapeLiteral(String value)
  {
    return value.replace("'", "''");
  }

  /**
   * Looks the value up in two steps. First it finds the ID and LimitID of the non-deleted result
   * for this order, primary test code and long batch name. Then it reads Result, LSL and USL of
   * the named sub test and returns "result&low&upp".
   */
  private String getValue(String parameter)
  {
    String primary_parameter = HelpM.extractPrimaryParamName(parameter);
    int resultId = -1, limitId = -1;
    String low_lim = "", upp_lim = "", result = "";
    ResultSet rs = null;

    final String q = "select ID,LimitID,TestNo from [Result Query] where OrderCode = ?"
            + " and " + "TestCode" + " = ?"
            + " and " + "Batchno" + " = " + HelpM.getLabStatLongBatchName(order, batch)
            + " and " + "Status" + " <> " + "'deleted'";

    try
    {
      PreparedStatement ps = connection.prepareStatement(q, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
      ps.setString(1, order);
      ps.setString(2, primary_parameter);
      rs = ps.executeQuery();
      // Only the first matching row is used. If none matches, both ids stay -1 and go into the
      // second query as they are.
      if (rs.next())
      {
        resultId = rs.getInt("ID");
        limitId = rs.getInt("LimitID");
      }
      rs.close();
      rs = null;
      ps.close();
    }
    catch (SQLException ex)
    {
      Logger.getLogger(SqlLabCompounds.class.getName()).log(Level.SEVERE, null, ex);
    }

    String sub_test_name = "";
    String q2 = "";

    sub_test_name = HelpM.extractSubParamName(parameter);
    // A parameter with no sub-test part returns the "-2&-2&-2" marker without a second query.
    if (!sub_test_name.isEmpty())
      q2 = "select Result,LSL,USL from [ResultTest Query] where LimitID = " + limitId + " and " + "ResultID" + " = " + resultId
            + " and " + "Name" + " = ?" + " order by " + "Line";
    else
      return "-2" + "&" + "-2" + "&" + "-2";

    try
    {
      PreparedStatement ps = connection.prepareStatement(q2, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
      ps.setString(1, sub_test_name);
      rs = ps.executeQuery();
      if (rs.next())
      {
        low_lim = rs.getString("LSL");
        upp_lim = rs.getString("USL");
        result = rs.getString("Result");
      }
      rs.close();
      rs = null;
      ps.close();

      String valureToReturn = result + "&" + low_lim + "&" + upp_lim;
      // When no sub-test row is found, all three parts are empty and the joined text "&&" has
      // length 2, so the "-2&-2&-2" marker is returned instead. A found row, even with null
      // columns, gives at least 3 characters.
      if (valureToReturn.length() >= 3)
        return valureToReturn;
      else
        return "-2" + "&" + "-2" + "&" + "-2";
    }
    catch (SQLException ex)
    {
      Logger.getLogger(SqlLabCompounds.class.getName()).log(Level.SEVERE, null, ex);
    }
    // Reached only when the second query throws.
    return null;
  }

  @Override
  public ResultSet execute(String sql) throws SQLException
  {
    if (statement.execute(sql))
      return statement.getResultSet();
    else
    {
      return null;
    }
  }

  /**
   * Uses statement_2, so a result set held from execute stays open.
   */
  public ResultSet execute_2(String sql) throws SQLException
  {
    if (statement_2.execute(sql))
      return statement_2.getResultSet();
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
   * Both statements are closed before the connection they share.
   */
  @Override
  public void close() throws SQLException
  {
    statement.close();
    statement_2.close();
    connection.close();
  }
}
