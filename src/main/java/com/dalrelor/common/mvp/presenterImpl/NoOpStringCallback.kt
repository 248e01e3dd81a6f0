/*
 * Shared single instance of a String callback that discards every value it receives.
 */
package com.dalrelor.common.mvp.presenterImpl

internal object NoOpStringCallback : (String) -> Unit {
    override fun invoke(value: String) {
        // no-op
    }
}
