/*
 * Builds currency NumberFormat instances for display. The static initializer fills two lookup
 * tables once per process: a country-code to Locale map built from the platform's available
 * locales, and a table from integer ID to currency-symbol string. getFormatter first makes a
 * currency formatter from a "language-country" code. Then, for a positive ID, it replaces that
 * formatter's symbols using the table. getFormatterFromCountryCode uses the country map instead
 * and returns null rather than falling back.
 */
package com.weldaza.fma.util;

import android.util.Log;
import android.util.SparseArray;

import com.weldaza.fma.constants.LogConstants;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CurrencyHelper {

    /**
     * Keys are exactly what Locale.getCountry returns. Locales without a country all land under
     * the "" key.
     */
    private static final Map<String, Locale> COUNTRY_TO_LOCALE_MAP;

    /**
     * Looking up an ID absent from the table returns null, which getFormatterFromMBOCurrencyID
     * turns into an empty symbol.
     */
    private static final SparseArray<String> MBO_USE_REGION_CURRENCY_LOCALE_MAP;

    static {

        MBO_USE_REGION_CURRENCY_LOCALE_MAP = createRegionLocaleMap();

        COUNTRY_TO_LOCALE_MAP = new HashMap<String, Locale>();

        final Locale[] locales = Locale.getAvailableLocales();

        // Read once at class load, so a later change of device language does not rebuild the map.
        final String currentLanguage = Locale.getDefault().getLanguage();
        if (LogConstants.DEBUG) {
            Log.d(CurrencyHelper.class.getSimpleName(), "Current Language: " + currentLanguage);
        }

        for (Locale l : locales) {

            // The first locale seen for a country is kept. A later locale for the same country
            // replaces it only when its language equals the device language. With language "fr",
            // an en_CA followed by fr_CA leaves fr_CA; the last matching locale in array order
            // wins.
            Locale mLocale = COUNTRY_TO_LOCALE_MAP.get(l.getCountry());

            // Prefer a locale in the device's current language for each country
            if (mLocale == null || (mLocale != null && currentLanguage.equals(l.getLanguage()))) {

                COUNTRY_TO_LOCALE_MAP.put(l.getCountry(), l);
            }
        }
    }

    /**
     * Several IDs share a symbol and some map to an empty string. IDs never put here (35 to 37,
     * 39, 45, 50 and 58) return null from get.
     */
    private static SparseArray<String> createRegionLocaleMap() {

        SparseArray<String> map = new SparseArray<String>();

        map.put(1, "\u20ac");
        map.put(2, "AED ");
        map.put(3, "L.L ");
        map.put(4, "RM ");
        map.put(5, "RMB ");
        map.put(6, "U");
        map.put(7, "AWG ");
        map.put(8, "\u20aa");
        map.put(9, "\u00a5");
        map.put(10, "QR ");
        map.put(11, "\u20a9");
        map.put(12, "$Bs. ");
        map.put(13, "\u0e3f");
        map.put(14, "L.E ");
        map.put(15, "kr ");
        map.put(16, "\u20b1");
        map.put(17, "$");
        map.put(18, "Rs. ");
        map.put(19, "$");
        map.put(20, "BD ");
        map.put(21, "JD ");
        map.put(22, "KD ");
        map.put(23, "$b ");
        map.put(24, "TWD ");
        map.put(25, "E ");
        map.put(26, "BAM ");
        map.put(27, "K\u010d ");
        map.put(28, "TestC");
        map.put(29, "TestC");
        map.put(30, "TestB");
        map.put(31, "TestA");
        map.put(32, "MB ");
        map.put(33, "P. ");
        map.put(34, "py6 ");
        map.put(38, "RUB ");
        map.put(40, "$ ");
        map.put(41, "$");
        map.put(42, "$");
        map.put(43, "$");
        map.put(44, "\u20a6");
        map.put(46, "\u20a6 ");
        map.put(47, "\u20a6 ");
        map.put(48, "AWG");
        map.put(49, "");
        map.put(51, "CHF ");
        map.put(52, "R ");
        map.put(53, "NOK ");
        map.put(54, "\u062f.\u0645. ");
        map.put(55, "MAD ");
        map.put(56, "");
        map.put(57, "USD $");
        map.put(59, "US$");
        map.put(60, "Q ");
        map.put(61, "Rp. ");
        map.put(62, "");
        map.put(63, "");
        map.put(64, "");
        map.put(65, "");
        map.put(66, "KSh ");
        map.put(67, "IDR ");
        map.put(68, "IDR ");
        map.put(69, "KSh ");
        map.put(70, "KES ");
        map.put(71, "грн ");
        map.put(72, "грн ");
        map.put(73, "$");
        map.put(74, "$");
        map.put(75, "P ");
        map.put(76, "P ");
        map.put(77, "S/ ");
        map.put(78, "S/.");
        map.put(79, "S/.");
        map.put(80, "Mex $");
        map.put(81, "S$");
        map.put(82, "S$");
        map.put(83, "S");
        map.put(84, "\u20a1");
        map.put(85, "AED ");
        map.put(86, "CHF ");
        map.put(87, "CHF ");
        map.put(88, "\u0442\u0433.");
        map.put(89, "CHF ");
        map.put(90, "$");
        map.put(91, "\u20ba");
        map.put(92, "\u20a4");
        map.put(93, "\u20ac");
        map.put(94, "SGD");
        map.put(95, "SR ");
        map.put(96, "SR ");
        map.put(97, "\u20ab");
        map.put(98, "\u20ab");
        map.put(99, "\u20ab ");
        map.put(100, "\u20ab ");
        map.put(101, "Rs. ");
        map.put(102, "HK$ ");
        map.put(103, "HK ");
        map.put(104, "HK ");
        map.put(105, "HK ");
        map.put(106, "US ");
        map.put(107, "US$");
        map.put(108, "NT$");
        map.put(109, "HK$");
        map.put(110, "SG$");
        map.put(111, "SG$");
        map.put(112, "CHF ");
        map.put(113, "\u00a3");
        map.put(114, "TL ");
        map.put(115, "KSh ");
        map.put(116, "\u20a6");
        map.put(117, "Bs. ");
        map.put(118, "Bs. ");
        map.put(119, "Bs. ");
        map.put(120, "Bs. ");
        map.put(121, "Bs. ");
        map.put(122, "\u0631.\u0639.");
        map.put(123, "F. ");
        map.put(124, "F. ");
        map.put(125, "F. ");
        map.put(126, "HK$ ");
        map.put(127, "\u2588 ");
        map.put(128, "\u0564\u0580 ");
        map.put(129, "\u0564\u0580 ");
        map.put(130, "\u0564\u0580 ");
        map.put(131, "GH\u20b5 ");
        map.put(132, "RM ");
        map.put(133, "RM ");
        map.put(134, "RM ");
        map.put(135, "din ");
        map.put(136, "RWF ");
        map.put(137, "GH\u20b5 ");
        map.put(138, "EGP ");
        map.put(139, "LBP ");
        map.put(140, "NOK ");
        map.put(141, "Rp ");
        map.put(142, "Kz ");
        map.put(143, "Kz ");
        map.put(144, "BD ");
        map.put(145, "Col$ ");
        map.put(146, "NOK ");

        return map;
    }

    /**
     * Exact, case-sensitive lookup. Unknown codes return null.
     */
    public static Locale getLocaleFromCountry(String country) {
        return COUNTRY_TO_LOCALE_MAP.get(country);
    }

    /**
     * A null or non-positive ID leaves the locale-based formatter as is. For example, "en-US" with
     * ID 57 gives a US currency formatter whose symbol becomes "USD $".
     */
    public static NumberFormat getFormatter(String studioLocale, Integer mboCurrencyID) {

        NumberFormat formatter = null;

        // Get initial formatter from studio locale info
        formatter = getFormatterFromLocaleCode(studioLocale);

        if (mboCurrencyID != null && mboCurrencyID > 0) {
            formatter = getFormatterFromMBOCurrencyID(formatter, mboCurrencyID);
        }
        return formatter;
    }

    /**
     * Only the first two parts of the split are used, so "en-GB" gives Locale("en","GB") and
     * "zh-Hant-TW" gives Locale("zh","Hant"). Null or a code without "-" falls back to the default
     * locale's currency format.
     */
    public static NumberFormat getFormatterFromLocaleCode(String localeCode) {

        String localeRepresentation[] = null;

        if (LogConstants.DEBUG) {
            Log.d(CurrencyHelper.class.getSimpleName(), "localeCode: " + localeCode);
        }

        if (localeCode != null) {
            localeRepresentation = localeCode.split("-");
        }

        Locale loc = null;
        if (localeRepresentation != null && localeRepresentation.length > 1) {
            loc = new Locale(localeRepresentation[0], localeRepresentation[1]);
        }

        return loc == null ? NumberFormat.getCurrencyInstance() : NumberFormat.getCurrencyInstance(loc);
    }

    public static NumberFormat getFormatterFromCountryCode(String countryCode) {

        NumberFormat format = null;

        if (LogConstants.DEBUG) {
            Log.d(CurrencyHelper.class.getSimpleName(), "Country Code: " + countryCode);
            Log.d(CurrencyHelper.class.getSimpleName(), "Locale: " + getLocaleFromCountry(countryCode));
        }

        if (countryCode != null) {

            Locale loc = getLocaleFromCountry(countryCode);

            if (loc != null) {
                format = NumberFormat.getCurrencyInstance(loc);
            }
        }

        return format;
    }

    /**
     * The formatter is changed in place and the same object is returned. It must be a
     * DecimalFormat for the cast to succeed. The new DecimalFormatSymbols comes from the default
     * locale, so besides the currency symbol the decimal and grouping separators also become the
     * default locale's, replacing those of the original locale.
     */
    public static NumberFormat getFormatterFromMBOCurrencyID(NumberFormat currentFormatter,
            Integer mboCurrencyID) {

        final String mboCurrencySymbol = MBO_USE_REGION_CURRENCY_LOCALE_MAP.get(mboCurrencyID);
        if (currentFormatter == null) {
            currentFormatter = NumberFormat.getCurrencyInstance();
        }

        final String currencySymbol = mboCurrencySymbol == null ? "" : mboCurrencySymbol;
        DecimalFormat df = (DecimalFormat) currentFormatter;
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setCurrencySymbol(currencySymbol);
        df.setDecimalFormatSymbols(dfs);

        return df;
    }
}
