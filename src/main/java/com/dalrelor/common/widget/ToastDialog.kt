/*
 * Shows a custom dialog built from R.layout.dialog_toast. The setters only store values, and
 * onCreate copies them into the views once through initView, so anything set after the first show
 * is not applied. A missing title hides the title views, missing cancel text hides the cancel
 * button and both dividers, and showBottomButton(false) hides both buttons.
 */
package com.dalrelor.common.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dalrelor.common.R

class ToastDialog(context: Context) : Dialog(context) {

    private var mainView: View? = null
    private var title: String? = null
    private var content: String? = null
    private var cancel: String? = null
    private var showBottomButton = true
    private var cancelListener: View.OnClickListener? = null
    private var submit: String? = null
    private var submitListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_toast)
        initView()
    }

    private fun initView() {
        // Gives the window a transparent background, so only the layout's own shape shows.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        if (content != null) findViewById<TextView>(R.id.tvMessage)?.text = content
        // A supplied view replaces whatever the container held in the layout.
        mainView?.also {
            findViewById<FrameLayout>(R.id.flContainer)?.removeAllViews()
            findViewById<FrameLayout>(R.id.flContainer)?.addView(it)
        }
        if (title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            findViewById<View>(R.id.vTitle).visibility = View.GONE
        } else findViewById<TextView>(R.id.tvTitle)?.text = title
        if (cancel == null) {
            findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
            findViewById<View>(R.id.horizontalDivider).visibility = View.GONE
            findViewById<View>(R.id.verticalDivider).visibility = View.GONE
        } else findViewById<TextView>(R.id.tvCancel).text = cancel
        // A supplied listener replaces the default dismiss, so that listener must close the dialog
        // itself if that is wanted.
        cancelListener?.also {
            findViewById<TextView>(R.id.tvCancel).setOnClickListener(it)
        } ?: kotlin.run {
            findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }
        }
        // Without setPositiveButton the submit button keeps the layout's text and is still shown.
        submit?.also {
            findViewById<TextView>(R.id.tvSubmit).text = it
        }
        submitListener?.also {
            findViewById<TextView>(R.id.tvSubmit).setOnClickListener(it)
        } ?: kotlin.run {
            findViewById<TextView>(R.id.tvSubmit).setOnClickListener { dismiss() }
        }
        // Runs last, so it overrides the visibility set above even when button texts were given.
        if (!showBottomButton) {
            findViewById<TextView>(R.id.tvSubmit).visibility = View.GONE
            findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
            findViewById<View>(R.id.horizontalDivider).visibility = View.GONE
            findViewById<View>(R.id.verticalDivider).visibility = View.GONE
        }
    }

    // Dialog.findViewById is @Nullable in the SDK this builds against; the callers were written against its platform type.
    @Suppress("UNCHECKED_CAST")
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id) as T

    fun setMainView(view: View) {
        this.mainView = view
    }

    /**
     * Only stores text for tvTitle; as a String overload it does not set Dialog's own window
     * title.
     */
    fun setTitle(title: String) {
        this.title = title
    }

    fun setContent(content: String) {
        this.content = content
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener?) {
        submit = text
        submitListener = listener
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener?) {
        cancel = text
        cancelListener = listener
    }

    fun showBottomButton(show: Boolean) {
        this.showBottomButton = show
    }
}
