/*
 * Looks up City rows in the application's shared FinalDb by building SQL where-clauses from a name
 * prefix or a city id. The database handle is taken once in the constructor. If it was null then,
 * searchAllCityList returns an empty list and the two single-city lookups return null without
 * touching storage. Names pass through escapeSql before being spliced into LIKE clauses.
 */
package com.fennonor.app.db;

import android.util.Log;

import com.fennonor.app.entity.City;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.mycardtoon.activity.MyCardToonApplication;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class AreaCityBLL {

	private FinalDb db;
	
	private static final String TAG = "AreaCityBLL";
	
	public AreaCityBLL()
	{
		if(MyCardToonApplication.getInstance().shareDb != null){
			db = MyCardToonApplication.getInstance().shareDb;
		}
	}
	
	// Doubles single quotes so the value cannot break out of the SQL string literal
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	public List<City> searchAllCityList(String cityname){
		String strwhere = "";
		// A null or empty name leaves strwhere empty, so neither the name filter nor the
		// provinceid filter is applied.
		if(StringUtils.isNotEmpty(cityname)){
			strwhere = " cityname LIKE '"+escapeSql(cityname)+"%' AND provinceid <> 0 ";
		}
		String strorderby = " index_keys ";
		if(db != null){
			return db.findAllByWhereOrderByAsc(City.class,strwhere,strorderby);
		}else{
			return new ArrayList<City>();
		}
	}
	
	public City getCityByName(String cityname){
		// The trailing % makes this a prefix match, so "Shen" matches every city whose name starts
		// with it.
		String strwhere = " cityname LIKE '"+escapeSql(cityname)+"%' AND provinceid > 0 ";
		String strorderby = " provinceid ";
		if(db != null){
			List<City> tmpList = db.findAllByWhere(City.class,strwhere,strorderby);
			// When several cities share the prefix, the first row after ordering by provinceid is
			// returned.
			if(tmpList.size() > 0){
				City tmpCity = tmpList.get(0);
				Log.i(TAG, "cityname = "+tmpCity.getCityname()+" provinceid = "+tmpCity.getProvinceid()+" cityid = "+tmpCity.getCityid());
				return tmpList.get(0);
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	
	public City getCityByCityId(int cityid){
		// cityid is an int, so it is concatenated without quotes.
		String strwhere = " cityid = "+cityid+" AND provinceid > 0 ";
		String strorderby = " provinceid ";
		if(db != null){
			List<City> tmpList = db.findAllByWhere(City.class,strwhere,strorderby);
			if(tmpList.size() > 0){
				return tmpList.get(0);
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
}
