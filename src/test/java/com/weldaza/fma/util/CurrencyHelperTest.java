package com.weldaza.fma.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.NumberFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrencyHelperTest {

    @Test
    public void localeCodeCurrencyIdAndCountry() {
        assertEquals("$1,234.50", CurrencyHelper.getFormatter("en-US", null).format(1234.5));
        assertEquals(NumberFormat.getCurrencyInstance(Locale.GERMANY).format(3),
                CurrencyHelper.getFormatterFromLocaleCode("de-DE").format(3));
        // a positive currency id replaces only the symbol
        String euros = CurrencyHelper.getFormatter("en-US", 1).format(2);
        assertEquals("\u20ac2.00", euros);
        assertEquals("$2.00", CurrencyHelper.getFormatter("en-US", 0).format(2));
        assertNull(CurrencyHelper.getFormatterFromCountryCode("ZZ"));
        assertEquals(Locale.CANADA.getCountry(), CurrencyHelper.getLocaleFromCountry("CA").getCountry());
    }
}
