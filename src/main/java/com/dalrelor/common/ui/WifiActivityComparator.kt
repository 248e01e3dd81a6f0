/*
 * Sorts Wi-Fi scan results by signal level in descending order, strongest first.
 */
package com.dalrelor.common.ui

import android.net.wifi.ScanResult
import java.util.Comparator

class WifiActivityComparator : Comparator<ScanResult> {
    override fun compare(lhs: ScanResult, rhs: ScanResult): Int {
        return rhs.level.compareTo(lhs.level)
    }
}
