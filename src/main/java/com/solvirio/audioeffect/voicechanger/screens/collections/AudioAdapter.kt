/*
 * Shows each File in listFile as an item_audio row labelled with the file's name. Taps are
 * reported to listener as the row's current adapter position. The adapter keeps a reference to the
 * list it was given, not a copy made here.
 */
package com.solvirio.audioeffect.voicechanger.screens.collections

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solvirio.audioeffect.voicechanger.R
import com.solvirio.audioeffect.voicechanger.widgets.customs.text.TextViewMedium
import java.io.File

class AudioAdapter(var context: Context, var listFile: ArrayList<File>) : RecyclerView.Adapter<AudioAdapter.AudioViewHolder>(){

    var listener : AudioAdapterListener? = null

    interface AudioAdapterListener{
        fun onClick(position : Int)
    }

    class AudioViewHolder(item: View) : RecyclerView.ViewHolder(item)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_audio, parent, false)

        return AudioViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The row count follows listFile directly, so adding or removing entries changes the count
        // without any rebinding step here.
        return listFile.size
    }

    override fun onBindViewHolder(holder: AudioViewHolder, position: Int) {
        val path = listFile[position].absolutePath
        // The label is the segment after the last slash, so /x/y/voice.m4a is shown as voice.m4a.
        val parts = path.split("/")

        holder.itemView.findViewById<TextViewMedium>(R.id.tv_audio_name).setText(parts.get(parts.size - 1))

        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // adapterPosition is read at tap time, so it reflects any moves since binding.
                // listener must be set before the first tap because it is dereferenced with !!.
                listener!!.onClick(holder.adapterPosition)
            }

        })
    }
}
