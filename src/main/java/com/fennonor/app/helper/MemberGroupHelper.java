/*
 * Builds the member-group list for the current shop: two fixed localized labels plus up to six
 * saved group names, each paired with a drawable in a map keyed "memberGroup" and "memberImage".
 * All state is static and shared, so getGroupName reads whatever names the latest memberGroup call
 * left in the slots.
 */
package com.fennonor.app.helper;

import android.content.Context;

import com.fennonor.app.entity.MemberGroup;
import com.fennonor.app.entity.Shop;
import com.fennonor.mycardtoon.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberGroupHelper {
	
	/**
	 * Slot 0 is "all", slot 1 "ungrouped", slots 2..7 hold up to six saved group names; groups
	 * past the sixth are not listed.
	 */
	private static String[] groupArray = new String[8];
	/**
	 * Drawable ids by slot, rebuilt by memberArray on each memberGroup call.
	 */
	private static int[] memberImage;
	private static List<MemberGroup> list;
	private static  List<Map<String, Object>> grouplist;
	
	 public static List<Map<String, Object>> memberGroup(Context context){
		 groupArray[0] = context.getResources().getString(R.string.member_btn_all);	
		 groupArray[1] = context.getResources().getString(R.string.member_ungrouped);
		
		// Without a saved shop no groups are loaded, so slots 2..7 stay null.
		Shop shop = SharePreferenceHelper.GetShop(context);
		 if(shop !=null){
			 list = SharePreferenceHelper.getMemberGroups(context, shop.getBid());	
		 }else{
			 list =  new ArrayList<MemberGroup>();
		 }
		// Clears names left by an earlier call so a shorter group list keeps no stale entries.
		Arrays.fill(groupArray, 2, groupArray.length, null);
		for(int i=0; i<list.size() && i+2<groupArray.length; i++){
			groupArray[i+2] = list.get(i).getGroupname();
		}
		
		 grouplist = new ArrayList<Map<String, Object>>();
		 memberArray();
		 
			List<Map<String, Object>> listdetails = new ArrayList<Map<String, Object>>();

			// 添加图片时候
			for (int i = 0; i < groupArray.length; i++) {
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("memberGroup", groupArray[i]);
				m.put("memberImage", memberImage[i]);
				listdetails.add(m);
			}
			// grouplist was just replaced by an empty list, so this always returns listdetails,
			// eight maps with null names included.
			if(grouplist.size() == 0){
				grouplist = listdetails;	
			}
		 return grouplist;
	 }
	
	/**
	 * Tag n maps to slot n+1, with "-1" treated as "0": "-1" or "0" gives the ungrouped label, "1"
	 * the first saved group; a tag matching no index gives null.
	 */
	public static String getGroupName(String tag){
		String groupTagName = null;
	
		if(tag.equalsIgnoreCase("-1")){
			tag = "0";
		}
		int len = groupArray.length;
		
		for(int i =0; i<len; i++){
			if(tag.equals(i+"")){
				groupTagName = groupArray[i+1];
				break;
			}
		}
		return groupTagName;
	}
	
	 private static void memberArray(){
		 memberImage = new int[8];	
		 memberImage[0] = R.drawable.member_group0;	
		 memberImage[1] = R.drawable.member_group1;
		 memberImage[2] = R.drawable.member_group2;
		 memberImage[3] = R.drawable.member_group3;
		 memberImage[4] = R.drawable.member_group4;
		 memberImage[5] = R.drawable.member_group5;
		 memberImage[6] = R.drawable.member_group6;
		 memberImage[7] = R.drawable.member_group7;
	 }
	 
	 /**
	  * 根据标签获取颜色
	 */
	 public static int getColorRestIdFromTag(int index){
		 // Same shift as getGroupName: -1 gives member_group1 and 1..6 give member_group2..7; 0
		 // and anything else give 0.
		 if(index == -1){
			 return R.drawable.member_group1;
		 }else if(index == 1){
			 return R.drawable.member_group2;
		 }else if(index == 2){
			 return R.drawable.member_group3;
		 }else if(index == 3){
			 return R.drawable.member_group4;
		 }else if(index == 4){
			 return R.drawable.member_group5;
		 }else if(index == 5){
			 return R.drawable.member_group6;
		 }else if(index == 6){
			 return R.drawable.member_group7;
		 }else{
			 return 0;
		 }
	 }
}
