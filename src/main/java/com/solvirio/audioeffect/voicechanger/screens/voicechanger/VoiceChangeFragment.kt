/*
 * Plays one local audio file through ExoPlayer with a chosen voice effect, and exports the file
 * with that effect. Choosing an effect turns its rate into a ratio against 11025, which becomes
 * both the player's speed and its pitch. The seek bar and time labels count in effect time, which
 * is player time divided by that ratio, so every seek multiplies by the ratio and every read
 * divides by it. The player is built in onCreate and playback starts in onViewCreated. While
 * playing, a handler loop moves the bar, and the effect grid gets its adapter only once the player
 * is ready and playing.
 */
package com.solvirio.audioeffect.voicechanger.screens.voicechanger

import android.app.ProgressDialog
import android.content.Context
import android.media.AudioTrack
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.FileDataSourceFactory
import com.solvirio.audioeffect.voicechanger.R
import com.solvirio.audioeffect.voicechanger.dialogs.BaseDialog
import com.solvirio.audioeffect.voicechanger.dialogs.InputAudioNameDialog
import com.solvirio.audioeffect.voicechanger.models.EffectModel
import com.solvirio.audioeffect.voicechanger.screens.main.MainActivity
import com.solvirio.audioeffect.voicechanger.utils.Constants
import com.solvirio.audioeffect.voicechanger.utils.generate.AudioGenerate
import com.solvirio.audioeffect.voicechanger.utils.generate.EffectGenerate
import com.solvirio.audioeffect.voicechanger.utils.helper.TimeHelper
import com.solvirio.audioeffect.voicechanger.widgets.customs.edit.EditTextBold
import com.znitenda.A
import kotlinx.android.synthetic.main.fragment_voice_change.view.*

import java.io.File

class VoiceChangeFragment : Fragment() {
    /**
     * Applies the tapped effect. The ratio is changed before the seek, and onSeekProcessed is
     * delivered after this method returns, so it sizes the bar with the new ratio.
     */
    private val effectAdapterListener = object : EffectAdapter.EffectAdapterListener {
        override fun onClickItem(position: Int) {
            val effectModel = listEffect!![position]
            // Example: an effect rate of 22050 gives 22050 / 11025 = 2.0, so the clip plays twice
            // as fast and higher. A rate of 11025 gives 1.0, which is plain playback.
            speedAudioRatio = effectModel.effectRate / DEFAULT_FREQUENCY_VOICE
            // Keeps the current play or pause state across the effect switch, while the seek below
            // restarts from the beginning, and the bar with it for a play from pause.
            mediaPlayer!!.playWhenReady = isPlaying()
            mediaPlayer!!.seekTo(0)
            requireView().sb_audio.progress = 0
            // Speed and pitch get the same factor, so they change together.
            mediaPlayer!!.playbackParameters = PlaybackParameters(speedAudioRatio, speedAudioRatio)
            if (position % 2 == 0) {
                A.f(mainActivity)
            }
        }
    }

    private val onSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        // progress is in effect time. Only a user drag is turned back into player time, because
        // the polling loop in playAudio also sets progress and must not cause a seek. Example: at
        // ratio 2.0, a drag to 2500 seeks the player to 5000 ms.
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            Log.e("PROGRESS_TIME", progress.toString())
            if (fromUser) {
                mediaPlayer!!.seekTo((progress * speedAudioRatio).toLong())
            }
            // The current-time label follows every change, whether it comes from the user or from
            // the loop.
            requireView().tv_current_time.text = TimeHelper.convertDurationToTime(progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {

        }
    }

    private val onClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.img_back -> {
                    mainActivity!!.onBackPressed()
                }

                R.id.img_save -> {
                    showDialogInputTitle()
                }

                // isPlaying is false while buffering or after the end, so a tap in those states
                // starts playback again from the bar position.
                R.id.img_play_pause -> {
                    if (isPlaying()) {
                        pauseAudio()
                    } else {
                        playAudio()
                    }

                }
            }
        }

    }

    private var mainActivity: MainActivity? = null

    private var listEffect: ArrayList<EffectModel>? = null

    private var adapter: EffectAdapter? = null

    private var audioTrack: AudioTrack? = null

    private var threadTime: Thread? = null

    private var threadAudioTrack: Thread? = null

    /**
     * Speed and pitch factor for the chosen effect, starting at 1. A bar value times this factor
     * gives the player position.
     */
    var speedAudioRatio: Float = 1f
    private var mediaPlayer: SimpleExoPlayer? = null

    /**
     * Created by each playAudio call. pauseAudio and the end-of-playback branch use it without a
     * null check, so playAudio has to run first, which onViewCreated does.
     */
    private var handler: Handler? = null

    private var audioPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The player is built only when arguments were given. mainActivity is already set here
        // because onAttach runs before onCreate.
        arguments?.let {
            audioPath = it.getString(Constants.Extras.STRING_AUDIO_PATH, "")
            setUpMediaPlayer()
        }
        // The adapter is created here but only attached to the list once playback is ready.
        listEffect = EffectGenerate.generateListEffect(mainActivity!!)
        adapter = EffectAdapter(mainActivity!!, listEffect!!)
        adapter!!.listener = effectAdapterListener
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_voice_change, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpUI()
        // Starts playback as soon as the view exists, which also creates the handler that the
        // other playback methods rely on.
        playAudio()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) {
            this.mainActivity = context
        }
    }

    override fun onDetach() {
        mainActivity = null
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        Log.e("FRAGMENT_RESUME", "RESUME")
        requireView().bar_visualizer.setColor(resources.getColor(R.color.colorPrimaryDark))
    }

    override fun onStop() {
        // Pauses whenever the fragment leaves the screen, and the bar keeps its position for the
        // next play.
        pauseAudio()
        super.onStop()
    }

    override fun onDestroy() {
        // The player is built in onCreate, so it is let go here.
        mediaPlayer?.release()
        super.onDestroy()
    }

    private fun setUpUI() {
        requireView().sb_audio.setOnSeekBarChangeListener(onSeekBarChangeListener)
        requireView().img_play_pause.setOnClickListener(onClickListener)
        requireView().img_save.setOnClickListener(onClickListener)
        requireView().img_back.setOnClickListener(onClickListener)
        requireView().bar_visualizer.setColor(resources.getColor(R.color.colorPrimaryDark))
        // Links the visualizer to the player's audio session, so the player from onCreate must
        // already exist.
        requireView().bar_visualizer.setPlayer(mediaPlayer!!.audioSessionId)
        requireView().rv_effect.setHasFixedSize(true)
        // The list gets no adapter here; the player listener attaches it once playback is ready.
        requireView().rv_effect.layoutManager = GridLayoutManager(mainActivity, 3)

    }


    /**
     * On save, the dialog is closed first, and the typed title then becomes the output file name
     * in saveAudioWithEffect.
     */
    private fun showDialogInputTitle() {
        val dialog = InputAudioNameDialog(context = mainActivity!!)
        dialog.callback = object : BaseDialog.BaseDialogListener {
            override fun onClick(view: View) {
                when (view.id) {
                    R.id.tv_save -> {
                        dialog.dismiss()
                        saveAudioWithEffect(dialog.findViewById<EditTextBold>(R.id.edt_input_title).text.toString())
                    }

                    R.id.tv_cancel -> {
                        dialog.dismiss()
                    }
                }
            }

        }
        dialog.show()

    }

    /**
     * Any earlier player is stopped and released before a new one replaces it, so only one player
     * holds the audio.
     */
    private fun setUpMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer!!.playWhenReady = false
            mediaPlayer!!.release()
        }
        val trackSelector = DefaultTrackSelector()
        val loadControl = DefaultLoadControl()
        val renderersFactory = DefaultRenderersFactory(mainActivity)
        mediaPlayer =
            SimpleExoPlayer.Builder(mainActivity!!, renderersFactory).setTrackSelector(trackSelector)
                .setLoadControl(loadControl).build()
        val audioUri = Uri.fromFile(File(audioPath))
        val source = buildMediaSource(audioUri)
        // prepare resets the position and keeps no earlier state. The seek to 0, the repeat mode
        // and the current ratio are then set before playback starts.
        mediaPlayer!!.prepare(source, true, false)
        mediaPlayer!!.seekTo(0)
        mediaPlayer!!.repeatMode = Player.REPEAT_MODE_OFF
        mediaPlayer!!.playbackParameters = PlaybackParameters(speedAudioRatio, speedAudioRatio)
        // Added last: this ExoPlayer tells of a seek at once, and the view to show it is made later.
        mediaPlayer!!.addListener(exoPlayListener)
    }

    /**
     * Reads the file as a progressive stream through a plain file data source.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        val factory = ProgressiveMediaSource.Factory(FileDataSourceFactory())
        return factory.createMediaSource(uri)
    }

    /**
     * Only state changes and finished seeks act on the screen; every other callback is empty or
     * only logs.
     */
    private val exoPlayListener: Player.EventListener = object : Player.EventListener {

        override fun onTimelineChanged(
            timeline: Timeline,
            manifest: Any?,
            reason: Int
        ) {
        }

        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray
        ) {
        }

        override fun onLoadingChanged(isLoading: Boolean) {}
        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
            Log.e("EXO_PLAYER", "onPlaybackParametersChanged")
        }

        override fun onPlayerStateChanged(
            playWhenReady: Boolean,
            playbackState: Int
        ) {
            when (playbackState) {
                Player.STATE_READY -> {
                    Log.e("EXO_PLAYER", "onPlayerStateChanged: STATE_READY $playWhenReady")
                    // Example: a 10000 ms file at ratio 2.0 shows 5000 ms as the total and as the
                    // bar maximum.
                    if (playWhenReady) {
                        val currentDuration = (mediaPlayer!!.duration / speedAudioRatio).toInt()
                        requireView().tv_total_time.text =
                            TimeHelper.convertDurationToTime(currentDuration)
                        requireView().sb_audio.max = currentDuration
                        // Attaches the adapter only on the first ready play, so effects can be
                        // picked only after the audio has started. isClickable records that this
                        // has been done.
                        if (!adapter!!.isClickable) {
                            adapter!!.isClickable = true
                            requireView().rv_effect.adapter = adapter
                        }
                    }
                }

                Player.STATE_IDLE -> {
                    Log.e("EXO_PLAYER", "onPlayerStateChanged: STATE_IDLE")
                }

                Player.STATE_BUFFERING -> {
                    Log.e("EXO_PLAYER", "onPlayerStateChanged: STATE_BUFFERING")
                }

                Player.STATE_ENDED -> {
                    // Stops the bar loop and resets the bar to 0, so the next playAudio seeks back
                    // to the start.
                    if (playWhenReady) {
                        Log.e("EXO_PLAYER", "onPlayerStateChanged: STATE_ENDED")
                        handler!!.removeCallbacksAndMessages(null)
                        requireView().sb_audio.progress = 0
                        requireView().img_play_pause.setImageResource(R.drawable.ic_play_audio)
                    }
                }
            }
        }

        override fun onRepeatModeChanged(repeatMode: Int) {}
        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
        override fun onPlayerError(error: ExoPlaybackException?) {}
        override fun onPositionDiscontinuity(reason: Int) {}
        // Every finished seek resizes the bar. After an effect tap the new ratio is already set,
        // so the maximum follows it.
        override fun onSeekProcessed() {
            Log.e("EXO_PLAYER", mediaPlayer!!.currentPosition.toString())
            Log.e("EXO_PLAYER", "onSeekProcessed")
            val currentDuration = (mediaPlayer!!.duration / speedAudioRatio).toInt()
            requireView().tv_total_time.text = TimeHelper.convertDurationToTime(currentDuration)
            requireView().sb_audio.max = currentDuration
        }
    }


    /**
     * Resumes from the bar rather than from the player's own position, so a drag made while paused
     * is kept. Example: bar 2000 at ratio 1.5 seeks to 3000 ms.
     */
    private fun playAudio() {
        @Suppress("DEPRECATION")
        requireView().img_play_pause.setImageResource(R.drawable.ic_pause)
        // Clears any previous loop so that only one loop posts at a time.
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }
        Log.e("PROGRESS_TIME", "01 ${requireView().sb_audio.progress}")
        mediaPlayer!!.seekTo((requireView().sb_audio.progress * speedAudioRatio).toLong())
        mediaPlayer!!.playWhenReady = true
        Log.e("PLAY_AUDIO", "02 ${mediaPlayer!!.playWhenReady}")
        handler = Handler()
        // Updates the seek bar from the player position every 100 ms
        mainActivity!!.runOnUiThread(object : Runnable {
            override fun run() {
                activity!!.runOnUiThread {
                    requireView().sb_audio?.run {
                        // Example: a player position of 3000 ms at ratio 1.5 gives bar progress
                        // 2000.
                        val progress = (mediaPlayer!!.currentPosition / speedAudioRatio).toInt()
                        Log.e(
                            "PROGRESS_TIME",
                            "${mediaPlayer!!.currentPosition} $speedAudioRatio $progress"
                        )
                        requireView().sb_audio.progress = progress
                    }
                }
                // Posts itself again, so the loop keeps running until pauseAudio, the end branch
                // or the next playAudio removes the handler's callbacks.
                handler!!.postDelayed(this, 100)
            }
        })


    }


    /**
     * Stops playback and the bar loop but leaves the bar value, which the next playAudio seeks to.
     */
    private fun pauseAudio() {
        @Suppress("DEPRECATION")
        requireView().img_play_pause.setImageResource(R.drawable.ic_play_audio)
        mediaPlayer!!.playWhenReady = false
        handler!!.removeCallbacksAndMessages(null)
    }

    private fun isPlaying(): Boolean {
        // Both conditions are needed, because playWhenReady stays true while buffering and after
        // the end.
        return mediaPlayer!!.playWhenReady && mediaPlayer!!.playbackState == Player.STATE_READY
    }

    /**
     * Writes the effect version of the source into the music folder under the given name, then
     * hands the new path to the activity.
     */
    private fun saveAudioWithEffect(nameAudio: String) {
        val folderMusic = File(Constants.Path.FOLDER_MUSIC)
        if (!folderMusic.exists()) {
            folderMusic.mkdirs()
        }

        val outputFile = File(Constants.Path.FOLDER_MUSIC, "$nameAudio.mp3")

        // An existing file of that name is refused with a message rather than overwritten.
        if (outputFile.exists()) {
            Toast.makeText(
                mainActivity,
                resources.getString(R.string.file_already_exists),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val progressDialog = ProgressDialog(mainActivity)
        progressDialog.setTitle(R.string.export_audio)
        progressDialog.isIndeterminate = true
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog.setIcon(R.mipmap.ic_launcher)
        progressDialog.setMessage(resources.getString(R.string.exporting))
        progressDialog.show()
        // Pausing also stops the bar loop for the length of the export.
        pauseAudio()

        // The export gets the chosen effect's raw rate, not the ratio the player uses.
        AudioGenerate.exportAudioWithFrequency(
            mainActivity!!,
            audioPath,
            outputFile.absolutePath,
            listEffect!![adapter!!.chooseEffectIndex].effectRate,
            object : AudioGenerate.AudioGenerateListener {
                override fun onSuccess(message: String) {
                    progressDialog.dismiss()
                    // The source recording is deleted only after a successful export; on failure
                    // it stays.
                    val sourceFile = File(audioPath)
                    if (sourceFile.exists()) {
                        sourceFile.delete()
                    }
                    // The screen may have been left while exporting; then it has nowhere to go back from.
                    mainActivity?.onBackTabCollectionWithAudio(outputFile.absolutePath)

                }

                override fun onFailure(message: String) {
                    progressDialog.dismiss()
                    // Nothing to tell once the screen has been left while exporting.
                    if (mainActivity == null) return
                    Toast.makeText(
                        mainActivity,
                        resources.getString(R.string.export_audio_fail),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onStart() {

                }

                override fun onProgress(percent: Int) {

                }
            })
    }

    companion object {
        /**
         * The rate that maps to ratio 1.0; each effect's rate is divided by it.
         */
        private const val DEFAULT_FREQUENCY_VOICE = 11025F
        /**
         * Builds the arguments from which onCreate reads the audio path.
         */
        fun createArgument(audioPath: String): Bundle {
            val bundle = Bundle()
            bundle.putString(Constants.Extras.STRING_AUDIO_PATH, audioPath)
            return bundle
        }
    }
}
