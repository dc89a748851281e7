/*
 * Binds a list of EffectModel items to item_effect rows, each showing a name and an icon. The row
 * at chooseEffectIndex loads its chosen icon and every other row loads its normal icon. When
 * isClickable is true, a tap reports the position to listener, moves the selection there and
 * redraws all rows.
 */
package com.solvirio.audioeffect.voicechanger.screens.voicechanger

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.solvirio.audioeffect.voicechanger.R
import com.solvirio.audioeffect.voicechanger.models.EffectModel
import com.solvirio.audioeffect.voicechanger.widgets.customs.text.TextViewMedium

class EffectAdapter(
    var context: Context, var listEffect: ArrayList<EffectModel>
) : RecyclerView.Adapter<EffectAdapter.EffectViewHolder>() {
    var listener: EffectAdapterListener? = null
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    var chooseEffectIndex = 0
    /**
     * Starts false, so taps do nothing until the owner turns them on.
     */
    var isClickable = false

    interface EffectAdapterListener {
        fun onClickItem(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
        return EffectViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_effect, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return listEffect.size
    }

    override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
        val effectModel = listEffect[position]
        holder.itemView.findViewById<TextViewMedium>(R.id.tv_effect).text = effectModel.effectName

        if (chooseEffectIndex == position) {
            Glide.with(context).load(effectModel.resIdEffectChoose)
                .into(holder.itemView.findViewById<AppCompatImageView>(R.id.img_effect));

        } else {
            Glide.with(context).load(effectModel.resIdEffectNormal)
                .into(holder.itemView.findViewById<AppCompatImageView>(R.id.img_effect));
        }

        holder.itemView.setOnClickListener {
            if (isClickable) {
                // listener must be set before taps are enabled, or the !! throws. adapterPosition
                // is read at tap time rather than captured at bind time.
                listener!!.onClickItem(holder.adapterPosition)
                chooseEffectIndex = holder.adapterPosition
                notifyDataSetChanged()
            }
        }
    }

    class EffectViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
