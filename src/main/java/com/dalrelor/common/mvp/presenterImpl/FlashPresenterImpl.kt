/*
 * Flash presenter that adds nothing to the base presenter from its contract.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.mvp.contract.FlashContract

class FlashPresenterImpl : FlashContract.FlashPresenter() {

}
