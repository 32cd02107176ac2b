/*
 * Contract for a lab database helper: look up a recipe's test codes or a lab parameter, run raw
 * SQL, then close.
 */
package Interfaces;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface SqlLab {

    public Object getLabTestCodesRecipe(String recipe);

    public Object getLabParameter(String queryInfo);

    public ResultSet execute(String sql) throws SQLException;

    public ResultSet query(String sql) throws SQLException;

    public int update(String sql) throws SQLException;

    public void close() throws SQLException;
}
