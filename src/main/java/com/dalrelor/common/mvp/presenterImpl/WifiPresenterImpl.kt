/*
 * Checks the link to the machine and stores the server address used for requests. Both
 * getHeartBeat variants trigger HeartbeatManager.queryDisplayInfo and then request info through
 * RetrofitHelper.api. They report the reply's Wi-Fi SSID, or an empty string when it is null,
 * through requestNetworkSuccess. The two-argument form retries on error until start reaches max.
 * An error whose message contains "Machine is not on the network" unbinds the process from any
 * network, so traffic falls back to the default one.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.content.Context
import android.net.ConnectivityManager

import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.manager.IpManager
import com.dalrelor.common.mvp.contract.WifiContract
import com.dalrelor.common.network.RetrofitHelper
import com.dalrelor.common.util.SettingsHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WifiPresenterImpl : WifiContract.WifiPresenter() {

    override fun getHeartBeat() {
        mView?.requestNetworkStart()
        HeartbeatManager.queryDisplayInfo()
        RetrofitHelper.api.getInfo()
        .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({data ->
                mView?.requestNetworkSuccess(data.wifiSSID ?: "")
            }){
                it.printStackTrace()
                mView.requestNetworkError("")
                if (it.message?.contains("Machine is not on the network") == true) {
                    (mView.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).bindProcessToNetwork(null)
                }
            }
    }

    override fun getHeartBeat(start: Int, max: Int) {
        mView?.requestNetworkStart()
        HeartbeatManager.queryDisplayInfo()
        RetrofitHelper.api.getInfo()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({data ->
                mView?.requestNetworkSuccess(data.wifiSSID ?: "")
            }){
                it.printStackTrace()
                // Each failure recurses with start + 1, so start = 0 and max = 2 make up to three
                // requests. requestNetworkStart runs again on every attempt, and only the last
                // failure calls requestNetworkError.
                if (start < max) {
                    getHeartBeat(start + 1, max)
                } else {
                    mView.requestNetworkError("")
                }
                // This unbinding check runs on every failed attempt, even when a retry has already
                // been scheduled.
                if (it.message?.contains("Machine is not on the network") == true) {
                    (mView.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).bindProcessToNetwork(null)
                }
            }
    }

    override fun saveServerAddr(serverAddr: String) {
        // An empty address is ignored and leaves the saved settings unchanged.
        if (serverAddr.isNotEmpty()) {
            // A trailing slash is added when missing, so "host:8080" becomes "host:8080/". The
            // result is saved to settings and also applied to IpManager.
            val ip = if (serverAddr.endsWith("/")) {
                serverAddr
            } else {
                "$serverAddr/"
            }
            SettingsHelper(mView).setIP(ip)
            IpManager.setIp(ip)
        }
    }
}
