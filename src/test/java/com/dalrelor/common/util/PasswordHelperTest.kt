/*
 * Round-trips one string through the AES pair and another through getEncryptPassword and
 * getDecryptPassword, so each pair must decrypt what it encrypted. The two plaintexts differ, so a
 * swapped key or method shows as a wrong result rather than passing by chance.
 */
package com.dalrelor.common.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PasswordHelperTest {

    @Test
    fun aesAndTripleDesPasswordsEachKeepTheirOwnKey() {
        val aes = PasswordHelper.getEncryptPasswordAes("first")
        val tripleDes = PasswordHelper.getEncryptPassword("second")
        assertEquals("first", PasswordHelper.getDecryptPasswordAes(aes))
        assertEquals("second", PasswordHelper.getDecryptPassword(tripleDes))
    }
}
