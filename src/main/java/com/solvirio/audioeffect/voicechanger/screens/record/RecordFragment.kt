/*
 * Records microphone audio to a WAV file and, once recording stops, opens the voice change screen
 * with that file's path. A click on the recorder button checks permissions, then switches between
 * startRecordAudio and stopRecordAudio. Starting creates the folder, names the file from the
 * current time, starts an OmRecorder WAV recorder and launches a background timer thread. The UI
 * and that thread share isRecording, timeRecord, recorder and fileName; the thread adds to
 * timeRecord in half-second steps and calls stopRecordAudio itself once the maximum is reached.
 * isRecordDone hands a navigation that may have been lost on to onResume.
 */
package com.solvirio.audioeffect.voicechanger.screens.record

import android.Manifest
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.solvirio.audioeffect.voicechanger.R
import com.solvirio.audioeffect.voicechanger.screens.main.MainActivity
import com.solvirio.audioeffect.voicechanger.screens.voicechanger.VoiceChangeFragment
import com.solvirio.audioeffect.voicechanger.utils.Constants
import com.solvirio.audioeffect.voicechanger.utils.PermissionUtil
import com.solvirio.audioeffect.voicechanger.utils.helper.FileHelper
import com.solvirio.audioeffect.voicechanger.utils.helper.RecordHelper
import com.solvirio.audioeffect.voicechanger.utils.helper.TimeHelper
import com.solvirio.audioeffect.voicechanger.widgets.animation.AnimationUtils
import com.solvirio.audioeffect.voicechanger.widgets.customs.text.TextViewMedium
import com.znitenda.ZAndroidSDK
import java.io.File
import omrecorder.OmRecorder
import omrecorder.PullTransport
import omrecorder.Recorder

class RecordFragment : Fragment() {
    private var rotateAnimator: ObjectAnimator? = null
    /**
     * The timer loop runs while this is true, so clearing it ends the thread after its current
     * sleep.
     */
    private var isRecording = false
    private var fileName: String? = null
    private var recorder: Recorder? = null
    /**
     * Time in milliseconds of the last accepted stop; clicks within 1000 ms after it are ignored.
     */
    private var timeCheckStop = 0L
    /**
     * Elapsed recording time in milliseconds, counted up by the timer thread and compared against
     * TIME_RECORD_MIN and TIME_RECORD_MAX.
     */
    private var timeRecord = 0
    private lateinit var threadTimer: Thread
    private lateinit var handler: Handler
    /**
     * Set after a stop whose navigation may have been dropped; onResume reads and clears it.
     */
    private var isRecordDone = false
    /**
     * Set in onAttach only when the hosting context is MainActivity; used for permission checks,
     * UI-thread posting and hiding the tab layout.
     */
    private var mainActivity: MainActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpUI()
        setOnClickView()
    }

    private fun setUpUI() {
        val imgLogoRecord = requireView().findViewById<AppCompatImageView>(R.id.img_logo_record)
        // One turn from 0 to 359 degrees lasting 15000 ms; it is started when recording starts and
        // cancelled on stop.
        rotateAnimator = AnimationUtils.getRotationAnimation(imgLogoRecord, 0f, 359f, 15000)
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

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()

        // The catch also clears isRecordDone, so a pending navigation is attempted at most once.
        try {
            if (isRecordDone) {
                val wavFile = File(Constants.Path.FOLDER_RECORD, fileName)
                val bundle = VoiceChangeFragment.createArgument(wavFile.absolutePath)
                NavHostFragment.findNavController(this)
                    .navigate(R.id.action_recordFragment_to_voiceChangeFragment, bundle)
                mainActivity!!.visibilityTabLayout(View.GONE)
                isRecordDone = false
            }
        } catch (e: Exception) {
            isRecordDone = false
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Clearing isRecording lets the timer loop exit, and stopping the recorder ends capture
        // when the screen is destroyed mid-recording.
        if (recorder != null) {
            isRecording = false
            recorder!!.stopRecording()
            recorder = null
        }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The request code used for the permission requests in this class.
        when (requestCode) {
            Constants.Code.CODE_REQUEST_PERMISSTION -> {
                // Requests again, while any may still be asked for, until every permission in
                // arrayPermission is granted; the SDK is initialised only after that.
                if (PermissionUtil.checkPermission(mainActivity!!, arrayPermission) != 0) {
                    if (arrayPermission.any { shouldShowRequestPermissionRationale(it) }) requestPermissions(arrayPermission, Constants.Code.CODE_REQUEST_PERMISSTION)
                } else {
                    ZAndroidSDK.onPermissionGranted(mainActivity)
                    ZAndroidSDK.init(mainActivity)
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun setOnClickView() {
        // Returning false leaves the touch unconsumed, so the click listener below still fires.
        requireView().findViewById<AppCompatImageView>(R.id.img_recorder)
            .setOnTouchListener { _, _ ->
                false
            }

        requireView().findViewById<AppCompatImageView>(R.id.img_recorder)
            .setOnClickListener(onClickListener)
    }

    private val onClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.img_recorder -> {
                // Debounce after a stop: with a stop at t=10000, a click at t=10800 does nothing
                // and one at t=11001 goes on.
                if (System.currentTimeMillis() - timeCheckStop > 1000) {
                    // A nonzero result sends the click to the permission request; only zero lets
                    // it start or stop recording.
                    if (PermissionUtil.checkPermission(mainActivity!!, arrayPermission) != 0) {
                        // Below API 23 no runtime request is made, so the click has no effect when
                        // the check fails.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(arrayPermission, Constants.Code.CODE_REQUEST_PERMISSTION)
                        }
                    } else {
                        when (isRecording) {
                            true -> {
                                stopRecordAudio(true)
                            }
                            false -> {
                                startRecordAudio()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun startRecordAudio() {
        requireView().findViewById<AppCompatImageView>(R.id.img_recorder)
            .setImageResource(R.drawable.ic_stop)

        rotateAnimator!!.start()
        isRecording = true
        // File name is derived from the start time in milliseconds; it is kept in fileName for
        // building the path after the stop.
        fileName = FileHelper.generateAudioName(System.currentTimeMillis())
        // The last recording's timer may tick once more after its stop, so counting starts here.
        timeRecord = 0
        // Creates the folder and any missing parents before the recorder opens the file inside it.
        val folderRecord = File(Constants.Path.FOLDER_RECORD)
        if (!folderRecord.exists()) {
            folderRecord.mkdirs()
        }
        val wavFile = File(Constants.Path.FOLDER_RECORD, fileName)
        // The recorder pulls audio from RecordHelper.mic() and writes it as WAV into wavFile.
        recorder = OmRecorder.wav(
            PullTransport.Default(RecordHelper.mic()) {}, wavFile
        )
        recorder!!.startRecording()
        // The timer loop needs isRecording already true, as set above, or it exits at once.
        countRecordedTime()
    }

    /**
     * Called both from the click listener and from the timer thread, so every view change goes
     * through runOnUiThread. A stop is accepted only above 5000 ms: at 5000 it is refused, and
     * with 500 ms steps the first accepted value is 5500.
     */
    fun stopRecordAudio(isPlayAudio: Boolean) {
        if (timeRecord > TIME_RECORD_MIN) {
            mainActivity!!.runOnUiThread {
                requireView().findViewById<AppCompatImageView>(R.id.img_recorder)
                    .setImageResource(R.drawable.ic_record)
                rotateAnimator!!.cancel()
            }

            // Starts the 1000 ms window in which the click listener ignores new clicks.
            timeCheckStop = System.currentTimeMillis()
            isRecording = false
            // Reset before the display update below, so the duration text goes back to zero.
            timeRecord = 0
            if (requireView().findViewById<TextViewMedium>(R.id.tv_duration) != null) {
                mainActivity!!.runOnUiThread {
                    val timeDuration = requireView().findViewById<TextViewMedium>(R.id.tv_duration)
                    timeDuration.text = TimeHelper.convertDurationToTime(timeRecord)
                }
            }
            // The recorder is stopped and released before its file path is handed to the next
            // screen.
            if (recorder != null) {
                recorder!!.stopRecording()
                recorder = null
            }
            // Both calls in this file pass true.
            if (isPlayAudio) {
                val wavFile = File(Constants.Path.FOLDER_RECORD, fileName)
                val bundle = VoiceChangeFragment.createArgument(wavFile.absolutePath)
                mainActivity!!.runOnUiThread {
                    NavHostFragment.findNavController(this)
                        .navigate(R.id.action_recordFragment_to_voiceChangeFragment, bundle)
                    mainActivity!!.visibilityTabLayout(View.GONE)
                }
                // Tells onResume to navigate again if this navigation was lost, as it is once the
                // state is saved, e.g. when stopped from the timer thread while in the background.
                isRecordDone = isStateSaved
            }
        } else {
            // A too-short stop changes nothing: isRecording stays true, and the recorder and timer
            // keep running.
            if (isPlayAudio) {
                Toast.makeText(
                    mainActivity,
                    R.string.please_record_at_least_5_seconds, Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Shows the starting value at once, then a background thread sleeps, posts the display and
     * adds one step per pass until isRecording turns false.
     */
    private fun countRecordedTime() {
        if (requireView().findViewById<TextViewMedium>(R.id.tv_duration) != null) {
            val timeDuration = requireView().findViewById<TextViewMedium>(R.id.tv_duration)
            timeDuration.text = TimeHelper.convertDurationToTime(timeRecord)
        }
        handler = Handler()
        threadTimer = Thread(Runnable {
            while (isRecording) {
                Thread.sleep(TIME_RECORD_STEP.toLong())
                // 300000 ms is reached after 600 steps of 500 ms; the thread then stops the
                // recording itself, which clears isRecording and ends this loop.
                if (timeRecord >= TIME_RECORD_MAX) {
                    stopRecordAudio(true)
                } else {
                    if (mainActivity != null) {
                        mainActivity!!.runOnUiThread {
                            // Runs on the UI thread after a delay, when the view may be gone: a
                            // stop opens the next screen while this loop is still asleep.
                            if (view?.findViewById<TextViewMedium>(R.id.tv_duration) != null) {
                                val timeDuration =
                                    requireView().findViewById<TextViewMedium>(R.id.tv_duration)
                                timeDuration.text = TimeHelper.convertDurationToTime(timeRecord)
                            }
                        }
                    }
                    // Each pass adds 500 ms after one 500 ms sleep, so the count follows the
                    // loop's sleeps rather than the recorder.
                    timeRecord += TIME_RECORD_STEP
                }
            }
            threadTimer.interrupt()
        })
        threadTimer.start()
    }


    /**
     * All times below are in milliseconds.
     */
    companion object {
        private const val TAG = "RecordFragment"
        private const val TIME_RECORD_STEP = 500
        private const val TIME_RECORD_MIN = 5000
        private const val TIME_RECORD_MAX = 300000


    }

    /**
     * The permissions checked before every start or stop and requested again in
     * onRequestPermissionsResult.
     */
    private var arrayPermission = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
}
