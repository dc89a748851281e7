/*
 * Asks for an audio name of 1 to 15 characters. A text watcher trims longer input to 15
 * characters, and Save shows a toast when the field is empty. Otherwise Save passes the tapped
 * view to callback, and Cancel always does. The receiver therefore tells the two actions apart
 * only by the view it is given.
 */
package com.solvirio.audioeffect.voicechanger.dialogs

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.solvirio.audioeffect.voicechanger.R
import com.solvirio.audioeffect.voicechanger.widgets.customs.edit.EditTextBold
import com.solvirio.audioeffect.voicechanger.widgets.customs.text.TextViewBold

class InputAudioNameDialog(context: Context) : BaseDialog(context) {

    /**
     * Must be assigned before Save with a non-empty name or Cancel is tapped, since both
     * dereference it with !!.
     */
    var callback : BaseDialogListener? = null

    override fun initUI() {
    }

    override fun initAction() {
        findViewById<EditTextBold>(R.id.edt_input_title).addTextChangedListener(
            object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Pasting 20 characters keeps the first 15, puts the cursor at position 15 and
                    // shows the limit toast. The setText call fires this watcher again with length
                    // 15, which passes the check and stops there.
                    if (s!!.length > 15){
                        findViewById<EditTextBold>(R.id.edt_input_title).setText(s.subSequence(0, 15))
                        findViewById<EditTextBold>(R.id.edt_input_title).setSelection(15)
                        Toast.makeText(context, R.string.audio_name_max_15_characters, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        )

        findViewById<TextViewBold>(R.id.tv_save).setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // The name is not trimmed, so a name made only of spaces has length above 0
                    // and still reaches callback.
                    if (findViewById<EditTextBold>(R.id.edt_input_title).text.length == 0){
                        Toast.makeText(context, R.string.audio_name_at_least_1_character, Toast.LENGTH_SHORT).show()
                    }
                    else{
                        callback!!.onClick(view!!)
                    }
                }

            }
        )

        findViewById<TextViewBold>(R.id.tv_cancel).setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(view: View?) {
                    callback!!.onClick(view!!)
                }

            }
        )
    }

    override fun initWindow() {
    }

    override fun getLayoutID(): Int {
        return R.layout.dialog_input_audio_name
    }
}
