/*
 * Offers actions on one audio file given by path: delete, play, set as ringtone and share. Play
 * and share both build a FileProvider content URI under the authority made of the app's package
 * name plus ".provider". The ringtone action first checks the platform's write-settings access
 * before calling AudioHelper. Only delete dismisses the dialog, so any dismiss listener the caller
 * sets runs after a deletion.
 */
package com.solvirio.audioeffect.voicechanger.dialogs

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import com.solvirio.audioeffect.voicechanger.R
import com.solvirio.audioeffect.voicechanger.utils.helper.AudioHelper
import java.io.File

class UseAudioDialog(context: Context, var audioPath: String) : BaseDialog(context){
    override fun initUI() {
    }

    override fun initAction() {
        findViewById<View>(R.id.layout_delete).setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // The boolean returned by delete() is not used, and the dialog is dismissed
                    // either way.
                    File(audioPath).delete()
                    dismiss()
                }
            }
        )

        findViewById<View>(R.id.layout_play).setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(view: View?) {
                    val intent = Intent()
                    // The read grant lets the receiving player open the content URI, which a raw
                    // file path would not allow across apps.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.action = Intent.ACTION_VIEW
                    intent.setDataAndType(FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provider",File(audioPath)), "audio/*")
                    context.startActivity(intent)
                }
            }
        )

        findViewById<View>(R.id.layout_set_ringtone).setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // From API 23 (M), changing the ringtone needs the user-granted write-settings
                    // access. Without it, this tap only opens the settings screen, and the user
                    // must tap again after granting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (!Settings.System.canWrite(context)) {
                            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                            context.startActivity(intent)
                        }
                        else{
                            // setRingTone's boolean chooses between the success and failure
                            // toasts.
                            val result = AudioHelper.setRingTone(context, audioPath)

                            if (result)
                                Toast.makeText(context, R.string.set_ringtone_success, Toast.LENGTH_LONG).show()
                            else
                                Toast.makeText(context, R.string.set_ringtone_fail, Toast.LENGTH_LONG).show()
                        }
                    }
                    else{
                        // Below API 23 no runtime check is made here, and setRingTone is called
                        // directly.
                        val result = AudioHelper.setRingTone(context, audioPath)

                            if (result)
                                Toast.makeText(context, R.string.set_ringtone_success, Toast.LENGTH_LONG).show()
                            else
                                Toast.makeText(context, R.string.set_ringtone_fail, Toast.LENGTH_LONG).show()
                    }
                }
            }
        )

        findViewById<View>(R.id.layout_share).setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // This is the same provider URI that play uses, here sent as the EXTRA_STREAM
                    // of a send intent.
                    val uri = FileProvider.getUriForFile(
                        context,
                        context.applicationContext.packageName + ".provider",
                        File(audioPath)
                    );

                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "audio/*"
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    // The chooser makes the user pick a target app each time instead of reusing a
                    // default.
                    context.startActivity(Intent.createChooser(intent, "Share Sound File"))
                }
            }
        )
    }

    override fun initWindow() {
    }

    override fun getLayoutID(): Int {
        return R.layout.dialog_using_audio
    }

}
