package com.fennonor.app.helper;

import android.content.Context;
import android.content.res.Configuration;

import com.fennonor.app.constant.Constant;

import java.util.Locale;

/**
 * Set the Language Chinese
 *
 */
public class LanguageHelper {
	
	/**
	 * Bit flags combined in the saved "LanguageType" int; a value of 3 means both languages are
	 * offered.
	 */
	private final static int ZH = 0x01;
	private final static int EN = 0x02;
	
	public static String languaneString ="";
	
	public  static boolean isContainerLanguage(int languageType,int lanuageEnum)
	{
		// True when any bit of lanuageEnum is set in languageType, e.g. (3 & 0x02) > 0 is true.
		return (languageType & lanuageEnum)>0;
	}
	
	/**
	 * Compares the given language with the saved or system language and
	 * switches to that one if they differ.
	 * return true if the given language is already the one in use
	 * @param context
	 * @param language
	 * @return
	 */
	public static boolean checkLanguage(Context context,String language){
		boolean isSame = false;
		boolean isExistTwo = getAppLanguage(context);
		String language_Pre = SharePreferenceHelper.getStringValue(context, "Language");
		String localLanguage = "";
		
		if(java.util.Locale.getDefault() != null){
			localLanguage = java.util.Locale.getDefault().getLanguage().toLowerCase();
		}
		// The saved choice only counts when both languages are offered; otherwise the system
		// locale decides.
		if(language_Pre.length() >0 && isExistTwo){
			if(language_Pre.equals(language)){
				isSame = true ;
			}else{
				language = language_Pre;
			}
		}else{
			if(localLanguage.equals(language)){
				isSame = true ;
			}else{
				language = localLanguage;
			}
		}
		
		// When the given language differs, the saved or system language is applied instead of the
		// given one.
		if(isSame == false)
		{
			languaneString = language;
			setLanguage(language, context);
		}
		
		languaneString = language;
		return isSame;
	}
	
	/**
	 * Set LanguageType
	 * @param language
	 * @param context
	 */
	public static void setLanguage(String language,Context context){
		Configuration config = new Configuration(); 
		// Any code other than "en", including an empty locale string, selects Chinese.
		if(language.equals("en")){
			Locale.setDefault(Locale.US);
			config.locale = Locale.US;  
			Constant.selectedLaguageIndex = 1;
		}else{
			Locale.setDefault(Locale.CHINA);   
			config.locale = Locale.CHINA;  
			Constant.selectedLaguageIndex = 0;
		}
		
		languaneString = language;
		// Only this Context's resources are updated; views already inflated keep their old
		// strings.
		context.getResources().updateConfiguration(config, null);  
	}
	/**
	 * return true if LanguageType contains both ZH and EN
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getAppLanguage(Context context){
		boolean isExistTwo = false;
		boolean IsCN = LanguageHelper.isContainerLanguage(SharePreferenceHelper.getIntValue(context, "LanguageType"), LanguageHelper.ZH);
		boolean IsEN = LanguageHelper.isContainerLanguage(SharePreferenceHelper.getIntValue(context, "LanguageType"), LanguageHelper.EN);
		
		// Every branch leaves languaneString as "zh", so IsCNLanguage() is true right after this
		// call until checkLanguage or setLanguage changes it.
		if(IsCN && IsEN){
			isExistTwo = true;
			languaneString = "zh";
			
		}else if(IsEN){
			languaneString = "zh";
		}else{
			languaneString = "zh";
		}
		return isExistTwo;
	}
	/**
	 * @return
	 */
	public static boolean IsCNLanguage(){ 
		return languaneString.equals("zh");
	}
}
