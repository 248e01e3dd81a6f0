/*
 * Stateless string checks for form input: character-kind tests, phone and plate-number patterns,
 * thousands grouping and phone masking. Several checks first scan each character to set flags,
 * then require the whole string to match an ASCII letters-and-digits regex, so both parts must
 * pass. hidePhone depends on isMobileNo to ensure an 11-digit string before it masks, and the
 * public isChinese hands each character to a Unicode-block test. whatIsInput is the only member
 * with a side effect; it shows toasts instead of returning a result.
 */
package com.dalrelor.common.util

import android.content.Context
import android.widget.EditText
import android.widget.Toast

import java.text.DecimalFormat
import java.util.regex.Pattern

import kotlin.text.Regex

object InputCheckUtil {

    /**
     * 字母加数字
     */
    fun isLetterOrDigit(str: String): Boolean {
        var flag = false
        // 循环遍历字符中的每个字符
        val size = str.length
        for (i in 0 until size) {
            val ch = str[i]
            if (Character.isLetterOrDigit(ch)) {
                flag = true
            }
        }
        // True only when every character is an ASCII letter or digit; an empty string fails
        // because the pattern needs at least one character, e.g. "ab1" passes and "ab-1" fails.
        if (flag && str.matches("^[a-zA-Z0-9]+$".toRegex())) {
            return true
        }
        return false
    }

    /**
     * 是否包含数字、字母、其它字符中的至少两种
     */
    fun containsTwoTypes(str: String): Boolean {
        // 字母
        var hasLetter = false
        // 数字
        var hasDigit = false
        // 其它
        var hasElse = false
        var count = 0
        // 循环遍历字符中的每个字符
        val size = str.length
        for (i in 0 until size) {
            val ch = str[i]
            if (Character.isDigit(ch)) {
                hasDigit = true
            } else if (Character.isLetter(ch)) {
                hasLetter = true
            }
        }
        // 含有字母和数字以外的字符
        if (!str.matches("^[a-zA-Z0-9]+$".toRegex())) {
            hasElse = true
        }

        if (hasDigit) {
            count++
        }
        if (hasLetter) {
            count++
        }
        if (hasElse) {
            count++
        }
        // Example: "abc!" sets letter and other, count 2, true; "abc" sets only letter, count 1,
        // false.
        return if (count >= 2) {
            true
        } else false
    }

    /**
     * 有无空格
     */
    fun containsSpace(str: String): Boolean {
        // Only the ASCII space matches; tabs, newlines and full-width spaces do not.
        return str.contains(" ")
    }

    /**
     * 隐藏手机中间4位
     */
    fun hidePhone(str: String?): String {
        // isMobileNo guarantees exactly 11 digits, so indices 3 to 6 are in range and the non-null
        // assertion holds, e.g. 13812345678 becomes 138****5678.
        if (isMobileNo(str)) {
            val sb = StringBuilder(str!!)
            sb.replace(3, 7, "****")
            return sb.toString()
        }
        // Any other input, such as a number with an area code, is returned unchanged, and null
        // becomes an empty string.
        return str ?: ""
    }

    /**
     * 金额转#,###类型
     */
    fun toseparaNumber(data: Int): String {
        // Uses the default locale's grouping symbol; 1234567 gives "1,234,567" in an English
        // locale and negatives keep their sign.
        val df = DecimalFormat("#,###")
        return df.format(data)
    }

    /**
     * 是否为手机号
     */
    fun isMobileNo(mobileNums: String?): Boolean {
        if (mobileNums != null && !mobileNums.isEmpty()) {
            // Exactly 11 ASCII digits with no prefix rule, so "00000000000" also passes.
            return mobileNums.matches("^\\d{11}$".toRegex())
        }
        return false
    }

    /**
     * 是否为带区号的电话号码
     */
    fun isPhoneZone(phone: String?): Boolean {
        if (phone != null && !phone.isEmpty()) {
            // One to four digits, a hyphen, then 2 to 20 digits: "010-12345678" matches,
            // "01012345678" does not.
            return phone.matches("^\\d{1,4}-\\d{2,20}$".toRegex())
        }
        return false
    }

    /**
     * 字母加数字 且必须同时存在
     */
    fun isLetterDigit(str: String): Boolean {
        var isDigit = false//定义一个boolean值，用来表示是否包含数字
        var isLetter = false//定义一个boolean值，用来表示是否包含字母
        for (i in 0 until str.length) { //循环遍历字符串
            if (Character.isDigit(str[i])) {     //用char包装类中的判断数字的方法判断每一个字符
                isDigit = true
            } else if (Character.isLetter(str[i])) {  //用char包装类中的判断字母的方法判断每一个字符
                isLetter = true
            }
        }
        // Example: "abc123" true, "abc" false for lacking a digit, "abc_123" false because the
        // regex rejects the underscore.
        if (isDigit && isLetter && str.matches("^[a-zA-Z0-9]+$".toRegex())) { //必须包含数字和字母
            return true
        }
        return false
    }

    /**
     *  包含大小写字母及数字
     */
    fun isContainAll(str: String): Boolean {
        var isDigit = false//定义一个boolean值，用来表示是否包含数字
        var isLetterL = false//定义一个boolean值，用来表示是否包含小写字母
        var isLetterU = false//定义一个boolean值，用来表示是否包含大写字母
        for (i in 0 until str.length) { //循环遍历字符串
            if (Character.isDigit(str[i])) {     //用char包装类中的判断数字的方法判断每一个字符
                isDigit = true
            } else if (Character.isLowerCase(str[i])) {  //用char包装类中的判断小写字母的方法判断每一个字符
                isLetterL = true
            } else if (Character.isUpperCase(str[i])) {  //用char包装类中的判断大写字母的方法判断每一个字符
                isLetterU = true
            }
        }
        // Each character sets at most one flag; "Ab1" gives true, "ab1" false for lacking an
        // uppercase letter.
        if (isDigit && isLetterL && isLetterU && str.matches("^[a-zA-Z0-9]+$".toRegex())) { //必须包含数字及大小写字母
            return true
        }
        return false
    }

    /**
     * 输入的类型
     */
    fun whatIsInput(context: Context, edInput: EditText) {
        // The three tests run independently, and an empty string matches [0-9]* so it shows the
        // digit toast.
        val s = edInput.text.toString()
        val p = Pattern.compile("[0-9]*") //按照数字匹配
        val m = p.matcher(s)
        if (m.matches()) {
            Toast.makeText(context, "输入的是数字", Toast.LENGTH_SHORT).show()
        }
        // This pattern and the next match exactly one character, so a longer input like "ab" shows
        // neither toast.
        val p2 = Pattern.compile("[a-zA-Z]") // 按英文匹配
        val m2 = p2.matcher(s)
        if (m2.matches()) {
            Toast.makeText(context, "输入的是字母", Toast.LENGTH_SHORT).show()
        }
        val p3 = Pattern.compile("[\u4E00-\u9FA5]") // 按中文汉字匹配
        val m3 = p3.matcher(s)
        if (m3.matches()) {
            Toast.makeText(context, "输入的是汉字", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     *  是否为中文
     */
    fun isChinese(strName: String): Boolean {
        // An empty string yields true because the loop finds no failing character.
        for (c in strName.toCharArray()) {
            if (!isChinese(c)) {
                return false
            }
        }
        return true
    }

    /**
     * 检测字符是否为中文
     */
    private fun isChinese(c: Char): Boolean {
        // Besides ideographs, this accepts general punctuation, CJK punctuation and the half-width
        // and full-width forms block, so full-width letters and digits also pass.
        val ub = Character.UnicodeBlock.of(c)
        return if (ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS//基本汉字
            || ub === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS//兼容汉字
            || ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A//扩展字符
            || ub === Character.UnicodeBlock.GENERAL_PUNCTUATION//通用标点
            || ub === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION//标点符号
            || ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
        ) {//半角和全角字符
            true
        } else false
    }

    /**
     * 支持输入1位小数的正实数
     */
    fun isSingleDecimal(str: String): Boolean {
        // The integer part is 0 or has no leading zero, and a dot may carry zero or one digit:
        // "12.5" and "3." pass, "01" and "1.25" fail.
        return Regex("^(([1-9]{1}\\d*)|(0{1}))(\\.\\d{0,1})?$").matches(str)
    }

    /**
     * 简单的车牌号码，不区分新能源
     */
    fun isCarNumberNO(str: String): Boolean {
        // Two alternatives: an eight-character form whose third and last characters are a digit, D
        // or F, and a seven-character form of province character, letter, then five characters
        // from the listed set.
        val chepai =
            "^([京津晋冀蒙辽吉黑沪苏浙皖闽赣鲁豫鄂湘粤桂琼渝川贵云藏陕甘青宁新][ABCDEFGHJKLMNPQRSTUVWXY][0-9DF][0-9ABCDEFGHJKLMNPQRSTUVWXYZ]\\d{3}[0-9DF]|[京津晋冀蒙辽吉黑沪苏浙皖闽赣鲁豫鄂湘粤桂琼渝川贵云藏陕甘青宁新][ABCDEFGHJKLMNPQRSTUVWXY][\\dABCDEFGHJKLNMxPQRSTUVWXYZ]{5})$"
        return Regex(chepai).matches(str)
    }
}
