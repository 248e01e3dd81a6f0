/*
 * Table-style checks of two InputCheckUtil validators. Plate numbers need a leading province
 * character, an accepted letter and enough digits after it, and single decimals reject a leading
 * zero, a second fraction digit and a sign.
 */
package com.dalrelor.common.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InputCheckUtilTest {

    @Test
    fun plateNumbersFollowTheProvinceLetterAndDigitRules() {
        assertTrue(InputCheckUtil.isCarNumberNO("粤B12345"))
        assertTrue(InputCheckUtil.isCarNumberNO("京AD12345"))
        assertFalse(InputCheckUtil.isCarNumberNO("粤I12345"))
        assertFalse(InputCheckUtil.isCarNumberNO("AB12345"))
        // Four digits after the letter are too few.
        assertFalse(InputCheckUtil.isCarNumberNO("粤B1234"))
    }

    @Test
    fun singleDecimalAcceptsOneFractionDigitAtMost() {
        assertTrue(InputCheckUtil.isSingleDecimal("0"))
        assertTrue(InputCheckUtil.isSingleDecimal("12.5"))
        assertFalse(InputCheckUtil.isSingleDecimal("01"))
        assertFalse(InputCheckUtil.isSingleDecimal("1.25"))
        assertFalse(InputCheckUtil.isSingleDecimal("-1"))
    }
}
