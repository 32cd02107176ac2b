/*
 * A serializable request: the names of the failures wanted, how many records, and the recipe, all
 * fixed at construction.
 */
package ForSending;

import java.io.Serializable;
import java.util.ArrayList;

//Asks for the named failure values of the last batches of a recipe
public class FailureRequest implements Serializable {

    private static final long serialVersionUID = 1L;
    private final ArrayList<String> failures;
    /**
     * The record count is kept as text, just as it was passed in.
     */
    private final String nr_records;
    private final String recipe;

    public FailureRequest(ArrayList<String> failures, String nr_records, String recipe) {
        this.failures = failures;
        this.nr_records = nr_records;
        this.recipe = recipe;
    }

    public ArrayList<String> getFailuresList() {
        return failures;
    }

    public String getNrRecords() {
        return nr_records;
    }

    public String getRecipe() {
        return recipe;
    }
}
