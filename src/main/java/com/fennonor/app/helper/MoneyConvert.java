/*
 * Spells an amount as capital digits with units, both picked by index from two string resources;
 * the String overload parses and the double overload does the work.
 */
package com.fennonor.app.helper;

import android.content.Context;

import com.fennonor.mycardtoon.activity.R;

/**
 * 将数字转换为中文的类
 *
 */
public class MoneyConvert {
	Context context;

	public MoneyConvert(Context context) {
		this.context = context;
	}

	public String convertToCapitalMoney(String moneyStr) {
		double money = 0;
		// Unparseable input is treated as 0.
		try {
			money = Double.parseDouble(moneyStr);
		} catch (Exception ex) {

		}
		return convertToCapitalMoney(money);
	}

	public String convertToCapitalMoney(double moneyValue) {
		// Adding 0.005 makes the later truncations round to the nearest cent.
		double money = moneyValue + 0.005;
		
		String Result = "";
		String capitalLetter = context.getResources().getString(R.string.capital_letter);
		String moneytaryUnit = context.getResources().getString(R.string.capital_currency);
		
		int integer = (int) money;
		int point = (int) ((money - (float) integer) * 100);
		if(integer == 0){
			Result = context.getResources().getString(R.string.recharge_zero_circle);
		}
		int i = 1;
		int tempValue = 0;
		// Digits are prepended from the ones place with unit index starting at 2, so 12.34 gives
		// digit 1, unit 3, digit 2, unit 2.
		while (integer > 0) {
			tempValue = integer % 10;
			String tempCapital = capitalLetter.substring(tempValue,
					tempValue + 1);
			String tempUnit = moneytaryUnit.substring(i + 1, i + 2);

			Result = tempCapital + tempUnit + Result;
			integer = integer / 10;
			i++;
		}

		tempValue = point / 10;
		i = 1;
		// Then tenths take unit 1 and hundredths unit 0.
		while (i > -1) {
			String tempCapital = capitalLetter.substring(tempValue,
					tempValue + 1);
			String tempUnit = moneytaryUnit.substring(i, i + 1);
			Result += (tempCapital + tempUnit);
			tempValue = point % 10;
			i--;
		}

		return Result;
	}
}
