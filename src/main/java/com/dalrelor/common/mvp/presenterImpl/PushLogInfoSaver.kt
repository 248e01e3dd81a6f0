/*
 * Stores a non-empty url together with its path as presenter.pushLogInfo; an empty url keeps the
 * previous pair.
 */
package com.dalrelor.common.mvp.presenterImpl

internal class PushLogInfoSaver(
    private val presenter: FragmentOtherSettingPresenterImpl,
    private val path: String
) : (String) -> Unit {
    override fun invoke(url: String) {
        if (url.isNotEmpty()) {
            presenter.pushLogInfo = Pair(path, url)
        }
    }
}
