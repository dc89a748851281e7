/*
 * Provides a template dialog whose onCreate clears the window background and title. It then runs
 * the subclass hooks in a fixed order: initWindow, inflating getLayoutID's layout, initUI and
 * finally initAction.
 */
package com.solvirio.audioeffect.voicechanger.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.annotation.LayoutRes

abstract class BaseDialog(context: Context) : Dialog(context){

    abstract fun initUI()

    abstract fun initAction()

    abstract fun initWindow()

    @LayoutRes
    abstract fun getLayoutID() : Int

    interface BaseDialogListener {
        fun onClick(view: View)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The no-title feature has to be requested before setContentView, because the platform
        // rejects window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        initWindow()

        setContentView(getLayoutID())

        // Views are looked up only after setContentView, so initUI and initAction can safely call
        // findViewById.
        initUI()

        initAction()
    }
}
