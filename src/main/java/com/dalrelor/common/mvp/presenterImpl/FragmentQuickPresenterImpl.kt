/*
 * Concrete presenter that adds nothing to the FragmentQuickPresenter base.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.mvp.contract.FragmentQuickContract

class FragmentQuickPresenterImpl : FragmentQuickContract.FragmentQuickPresenter()
