/*
 * Open base class whose subclasses inherit one nullable, mutable letters string that starts null.
 */
package com.dalrelor.common.bean

open class SortModel {

    var letters: String? = null
}
