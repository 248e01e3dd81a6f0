/*
 * Base activity that applies the app's saved language to the base context before the activity uses
 * it. attachBaseContext sends the incoming context through attachContext. On Android N and later,
 * that builds a new configuration context carrying the locale from LanguageUtil. On older versions
 * it calls LanguageUtil.initAppLanguage and keeps the original context.
 */
package com.dalrelor.common.mvp.base.view

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.view.View
import com.dalrelor.common.util.LanguageUtil
import com.monke.basemvplib.IPresenter
import com.monke.basemvplib.impl.BaseActivity

/**
 * @Description:Activity基类
 */
abstract class RxBaseActivity<T: IPresenter>: BaseActivity<T>() {

    // The SDK built against marks findViewById @Nullable; the screens were written against its platform type.
    @Suppress("UNCHECKED_CAST")
    override fun <V : View> findViewById(id: Int): V = super.findViewById<V>(id) as V

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(attachContext(newBase))
    }

    private fun attachContext(context: Context): Context {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createConfigurationResources(context)
        } else {
            LanguageUtil.initAppLanguage(context)
            context
        }
    }

    /**
     * Reached only from the N-and-later branch of attachContext.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private fun createConfigurationResources(context: Context): Context {
        val resources: Resources = context.resources//获得res资源对象
        val config: Configuration = resources.configuration//获得设置对象
        val locale = LanguageUtil.getLanguageSetting(context)//根据操作界面选择传过的设置，来判断系统设置
        config.setLocale(locale)//设置默认的语言
        // The returned context, not the one passed in, becomes the activity's base context and
        // carries the chosen locale.
        return context.createConfigurationContext(config)
    }
}
