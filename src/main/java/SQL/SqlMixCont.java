/*
 * Connects to the line's SQL Server database and reads batch rows from MC_BATCHINFO and per-step
 * values from MC_MIXPARAMS_HIST, returning them in ParamList, StatsParam, FailureParam and
 * MaterialParam objects. getParam and getFailures walk batch rows on the first statement and copy
 * each row into shared fields. They then call a value method by name through reflection. That
 * method reads those fields and runs its own lookup on the second statement, so the outer result
 * set stays open. The constructor must connect before any query method is used; a failed
 * connection is only logged, which leaves the connection and statements null.
 */
package SQL;

import ForSending.FailureParam;
import ForSending.FailureRequest;
import ForSending.MaterialParam;
import ForSending.MaterialsRequest;
import ForSending.ParamList;
import ForSending.StatsParam;

import Interfaces.SqlMixContIF;

import Server.ServerGui;

import com.microsoft.sqlserver.jdbc.SQLServerException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import supplementary.GP;
import supplementary.HelpM;

/**
 * One instance serves one production line, and every MC_BATCHINFO query filters on LINE_NR.
 */
public final class SqlMixCont implements SqlMixContIF {

    private Connection connection;
    /**
     * statement runs the outer batch queries and statement_2 runs nested lookups. A JDBC Statement
     * closes its current ResultSet when it executes again, so running nested lookups on statement
     * would close the batch rows being iterated.
     */
    private Statement statement, statement_2;
    private int LINE_NR = 0;
    /**
     * Set true only after both statements are created.
     */
    private boolean connected = false;
    private Properties sql_props; 
    
    /**
     * Cached by getCurrBatchID as the newest batch ID it read.
     */
    private int curr_batch_id;
    /**
     * Starts empty so that getIfRecipeChanged can compare and trim it before any row has been
     * read.
     */
    private String curr_recipe_name = "";
    
    /**
     * id through mode hold the current batch row, written inside the getParam and getFailures
     * loops just before each reflective call. Value methods read id, and cycleTime also reads
     * order, batch and date. Outside those loops, the fields keep whatever row was set last.
     */
    private int id;
    private int length;
    private String batch;
    private String order;
    private String date;
    private int mode;
    
    /**
     * Reads host, database, user and password from GP.SQL_PROPERTIES and connects only when
     * company_name equals one of two values; any other value leaves the connection unset. A
     * connection failure is shown in ServerGui and logged, not thrown, so the object is always
     * constructed.
     */
    public SqlMixCont(int lineNr) {        
        sql_props = GP.SQL_PROPERTIES;
        this.LINE_NR = lineNr;

        Properties p = GP.MAIN_PROPERTIES;
        String company = p.getProperty("company_name");
        
        String ip = sql_props.getProperty("sql_ip"); 
        String db_name = sql_props.getProperty("db_name_non_odbc");
        String user = sql_props.getProperty("user_mixcont_db");  
        String pass = sql_props.getProperty("pass_mixcont_db");

        if (company.equals("compounds")) {
            try {
                this.kopplaUpp(ip, "1433", db_name, user, pass);
            } catch (SQLException ex) {
                ServerGui.displayMessage("connection failed: " + db_name + "  / " + ip + " / " + company + " / SqlMixCont.class");
                Logger.getLogger(SqlMixCont.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if (company.equals("federalmogul")) {
            try {
                this.kopplaUpp(ip, "1433", db_name, user, pass);
            } catch (SQLException ex) {
                ServerGui.displayMessage("connection failed: " + db_name + "  / " + ip + " / " + company + " / SqlMixCont.class");
                Logger.getLogger(SqlMixCont.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void kopplaUpp(String hostOrIp,
            String port,
            String sqlServerName,
            String userName,
            String password) throws SQLException {
        try {
            // Loads the driver class explicitly so that DriverManager can resolve the
            // jdbc:sqlserver URL.
            Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
            String connectionUrl = "jdbc:sqlserver://" + hostOrIp + ":"
                    + port + ";" + "databaseName=" + sqlServerName + ";"
                    + "user=" + userName + ";" + "password=" + password;
            try {
                this.connection = DriverManager.getConnection(connectionUrl);
                // scrollable cursors, so result sets can be moved through freely
                this.statement = this.connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
                        ResultSet.CONCUR_UPDATABLE);
                this.statement_2 = this.connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
                        ResultSet.CONCUR_UPDATABLE);
                // Reached only when the connection and both statements were created without an
                // exception.
                connected = true;
            } catch (SQLServerException e) {
                Logger.getLogger(SqlMixCont.class.getName()).log(Level.SEVERE, null, e);
            }
        } catch (ClassNotFoundException e1) {
            Logger.getLogger(SqlMixCont.class.getName()).log(Level.SEVERE, null, e1);
        }

    }

    /*
     * connect through the JDBC-ODBC bridge to an ODBC data source
     */
    private void kopplaUpp_scrollable_cursor_odbc_acess(String access_db_name) throws SQLException {
        // Takes user and pass from sql_props with defaults when those keys are absent. It uses the
        // same two-statement setup as kopplaUpp.
        try {
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
            String connectionUrl = "jdbc:odbc:" + access_db_name;
            try {
                this.connection = DriverManager.getConnection(connectionUrl,
                        this.sql_props.getProperty("user", "mixcont"),
                        this.sql_props.getProperty("pass", "<password>"));

                // scrollable cursors, so result sets can be moved through freely
                this.statement = this.connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                this.statement_2 = this.connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                connected = true;
            } catch (SQLServerException e) {
                Logger.getLogger(SqlMixCont.class.getName()).log(Level.SEVERE, null, e);
            }
        } catch (ClassNotFoundException e1) {
            // A missing bridge driver is printed to standard output rather than logged, and the
            // connection stays unset.
            System.out.println("Databas-driver hittades ej: " + e1);
        }
    }
    
    /**
     * Returns the highest MC_BATCHINFO ID for this line, or -1 when there are no rows or an SQL
     * error occurs.
     */
    public int getCurrBatchID() {
        int nr_records = 1;

        try {
            // "top 1 ... order by ID desc" picks the newest row; for example, IDs 10, 11 and 12
            // give 12.
            ResultSet rs = this.execute("select top " + nr_records + " " + "ID"
                    + "," + "LINE"
                    + " from " + "MC_BATCHINFO"
                    + " where " + "LINE" + " = " + this.LINE_NR
                    + " order by " + "ID" + " desc");

            if (!rs.next()) {
                return -1;
            }
            
            this.curr_batch_id = rs.getInt("ID");
            rs.close();
            return this.curr_batch_id;

        } catch (SQLException ex) {
            Logger.getLogger(SqlMixCont.class.getName()).log(Level.SEVERE, null, ex);
            return -1;
        }

    }
    public String getCurrRecipeName() {
        return curr_recipe_name;
    }


    /**
     * A batch counts as new only when it differs from the last recalculated one and its STEPTYPE 6
     * PARAM36 equals 2. For example, batchId 12 with last_recalculated_batch_id 11 and PARAM36 of
     * 2.0 gives true.
     */
    public boolean getIfNewBatchArrived(int batchId, int last_recalculated_batch_id) {
        if (batchId == last_recalculated_batch_id) return false; //this batch is already counted
                
        // A missing row comes back as "-2" and parses to -2.0, so it yields false. An SQL NULL
        // reads as 0.0 and also yields false.
        double val = Double.parseDouble(getValueSingleParam("PARAM36", 6, 1, batchId));

        if (val == 2) return true;
        
        return false;
    }

    private boolean getIfBatchIsRecalculated(int batchId) {
        // Same PARAM36 test as getIfNewBatchArrived, but without the comparison against an already
        // counted batch.
        double val = Double.parseDouble(getValueSingleParam("PARAM36", 6, 1, batchId));

        if (val == 2)  return true;
        
        return false;
    }
    
    /**
     * Stores the newest batch's RECIPEID for this line in curr_recipe_name, which
     * getCurrRecipeName then returns. The result is true only for a non-blank name that differs
     * from prev_recipe_name.
     */
    public boolean getIfRecipeChanged(String prev_recipe_name) {
        int nr_records = 1;
        try {
            ResultSet rs = this.execute("select top " + nr_records + " " + "RECIPEID"
                    + "," + "ID"
                    + "," + "LINE"
                    + " from " + "MC_BATCHINFO"
                    + " where " + "LINE" + " = " + this.LINE_NR
                    + " order by " + "ID" + " desc");

            // When there is no row, curr_recipe_name keeps its earlier value, so the comparison
            // uses the last name seen.
            if (rs.next()) {
                curr_recipe_name = rs.getString("RECIPEID");
                rs.close();
            }
            
            // A blank name never counts as a change; for example, prev "A" and current "  " give
            // false.
            if (curr_recipe_name.equals(prev_recipe_name) || curr_recipe_name.trim().length() <= 0) return false;
            
            return true;
            
        } catch (SQLException ex) {
            Logger.getLogger(SqlMixCont.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        
    }

    /**
     * Returns the newest N barcode scans from MC_BARCODES, newest date_scan first, as
     * MaterialParam entries. The recipe is read but does not filter the query. On an SQL error,
     * rows already added stay in the list.
     */
    public Object getMaterials(Object obj) {
        MaterialsRequest mr = (MaterialsRequest) obj;
        mr.getRecipe();
        
        int nr_records = mr.getNrRecordsToAquire();
        String q = "select top " + nr_records + " * "
                + "from " + "MC_BARCODES"
                + " order by " + "date_scan"
                + " desc";
        
        ArrayList<Object> materials_list = new ArrayList<Object>();
        ParamList paramList = new ParamList(materials_list);
        
        try {
            ResultSet rs = this.execute(q);
            while (rs.next()) {
                String lot = rs.getString("lot");
                String part = rs.getString("part");
                String date_scan = rs.getString("date_scan");
                String date_recieve = rs.getString("date_recieve");
                materials_list.add(new MaterialParam(lot, part, date_recieve, date_scan));
            }
        } catch (SQLException ex) {
            Logger.getLogger(SqlMixCont.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return paramList;
    }

    public Object getParam(String queryInfo, int client_id) throws NoSuchMethodException, 
                        IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        
        // Expects the format "recipe;methodName;count"; for example, "R1;cycleTime;50" reads the
        // 50 newest R1 batches on this line and calls cycleTime() once per batch. Fewer than three
        // parts throw ArrayIndexOutOfBoundsException.
        String[] params = queryInfo.split(";");
        String recipe = params[0];
        String parmeter = params[1];
        String nr_records = params[2];

        ResultSet rs = null;
        
        try {
            String q = "select top " + Integer.parseInt(nr_records) + " "
                    + "ID" + ","
                    + "BATCHNO" + ","
                    + "ARBEITSREF" + ","
                    + "PROD_DATE" + ","
                    + "PROD_LENGTH" + ","
                    + "PROD_MODE"
                    + " from " + "MC_BATCHINFO"
                    + " where " + "RECIPEID" + " = " + "'" + escapeSql(recipe) + "'"
                    + " and " + "LINE" + " = " + this.LINE_NR
                    + " order by " + "PROD_DATE" + " desc";
            rs = this.execute(q);

            ArrayList<Object> dataSet = new ArrayList<Object>();
            while (rs.next()) {
                String value = "";
                // These field writes must come before the invoke, because the invoked method reads
                // the current row from them.
                id = rs.getInt("ID");
                batch = "" + rs.getInt("BATCHNO");
                order = rs.getString("ARBEITSREF");
                date = HelpM.removeMillisecondsFromDate(rs.getString("PROD_DATE"));
                length = rs.getInt("PROD_LENGTH");
                mode = rs.getInt("PROD_MODE");

                // calls the method of this class whose name was requested
                Method m = findValueMethod(parmeter);
                value = (String) m.invoke(this);

                dataSet.add(new StatsParam(value, recipe, order, batch, date, mode));
            }
            // close immidietly ResultSet after use
            rs.close();
            rs = null;
            
            // The list is tagged with the requested parameter name. A non-numeric count or an SQL
            // error instead leads to the null return below.
            return new ParamList(dataSet, parmeter);
            
        } catch (SQLException | NumberFormatException ex) {
            Logger.getLogger(SqlMixCont.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return null;
    }

    /**
     * Gives the seconds between this batch's start and the start of the next batch number in the
     * same order. For example, order A batch 7 at 10:00:00 and batch 8 at 10:03:30 give "210". It
     * returns "-2" when there is no next batch, when the gap exceeds 20 minutes, or on an SQL
     * error.
     */
    public String cycleTime() {
        ResultSet rs = null;
        String q;
        q = "select " + "PROD_DATE" + ",";
        q = q + "ARBEITSREF" + ",";
        q = q + "BATCHNO";
        q = q + " from " + "MC_BATCHINFO";
        q = q + " where " + "ARBEITSREF" + " = " + "'" + escapeSql(this.order) + "'";
        // batch holds BATCHNO as a string, so it is parsed back to find the next number.
        q = q + " and " + "BATCHNO" + " = " + (Integer.parseInt(this.batch) + 1);

        try {
            // Uses statement_2 because getParam's result set on statement is still open.
            rs = this.execute_2(q);
            if (!rs.next()) {
                // next batch not existing
                return "-2";
            }
            String start_of_current_batch = date;
            String start_of_next_bacth = HelpM.removeMillisecondsFromDate(rs.getString("PROD_DATE"));
            
            int diff_in_minutes = HelpM.findDiffBetweenTwoDates(start_of_current_batch, start_of_next_bacth, 2);
            int diff_in_seconds = 0;
            // A gap of exactly 20 minutes is still accepted; 21 minutes is rejected.
            if (diff_in_minutes > 20) {
                // next batch does not follow within 20 minutes
                return "-2";
            }
            diff_in_seconds = HelpM.findDiffBetweenTwoDates(start_of_current_batch, start_of_next_bacth, 1);
            return "" + diff_in_seconds;
        } catch (SQLException ex) {
            Logger.getLogger(SqlMixCont.class.getName()).log(Level.SEVERE, null, ex);
            return "-2";
        }

    }

    /**
     * Sums PARAM1 to PARAM8 of the STEPTYPE 18 row for the current id, with
     * HelpM.takeValueBeforeComma applied to each value. The result is printed as a double, or as
     * "-2.0" when no row matches.
     */
    public String mixingStepsDuration() {
        // STEPTYPE = 18
         String [] params = {"PARAM1", "PARAM2", "PARAM3", "PARAM4",
                        "PARAM5", "PARAM6", "PARAM7", "PARAM8"};
        return ""+getValueMultipleParams(params, 18, 2);    
    }

    /**
     * Sums every fourth column of the STEPTYPE 12 row, using HelpM.takeValueAfterComma on each
     * value (return mode 3).
     */
    public String feedingStepsDuration() {
        // STEPTYPE = 12
        String [] params = {"PARAM4", "PARAM8", "PARAM12", "PARAM16", "PARAM20",
                            "PARAM24", "PARAM28", "PARAM32"};
        
        return ""+getValueMultipleParams(params, 12, 3);
    }

    /**
     * Mode 1 returns the full double as text, for example "45.5". It returns "-2" when no STEPTYPE
     * 16 row exists for id.
     */
    public String mlMooneyLike() {
        // STEPTYPE = 16
        return ""+getValueSingleParam("PARAM2", 16,1, id);
    }

    public String dispersionPoint() {
        // STEPTYPE = 16
        return ""+getValueSingleParam("PARAM22", 16, 1, id);
    }

    public String finalRamPosition() {
        // STEPTYPE = 16
        return ""+getValueSingleParam("PARAM5", 16,1, id);
    }

    /**
     * Returns a String and is declared here, so findValueMethod accepts it as a requested
     * parameter name.
     */
    public String testValue() {
        // random value for testing
        return HelpM.createRandomValue();
    }
    
    public String testValue2() {
        // random value for testing
        return HelpM.createRandomValue();
    }
    ///////// failures ///////////
    public Object getFailures(Object obj, int client_id) throws NoSuchMethodException, 
                        IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // The request supplies the failure method names, the row count and the recipe. Each of the
        // newest N batches of the recipe on this line gets a FailureParam holding every named
        // method's result.
        FailureRequest fr = (FailureRequest) obj;
        ArrayList<String> failure_list = fr.getFailuresList();
        String nr_records = fr.getNrRecords();
        String recipe = fr.getRecipe();
        FailureParam failure_param = null;
        
        try {
            String qq;
            qq = "select top " + Integer.parseInt(nr_records) + " "
                    + "PROD_DATE" + ","
                    + "ARBEITSREF" + ","
                    + "BATCHNO" + ","
                    + "ID" + ","
                    + "PROD_MODE";
            qq = qq + " from " + "MC_BATCHINFO";
            qq = qq + " where " + "RECIPEID" + "=" + "'" + escapeSql(recipe) + "'";
            qq = qq + " and " + "LINE" + " = " + this.LINE_NR;
            qq = qq + " order by " + "PROD_DATE" + " desc";

            ResultSet rs = this.execute(qq);
            ArrayList<Object> dataSet = new ArrayList<Object>();

            while (rs.next()) {
                // The local date, order and batch shadow the fields, so this loop updates only id
                // and mode in the shared row state that invoked methods read.
                String date = HelpM.removeMillisecondsFromDate(rs.getString("PROD_DATE"));
                String order = rs.getString("ARBEITSREF");
                int batch = rs.getInt("BATCHNO");
                id = rs.getInt("ID");
                mode = rs.getInt("PROD_MODE");
                //create object
                failure_param = new FailureParam("" + id, mode, recipe, order, "" + batch, date);

                for (String failure : failure_list) {
                    // calls the method of this class named by the failure
                    Method m = findValueMethod(failure);
                    // Each failure method runs its lookup on statement_2 while rs on statement
                    // stays open.
                    failure_param.addFailure(failure, (String) m.invoke(this));
                }
                dataSet.add(failure_param);
            }
            // close immidietly ResultSet after use
            rs.close();
            rs = null;
            
            return new ParamList(dataSet);
            
        } catch (SQLException | NumberFormatException ex) {
            Logger.getLogger(SqlMixCont.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return null;
    }

    /**
     * Mode 2 keeps only HelpM.takeValueBeforeComma of PARAM40.
     */
    public String motorStopFailure() {
        // STEPTYPE = 16
        return ""+getValueSingleParam("PARAM40", 16, 2, id);
    }

    public String ramPositionFailure() {
        // STEPTYPE = 16
        return ""+getValueSingleParam("PARAM23", 16,1, id);
    }

    public String signalDistortionFailure() {
        // STEPTYPE = 16
        return ""+getValueSingleParam("PARAM38", 16,2, id);
    }

    public String slidingFailure() {
        // STEPTYPE = 16
        String[] params = {"PARAM30", "PARAM31", "PARAM32", "PARAM33",
            "PARAM34", "PARAM35", "PARAM36", "PARAM37"};
        // Sums PARAM30 to PARAM37 of the STEPTYPE 16 row, each passed through
        // HelpM.takeValueBeforeComma.
        return ""+getValueMultipleParams(params, 16, 2);
    }
    
    /////// end failures /////////
    
    // returns "-2" when no row is found and "-1" for an unknown return_mode
    private String getValueSingleParam(String PARAM, int step_type, int return_mode, int id) {
        // PARAM, step_type and id are put into the SQL unquoted; every caller shown passes a
        // literal column name.
        ResultSet rs = null;

        String q;
        q = "select ";
        q = q + PARAM;
        q = q + " from ";
        q = q + "MC_MIXPARAMS_HIST";
        q = q + " where ";
        q = q + "STEPTYPE" + " = " + step_type;
        q = q + " and ";
        q = q + "IDBATCHINFO" + " = " + id;

        try {
            // statement_2 lets this query run while a result set of statement is still open
            rs = this.execute_2(q);
            // Only the first matching row is read if several share the step type and batch.
            if (!rs.next()) {
                return "-2";
            }

            // getDouble returns 0 for SQL NULL, so a NULL column gives "0.0" rather than "-2".
            Double value = rs.getDouble(PARAM);
            // close immidietly ResultSet after use
            rs.close();
            rs = null;

            // An unknown return_mode still closes the result set, then falls through to "-1".
            if (return_mode == 1) {
                return "" + value;
            } else if (return_mode == 2) {
                return "" + HelpM.takeValueBeforeComma(value);
            } else if (return_mode == 3) {
                return "" + HelpM.takeValueAfterComma(value);
            }

        } catch (SQLException ex) {
            Logger.getLogger(SqlMixCont.class.getName()).log(Level.SEVERE, null, ex);
            return "-2";
        }

        return "-1"; //means error
    }

    /**
     * Uses the first row matching step_type and the field id. An unknown return_mode adds -1 per
     * column, so eight columns give -8.0. It returns -2.0 when there is no row or on an SQL error.
     */
    private Double getValueMultipleParams(String[] params, int step_type, int return_mode) {
        ResultSet rs = null;
        double value_sum = 0;
        
        String q = buildQuery(params, step_type);

        try {
            rs = this.execute_2(q);
            
            if (rs.next()) {
                for (int i = 0; i < params.length; i++) {
                    Double value = rs.getDouble(params[i]);

                    String val = "";
                    if (return_mode == 1) {
                        val = "" + value;
                    } else if (return_mode == 2) {
                        val = "" + HelpM.takeValueBeforeComma(value);
                    } else if (return_mode == 3) {
                        val = "" + HelpM.takeValueAfterComma(value);
                    } else {
                        val = "-1"; //means error
                    }

                    // Each converted value is parsed back from its string form before being added.
                    value_sum = value_sum + Double.parseDouble(val);
                }
                // close immidietly ResultSet after use
                rs.close();
                rs = null;

                return value_sum;
            }
        } catch (SQLException ex) {
            Logger.getLogger(SqlMixCont.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return -2.0;
    }

    /**
     * For example, {"PARAM1","PARAM2"} with 18 gives "select PARAM1,PARAM2 from MC_MIXPARAMS_HIST
     * where STEPTYPE = 18 and IDBATCHINFO = " followed by the field id, read at build time.
     */
    private String buildQuery(String[] params, int step_type) {
        String q = "select ";
        
        for (int i = 0; i < params.length; i++) {
            if (i < params.length - 1) {
                q = q + params[i] + ",";
            } else {
                q = q + params[i];
            }
        }
        
        q = q + " from MC_MIXPARAMS_HIST where STEPTYPE = " + step_type + " and " + "IDBATCHINFO" + " = " + id;
        return q;
    }

    // looks up a public no-argument method of this class that returns a String value
    private Method findValueMethod(String name) throws NoSuchMethodException {
        // getMethod also finds inherited public methods, so "toString" resolves to Object's and is
        // rejected by the class check. "close" is rejected because it does not return String,
        // while "getCurrRecipeName" passes both checks.
        Method m = this.getClass().getMethod(name);
        if (m.getDeclaringClass() != SqlMixCont.class || m.getReturnType() != String.class) {
            throw new NoSuchMethodException(name);
        }
        return m;
    }

    // doubles single quotes so the value stays inside an SQL string literal
    private static String escapeSql(String value) {
        // For example, a'b becomes a''b.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns null when the SQL produced an update count. Running it closes any result set still
     * open from statement.
     */
    public ResultSet execute(String sql) throws SQLException {
        if (this.statement.execute(sql)) {
            return this.statement.getResultSet();
        }
        
        return null;
    }
    
    // used for concuring execution
    public ResultSet execute_2(String sql) throws SQLException {
        // Runs on the second statement, leaving the result set of execute open.
        if (this.statement_2.execute(sql)) {
            return this.statement_2.getResultSet();
        }
        return null;
    }
    
    public ResultSet query(String sql) throws SQLException {
        // Shares statement with execute, so it also closes any result set still open from it.
        return this.statement.executeQuery(sql);
    }
    
    public int update(String sql) throws SQLException {
        // Returns the affected row count; it shares statement, with the same closing effect as
        // execute.
        return this.statement.executeUpdate(sql);
    }
    
    public void close() throws SQLException {
        // Closes both statements before the connection they belong to.
        this.statement.close();
        this.statement_2.close();
        this.connection.close();
    }
}
