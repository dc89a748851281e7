/*
 * Lists the audio files in Constants.Path.FOLDER_MUSIC, newest first, and opens UseAudioDialog for
 * a tapped file. A path passed through createArgument opens that dialog as soon as the view is
 * ready. The fragment relies on its host being MainActivity, which supplies the Context for the
 * adapter and the dialogs. Each time a dialog is dismissed, the folder is rescanned and a new
 * adapter is set, so the list reflects deletions.
 */
package com.solvirio.audioeffect.voicechanger.screens.collections

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvirio.audioeffect.voicechanger.R
import com.solvirio.audioeffect.voicechanger.dialogs.UseAudioDialog
import com.solvirio.audioeffect.voicechanger.screens.main.MainActivity
import com.solvirio.audioeffect.voicechanger.utils.Constants
import com.znitenda.A
import java.io.File

class CollectionsFragment : Fragment() {

    /**
     * Set only in onAttach, and only when the host is a MainActivity. initData and
     * showDialogUseAudio both dereference it with !!.
     */
    private var mainActivity: MainActivity? = null

    private var listAudio : ArrayList<File>? = null

    private var adapter: AudioAdapter? = null

    /**
     * An empty string means no dialog is opened when the view is set up.
     */
    private var audioPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            audioPath = arguments!!.getString(Constants.Extras.STRING_AUDIO_PATH)
        }

        // onCreate runs after onAttach, so mainActivity is already available here. The adapter is
        // built before any view exists and is attached later, in setUpUI.
        initData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_collections, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpUI()
    }

    private fun initData(){
        val folder = File(Constants.Path.FOLDER_MUSIC)
        // A missing folder and a failed listing both leave an empty list, which shows no rows.
        if (!folder.exists()){
            listAudio = ArrayList()
        }
        else {
            listAudio = ArrayList()
            if (folder.listFiles()!=null){
                listAudio!!.addAll(folder.listFiles()!!.toList())
            }
        }
        // Sorting by lastModified puts the oldest file first, and the reverse then puts the newest
        // first. For example, times 5, 9, 2 end up as 9, 5, 2. With 0 or 1 items the reverse
        // changes nothing.
        if (listAudio!!.size > 1){
            listAudio!!.sortBy {
                it.lastModified()
            }
        }
        listAudio!!.reverse()

        // Each call creates a new adapter over a new list, so the previous adapter is left unused.
        adapter = AudioAdapter(mainActivity!!, listAudio!!)
        adapter!!.listener = object : AudioAdapter.AudioAdapterListener{
            override fun onClick(position: Int) {
                A.f(mainActivity)
                // position indexes listAudio, which is the same list the adapter shows, so the
                // tapped row and the file match.
                showDialogUseAudio(listAudio!!.get(position).absolutePath)
            }
        }
    }

    private fun setUpUI(){
        requireView().findViewById<RecyclerView>(R.id.rv_list_audio)!!.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_list_audio)!!.layoutManager = LinearLayoutManager(mainActivity)
        requireView().findViewById<RecyclerView>(R.id.rv_list_audio)!!.adapter = adapter

        // This runs on every onViewCreated. If the view is recreated while the argument is still
        // present, the dialog opens again.
        if (audioPath != ""){
            showDialogUseAudio(audioPath)
        }
    }

    companion object{
        /**
         * Stores the path under Constants.Extras.STRING_AUDIO_PATH, which is the key that onCreate
         * reads back.
         */
        fun createArgument(audioPath : String) : Bundle{
            val args = Bundle()

            args.putString(Constants.Extras.STRING_AUDIO_PATH, audioPath)

            return args

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) {
            this.mainActivity = context
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    private fun showDialogUseAudio(audioPath : String){
        val dialog = UseAudioDialog(mainActivity!!, audioPath)
        dialog.show()

        // The listener is added after show(). Any dismissal, including the one that follows a
        // delete in UseAudioDialog, rescans the folder and gives the RecyclerView the freshly
        // built adapter.
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener{
            override fun onDismiss(dialogInterface: DialogInterface?) {
                initData()
                requireView().findViewById<RecyclerView>(R.id.rv_list_audio)!!.adapter = adapter
            }
        })
    }
}
