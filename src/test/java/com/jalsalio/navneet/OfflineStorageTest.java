package com.jalsalio.navneet;

import android.content.ContentValues;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.jalsalio.navneet.Room.CheckIn;
import com.jalsalio.navneet.Room.CheckInDao;
import com.jalsalio.navneet.Room.SEDatabase;
import com.jalsalio.navneet.util.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OfflineStorageTest {

	@Test
	public void checkInIsStoredListedAndDeleted() {
		RoomDatabase.Builder<SEDatabase> builder = Room.databaseBuilder(RuntimeEnvironment.getApplication(), SEDatabase.class, "eSenseSFAS-db");
		builder.allowMainThreadQueries();
		CheckInDao dao = builder.build().getCheckInDao();
		CheckIn visit = new CheckIn();
		visit.setRequest("80");
		visit.setUserName("se01");
		visit.setOutId("OUT7");
		visit.setLatitude("19.07");
		visit.setLongitude("72.87");
		visit.setInOutFlag("IN");
		visit.setIsOfflineFlag("Y");
		visit.setMobileTime("16-12-2026 09:30:00");
		dao.insert(visit);

		List<CheckIn> stored = dao.getAll();
		assertEquals(1, stored.size());
		CheckIn row = stored.get(0);
		assertEquals("80 se01 OUT7 19.07 72.87 IN Y 16-12-2026 09:30:00", row.getRequest2() + " " + row.getUserName2() + " " + row.getOutId() + " "
				+ row.getLatitude() + " " + row.getLongitude() + " " + row.getRequest() + " " + row.getUserName() + " " + row.getMobileTime());

		dao.deleteById(row.getChInNo());
		assertTrue(dao.getAll().isEmpty());
	}

	@Test
	public void pendingOrderIsStoredAndReadBackWithItsProducts() throws Exception {
		DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		db.createDatabase();
		db.open();
		ContentValues order = new ContentValues();
		order.put("order_date", "16/12/2026");
		order.put("delivary_date", "18/12/2026");
		order.put("remarks", "urgent");
		order.put("outlet_name", "Shree Stores");
		order.put("outlet_id", "OUT7");
		order.put("isnew", "New");
		order.put("order_id", "");
		long orderRow = db.insert("tblorder", null, order);
		for (String[] line : new String[][] {{"P11", "3", "D1"}, {"P12", "5", "D2"}}) {
			ContentValues product = new ContentValues();
			product.put("order_id", "" + orderRow);
			product.put("product_id", line[0]);
			product.put("product_qty", line[1]);
			product.put("scheme_id", "");
			product.put("distributor_id", line[2]);
			db.insert("product", null, product);
		}
		db.close();

		// read back by column position, as the home screen's pending-order sync does
		db.openDatabase();
		ArrayList<ArrayList<String>> orders = db.executeQuery("SELECT * FROM tblorder;", null);
		assertEquals(Arrays.asList("" + orderRow, "16/12/2026", "18/12/2026", "urgent", "OUT7", "New", "Shree Stores", ""), orders.get(0));
		ArrayList<ArrayList<String>> products = db.executeQuery("SELECT * FROM product WHERE order_id='" + orderRow + "';", null);
		assertEquals(2, products.size());
		assertEquals(Arrays.asList("P12", "", "5", "D2"), products.get(1).subList(2, 6));
		db.delete("tblorder", null, null);
		db.delete("product", null, null);
		db.close();
	}
}
