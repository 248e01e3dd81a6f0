/*
 * Sets up process-wide state at app start: it stores the application as a global instance and
 * installs the crash handler. It then sets up file logging and restores the saved IP into
 * IpManager on a background IO coroutine. Before any of that, attachBaseContext wraps the base
 * context so resources follow the stored language setting. On Android N and later this uses a
 * locale-overridden configuration context; otherwise it calls LanguageUtil directly.
 */
package com.dalrelor.common.application

import android.content.Context
import android.os.Build
import android.os.Environment
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.coroutineScope
import androidx.multidex.MultiDexApplication
import com.c019.log.MLog
import com.c019.log.SystemLogHelper
import com.dalrelor.common.BuildConfig
import com.dalrelor.common.constants.APP_LOG_FILE
import com.dalrelor.common.constants.APP_LOG_PATH
import com.dalrelor.common.constants.SYSTEM_LOG_FILE
import com.dalrelor.common.constants.SYSTEM_LOG_PATH
import com.dalrelor.common.manager.IpManager
import com.dalrelor.common.util.CrashHandler
import com.dalrelor.common.util.LanguageUtil
import com.dalrelor.common.util.SettingsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class C019Application : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()

        // 设置应用实例
        instance = this

        // 初始化全局异常捕获机制
        CrashHandler.getInstance().init(this)

        // The work runs on IO in the process lifecycle scope, so onCreate returns without waiting
        // for it, and IpManager may not yet hold the stored IP when other startup code runs.
        ProcessLifecycleOwner.get().lifecycle.coroutineScope.launch(Dispatchers.IO) {
            // 初始化日志相关
            initLog()
            // 初始化IP选项,每次启动都使用上次存储的IP
            IpManager.setIp(SettingsHelper(applicationContext).getIP())
        }
    }

    // 初始化日志相关
    private fun initLog() {
        try {
            // 使用应用专属的外部存储目录
            val baseDir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            // getExternalFilesDir returns null when external storage is unavailable, and in that
            // case neither logger is initialised.
            baseDir?.let {
                MLog.init(it.absolutePath + APP_LOG_PATH, APP_LOG_FILE)
                SystemLogHelper.init(this, appCode = BuildConfig.VERSION_NAME, logDir = it.absolutePath + SYSTEM_LOG_PATH, SYSTEM_LOG_FILE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "C019Application"

        var instance: C019Application? = null
            /**
             * The Java name instanceOrNull avoids a clash between the property's default getter
             * name and the explicit getInstance() below.
             */
            @JvmName("instanceOrNull") get
            private set

        fun getInstance(): C019Application? = instance
    }

    // 设置App语种支持
    /**
     * 设置语言
     */
    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(attachContext(context))
    }

    /**
     * On [Build.VERSION_CODES.N] or later use [createConfigurationResources].
     * Otherwise, use [LanguageUtil.initAppLanguage].
     * [初始化]
     *
     * @param context [Context]
     */
    private fun attachContext(context: Context): Context {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createConfigurationResources(context)
        }

        LanguageUtil.initAppLanguage(context)
        return context
    }

    /**
     * On [Build.VERSION_CODES.N] or later.
     * [初始化创建资源配置管理]
     *
     * @param context [Context]
     */
    private fun createConfigurationResources(context: Context): Context {
        val resources = context.resources
        val configuration = resources.configuration
        val locale = LanguageUtil.getLanguageSetting(context)
        // This changes the configuration taken from context.resources, then builds a new context
        // from it, which is what gets attached.
        configuration.setLocale(locale)

        return context.createConfigurationContext(configuration)
    }
}
