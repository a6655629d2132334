/*
 * Checks the city picker's queries in AreaCityBLL against the bundled city table under
 * Robolectric: the full list, a one-character search, and lookups by name and by city id.
 */
package com.fennonor.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fennonor.app.entity.City;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The city picker's queries over the bundled city table.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaCityBLLTest {

	@Test
	public void fullListLeadsWithTheLocatedRowAndSearchLeavesItOut() {
		AreaCityBLL bll = new AreaCityBLL();
		List<City> all = bll.searchAllCityList("");
		// With an empty key the list has 34 rows and starts with a row whose province id is 0; the
		// search below and getCityByCityId(0) show that this row is not a real city.
		assertEquals(0, all.get(0).getProvinceid());
		assertEquals("北京市", all.get(5).getCityname());
		assertEquals(34, all.size());

		List<City> found = bll.searchAllCityList("广");
		assertEquals(1, found.size());
		assertEquals(5, found.get(0).getProvinceid());
	}

	@Test
	public void lookupsFindTheRealCityRow() {
		AreaCityBLL bll = new AreaCityBLL();
		City shenzhen = bll.getCityByName("深圳");
		assertEquals(6, shenzhen.getCityid());
		assertEquals(5, shenzhen.getProvinceid());

		City beijing = bll.getCityByCityId(1);
		assertEquals("北京市", beijing.getCityname());
		assertEquals(1, beijing.getProvinceid());

		assertNull(bll.getCityByName("火星"));
		assertNull(bll.getCityByCityId(0));
	}
}
