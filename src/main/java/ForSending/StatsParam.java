/*
 * Immutable serializable record that ties one parameter value to the recipe, order, batch, date
 * and int mode it was taken from; the constructor sets all six fields and the getters return them
 * unchanged.
 */
package ForSending;

import java.io.Serializable;

//The value of a parameter for one batch
public class StatsParam implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Kept as a string, so callers needing a number must parse it themselves.
     */
    private final String value;
    private final String recipe;
    private final String order;
    private final String batch;
    private final String date;
    /**
     * Stored and returned as given; nothing here restricts its range.
     */
    private final int mode;

    public StatsParam(String value, String recipe, String order, String batch, String date, int mode) {
        this.value = value;
        this.recipe = recipe;
        this.order = order;
        this.batch = batch;
        this.date = date;
        this.mode = mode;
    }

    public String getValue() {
        return value;
    }

    public String getRecipe() {
        return recipe;
    }

    public String getOrder() {
        return order;
    }

    public String getBatch() {
        return batch;
    }

    public String getDate() {
        return date;
    }

    public int getMode() {
        return mode;
    }
}
