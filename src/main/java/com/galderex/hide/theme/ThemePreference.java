/*
 * Stores the chosen theme as its enum name in local preferences and maps it back to a style
 * resource, a primary color resource or a hex color. Every reader goes through getThemePref, which
 * treats an empty stored value as DEFAULT, so with nothing saved the app behaves as DEFAULT.
 */
package com.galderex.hide.theme;

import com.galderex.hide.R;
import com.galderex.hide.utils.LocalPreferenceManager;

public class ThemePreference {

	/**
	 * Each constant carries the hex color shown in the theme picker; the constant's name is what
	 * gets stored.
	 */
	public enum Theme {
        CHARCOAL_BLACK("#3d3d3d"), DEEP_OCEAN("#139dd4"), FANDANGO("#d41380"), PURPLE_HAZE("#7d13d4"), DEFAULT("#13aad4"), FB_STYLE("#3152d4"),
		PARROT("#7ac71c"), HACKER("#0e0e0e"), EVENING("#e97838"),
		DECORATED("#53c9a4");
		private String colorCode;

		Theme(String s) {
			colorCode = s;
		}

		public String getColorCode() {
			return colorCode;
		}
	}
	public static boolean hasThemeChanged = false;

	/**
	 * Theme does not override toString, so this saves the constant name, which Theme.valueOf reads
	 * back.
	 */
	public static void saveTheme(Theme theme) {
        LocalPreferenceManager.getInstance().setPreference("current_theme", theme.toString());
	}

	/**
	 * DEFAULT has no case of its own and falls to the default branch, as would any constant added
	 * without a case.
	 */
	public static int getTheme() {
		switch (Theme.valueOf(getThemePref())) {
			case CHARCOAL_BLACK:
				return R.style.CharcoalBlack;

			case DEEP_OCEAN:
				return R.style.Deep_Ocean;

			case FANDANGO:
				return R.style.Fandango;

			case PURPLE_HAZE:
				return R.style.PurpleHaze;

			case FB_STYLE:
				return R.style.FBStyle;

			case PARROT:
				return R.style.parrot;

			case HACKER:
				return R.style.hacker;

			case EVENING:
				return R.style.evening;

			case DECORATED:
				return R.style.decorated;

			default:
				return R.style.AppTheme_NoActionBarNoAnimTheme;
		}
	}

	public static int getPrimaryColor() {
		switch (Theme.valueOf(getThemePref())) {
			case CHARCOAL_BLACK:
				return R.color.charcoal_black;

			case DEEP_OCEAN:
				return R.color.deep_ocean;

			case FANDANGO:
				return R.color.fandango;

			case PURPLE_HAZE:
				return R.color.purple_haze;

			case FB_STYLE:
				return R.color.fb_style;

			case PARROT:
				return R.color.parrot;

			case HACKER:
				return R.color.hacker;

			case EVENING:
				return R.color.evening;

			case DECORATED:
				return R.color.decorated;

			default:
				return R.color.colorPrimary;
		}
	}

	public static boolean isThemeApplied(Theme theme) {
		return Theme.valueOf(getThemePref()).equals(theme);
    }

    /**
     * The stored value must be empty or an exact constant name; anything else makes Theme.valueOf
     * in the callers throw IllegalArgumentException.
     */
    private static String getThemePref() {
        String theme = LocalPreferenceManager.getInstance().getStringPreference("current_theme");
        return theme.equals("") ? Theme.DEFAULT.toString() : theme;
    }

    public static String getAppliedThemeColorCode() {
        return Theme.valueOf(getThemePref()).getColorCode();
	}
}
