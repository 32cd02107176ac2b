/*
 * Holds one batch's id, mode, recipe, order, batch and date, set once, plus a map of failure
 * values that grows through addFailure. It is serializable so it can be sent between client and
 * server.
 */
package ForSending;

import java.io.Serializable;
import java.util.LinkedHashMap;

//Failure values of one batch, by failure name
public class FailureParam implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String id;
    private final int mode;
    private final String recipe;
    private final String order;
    private final String batch;
    private final String date;
    /**
     * Keeps the order in which failures were added; adding a name twice replaces its value.
     */
    private final LinkedHashMap<String, String> failures = new LinkedHashMap<String, String>();

    public FailureParam(String id, int mode, String recipe, String order, String batch, String date) {
        this.id = id;
        this.mode = mode;
        this.recipe = recipe;
        this.order = order;
        this.batch = batch;
        this.date = date;
    }

    public void addFailure(String name, String value) {
        failures.put(name, value);
    }

    public LinkedHashMap<String, String> getFailures() {
        // Returns the live map, so changes made through it show in this object.
        return failures;
    }

    public String getId() {
        return id;
    }

    public int getMode() {
        return mode;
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
}
