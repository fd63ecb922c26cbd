/*
 * Contract for listing CheckIn rows, adding them and deleting one by key.
 */
package com.jalsalio.navneet.Room;

import java.util.List;

public interface CheckInDao {
    List<CheckIn> getAll();

    void insert(CheckIn... users);

    void deleteById(int id);
}
