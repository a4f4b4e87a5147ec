/*
 * Checks that an "en-US" locale code with a null currency id formats 1234.5 as "$1,234.50".
 */
package com.weldaza.fma.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrencyHelperTest {

    @Test
    public void localeCodeWithoutCurrencyId() {
        assertEquals("$1,234.50", CurrencyHelper.getFormatter("en-US", null).format(1234.5));
    }
}
