/*
 * Contract for listing, bulk-adding and clearing route Items.
 */
package com.jalsalio.navneet.Room;

import java.util.List;

public interface RouteDao {
    List<Item> getAll();

    void insert(List<Item> items);

    void deleteAll();
}
