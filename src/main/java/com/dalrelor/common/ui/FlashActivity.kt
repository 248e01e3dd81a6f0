/*
 * Full-screen start screen whose only action is a tap on the truck item, which opens WifiActivity;
 * its network callbacks do nothing.
 */
package com.dalrelor.common.ui

import android.content.Intent
import android.view.WindowManager
import android.widget.LinearLayout
import com.dalrelor.common.R
import com.dalrelor.common.mvp.contract.FlashContract
import com.dalrelor.common.mvp.presenterImpl.FlashPresenterImpl

class FlashActivity : FlashContract.FlashBaseView(){
    override fun requestNetworkStart() {
    }

    override fun requestNetworkSuccess(msg: String) {
    }

    override fun requestNetworkError(msg: String) {
    }

    /**
     * Supplies the presenter paired with this view.
     */
    override fun initInjector(): FlashContract.FlashPresenter = FlashPresenterImpl()

    override fun getLayoutResId(): Int {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)// 隐藏状态栏
        return R.layout.activity_flash
    }

    override fun initData() {
        initParameters()
    }

    private fun initParameters() {
        // WifiActivity is started without calling finish, so this screen stays on the back stack.
        findViewById<LinearLayout>(R.id.llTruck).setOnClickListener {
            val intent = Intent(this, WifiActivity::class.java)
            startActivity(intent)
        }
    }
}
