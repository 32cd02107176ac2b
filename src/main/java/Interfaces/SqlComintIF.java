/*
 * Contract for a database helper with two recipe step lookups, each taking a recipe, a release and
 * a mode flag, plus raw SQL execute, query and update, then close.
 */
package Interfaces;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface SqlComintIF {

    public Object getStepsActualRecipeCompounds(String recipe, String release, boolean mc_mode);

    public Object getStepsActualRecipeFederalMogul(String recipe, String release, boolean mc_mode);

    public ResultSet execute(String sql) throws SQLException;

    public ResultSet query(String sql) throws SQLException;

    public int update(String sql) throws SQLException;

    public void close() throws SQLException;
}
