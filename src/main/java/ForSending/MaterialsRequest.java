/*
 * Immutable serializable request carrying a recipe name and a record count, both fixed at
 * construction and read back through two getters.
 */
package ForSending;

import java.io.Serializable;

//Asks for the last scanned materials
public class MaterialsRequest implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String recipe;
    private final int nr_records;

    public MaterialsRequest(String recipe, int nr_records) {
        this.recipe = recipe;
        this.nr_records = nr_records;
    }

    public String getRecipe() {
        return recipe;
    }

    /**
     * Returns the count given to the constructor; nothing here checks it for zero or negative
     * values.
     */
    public int getNrRecordsToAquire() {
        return nr_records;
    }
}
