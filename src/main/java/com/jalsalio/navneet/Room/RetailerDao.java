/*
 * Contract for listing, bulk-adding and clearing Retailer rows.
 */
package com.jalsalio.navneet.Room;

import java.util.List;

public interface RetailerDao {
    List<Retailer> getAll();

    void insert(List<Retailer> items);

    void deleteAll();
}
