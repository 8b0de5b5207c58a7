/*
 * A financer as the backend lists it: an id and a display name.
 */
package com.emi.app.model.financer;

public class FinancerItem {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
