/*
 * Exercises DataStoreOpt.getInstance: a missing key reads null and update stores a value without a
 * prior create. Create then keeps the existing value, a new "ArrayList" entry reads as an empty
 * list, and updating with null makes the key read null again.
 */
package com.gallabex.cmnobject.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

public class DataStoreOptTest {

	@Test
	public void updateWorksWithoutCreateAndCreateKeepsAStoredValue() {
		// Keys are prefixed with the test class name to keep them apart from other keys in the
		// same store.
		DataStoreOpt store = DataStoreOpt.getInstance();
		assertNull(store.getDataStore("DataStoreOptTest_unknown"));

		store.updateDataStore("DataStoreOptTest_session", "abc");
		assertEquals("abc", store.getDataStore("DataStoreOptTest_session"));
		store.createDataStore("DataStoreOptTest_session", "Object");
		// This read goes through a fresh getInstance call, so both calls must reach the same
		// store.
		assertEquals("abc", DataStoreOpt.getInstance().getDataStore("DataStoreOptTest_session"));

		store.createDataStore("DataStoreOptTest_list", "ArrayList");
		assertEquals(new ArrayList<Object>(), store.getDataStore("DataStoreOptTest_list"));
		store.updateDataStore("DataStoreOptTest_session", null);
		assertNull(store.getDataStore("DataStoreOptTest_session"));
	}
}
