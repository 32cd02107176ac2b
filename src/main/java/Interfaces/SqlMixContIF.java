/*
 * Contract for a mixer database helper that reports the current batch id and recipe name, tells
 * whether a newer batch or another recipe has appeared since given values, fetches materials,
 * parameters and failures for a client, and runs raw SQL until close.
 */
package Interfaces;

import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface SqlMixContIF {

    public int getCurrBatchID();

    public String getCurrRecipeName();

    public boolean getIfNewBatchArrived(int batchId, int last_recalculated_batch_id);

    public boolean getIfRecipeChanged(String prev_recipe_name);

    public Object getMaterials(Object obj);

    public Object getParam(String queryInfo, int client_id) throws NoSuchMethodException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException;

    public Object getFailures(Object obj, int client_id) throws NoSuchMethodException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException;

    public ResultSet execute(String sql) throws SQLException;

    public void close() throws SQLException;
}
