/*
 * Runs the app's main two-tab screen, record and collection, swapping tab icons and moving between
 * fragments through a NavController. indexTabSelected records the current tab so that tapping the
 * tab already selected does nothing. Storage permission gates the collection tab, and SDK setup
 * plus banner ad loading run in three places: in onCreate when permission is already held, on a
 * collection tap with permission, and after a grant in the permission callback. Fragments can call
 * onBackTabCollectionWithAudio to go back and open collections with an audio path, and
 * visibilityTabLayout to hide the tab bar, which onBackPressed shows again.
 */
package com.solvirio.audioeffect.voicechanger.screens.main

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.bumptech.glide.Glide
import com.solvirio.audioeffect.voicechanger.R
import com.solvirio.audioeffect.voicechanger.screens.collections.CollectionsFragment
import com.solvirio.audioeffect.voicechanger.utils.Ads
import com.solvirio.audioeffect.voicechanger.utils.Constants
import com.solvirio.audioeffect.voicechanger.utils.PermissionUtil
import com.znitenda.ZAndroidSDK

class MainActivity : AppCompatActivity() {

    companion object {
        private const val TAB_RECORD = 0
        private const val TAB_COLLECTION = 1

        /**
         * Both storage permissions are checked and requested together, and a checkPermission
         * result of 0 is the only case the code treats as granted.
         */
        private var arrayPermission = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Starts as TAB_RECORD to match the icons set in setUpUI, and changes only right after a
     * navigate call.
     */
    private var indexTabSelected = TAB_RECORD

    /**
     * Assigned in onCreate before any click listener is attached, so the tab handlers can use it.
     */
    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        navController = Navigation.findNavController(this, R.id.nav_main_fragment)

        if(PermissionUtil.checkPermission(this, arrayPermission) == 0){
            ZAndroidSDK.onPermissionGranted(this)
            ZAndroidSDK.init(this)
            // The same SDK setup and ad load also runs on a permitted collection tap and after a
            // grant, so it can run more than once in one session.
            Ads.loadBannerAds(this@MainActivity, findViewById(R.id.layout_ads))
        }

        setUpUI()
        setOnClickView()
    }

    private fun setUpUI(){
        Glide.with(this).load("file:///android_asset/backgrounds/bg_main.jpg").into(findViewById<AppCompatImageView>(R.id.img_background))

        findViewById<AppCompatImageView>(R.id.img_tab_record).setImageResource(R.drawable.ic_tab_record_choose)
        findViewById<AppCompatImageView>(R.id.img_tab_collection).setImageResource(R.drawable.ic_collection_normal)
    }

    private fun setOnClickView(){
        findViewById<View>(R.id.layout_tab_record).setOnClickListener(onClickListener)
        findViewById<View>(R.id.layout_tab_collection).setOnClickListener(onClickListener)
    }

    private fun onClickLayoutTabRecord(){
        if(indexTabSelected != TAB_RECORD){
            findViewById<AppCompatImageView>(R.id.img_tab_record).setImageResource(R.drawable.ic_tab_record_choose)
            findViewById<AppCompatImageView>(R.id.img_tab_collection).setImageResource(R.drawable.ic_collection_normal)

            // This action starts from the collections fragment, so it relies on indexTabSelected
            // being TAB_COLLECTION only while that fragment is shown.
            navController.navigate(R.id.action_collections_fragment_to_record_fragment)
            indexTabSelected = TAB_RECORD
        }
    }

    private fun onClickLayoutTabCollection(){
        if(PermissionUtil.checkPermission(this, arrayPermission) != 0){
            // Runtime permission requests need API 23, so on older versions a failed check leaves
            // the tab unchanged and asks nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return

            // The request code must match the branch in onRequestPermissionsResult.
            requestPermissions(arrayPermission, Constants.Code.CODE_REQUEST_PERMISSTION)
        }else{
            ZAndroidSDK.onPermissionGranted(this)
            ZAndroidSDK.init(this)
            Ads.loadBannerAds(this@MainActivity, findViewById(R.id.layout_ads))

            if(indexTabSelected != TAB_COLLECTION){
                findViewById<AppCompatImageView>(R.id.img_tab_record).setImageResource(R.drawable.ic_tab_record_normal)
                findViewById<AppCompatImageView>(R.id.img_tab_collection).setImageResource(R.drawable.ic_collection_choose)

                navController.navigate(R.id.action_record_fragment_to_collections_fragment)
                indexTabSelected = TAB_COLLECTION
            }
        }
    }

    /**
     * Pops the current destination first, which also makes the tab bar visible through
     * onBackPressed. It then opens collections with the path as argument, without the permission
     * or current-tab checks the tap handler makes.
     */
    fun onBackTabCollectionWithAudio(audioPath: String){
        onBackPressed()

        findViewById<AppCompatImageView>(R.id.img_tab_record).setImageResource(R.drawable.ic_tab_record_normal)
        findViewById<AppCompatImageView>(R.id.img_tab_collection).setImageResource(R.drawable.ic_collection_choose)

        val bundle = CollectionsFragment.createArgument(audioPath)
        navController.navigate(R.id.action_record_fragment_to_collections_fragment, bundle)
        indexTabSelected = TAB_COLLECTION
    }

    /**
     * Applies one View visibility constant, such as VISIBLE or GONE, to the bar container and to
     * each tab layout and icon.
     */
    fun visibilityTabLayout(visibility: Int){
        findViewById<View>(R.id.layout_tab).visibility = visibility
        findViewById<View>(R.id.layout_tab_collection).visibility = visibility
        findViewById<View>(R.id.layout_tab_record).visibility = visibility
        findViewById<AppCompatImageView>(R.id.img_tab_record).visibility = visibility
        findViewById<AppCompatImageView>(R.id.img_tab_collection).visibility = visibility
    }

    override fun onBackPressed() {
        // Shows the bar before popping, so a screen that hid it does not leave it hidden after
        // going back.
        visibilityTabLayout(View.VISIBLE)
        super.onBackPressed()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            Constants.Code.CODE_REQUEST_PERMISSTION -> {
                // Re-checks the actual permission state rather than grantResults and asks again
                // while any is missing and may still be asked for. A grant does not switch tabs;
                // the collection tab opens on the next tap.
                if(PermissionUtil.checkPermission(this, arrayPermission) != 0){
                    // The rationale check is true after a plain denial but false once the user
                    // chose not to be asked again, so re-requests stop at that point.
                    if(arrayPermission.any { shouldShowRequestPermissionRationale(it) }) requestPermissions(arrayPermission, Constants.Code.CODE_REQUEST_PERMISSTION)
                }else{
                    ZAndroidSDK.onPermissionGranted(this)
                    ZAndroidSDK.init(this)
                    Ads.loadBannerAds(this@MainActivity, findViewById(R.id.layout_ads))
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private val onClickListener = object: View.OnClickListener{
        override fun onClick(v: View?) {
            // Throws if called with a null view; ids other than the two tab layouts are ignored.
            when(v!!.id){
                R.id.layout_tab_record -> onClickLayoutTabRecord()
                R.id.layout_tab_collection -> onClickLayoutTabCollection()
            }
        }

    }
}
