/*
 * Hosts the signed-in home screen: a bottom navigation bar drives a pager of home, notifications,
 * an optional create-group page and a more page, and a separate toolbar is shown for each page. On
 * create, the activity checks the stored login. Without one it opens the intro screen, and without
 * workspaces it opens the spaces screen. Otherwise it records any incoming share in CommonData,
 * builds the views and logs in again with the stored access token; that response passes through
 * checkVersion into getInsideApp, which refreshes the stored workspaces. The current workspace
 * index is kept both in the stored position of data.db.CommonData and in currentSignedInPosition,
 * and most methods re-read and clamp it before indexing workspacesInfoList. The socket callbacks
 * resend queued text messages one at a time, each send confirmation starting the next, while
 * fragments are reached by pager index, whose meaning depends on whether the create-group page was
 * added.
 */
package com.belrolin.mvp.activity

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belrolin.mvp.FuguConfig
import com.belrolin.mvp.R
import com.belrolin.mvp.adapter.MessageAdapter
import com.belrolin.mvp.constant.FuguAppConstant
import com.belrolin.mvp.data.db.ChatDatabase
import com.belrolin.mvp.data.model.creategroup.MembersInfo
import com.belrolin.mvp.data.model.fcCommon.FcCommonResponse
import com.belrolin.mvp.data.model.fcCommon.WorkspacesInfo
import com.belrolin.mvp.data.network.ApiError
import com.belrolin.mvp.data.network.ResponseResolver
import com.belrolin.mvp.fragment.CreateGroupFragment
import com.belrolin.mvp.fragment.HomeFragment
import com.belrolin.mvp.fragment.MoreFragment
import com.belrolin.mvp.fragment.NotificationsFragment
import com.belrolin.mvp.fugudatabase.CommonData
import com.belrolin.mvp.interfaces.RecyclerViewAddedMembers
import com.belrolin.mvp.interfaces.UpdateAllMemberCallback
import com.belrolin.mvp.model.FuguConversation
import com.belrolin.mvp.model.GetAllMembers
import com.belrolin.mvp.model.Message
import com.belrolin.mvp.model.UnreadCount
import com.belrolin.mvp.model.unreadNotification.UnreadNotificationResponse
import com.belrolin.mvp.pushNotification.PushReceiver
import com.belrolin.mvp.retrofit.CommonParams
import com.belrolin.mvp.retrofit.RestClient
import com.belrolin.mvp.service.NotificationSockets
import com.belrolin.mvp.service.OngoingCallService
import com.belrolin.mvp.service.VideoCallService
import com.belrolin.mvp.socket.SocketConnection
import com.belrolin.mvp.ui.UniqueIMEIID
import com.belrolin.mvp.ui.base.BaseActivity
import com.belrolin.mvp.ui.home.SpacesAdapter
import com.belrolin.mvp.ui.intro.IntroActivity
import com.belrolin.mvp.ui.signup.SignUpActivity
import com.belrolin.mvp.ui.yourspaces.YourSpacesActivity
import com.belrolin.mvp.util.FormatStringUtil
import com.belrolin.mvp.util.GetRealpathFromUri
import com.belrolin.mvp.util.Log
import com.belrolin.mvp.util.MimeTypes
import com.belrolin.mvp.util.SearchAnimationToolbar
import com.belrolin.mvp.utils.BottomBarAdapter
import com.belrolin.mvp.utils.DateUtils
import com.belrolin.mvp.utils.FuguImageUtils
import com.belrolin.mvp.utils.FuguUtils
import com.belrolin.mvp.utils.NoSwipePager
import com.belrolin.mvp.videoCall.FuguCallActivity
import com.belrolin.mvp.videoCall.WebRTCCallConstants

import io.branch.referral.Branch
import io.socket.client.Socket

import java.io.FileOutputStream
import java.net.SocketTimeoutException
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

/**
 * Every interface callback below forwards to a fragment fetched from pagerAdapter by index and
 * cast to a concrete type, so all of them need setupViewPager to have run first and the index to
 * match the page layout it built. The imported CommonData is the fugudatabase one, which holds
 * share and notification state, while login and workspace state are read through the fully
 * qualified data.db.CommonData.
 */
class MainActivity : BaseActivity(), SpacesAdapter.SelectBusiness,
    SearchAnimationToolbar.OnSearchQueryChangedListener, UpdateAllMemberCallback,
    RecyclerViewAddedMembers
{
    // Request code handed to startActivityForResult when openPlayStore launches the store listing.
    private val REQUEST_CODE_PLAY_STORE = 12221
    private var bottomNavigation: AHBottomNavigation? = null
    private var viewPager: NoSwipePager? = null
    private var navigationAdapter: AHBottomNavigationAdapter? = null
    private var pagerAdapter: BottomBarAdapter? = null
    private var homeToolbar: Toolbar? = null
    private var notificationToolbar: Toolbar? = null
    private var moreToolbar: Toolbar? = null
    // Set to true when a Branch link starts a login. The delayed token login posted in
    // checkIfUserIsLoggedIn is skipped while it is true, and the login's onSuccess uses it to
    // decide whether to write the first-time-opened preference.
    private var invite: Boolean = false
    private var TAG = "MainActivity"
    // Receives the workspace value of a Branch invite link just before the branch_io login call is
    // made.
    private var workspace = ""
    private var llHome: LinearLayout? = null
    private var llInternet: LinearLayout? = null
    private var tvStatus: TextView? = null
    private var tvHomeTitle: TextView? = null
    private var searchToolbar: SearchAnimationToolbar? = null
    private var tvReturnCall: TextView? = null
    // Codes compared with the "status" extra of network_state_changed broadcasts in mNetworkState.
    // A broadcast without the extra counts as CONNECTED_TO_INTERNET.
    private val CONNECTED_TO_INTERNET = 1
    private val CONNECTED_TO_INTERNET_VIA_WIFI = 2
    private val NOT_CONNECTED = 0
    private var ivArrow: ImageView? = null
    private var searchLayout: RelativeLayout? = null
    // Copy of the stored workspaces, indexed by currentSignedInPosition. getInsideApp replaces it
    // from a background thread after each login response.
    private var workspacesInfoList = ArrayList<WorkspacesInfo>()
    // Mirrors the stored signed-in position. newSignedInPosition receives the stored value in
    // onResume so that a change since the last sync can be detected and the tabs rebuilt.
    private var currentSignedInPosition = 0
    private var newSignedInPosition = 0
    // Share-mode state: imageUri and sharedText are set by fileSharingSystem alongside CommonData
    // and checked by initViews, and extension becomes "jpg" when a PNG is re-encoded.
    private var imageUri = ""
    private var sharedText = ""
    private var extension = ""
    // Rotation state of the dropdown arrow. arrowAnimation flips it on every run, so successive
    // calls alternate between 0 to 180 degrees and 180 to 0 degrees.
    private var isOpened = false
    // Queue of unsent messages, mapping channel id to (muid to Message). The LinkedHashMap keeps
    // insertion order, so keys.first() is always the earliest channel still queued, and messages
    // within a channel also keep their order.
    var unsentMessageMap = LinkedHashMap<Long, LinkedHashMap<String, Message>>()
    // Stays -1 until the socket connects. Because sendFirstUnsentMessageOfList only sends messages
    // whose user id equals this value, nothing is resent before onConnect assigns it.
    var userId = -1L
    private var fileOutputStream: FileOutputStream? = null
    // Stops a second update dialog from opening while one is showing. Either dialog button sets it
    // back to false.
    private var isPopupShowing = false
    private var targetChannelId = -1L

    // Used by onCalling to raise the incoming-conference notification for OFFER_CONFERENCE events.
    private val pushReceiver: PushReceiver = PushReceiver().getInstance()

    // setContentView must come first, because checkIfUserIsLoggedIn may call initViews, which
    // looks up views in this layout. The last line runs on every create, including when
    // checkIfUserIsLoggedIn has already finished the activity.
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        checkIfUserIsLoggedIn()
        FcmKeepAlive(this).broadcastIntents()
    }

    // Requests runtime permissions, then reads the launching intent and stores at most one kind of
    // share payload in CommonData, clearing the other share slots so the rest of the screen can
    // tell which kind was shared. A single ACTION_SEND handles image, plain text, video or any
    // other file, and ACTION_SEND_MULTIPLE accepts only up to five images. Any other intent clears
    // every share slot.
    private fun fileSharingSystem() {
        // Request runtime permissions
        val permissionsToRequest = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_MEDIA_VIDEO,
                android.Manifest.permission.POST_NOTIFICATIONS
            )
        } else {
            arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
        // requestPermissions returns at once and reports the result later, so the intent
        // processing below runs without waiting for the user's answer.
        ActivityCompat.requestPermissions(this, permissionsToRequest, 100)

        val utils = FuguImageUtils(this)
        val action = intent.action
        val type = intent.type

        // A send action without a MIME type does not enter this branch or the multiple branch, so
        // it ends in the final else, which clears all share slots.
        if (Intent.ACTION_SEND == action && type != null) {
            when {
                type.startsWith("image/") -> {
                    try {
                        val filePath: String
                        // PNG images are re-encoded as JPG
                        if (type == "image/png") {
                            extension = "jpg"
                            // The bitmap is decoded before the output stream below is opened on
                            // the same path. Opening a FileOutputStream truncates the file, so
                            // decoding afterwards would read an empty file.
                            val bitmap = BitmapFactory.decodeFile(
                                GetRealpathFromUri.getFilePathFromURI(
                                    MimeTypes.lookupExt(type),
                                    this,
                                    intent.getParcelableExtra(Intent.EXTRA_STREAM)!!
                                )
                            )
                            val inputStream = contentResolver.openInputStream(intent.getParcelableExtra(Intent.EXTRA_STREAM)!!)
                            // Same resolved path as the decode above, so compress writes the JPEG
                            // at quality 100 over the original PNG file in place.
                            fileOutputStream = FileOutputStream(
                                GetRealpathFromUri.getFilePathFromURI(
                                    MimeTypes.lookupExt(type),
                                    this,
                                    intent.getParcelableExtra(Intent.EXTRA_STREAM)!!
                                )
                            )
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                            val buffer = ByteArray(1024)
                            var len = inputStream!!.read(buffer)
                            while (len > -1) {
                                len = inputStream.read(buffer)
                                fileOutputStream?.write(buffer, 0, 0)
                            }
                            fileOutputStream?.close()
                            inputStream.close()
                            // The shared uri is then copied with the new extension, and saveFile
                            // returns details whose fileName is passed to compressAndSaveBitmap.
                            // That call's result becomes the stored filePath.
                            utils.copyFileFromUri(intent.getParcelableExtra(Intent.EXTRA_STREAM)!!, extension)
                            val fileDetails = utils.saveFile(
                                intent.getParcelableExtra(Intent.EXTRA_STREAM)!!,
                                FuguAppConstant.FILE_TYPE_MAP[extension],
                                -1L,
                                ""
                            )
                            filePath = utils.compressAndSaveBitmap(
                                this,
                                extension,
                                fileDetails!!.fileName!!
                            )
                        } else {
                            // Non-PNG images keep their own format, and the path is resolved with
                            // the extension that MimeTypes gives for the type.
                            filePath = GetRealpathFromUri.getFilePathFromURI(
                                MimeTypes.lookupExt(type),
                                this,
                                intent.getParcelableExtra(Intent.EXTRA_STREAM)!!
                            )
                        }

                        // Both the resolved path and the original content uri are stored, and the
                        // text, other-file, video and multiple-image slots are cleared so only the
                        // image slot marks this share.
                        imageUri = filePath
                        CommonData.setImageUri(filePath)
                        CommonData.setImageUriMain(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)
                        CommonData.setSharedText("")
                        CommonData.setOtherFilesUriString("")
                        CommonData.setVideoUri("")
                        CommonData.setMultipleImage("")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Requires a type that starts with "text/" and ends with "plain", plus a non-null
                // EXTRA_TEXT. For example, "text/plain" with text matches, while "text/html" fails
                // this test and falls through to the generic file branch.
                type.startsWith("text/") && type.endsWith("plain") && intent.getStringExtra(Intent.EXTRA_TEXT) != null -> {
                    sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)!!
                    Log.e("sharedText", sharedText)
                    CommonData.setImageUri("")
                    CommonData.setSharedText(sharedText)
                    CommonData.setOtherFilesUriString("")
                    CommonData.setVideoUri("")
                    CommonData.setMultipleImage("")
                }

                // The direct path lookup is tried first and the MediaStore-style lookup with
                // "video" second. If both throw, videoPath stays empty, so the video slot is set
                // to "" while setVideoUriMain still records the uri.
                type.startsWith("video/") -> {
                    var videoPath = ""
                    try {
                        videoPath = GetRealpathFromUri.getPath(
                            this,
                            intent.getParcelableExtra(Intent.EXTRA_STREAM)!!
                        )
                    } catch (e: Exception) {
                        try {
                            videoPath = GetRealpathFromUri.getFilePathFromURI(
                                "video",
                                this,
                                intent.getParcelableExtra(Intent.EXTRA_STREAM)!!
                            )
                        } catch (e1: Exception) {
                        }
                    }

                    CommonData.setImageUri("")
                    CommonData.setSharedText("")
                    CommonData.setOtherFilesUriString("")
                    CommonData.setVideoUri(videoPath)
                    CommonData.setVideoUriMain(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)
                    CommonData.setMultipleImage("")
                }

                else -> {
                    try {
                        CommonData.setOtherFilesUriString(
                            GetRealpathFromUri.getPath(
                                this,
                                intent.getParcelableExtra(Intent.EXTRA_STREAM)!!
                            ).toString()
                        )
                        CommonData.setOtherFilesUri(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)
                    } catch (e: Exception) {
                        try {
                            CommonData.setOtherFilesUriString(
                                GetRealpathFromUri.getFilePathFromURI(
                                    MimeTypes.lookupExt(type),
                                    this,
                                    intent.getParcelableExtra(Intent.EXTRA_STREAM)!!
                                ).toString()
                            )
                            CommonData.setOtherFilesUri(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)
                        } catch (e1: Exception) {
                            Toast.makeText(this, "Unable to share file!", Toast.LENGTH_SHORT).show()
                        }
                    }
                    CommonData.setImageUri("")
                    CommonData.setSharedText("")
                    CommonData.setVideoUri("")
                    CommonData.setMultipleImage("")
                }
            }
            // A share aimed at a specific chat carries targetChannelId, and directFileShare then
            // asks for confirmation before opening that chat.
            if (intent.hasExtra("targetChannelId")) {
                directFileShare(intent)
            }
        } else if (Intent.ACTION_SEND_MULTIPLE == action && type != null) {
            // Only images can be shared in bulk. Six images, for example, show the centered toast
            // and finish the activity, while three images store three resolved paths.
            if (type.startsWith("image/")) {
                val imageUris = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
                if (imageUris.size > 5) {
                    val toast = Toast.makeText(
                        this,
                        "Currently can't share more than 5 media items.",
                        Toast.LENGTH_LONG
                    )
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                    finish()
                } else {
                    val imageList = ArrayList<String>()
                    for (imageUri in imageUris) {
                        imageList.add(GetRealpathFromUri.getPath(this, imageUri))
                    }
                    CommonData.setMultipleImageList(imageList)
                    // The fixed "multipleImage" marker in this slot is what the share-mode
                    // emptiness checks elsewhere look at; the paths themselves go in the list set
                    // just above.
                    CommonData.setMultipleImage("multipleImage")
                    CommonData.setSharedText("")
                    CommonData.setOtherFilesUriString("")
                    CommonData.setVideoUri("")
                }
            } else if (type.startsWith("text/") && type.endsWith("plain") && intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
                val toast = Toast.makeText(
                    this,
                    "Currently can't share multiple text files.",
                    Toast.LENGTH_LONG
                )
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                finish()
            } else if (type.startsWith("video/")) {
                val toast = Toast.makeText(
                    this,
                    "Currently can't share multiple videos/files.",
                    Toast.LENGTH_LONG
                )
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                finish()
            } else {
                val toast = Toast.makeText(
                    this,
                    "Currently can't share multiple videos/files.",
                    Toast.LENGTH_LONG
                )
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                finish()
            }
            if (intent.hasExtra("targetChannelId")) {
                directFileShare(intent)
            }
        } else {
            // Without a share action every slot is cleared, so a share left over from an earlier
            // launch does not put the home screen into "Share To..." mode.
            CommonData.setOtherFilesUriString("")
            CommonData.setImageUri("")
            CommonData.setSharedText("")
            CommonData.setVideoUri("")
            CommonData.setMultipleImage("")
        }
    }

    // Resolves a content uri to a file path by reading the MediaStore DATA column of the first
    // row. When the resolver returns no cursor, the uri's own path is returned. When reading the
    // column throws, for example because the column is absent and the index is -1, the uri path is
    // used as well. A null argument fails at the first !!.
    fun getRealPathFromURI(contentURI: Uri?): String {
        val result: String
        val cursor = contentResolver.query(contentURI!!, null, null, null, null)
        if (cursor == null) {
            result = contentURI.path!!
        } else {
            cursor.moveToFirst()
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            result = try {
                cursor.getString(idx)!!
            } catch (e: Exception) {
                contentURI.path!!
            }
            cursor.close()
        }
        return result
    }

    // fileSharingSystem runs before initViews because initViews reads the share slots to choose
    // the title and hide the navigation bar. A stored position past the end of the list is reset
    // to 0; with two workspaces, a stored position of 3 becomes 0.
    private fun checkIfUserIsLoggedIn() {
        if (com.belrolin.mvp.data.db.CommonData.getCommonResponse() != null) {
            fileSharingSystem()
            workspacesInfoList = com.belrolin.mvp.data.db.CommonData.getCommonResponse()!!
                .data!!.getWorkspacesInfo()
            if (com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition() >= workspacesInfoList.size) {
                com.belrolin.mvp.data.db.CommonData.setCurrentSignedInPosition(0)
            }
            currentSignedInPosition = com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition()
            val mapWorkspaceIds = LinkedHashMap<String, String>()
            // Builds the secret-key-to-name map in list order. If two workspaces share a key, the
            // key keeps its first position and the later name.
            for (i in 0 until workspacesInfoList.size)
                mapWorkspaceIds[workspacesInfoList.get(i).getFuguSecretKey()!!] =
                    workspacesInfoList.get(i).getWorkspaceName()!!
            com.belrolin.mvp.data.db.CommonData.setWorkspacesMap(mapWorkspaceIds)
            if (workspacesInfoList.size > 0) {
                initViews()
                // invite is checked only when this runnable fires one second later, so a Branch
                // callback from onStart that sets it within that second suppresses this
                // stored-token login in favour of the branch_io one.
                Handler().postDelayed({
                    if (!invite)
                        apiLoginViaAccessToken(
                            "",
                            com.belrolin.mvp.data.db.CommonData.getCommonResponse()!!.data!!.userInfo.getAccessToken()
                        )
                }, 1000)
            } else {
                // A login with no workspaces goes to the spaces screen, and finishAffinity closes
                // this activity together with the ones below it in the task.
                startActivity(Intent(this@MainActivity, YourSpacesActivity::class.java))
                finishAffinity()
            }
        } else {
            startActivity(Intent(this@MainActivity, IntroActivity::class.java))
            finishAffinity()
        }
    }

    // Fetches unread notifications for the current workspace using its secret key and en_user_id.
    // The stored position is clamped first, because it indexes the workspace list directly.
    private fun apiGetUnreadNotifications() {
        if (com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition() >= workspacesInfoList.size) {
            com.belrolin.mvp.data.db.CommonData.setCurrentSignedInPosition(0)
        }
        val commonParams = CommonParams.Builder()
        commonParams.add(
            "en_user_id",
            com.belrolin.mvp.data.db.CommonData.getCommonResponse()!!.data!!.getWorkspacesInfo()!!.get(
                com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition()
            )!!.getEnUserId()
        )
        RestClient.getApiInterface().getUnreadNotifications(
            com.belrolin.mvp.data.db.CommonData.getCommonResponse()!!.data!!.getWorkspacesInfo()!!.get(
                com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition()
            )!!.getFuguSecretKey(), 1, FuguUtils.APP_VERSION,
            commonParams.build().getMap()
        )
            .enqueue(object : ResponseResolver<UnreadNotificationResponse>() {
                override fun onSuccess(response: UnreadNotificationResponse?) {
                    // The response list is converted off the main thread. setNotificationsCount
                    // posts its work to the UI thread itself, so calling it from here is allowed.
                    Thread {
                        val unreadNotificationList = ArrayList<UnreadCount>()
                        for (unreadNotification in response?.getData()?.unreadNotification!!) {
                            var isTagged = unreadNotification.getIsTagged() == 1
                            var isThread = !TextUtils.isEmpty(unreadNotification.getThreadMuid())

                            // A tag counts only on thread notifications. For example, is_tagged 1
                            // with an empty thread muid gives isTagged false and isThread false,
                            // while the same tag with a thread muid stays true.
                            if (!isThread) {
                                isTagged = false
                            }
                            unreadNotificationList.add(
                                UnreadCount(
                                    unreadNotification.getChannelId(),
                                    unreadNotification.getMuid(),
                                    unreadNotification.getNotificationType(),
                                    isTagged,
                                    isThread
                                )
                            )
                        }
                        CommonData.setNotificationsCountList(unreadNotificationList)
                        setNotificationsCount(unreadNotificationList.size)
                    }.start()
                }

                // Errors and failures are ignored, so the badge keeps the count it already showed.
                override fun onError(error: ApiError?) {
                }

                override fun onFailure(t: Throwable?) {
                }
            })
    }

    private fun initViews() {
        bottomNavigation = findViewById(R.id.bottom_navigation)
        viewPager = findViewById(R.id.viewpager)

        val hasPermissionToCreateNewGroup: Boolean
        // Creating groups needs two things: the user's role must be in the workspace's
        // create-group roles, and the user properties flag must be true. The menu chosen below
        // must match the pages setupViewPager builds, because tab positions are passed straight to
        // the pager.
        hasPermissionToCreateNewGroup =
            getCreateGroupRolesList()?.contains(workspacesInfoList.get(currentSignedInPosition).getRole())!! &&
                    workspacesInfoList.get(currentSignedInPosition).getUserProperties() != null &&
                    workspacesInfoList.get(currentSignedInPosition).getUserProperties()!!
                        .getIs_create_group_allowed()!!

        navigationAdapter = if (hasPermissionToCreateNewGroup) {
            AHBottomNavigationAdapter(this, R.menu.bottom_navigation_main)
        } else {
            AHBottomNavigationAdapter(this, R.menu.bottom_navigation_guest)
        }
        bottomNavigation?.setAccentColor(resources.getColor(R.color.colorPrimary))

        homeToolbar = findViewById(R.id.homeToolbar)
        searchToolbar = findViewById(R.id.searchToolbar)
        notificationToolbar = findViewById(R.id.notificationToolbar)
        moreToolbar = findViewById(R.id.moreToolbar)
        searchLayout = findViewById(R.id.searchLayout)
        llHome = findViewById(R.id.llHome)
        tvHomeTitle = findViewById(R.id.tvHomeTitle)
        ivArrow = findViewById(R.id.ivArrow)
        llInternet = findViewById(R.id.llInternet)
        tvStatus = findViewById(R.id.tvStatus)
        tvReturnCall = findViewById(R.id.tvReturnCall)

        searchToolbar?.setSupportActionBar(this@MainActivity)
        searchToolbar?.setOnSearchQueryChangedListener(this@MainActivity)
        homeToolbar?.visibility = View.VISIBLE
        notificationToolbar?.visibility = View.GONE

        notificationToolbar?.inflateMenu(R.menu.read_menu)
        // Read-all shows loading and delegates to the notifications fragment at index 1. The
        // listener returns false, so the click is reported as not consumed.
        notificationToolbar?.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.readAll) {
                showLoading()
                (pagerAdapter!!.getFragments().get(1) as NotificationsFragment)
                    .apiMarkAllNotificationsRead()
            }
            false
        }

        searchLayout?.visibility = View.GONE
        moreToolbar?.visibility = View.GONE
        navigationAdapter!!.setupWithBottomNavigation(bottomNavigation)
        bottomNavigation?.currentItem = 0
        homeToolbar?.inflateMenu(R.menu.search_menu)

        // pagerAdapter is null until setupViewPager runs, so every fragment lookup below has to
        // come after this call.
        setupViewPager()
        // In share mode the navigation bar and the home FAB are hidden and the dropdown arrow
        // becomes invisible, leaving only the chat list to pick a share target from.
        if (TextUtils.isEmpty(sharedText) && TextUtils.isEmpty(imageUri)
            && TextUtils.isEmpty(CommonData.getOtherFilesUriString())
            && TextUtils.isEmpty(CommonData.getVideoUri())
            && TextUtils.isEmpty(CommonData.getMultipleImage())
        ) {
            bottomNavigation?.visibility = View.VISIBLE
            (pagerAdapter!!.getFragments().get(0) as HomeFragment).hideFab(false)
        } else {
            bottomNavigation?.visibility = View.GONE
            (pagerAdapter!!.getFragments().get(0) as HomeFragment).hideFab(true)
            ivArrow?.visibility = View.INVISIBLE
        }

        bottomNavigation?.isTranslucentNavigationEnabled = true
        bottomNavigation?.isBehaviorTranslationEnabled = false
        bottomNavigation?.titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW

        // Selecting a new tab moves the pager. Reselecting the home tab scrolls its list to the
        // top, and reselecting any other tab does nothing. Returning true accepts the selection.
        bottomNavigation?.setOnTabSelectedListener { position, wasSelected ->
            if (!wasSelected) {
                viewPager?.setCurrentItem(position)
            } else if (position == 0) {
                (pagerAdapter!!.getFragments().get(0) as HomeFragment)
                    .navigateToTopOfScreen()
            }
            true
        }

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // This also fires for programmatic setCurrentItem calls that change the page, so the
            // navigation bar and toolbars follow any change of page.
            override fun onPageSelected(position: Int) {
                bottomNavigation?.currentItem = position
                setUpToolbar(position)
            }

            override fun onPageScrollStateChanged(p0: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
        })

        homeToolbar?.setOnMenuItemClickListener { menuItem ->
            if (menuItem.itemId == R.id.action_search) {
                val intent = Intent(this@MainActivity, HomeSearchActivity::class.java)
                // HomeSearchActivity gets the fromHome extra only while any share slot is set, so
                // the search knows a share is in progress.
                if (!TextUtils.isEmpty(CommonData.getImageUri()) || !TextUtils.isEmpty(
                        CommonData.getSharedText()
                    )
                    || !TextUtils.isEmpty(CommonData.getOtherFilesUriString()) || !TextUtils.isEmpty(
                        CommonData.getVideoUri()
                    )
                    || !TextUtils.isEmpty(CommonData.getMultipleImage())
                ) {
                    intent.putExtra("fromHome", true)
                }
                startActivity(intent)
            }
            false
        }

        if (TextUtils.isEmpty(CommonData.getImageUri()) && TextUtils.isEmpty(CommonData.getSharedText())
            && TextUtils.isEmpty(CommonData.getOtherFilesUriString()) && TextUtils.isEmpty(
                CommonData.getVideoUri()
            )
            && TextUtils.isEmpty(CommonData.getMultipleImage())
        ) {
            // In normal mode the title area gets an empty click listener here. onResume later
            // installs the listener that opens the workspace dropdown.
            tvHomeTitle!!.text = workspacesInfoList.get(currentSignedInPosition).getWorkspaceName()
            llHome?.setOnClickListener {}
        } else {
            tvHomeTitle!!.text = "Share To..."
            llHome?.setOnClickListener(null)
        }
    }

    // Runs only while the arrow is visible, so in share mode, where it is invisible, no rotation
    // happens. fillAfter keeps the arrow at its end angle, and the 300 ms linear rotation pivots
    // on the view's centre.
    fun arrowAnimation() {
        if (ivArrow != null && ivArrow!!.visibility == View.VISIBLE) {
            var anim: RotateAnimation
            if (!isOpened) {
                isOpened = true
                anim = RotateAnimation(
                    0F, 180F, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                )
            } else {
                isOpened = false
                anim = RotateAnimation(
                    180F, 0F, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                )
            }
            anim.duration = 300
            anim.fillAfter = true
            anim.interpolator = LinearInterpolator()
            ivArrow!!.startAnimation(anim)
        }
    }

    // Positions are pager indexes: 0 is home, 1 is notifications, 2 is either create-group or
    // more, and 3 exists only when create-group was added. Every page except notifications ends
    // the faye connection, so that connection stays open only while notifications are on screen.
    private fun setUpToolbar(position: Int) {
        when (position) {
            0 -> {
                homeToolbar?.visibility = View.VISIBLE
                notificationToolbar?.visibility = View.GONE
                searchLayout?.visibility = View.GONE
                moreToolbar?.visibility = View.GONE
                tvHomeTitle!!.text = workspacesInfoList.get(currentSignedInPosition).getWorkspaceName()
                (pagerAdapter!!.getFragments().get(1) as NotificationsFragment).terminateFayeConnection()
                (pagerAdapter!!.getFragments().get(0) as HomeFragment)
                    .navigateToTopOfScreen()
            }

            1 -> {
                homeToolbar?.visibility = View.GONE
                notificationToolbar?.visibility = View.VISIBLE
                searchLayout?.visibility = View.GONE
                moreToolbar?.visibility = View.GONE
                // Opening notifications clears the badge and the stored count list. After 300 ms
                // the first page of notifications is fetched and the faye connection is opened.
                setNotificationsCount(0)
                CommonData.setNotificationsCountList(ArrayList())
                Handler().postDelayed({
                    (pagerAdapter!!.getFragments().get(1) as NotificationsFragment)
                        .apiGetNotifications(1)

                    (pagerAdapter!!.getFragments().get(1) as NotificationsFragment)
                        .setUpfayeConection()
                }, 300)
            }

            2 -> {
                currentSignedInPosition = com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition()
                // This repeats the rule setupViewPager uses, so it can know which fragment sits at
                // index 2. For example, a role outside the list puts MoreFragment at index 2;
                // casting it to CreateGroupFragment would throw ClassCastException.
                if (getCreateGroupRolesList()?.contains(workspacesInfoList.get(currentSignedInPosition).getRole())!!) {
                    if (workspacesInfoList.get(currentSignedInPosition).getUserProperties() != null &&
                        workspacesInfoList.get(currentSignedInPosition).getUserProperties()!!
                            .getIs_create_group_allowed()!!
                    ) {
                        homeToolbar?.visibility = View.GONE
                        notificationToolbar?.visibility = View.GONE
                        searchLayout?.visibility = View.VISIBLE
                        moreToolbar?.visibility = View.GONE
                        (pagerAdapter!!.getFragments().get(2) as CreateGroupFragment)
                            .apiGetAllMembers()
                        (pagerAdapter!!.getFragments().get(1) as NotificationsFragment)
                            .terminateFayeConnection()
                    } else {
                        homeToolbar?.visibility = View.GONE
                        notificationToolbar?.visibility = View.GONE
                        searchLayout?.visibility = View.GONE
                        moreToolbar?.visibility = View.VISIBLE
                        (pagerAdapter!!.getFragments().get(1) as NotificationsFragment)
                            .terminateFayeConnection()
                        (pagerAdapter!!.getFragments().get(2) as MoreFragment).setProfileData()
                    }
                } else {
                    homeToolbar?.visibility = View.GONE
                    notificationToolbar?.visibility = View.GONE
                    searchLayout?.visibility = View.GONE
                    moreToolbar?.visibility = View.VISIBLE
                    (pagerAdapter!!.getFragments().get(1) as NotificationsFragment)
                        .terminateFayeConnection()
                    (pagerAdapter!!.getFragments().get(2) as MoreFragment).setProfileData()
                }
            }

            3 -> {
                // Index 3 is reached only when CreateGroupFragment occupies index 2, so the more
                // page is the fourth fragment here.
                homeToolbar?.visibility = View.GONE
                notificationToolbar?.visibility = View.GONE
                searchLayout?.visibility = View.GONE
                moreToolbar?.visibility = View.VISIBLE
                (pagerAdapter!!.getFragments().get(1) as NotificationsFragment)
                    .terminateFayeConnection()
                (pagerAdapter!!.getFragments().get(3) as MoreFragment).setProfileData()
            }

            else -> {
                homeToolbar?.visibility = View.VISIBLE
                notificationToolbar?.visibility = View.GONE
                searchLayout?.visibility = View.GONE
                moreToolbar?.visibility = View.GONE
                (pagerAdapter!!.getFragments().get(1) as NotificationsFragment)
                    .terminateFayeConnection()
            }
        }
    }

    // The config value is a string such as ["ADMIN","OWNER"]. Brackets and quotes are stripped and
    // the rest is split on commas, giving ADMIN and OWNER. Spaces are kept, so a space after a
    // comma stays in front of the next role. Trailing empty entries are dropped: "[]" becomes one
    // empty entry, indexOfLast returns -1, and take(0) yields an empty list.
    private fun getCreateGroupRolesList(): ArrayList<String>? {
        val roles =
            workspacesInfoList.get(currentSignedInPosition).getConfig()!!.getEnableCreateGroup()
        var rolesString = roles.replace("[", "")
        rolesString = rolesString.replace("]", "")
        rolesString = rolesString.replace("\"", "")
        val commaSeparatedValues = rolesString.split(",")
        return ArrayList(
            commaSeparatedValues.take(commaSeparatedValues.indexOfLast { it.isNotEmpty() } + 1)
        )
    }

    // Each call builds a new adapter with HomeFragment at 0, NotificationsFragment at 1,
    // CreateGroupFragment at 2 when allowed, and MoreFragment last, at 2 or 3. With an offscreen
    // limit of 3, up to four pages stay alive, and the stored position is re-read here,
    // overwriting currentSignedInPosition.
    private fun setupViewPager() {
        viewPager?.setPagingEnabled(true)
        viewPager?.offscreenPageLimit = 3
        pagerAdapter = BottomBarAdapter(supportFragmentManager)
        pagerAdapter!!.addFragments(HomeFragment())
        pagerAdapter!!.addFragments(NotificationsFragment())
        currentSignedInPosition = com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition()
        if (getCreateGroupRolesList()?.contains(workspacesInfoList.get(currentSignedInPosition).getRole())!!) {
            if (workspacesInfoList[currentSignedInPosition].userProperties != null && workspacesInfoList[currentSignedInPosition].userProperties!!.getIs_create_group_allowed()!!) {
                pagerAdapter!!.addFragments(CreateGroupFragment())
            }
        }
        pagerAdapter!!.addFragments(MoreFragment())
        viewPager?.adapter = pagerAdapter
    }

    // These forwarders use index 0, which setupViewPager always fills with HomeFragment, whatever
    // the user's role.
    fun apiClearChat(muid: String, channelId: Long?) {
        (pagerAdapter!!.getFragments().get(0) as HomeFragment)
            .apiClearChat(muid, channelId)
    }

    fun removeChat(channelId: Long?) {
        (pagerAdapter!!.getFragments().get(0) as HomeFragment)
            .removeChat(channelId)
    }

    fun muteGroup(channelId: Long?, isMuted: String) {
        (pagerAdapter!!.getFragments().get(0) as HomeFragment)
            .muteGroup(channelId, isMuted)
    }

    // The position argument is not used; HomeFragment decides how the selection is handled.
    override fun selectBusiness(position: Int) {
        (pagerAdapter!!.getFragments().get(0) as HomeFragment)
            .selectBusiness()
    }

    override fun changeBusiness(
        position: Int,
        isAnimation: Boolean,
        refreshCurrentPosition: Boolean
    ) {
        // The old position is kept so the role and permission comparison in the callback can tell
        // whether the tabs must be rebuilt.
        val oldPos = currentSignedInPosition
        com.belrolin.mvp.data.db.CommonData.setCurrentSignedInPosition(position)
        currentSignedInPosition = com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition()
        (pagerAdapter!!.getFragments().get(0) as HomeFragment).changeBusiness(position, isAnimation,
            refreshCurrentPosition,
            object : HomeFragment.ChangeBusiness {
                override fun changeBusinessSuccess() {
                    // The socket belongs to the previous workspace's en_user_id, so it is closed
                    // before a new connection is opened with the newly selected workspace's id.
                    SocketConnection.disconnectSocket()
                    NotificationSockets.init(this@MainActivity, false)
                    SocketConnection.initSocketConnection(
                        com.belrolin.mvp.data.db.CommonData.getCommonResponse()!!.data!!.userInfo.getAccessToken()!!,
                        workspacesInfoList[currentSignedInPosition].getEnUserId()!!,
                        com.belrolin.mvp.data.db.CommonData.getCommonResponse()!!.data!!.userInfo.userId!!,
                        com.belrolin.mvp.data.db.CommonData.getCommonResponse()!!.data!!.userInfo.userChannel!!, "ChangeBusiness",
                        false, com.belrolin.mvp.data.db.CommonData.getCommonResponse()!!.data!!.userInfo.getPushToken()
                    )

                    // The tabs and pager are rebuilt when the role changes or when
                    // is_create_group_allowed differs. A swap between ADMIN and OWNER, in either
                    // direction, counts as the same role. For example, MEMBER to ADMIN rebuilds;
                    // ADMIN to OWNER with the same permission keeps the current tabs.
                    val rolesList = getCreateGroupRolesList()
                    if (workspacesInfoList.get(oldPos).getRole() != workspacesInfoList.get(
                            currentSignedInPosition
                        ).getRole() &&
                        !(workspacesInfoList.get(oldPos)
                            .getRole() == "ADMIN" && workspacesInfoList.get(
                            currentSignedInPosition
                        ).getRole() == "OWNER")
                        && !(workspacesInfoList.get(
                            currentSignedInPosition
                        ).getRole() == "ADMIN" && workspacesInfoList.get(oldPos)
                            .getRole() == "OWNER")
                        || workspacesInfoList.get(oldPos).userProperties?.getIs_create_group_allowed() !=
                        workspacesInfoList.get(currentSignedInPosition).userProperties?.getIs_create_group_allowed()
                    ) {
                        // The new menu follows the same role and permission rule as initViews, and
                        // setupViewPager runs right after it so the tabs and pages match.
                        navigationAdapter =
                            if (rolesList?.contains(workspacesInfoList.get(currentSignedInPosition).role)!!) {
                                if (workspacesInfoList.get(currentSignedInPosition).userProperties != null && workspacesInfoList.get(
                                        currentSignedInPosition
                                    ).userProperties.getIs_create_group_allowed()!!
                                ) {
                                    AHBottomNavigationAdapter(
                                        this@MainActivity,
                                        R.menu.bottom_navigation_main
                                    )
                                } else {
                                    AHBottomNavigationAdapter(
                                        this@MainActivity,
                                        R.menu.bottom_navigation_guest
                                    )
                                }
                            } else {
                                AHBottomNavigationAdapter(
                                    this@MainActivity,
                                    R.menu.bottom_navigation_guest
                                )
                            }
                        navigationAdapter!!.setupWithBottomNavigation(bottomNavigation)
                        setupViewPager()
                    }

                    if (TextUtils.isEmpty(CommonData.getImageUri()) && TextUtils.isEmpty(
                            CommonData.getSharedText()
                        )
                        && TextUtils.isEmpty(CommonData.getOtherFilesUriString()) && TextUtils.isEmpty(
                            CommonData.getVideoUri()
                        )
                        && TextUtils.isEmpty(CommonData.getMultipleImage())
                    ) {
                        tvHomeTitle!!.text = workspacesInfoList.get(currentSignedInPosition).getWorkspaceName()
                    } else {
                        // In share mode the title stays "Share To..." and the FAB is hidden again,
                        // because the new pager may have created a fresh HomeFragment.
                        tvHomeTitle!!.text = "Share To..."
                        (pagerAdapter!!.getFragments().get(0) as HomeFragment).hideFab(true)
                    }

                    // Refreshes of the current workspace leave the arrow alone. A real switch
                    // rotates it, because the dropdown closes.
                    if (!refreshCurrentPosition) {
                        arrowAnimation()
                    }

                    try {
                        Thread {
                            try {
                                val workspacesInfo =
                                    com.belrolin.mvp.data.db.CommonData.getCommonResponse()!!.data!!.getWorkspacesInfo()!!
                                        .get(com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition())
                                // Clear the notifications of the newly signed-in business
                                val notificationIdList =
                                    ChatDatabase.getNotificationsMap()[workspacesInfo?.getBusinessId()]!!
                                // When the map has no entry for this business id, the !! above
                                // throws and the catch skips cancelling. Each notification is
                                // cancelled separately, so a failure on one does not stop the
                                // rest.
                                runOnUiThread(Runnable {
                                    for (notificationId in notificationIdList) {
                                        try {
                                            val notificationMgr =
                                                getSystemService(
                                                    NOTIFICATION_SERVICE
                                                ) as NotificationManager
                                            notificationMgr.cancel(notificationId)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                    // After 100 ms, on API 23 and later where activeNotifications
                                    // exists, a summary notification left alone with no other
                                    // notifications is removed as well.
                                    Handler().postDelayed({
                                        val notificationMgr = getSystemService(
                                            NOTIFICATION_SERVICE
                                        ) as NotificationManager
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            if (notificationMgr.activeNotifications.size == 1) {
                                                for (notification in notificationMgr.activeNotifications) {
                                                    if (notification.id == PushReceiver.PushChannel.SUMMARY_NOTIFICATION_ID) {
                                                        notificationMgr.cancel(PushReceiver.PushChannel.SUMMARY_NOTIFICATION_ID)
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }, 100)
                                })
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }.start()
                    } catch (e: Exception) {
                    }

                    onTrailExpired()
                }
            })
    }

    // Unlike changeBusiness, this always rebuilds the menu and pager and sets the workspace name
    // without a share-mode check. openChat runs only after the switch has finished, so the chat
    // opens inside the new workspace.
    fun changeBusinessAndOpenChat(position: Int, isAnimation: Boolean, openChat: OpenChat) {
        com.belrolin.mvp.data.db.CommonData.setCurrentSignedInPosition(position)
        currentSignedInPosition = com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition()
        (pagerAdapter!!.getFragments().get(0) as HomeFragment).changeBusiness(position, isAnimation,
            false,
            object : HomeFragment.ChangeBusiness {
                override fun changeBusinessSuccess() {
                    SocketConnection.disconnectSocket()
                    NotificationSockets.init(this@MainActivity, false)
                    SocketConnection.initSocketConnection(
                        com.belrolin.mvp.data.db.CommonData.getCommonResponse()!!.data!!.userInfo.getAccessToken()!!,
                        workspacesInfoList[currentSignedInPosition].getEnUserId()!!,
                        com.belrolin.mvp.data.db.CommonData.getCommonResponse()!!.data!!.userInfo.userId!!,
                        com.belrolin.mvp.data.db.CommonData.getCommonResponse()!!.data!!.userInfo.userChannel!!, "ChangeBusiness",
                        false, com.belrolin.mvp.data.db.CommonData.getCommonResponse()!!.data!!.userInfo.getPushToken()
                    )

                    val rolesList = getCreateGroupRolesList()
                    if (rolesList?.contains(workspacesInfoList.get(currentSignedInPosition).role)!!) {
                        if (workspacesInfoList.get(currentSignedInPosition).userProperties != null && workspacesInfoList.get(
                                currentSignedInPosition
                            ).userProperties.getIs_create_group_allowed()!!
                        ) {
                            navigationAdapter = AHBottomNavigationAdapter(
                                this@MainActivity,
                                R.menu.bottom_navigation_main
                            )
                        } else {
                            navigationAdapter = AHBottomNavigationAdapter(
                                this@MainActivity,
                                R.menu.bottom_navigation_guest
                            )
                        }
                    } else {
                        navigationAdapter = AHBottomNavigationAdapter(
                            this@MainActivity,
                            R.menu.bottom_navigation_guest
                        )
                    }
                    navigationAdapter!!.setupWithBottomNavigation(bottomNavigation)
                    setupViewPager()
                    tvHomeTitle!!.text = workspacesInfoList.get(currentSignedInPosition).getWorkspaceName()
                    openChat.openChat()
                }
            })
    }

    // The search layout is shown only for the create-group page, so index 2 is assumed to be
    // CreateGroupFragment here. A null query fails at the !!.
    override fun onSearchQueryChanged(query: String?) {
        val createGroupFragment =
            pagerAdapter!!.getFragments().get(2) as CreateGroupFragment
        createGroupFragment.setFilteredList(query!!)
    }

    override fun onSearchCollapsed() {
    }

    override fun onSearchExpanded() {
    }

    override fun onSearchSubmitted(query: String?) {
    }

    // The activity options menu also carries the search item, and selecting it opens the animated
    // search toolbar through onOptionsItemSelected.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_search) {
            searchToolbar?.onSearchIconClick()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // The Branch session is started on every start, so an invite link can trigger its login
        // each time the activity becomes visible.
        loginViaBranch()
    }

    // Branch invite links carry email or contact_number, workspace and token. If a user is stored,
    // a link for a different email or contact number is only logged. getString throws
    // JSONException for an absent workspace or token, and the catch below ends processing.
    private fun loginViaBranch() {
        // The intent data is passed as the link uri. A non-null error only logs its message and
        // skips all link processing.
        Branch.getInstance().initSession({ referringParams, error ->
            if (error == null) {
                try {
                    if (com.belrolin.mvp.data.db.CommonData.getCommonResponse() != null) {
                        if (referringParams.has("email") && referringParams.getString("email") != com.belrolin.mvp.data.db.CommonData.getCommonResponse()!!.data!!.getUserInfo()!!
                                .getEmail()
                        ) {
                            Log.e(TAG, "Nothing Email")
                        } else if (referringParams.has("contact_number") && referringParams.getString("contact_number") != com.belrolin.mvp.data.db.CommonData.getCommonResponse()!!.data!!.getUserInfo()!!
                                .getContactNumber()
                        ) {
                            Log.e(TAG, "Nothing Contact")
                        } else {
                            Log.e(TAG, "Branch Login")
                            // Links without email or contact_number start no login, even when they
                            // carry a token.
                            if (referringParams.has("email") || referringParams.has("contact_number")) {
                                invite = true
                                showLoading()
                                workspace = referringParams.getString("workspace")!!
                                apiLoginViaAccessToken(
                                    "branch_io",
                                    referringParams.getString("token")
                                )
                            }
                        }
                    } else {
                        Log.e(TAG, "Branch Login")
                        if (referringParams.has("email") || referringParams.has("contact_number")) {
                            invite = true
                            showLoading()
                            workspace = referringParams.getString("workspace")!!
                            apiLoginViaAccessToken(
                                "branch_io",
                                referringParams.getString("token")
                            )
                        }
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            } else {
                Log.e(TAG, error.message)
            }
        }, this.intent.data, this)
    }

    private fun apiLoginViaAccessToken(source: String, accessToken: String?) {
        // source is "" for the stored-token login and "branch_io" for invite links.
        // getLoginViaAccessTokenParams leaves out the source field when it is empty.
        val commonParams = getLoginViaAccessTokenParams(source)
        com.belrolin.mvp.data.network.RestClient.getApiInterface(true).accessTokenLogin(
            accessToken,
            FuguUtils.APP_VERSION,
            "ANDROID",
            (commonParams.build()).map
        ).enqueue(object : ResponseResolver<FcCommonResponse>() {
            override fun onSuccess(response: FcCommonResponse?) {
                hideLoading()
                if (invite) {
                    // After an invite that produced exactly one workspace, isFirstTimeOpened is
                    // written to the "General" preferences. commit writes synchronously before the
                    // call returns.
                    if (response!!.data!!.workspacesInfo!!.size == 1) {
                        getSharedPreferences(
                            "General",
                            MODE_PRIVATE
                        ).edit().putBoolean("isFirstTimeOpened", true)
                            .commit()
                    }
                }

                try {
                    // When the count cannot be read from the response, the badge falls back to the
                    // size of the stored notification list.
                    val count = response!!.data!!.getUnread_notification_count()
                    setNotificationsCount(count)
                } catch (e: Exception) {
                    setNotificationsCount(CommonData.getNotificationCountList().size)
                }

                // The local notification id is set only while it is still 0, so later logins never
                // overwrite an id that has already been recorded.
                if (com.belrolin.mvp.data.db.CommonData.getLocalNotificationId() == 0L) {
                    com.belrolin.mvp.data.db.CommonData.setLocalNotificationId(response!!.data?.lastNotificationId!!)
                }
                // checkVersion either shows an update dialog or goes on to getInsideApp. The
                // conference url is stored right after, whether or not a dialog is showing.
                checkVersion(response!!)
                CommonData.setConferenceUrl(response.data.userInfo.getWorkspaceProperties().conferenceLink)
            }

            override fun onError(error: ApiError?) {
                hideLoading()
                // A 401 clears both stored data sets and the Fugu data, then returns to the intro
                // screen with the activity stack finished. Other errors only show their message.
                if (error != null && error.getStatusCode() == 401) {
                    com.belrolin.mvp.data.db.CommonData.clearData()
                    FuguConfig.clearFuguData(this@MainActivity)
                    startActivity(Intent(this@MainActivity, IntroActivity::class.java))
                    finishAffinity()
                } else {
                    showErrorMessage(error?.message)
                }
            }

            override fun onFailure(throwable: Throwable?) {
                hideLoading()
                // Only timeouts get a retry dialog; other failures just hide the loader. The retry
                // repeats the stored-token login, and it does so only when the network is
                // connected and a stored user exists.
                if (throwable is SocketTimeoutException) {
                    try {
                        showErrorMessage(
                            "Please check your Internet connection and Try Again !"
                        ) {
                            val commonResponse = com.belrolin.mvp.data.db.CommonData.getCommonResponse()
                            if (isNetworkConnected) {
                                showLoading()
                                if (commonResponse.getData() != null && commonResponse.getData()
                                        .getUserInfo() != null
                                ) {
                                    apiLoginViaAccessToken(
                                        "",
                                        commonResponse.getData().getUserInfo().getAccessToken()
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    // A hard update always shows the dialog with an Exit button. A soft update is shown at most
    // three times, counted under map key 351: no count stores 1, counts 1 and 2 become 2 and 3,
    // and a count of 3 skips the dialog and goes straight to getInsideApp. Each write replaces the
    // stored map with one holding only that key.
    private fun checkVersion(fcCommonResponse: FcCommonResponse) {
        if (fcCommonResponse?.data?.userInfo?.getAppUpdateConfig()
                ?.getAppUpdateMessage() == "HARD_UPDATE"
        ) {
            showUpdateMessage(fcCommonResponse, "HARD_UPDATE", "Exit")
        } else if (fcCommonResponse?.data?.userInfo?.getAppUpdateConfig()
                ?.getAppUpdateMessage() == "SOFT_UPDATE"
        ) {
            if (CommonData.getAppVersionCount() == null || CommonData.getAppVersionCount()
                    .get(351) == null
            ) {
                val map = HashMap<Int, Int>()
                map[351] = 1
                CommonData.setAppVersionCount(map)
                showUpdateMessage(fcCommonResponse, "SOFT_UPDATE", "Cancel")
            } else if (CommonData.getAppVersionCount().get(351) !== null && CommonData.getAppVersionCount()
                    .get(351) < 3
            ) {
                val map = HashMap<Int, Int>()
                map[351] =
                    CommonData.getAppVersionCount().get(351)!!
                        .toInt() + 1
                CommonData.setAppVersionCount(map)
                showUpdateMessage(fcCommonResponse, "SOFT_UPDATE", "Cancel")
            } else getInsideApp(fcCommonResponse)
        } else {
            getInsideApp(fcCommonResponse)
        }
    }

    private fun getLoginViaAccessTokenParams(source: String): com.belrolin.mvp.data.network.CommonParams.Builder {
        val builder = com.belrolin.mvp.data.network.CommonParams.Builder()
        // The source field is sent only when non-empty, so the stored-token refresh sends none.
        if (!TextUtils.isEmpty(source)) builder.add("source", source)
        // With no stored FCM token, a new one is requested asynchronously. The token added below
        // is read right now, so a freshly fetched token reaches only later login calls.
        if (com.belrolin.mvp.data.db.CommonData.getFcmToken() == null)
            FirebaseMessaging.getInstance().token.addOnSuccessListener {
                if (it != null) com.belrolin.mvp.data.db.CommonData.updateFcmToken(
                    it
                )
            }
        builder.add("domain", "workspace.example")
        builder.add("token", com.belrolin.mvp.data.db.CommonData.getFcmToken())
        builder.add("device_id", UniqueIMEIID.getUniqueIMEIId(this))
        // The lpu access token is included only when the stored user info has a non-empty one.
        if(!TextUtils.isEmpty(com.belrolin.mvp.data.db.CommonData.getCommonResponse().data.userInfo.getLpu_access_token()))
            builder.add("lpu_access_token", com.belrolin.mvp.data.db.CommonData.getCommonResponse().data.userInfo.getLpu_access_token()!!)
        val userWorkspaceList = ArrayList<Any?>()
        for (i in workspacesInfoList.indices) {
            userWorkspaceList.add(workspacesInfoList[i].getWorkspaceId())
        }
        // The server receives the ids of all workspaces in the current list, in list order.
        builder.add("user_workspace_ids", userWorkspaceList)

        return builder
    }

    override fun onBackPressed() {
        // Back on any page other than home returns to home, and only back on home finishes the
        // activity.
        if (!(viewPager != null && viewPager!!.currentItem == 0))
            viewPager?.currentItem = 0
        else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The banner is set from the current connectivity, because changes that happened while
        // paused arrived when no receiver was registered.
        if (!isNetworkConnected()) {
            llInternet?.visibility = View.VISIBLE
            llInternet?.setBackgroundColor(Color.parseColor("#FF0000"))
            tvStatus?.text = getString(R.string.fugu_not_connected_to_internet)
        } else {
            llInternet?.visibility = View.GONE
        }
        // Unregistering first keeps repeated resumes from registering the same receiver twice with
        // LocalBroadcastManager.
        unregisterReceivers()

        LocalBroadcastManager.getInstance(this).registerReceiver(
            mCountReciever,
            IntentFilter("user_added_intent")
        )
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mNetworkState,
            IntentFilter("network_state_changed")
        )

        LocalBroadcastManager.getInstance(this).registerReceiver(
            mVideoCallHungUp,
            IntentFilter(
                "VIDEO_CALL_HUNGUP"
            )
        )
        // The badge first shows the stored count, then apiGetUnreadNotifications replaces it with
        // the server's list.
        setNotificationsCount(CommonData.getNotificationCountList().size)
        apiGetUnreadNotifications()
        if (com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition() >= workspacesInfoList.size) {
            com.belrolin.mvp.data.db.CommonData.setCurrentSignedInPosition(0)
        }
        newSignedInPosition = com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition()
        // Tabs are rebuilt when the stored workspace differs from the one last synced here. They
        // are also rebuilt when the notifications page is showing: for example, resuming with page
        // 1 open returns to home and rebuilds.
        if (newSignedInPosition != currentSignedInPosition || (viewPager != null && viewPager!!.currentItem == 1)) {
            viewPager?.currentItem = 0
            currentSignedInPosition = newSignedInPosition
            navigationAdapter = if (getCreateGroupRolesList()?.contains(workspacesInfoList.get(currentSignedInPosition).role)!!) {
                if (workspacesInfoList.get(currentSignedInPosition).userProperties != null && workspacesInfoList.get(
                        currentSignedInPosition
                    ).userProperties.getIs_create_group_allowed()!!
                ) {
                    AHBottomNavigationAdapter(this, R.menu.bottom_navigation_main)
                } else {
                    AHBottomNavigationAdapter(this, R.menu.bottom_navigation_guest)
                }
            } else {
                AHBottomNavigationAdapter(this, R.menu.bottom_navigation_guest)
            }
            navigationAdapter!!.setupWithBottomNavigation(bottomNavigation)
            // The menu above and setupViewPager, which reads the stored position itself, both
            // follow the new position.
            setupViewPager()
            if (TextUtils.isEmpty(CommonData.getImageUri()) && TextUtils.isEmpty(CommonData.getSharedText())
                && TextUtils.isEmpty(CommonData.getOtherFilesUriString()) && TextUtils.isEmpty(
                    CommonData.getVideoUri()
                )
                && TextUtils.isEmpty(CommonData.getMultipleImage())
            ) {
                tvHomeTitle!!.text = workspacesInfoList.get(currentSignedInPosition).getWorkspaceName()
                llHome?.setOnClickListener {
                    (pagerAdapter!!.getFragments()
                        .get(0) as HomeFragment).toolBarDropDownManipulation()
                    arrowAnimation()
                }
            } else {
                tvHomeTitle!!.text = "Share To..."
                llHome?.setOnClickListener(null)
            }
        }
        // After one second, a running service whose class name contains VideoCallService shows the
        // return-to-call bar, which reopens the call screen when tapped.
        Handler().postDelayed({
            if (isMyServiceRunning(VideoCallService::class.java.simpleName)) {
                tvReturnCall?.visibility = View.VISIBLE
                tvReturnCall?.setOnClickListener {
                    startActivity(Intent(this, FuguCallActivity::class.java))
                }
            } else {
                tvReturnCall?.visibility = View.GONE
            }
        }, 1000)
        (pagerAdapter!!.getFragments().get(0) as HomeFragment)
            .setUpSpacesRecycler()

        try {
            // When every share slot is empty, normal mode is restored, including the FAB,
            // navigation bar and dropdown listener, even if the rebuild above did not run.
            if (TextUtils.isEmpty(CommonData.getImageUri()) && TextUtils.isEmpty(CommonData.getSharedText())
                && TextUtils.isEmpty(CommonData.getOtherFilesUriString()) && TextUtils.isEmpty(
                    CommonData.getVideoUri()
                )
                && TextUtils.isEmpty(CommonData.getMultipleImage())
            ) {
                (pagerAdapter!!.getFragments().get(0) as HomeFragment).hideFab(false)
                bottomNavigation?.visibility = View.VISIBLE
                tvHomeTitle!!.text = workspacesInfoList.get(currentSignedInPosition).getWorkspaceName()
                llHome?.setOnClickListener {
                    (pagerAdapter!!.getFragments().get(0) as HomeFragment).toolBarDropDownManipulation()
                    arrowAnimation()
                }
            }
        } catch (e: Exception) {
        }

        // Socket listeners are set up only when a stored login exists.
        if (com.belrolin.mvp.data.db.CommonData.getCommonResponse() != null) {
            setUpSocketListeners("Resume Main")
        }
        // An incoming conference that is still pending reopens the conference screen, kept out of
        // the recents list.
        if (IncomingVideoConferenceActivity.IncomingCall.getIncomingConferenceStatus()) {
            val conferenceIntent = Intent(
                this,
                VideoConfActivity::class.java
            )
            conferenceIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            startActivity(conferenceIntent)
        }

        try {
            // Call notifications for the signed-in business are posted under the tag "CALL" with
            // the business id as the notification id. That exact pair is cancelled, and the stored
            // record is then removed. Nothing happens when the map has no entry for the business.
            Thread {

                try {
                    val workspacesInfo =
                        com.belrolin.mvp.data.db.CommonData.getCommonResponse()!!.data!!.getWorkspacesInfo()!!
                            .get(com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition())
                    // Clear the call notifications of the signed-in business
                    val notificationIdList =
                        ChatDatabase.getCallNotificationsMap()[workspacesInfo?.getBusinessId()]
                    runOnUiThread {
                        if (notificationIdList != null) {
                            try {
                                val notificationMgr =
                                    getSystemService(
                                        NOTIFICATION_SERVICE
                                    ) as NotificationManager
                                notificationMgr.cancel(
                                    "CALL",
                                    workspacesInfo?.businessId!!
                                )
                                ChatDatabase.removeCallNotifications(workspacesInfo?.businessId!!.toLong())
                            } catch (e: Exception) {
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }.start()
        } catch (e: Exception) {
        }
    }

    override fun onStop() {
        super.onStop()
        unregisterReceivers()
    }

    // Each receiver is unregistered in its own try block, so a failure on one does not stop the
    // others from being unregistered.
    private fun unregisterReceivers() {
        try {
            LocalBroadcastManager.getInstance(
                this
            ).unregisterReceiver(mCountReciever)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mNetworkState)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mVideoCallHungUp)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Receives "user_added_intent" and redraws the badge from the stored notification list.
    private val mCountReciever: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            setNotificationsCount(CommonData.getNotificationCountList().size)
        }
    }

    // Receives "VIDEO_CALL_HUNGUP" and hides the return-to-call bar.
    private val mVideoCallHungUp: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            tvReturnCall?.setVisibility(
                View.GONE
            )
        }
    }

    private val mNetworkState: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val status = intent?.getIntExtra("status", CONNECTED_TO_INTERNET)
            // Not connected shows a red banner. Either connected status first shows a connecting
            // state, then after 1.5 seconds shows connected, hides the banner, tells the home page
            // that background sending is done and sets up the sockets again. Any other status
            // value, for example 3, is ignored.
            if (status == NOT_CONNECTED) {
                llInternet?.visibility = View.VISIBLE
                llInternet?.setBackgroundColor(Color.parseColor("#FF0000"))
                tvStatus?.setText(R.string.fugu_not_connected_to_internet)
            } else if (status == CONNECTED_TO_INTERNET || status == CONNECTED_TO_INTERNET_VIA_WIFI) {
                llInternet?.setBackgroundColor(Color.parseColor("#FFA500"))
                tvStatus?.setText(R.string.fugu_connecting)
                Handler().postDelayed({
                    llInternet?.setBackgroundColor(Color.parseColor("#00FF00"))
                    tvStatus?.setText(R.string.fugu_connected)
                    llInternet?.visibility = View.GONE
                    (pagerAdapter!!.getFragments().get(0) as HomeFragment)
                        .backgroundSendingDone()
                    if (com.belrolin.mvp.data.db.CommonData.getCommonResponse() != null) {
                        setUpSocketListeners("Network chat main")
                    }
                }, 1500)
            }
        }
    }

    // A deactivated user triggers a refresh of the spaces list on the home page.
    override fun deactivatedUser() {
        (pagerAdapter!!.getFragments().get(0) as HomeFragment)
            .setUpSpacesRecycler()
    }

    fun publishMessage(notificationId: Int) {
        (pagerAdapter!!.getFragments().get(1) as NotificationsFragment)
            .publishMessage(notificationId)
    }

    // In share mode the title stays "Share To..." whatever name is passed.
    fun setWorkspaceName(name: String) {
        if (TextUtils.isEmpty(CommonData.getImageUri()) && TextUtils.isEmpty(CommonData.getSharedText())
            && TextUtils.isEmpty(CommonData.getOtherFilesUriString()) && TextUtils.isEmpty(
                CommonData.getVideoUri()
            )
            && TextUtils.isEmpty(CommonData.getMultipleImage())
        ) {
            tvHomeTitle!!.text = name

        } else {
            tvHomeTitle!!.text = "Share To..."
        }
    }

    // All badge changes run on the UI thread, so this can be called from background threads. The
    // badge sits on tab 1 and stays empty while that page is visible. For example, a count of 4 on
    // the home page shows "4", a count of 0 shows nothing, and any count shows nothing on page 1.
    fun setNotificationsCount(count: Int) {
        runOnUiThread {
            if (!(viewPager != null && viewPager!!.currentItem == 1)) {
                if (count > 0) bottomNavigation?.setNotification(
                    count.toString(),
                    1
                ) else bottomNavigation?.setNotification(
                    "",
                    1
                )

            } else bottomNavigation?.setNotification("", 1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceivers()
    }

    fun navigateToHome() {
        viewPager?.currentItem = 0
        // setCurrentItem does not report a page change when the pager is already on page 0, so
        // setUpToolbar is called directly to reset the toolbars in that case.
        setUpToolbar(0)
    }

    fun inflateMenu(isToBeInflated: Boolean) {
        if (isToBeInflated) {
            // Toolbar.inflateMenu adds items to the existing menu, so the menu is cleared first to
            // avoid duplicate read-all items.
            notificationToolbar?.getMenu()?.clear()
            notificationToolbar?.inflateMenu(R.menu.read_menu)
        } else {
            notificationToolbar?.getMenu()?.clear()
        }
    }

    private fun showUpdateMessage(
        fcCommonResponse: FcCommonResponse,
        hardUpdate: String,
        negativeMessage: String?
    ) {
        // The positive "Update" button opens the store. The negative button finishes the activity
        // for a hard update and continues into getInsideApp for a soft one.
        if (!isPopupShowing) {
            isPopupShowing = true
            showErrorMessage(
                fcCommonResponse.data!!.userInfo.getAppUpdateConfig()!!.appUpdateText!!,
                {
                    isPopupShowing = false
                    openPlayStore(fcCommonResponse)
                },
                {
                    isPopupShowing = false
                    if (hardUpdate == "HARD_UPDATE") {
                        finish()
                    } else {
                        getInsideApp(fcCommonResponse)
                    }
                },
                "Update",
                negativeMessage
            )
        }
    }

    private fun getInsideApp(fcCommonResponse: FcCommonResponse) {
        // Runs off the main thread: it replaces the workspace list, stores each workspace response
        // under its secret key, and rebuilds the secret-key-to-name map.
        Thread {
            setNotificationsCount(CommonData.getNotificationCountList().size)
            workspacesInfoList = fcCommonResponse.data.getWorkspacesInfo()
            val mapWorkspaceIds = LinkedHashMap<String, String>()
            for (i in 0 until workspacesInfoList.size) {
                mapWorkspaceIds[workspacesInfoList.get(i).getFuguSecretKey()!!] =
                    workspacesInfoList.get(i).getWorkspaceName()!!
            }
            for (i in 0 until fcCommonResponse.getData()?.getWorkspacesInfo()?.size!!) {
                CommonData.setWorkspaceResponse(
                    fcCommonResponse.getData()?.getWorkspacesInfo()!!
                        .get(i).getFuguSecretKey(), fcCommonResponse.getData().getWorkspacesInfo()?.get(i)
                )
            }
            if (workspacesInfoList.size > 0) {
                // Missing user ids are taken over from the stored response
                if (fcCommonResponse.getData().getWorkspacesInfo().get(0).getEnUserId() == null) {
                    // Values are copied from the stored response at the same index, so the old and
                    // new workspace lists are matched by position. This copying is checked only
                    // when the first new workspace lacks an en_user_id.
                    for (i in 0 until fcCommonResponse.getData()?.getWorkspacesInfo()?.size!!) {
                        if (fcCommonResponse.getData()?.getWorkspacesInfo()?.get(i)?.getUserId() == null) {
                            fcCommonResponse.data?.getWorkspacesInfo()?.get(i)?.setUserId(
                                com.belrolin.mvp.data.db.CommonData.getCommonResponse().getData()
                                    .getWorkspacesInfo()?.get(i)?.getUserId()
                            )
                        }
                        if (fcCommonResponse.getData()?.getWorkspacesInfo()?.get(i)
                                ?.getEnUserId() == null
                        ) {
                            fcCommonResponse.data?.getWorkspacesInfo()?.get(i)?.setEnUserId(
                                com.belrolin.mvp.data.db.CommonData.getCommonResponse().getData()
                                    .getWorkspacesInfo()?.get(i)?.getEnUserId()
                            )
                        }
                    }
                }
                // The new response replaces the stored one only after the ids are filled in, so
                // later readers of the stored response see complete ids.
                com.belrolin.mvp.data.db.CommonData.setCommonResponse(fcCommonResponse)
                com.belrolin.mvp.data.db.CommonData.setWorkspacesMap(mapWorkspaceIds)
                (pagerAdapter!!.getFragments().get(0) as HomeFragment)
                    .setUpSpacesRecycler()
            } else {
                com.belrolin.mvp.data.db.CommonData.setCommonResponse(fcCommonResponse)
                com.belrolin.mvp.data.db.CommonData.setWorkspacesMap(mapWorkspaceIds)
                // With no workspaces left, the response is still stored and the sign-up screen
                // opens on the UI thread.
                runOnUiThread {
                    startActivity(Intent(this, SignUpActivity::class.java))
                    overridePendingTransition(R.anim.right_in, R.anim.left_out)
                }
            }
            (pagerAdapter!!.getFragments().get(0) as HomeFragment)
                .checkIfUserIsDisabled()
            runOnUiThread { onTrailExpired() }
        }.start()
    }

    private fun openPlayStore(fcCommonResponse: FcCommonResponse) {
        val intent = Intent(
            Intent.ACTION_VIEW
        )
        // A market uri opens the store app. When no activity can handle it, the exception leads to
        // the app link from the update config, opened with a plain startActivity.
        intent.data = Uri.parse("market://details?id=" + this.packageName)
        try {
            startActivityForResult(intent, REQUEST_CODE_PLAY_STORE)
        } catch (e: Exception) {
            intent.data =
                Uri.parse(fcCommonResponse.getData().getUserInfo().getAppUpdateConfig().getAppLink())
            try {
                startActivity(intent)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    private fun isMyServiceRunning(serviceClass: String): Boolean {
        val manager = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Matches on a substring of each running service's class name. For example,
        // "VideoCallService" matches a fully qualified name ending in VideoCallService, and it
        // would also match any longer name containing it.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (service.service.className.contains(serviceClass)) {
                return true
            }
        }
        return false
    }

    fun setUpSocketListeners(callingMethod: String) {
        // Position 0 is both the first workspace and the field's start value, so a 0 is replaced
        // by the stored position before the socket is set up.
        if (currentSignedInPosition == 0) currentSignedInPosition =
            com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition()

        // The socket is opened only when the workspace, access data, user id, channel and
        // en_user_id are all present. The listeners below are set either way.
        if (workspacesInfoList.isNotEmpty() && workspacesInfoList[currentSignedInPosition] != null && com.belrolin.mvp.data.db.CommonData.getCommonResponse() != null && com.belrolin.mvp.data.db.CommonData.getCommonResponse().data != null && com.belrolin.mvp.data.db.CommonData.getCommonResponse().data.userInfo != null && workspacesInfoList[currentSignedInPosition].getEnUserId() != null && com.belrolin.mvp.data.db.CommonData.getCommonResponse().data.userInfo.userId != null && com.belrolin.mvp.data.db.CommonData.getCommonResponse().data.userInfo.userChannel != null) {
            NotificationSockets.init(this@MainActivity, false)
            SocketConnection.initSocketConnection(
                com.belrolin.mvp.data.db.CommonData.getCommonResponse().data.userInfo.getAccessToken()!!,
                workspacesInfoList[currentSignedInPosition].getEnUserId()!!,
                com.belrolin.mvp.data.db.CommonData.getCommonResponse().data.userInfo.userId!!,
                com.belrolin.mvp.data.db.CommonData.getCommonResponse().data.userInfo.userChannel!!,
                callingMethod,
                false, com.belrolin.mvp.data.db.CommonData.getCommonResponse().data.userInfo.getPushToken()
            )
        }

        // The user id of the current workspace is captured once, and the callbacks compare
        // incoming events against this value.
        val finalUserId = workspacesInfoList[currentSignedInPosition].getUserId()!!


        SocketConnection.setSocketListeners(object : SocketConnection.SocketClientCallback {
            override fun onCalling(messageJson: String) {
                // Call events are ignored while an outgoing call is active. START reports
                // readiness unless the event comes from this user. OFFER saves the muid, link and
                // secret key and raises a notification. REJECT stops the call service. ANSWER for
                // the saved link from another user opens the conference.
                if (!OngoingCallService.NotificationServiceState.isOutgoing) {
                    try {
                        val data = JSONObject(messageJson)
                        if (data.getString("video_call_type") == FuguAppConstant.JitsiCallType.START_CONFERENCE.toString()
                            && !OngoingCallService.NotificationServiceState.isConferenceConnected
                        ) {
                            if (data.has("user_unique_key") && data.getString("user_unique_key") !=
                                com.belrolin.mvp.data.db.CommonData.getCommonResponse().getData().getUserInfo().getUserId()
                            ) {
                                emitReadyToConnect(data, finalUserId)
                            }
                        } else if (data.getString("video_call_type") == FuguAppConstant.JitsiCallType.OFFER_CONFERENCE.toString()
                            && !OngoingCallService.NotificationServiceState.isConferenceConnected
                        ) {
                            OngoingCallService.NotificationServiceState.muid = data.getString("muid")
                            OngoingCallService.NotificationServiceState.inviteLink = data.getString("invite_link")
                            OngoingCallService.NotificationServiceState.appSecretKey = data.getString("app_secret_key")
                            pushReceiver.incomingCallNotification(applicationContext, data)
                        } else if (data.getString("video_call_type") == FuguAppConstant.JitsiCallType.REJECT_CONFERENCE.toString()
                            && !OngoingCallService.NotificationServiceState.isConferenceConnected
                        ) {
                            stopService(Intent(applicationContext, OngoingCallService::class.java))
                        } else if (data.getString("video_call_type") == FuguAppConstant.JitsiCallType.ANSWER_CONFERENCE.toString()
                            && OngoingCallService.NotificationServiceState.inviteLink == data.getString("invite_link")
                            && data.getString("user_id") != finalUserId.toString()
                        ) {
                            // The room name is the last path segment after the muted-video suffix
                            // is removed. For example, a link ending in "/room42" followed by that
                            // suffix gives "room42".
                            val linkParts = data.getString("invite_link")
                                .replace("#config.startWithVideoMuted=true", "")
                                .split("/")
                            if (!OngoingCallService.NotificationServiceState.isConferenceServiceRunning) {
                                // The flag is set before the activity starts, so a repeated ANSWER
                                // event cannot open the conference twice. finish() then closes
                                // this screen.
                                OngoingCallService.NotificationServiceState.isConferenceServiceRunning = true
                                val conferenceIntent = Intent(this@MainActivity, VideoConfActivity::class.java)
                                conferenceIntent.action = Intent.ACTION_ANSWER
                                conferenceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                conferenceIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                conferenceIntent.putExtra("room_name", linkParts[linkParts.size - 1])
                                conferenceIntent.putExtra("call_type", data.getString("call_type"))
                                conferenceIntent.putExtra("no_answer", "no_answer")
                                conferenceIntent.putExtra(
                                    "invite_link",
                                    OngoingCallService.NotificationServiceState.inviteLink
                                )
                                conferenceIntent.putExtra("muid", OngoingCallService.NotificationServiceState.muid)
                                conferenceIntent.putExtra("channel_id", data.getString("channel_id"))
                                startActivity(conferenceIntent)
                                finish()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onConnect() {
                // userId must be set before the queue is drained, because
                // sendFirstUnsentMessageOfList sends only messages whose user id equals it.
                userId = finalUserId
                initiateMessageAutoSending()
            }

            override fun onConnectError(output: Socket, args: String) {
            }

            override fun onMessageReceived(messageJson: String) {
                try {
                    userId =
                        workspacesInfoList[currentSignedInPosition].getUserId()!!
                    val message = JSONObject(messageJson)
                    // Only messages whose user_id equals this user's id update the conversation
                    // map here. The work then moves to a background thread, because the
                    // ChatDatabase reads happen there.
                    if (userId == message.getLong("user_id")) {
                        try {
                            Thread(Runnable {
                                val conversationsMap =
                                    ChatDatabase.getConversationMap(
                                        message.getString("app_secret_key")
                                    )
                                var conversation: FuguConversation? =
                                    conversationsMap.get(message.getLong("channel_id"))
                                if (conversation != null) {
                                    var messageText = ""
                                    if (message.has("message")) {
                                        messageText = message.getString("message")
                                    }
                                    conversation.setMessage(
                                        FormatStringUtil.FormatString.getFormattedString(
                                            messageText
                                        )[1]
                                    )
                                    // A time ending in "+00:00" is rewritten to end in ".000Z", so
                                    // the stored conversation uses that suffix.
                                    conversation.setDateTime(
                                        message.getString("date_time").replace("+00:00", ".000Z")
                                    )
                                    conversation.setMessage_type(message.getInt("message_type"))
                                    conversation.setChat_type(message.getInt("chat_type"))
                                    // The unread count is reset to 0 and the message state is set
                                    // to 1 while the latest message is recorded.
                                    conversation.setUnreadCount(0)
                                    conversation.setLast_sent_by_id(
                                        message.getLong("last_sent_by_id")
                                    )
                                    conversation.setLast_sent_by_full_name(
                                        message.optString("last_sent_by_full_name")
                                    )
                                    conversation.setMessageState(1)
                                    conversation.setMuid(message.getString("muid"))
                                    var isLastSentExist = false
                                    val membersInfo = conversation.membersInfo
                                    // The sender is moved to index 0 by swapping. When the sender
                                    // is not listed and the list holds 2 or 3 members, entries
                                    // shift right, the last one is dropped and a new entry for the
                                    // sender goes first. For example, A, B, C with sender D
                                    // becomes D, A, B. Lists of other sizes are left unchanged.
                                    if (membersInfo != null && membersInfo.size > 0) {
                                        for (i in membersInfo.indices) {
                                            if (membersInfo.get(i).getUserId() ==
                                                message.getLong("last_sent_by_id")
                                            ) {
                                                isLastSentExist = true
                                                val lastSentInfo: MembersInfo = membersInfo.get(i)
                                                membersInfo[i] = membersInfo[0]
                                                membersInfo[0] = lastSentInfo
                                            }
                                        }
                                        if (!isLastSentExist) {
                                            when (membersInfo.size) {
                                                2 -> {
                                                    membersInfo[1] = membersInfo[0]
                                                    val lastSentInfo = MembersInfo()
                                                    lastSentInfo.setUserId(
                                                        message.getLong("last_sent_by_id")
                                                    )
                                                    lastSentInfo.setFullName(
                                                        message.optString("last_sent_by_full_name")
                                                    )
                                                    lastSentInfo.setUserImage(
                                                        message.optString("user_thumbnail_image")
                                                    )
                                                    membersInfo[0] = lastSentInfo
                                                }

                                                3 -> {
                                                    membersInfo[2] = membersInfo[1]
                                                    membersInfo[1] = membersInfo[0]
                                                    val lastSentInfo = MembersInfo()
                                                    lastSentInfo.setUserId(
                                                        message.getLong("last_sent_by_id")
                                                    )
                                                    lastSentInfo.setFullName(
                                                        message.optString("last_sent_by_full_name")
                                                    )
                                                    lastSentInfo.setUserImage(
                                                        message.optString("user_thumbnail_image")
                                                    )
                                                    membersInfo[0] = lastSentInfo
                                                }
                                            }
                                        }
                                    }
                                    // The updated conversation is written back to the stored map
                                    // for its app secret key, and a channel_intent broadcast
                                    // carrying the channel id asks listening screens to refresh.
                                    Thread(Runnable {
                                        conversationsMap
                                            .put(message.getLong("channel_id"), conversation)
                                        ChatDatabase.setConversationMap(
                                            conversationsMap,
                                            message.getString("app_secret_key")
                                        )
                                        val intentRefresh = Intent("channel_intent")
                                        try {
                                            intentRefresh.putExtra(
                                                "channel_id",
                                                message.getLong("channel_id")
                                            )
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        LocalBroadcastManager.getInstance(
                                            this@MainActivity
                                        )
                                            .sendBroadcast(intentRefresh)
                                    }).start()
                                } else if (com.belrolin.mvp.data.db.CommonData.getCommonResponse() != null
                                    && com.belrolin.mvp.data.db.CommonData.getCommonResponse().getData() != null
                                    && com.belrolin.mvp.data.db.CommonData.getCommonResponse().getData().getWorkspacesInfo()
                                        .get(com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition()) != null
                                    && com.belrolin.mvp.data.db.CommonData.getCommonResponse().getData().getWorkspacesInfo()
                                        .get(com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition()).getEnUserId() != null
                                ) {
                                    // A channel missing from the stored map is fetched through the
                                    // channel-info API, provided the current workspace has an
                                    // en_user_id.
                                    apiGetuserChannelInfo(getChannelInfoRequestParams(message), message, this@MainActivity)
                                }
                            }).start()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onTypingStarted(messageJson: String) {
            }

            override fun onTypingStopped(messageJson: String) {
            }

            override fun onAudioCallReceived(messageJson: String) {
            }

            override fun onVideoCallReceived(messageJson: String) {
            }

            override fun onMessageSent(messageJson: String) {
                try {
                    val sentMessageObject = JSONObject(messageJson)
                    // The channel's entry for this muid is removed and the channel is persisted,
                    // and a channel left empty is dropped from the queue. Only one message is in
                    // flight at a time: each confirmation sends the first message of the earliest
                    // channel still queued, and an empty queue tells the home page that sending is
                    // done.
                    if (!sentMessageObject.has(sentMessageObject.getString("muid"))) {
                        (unsentMessageMap.get(sentMessageObject.getLong("channel_id")))!!
                            .remove(sentMessageObject.getString("muid"))
                        ChatDatabase.setUnsentMessageMapByChannel(
                            sentMessageObject.getLong("channel_id"),
                            (unsentMessageMap.get(sentMessageObject.getLong("channel_id")))!!
                        )
                        if (unsentMessageMap.get(sentMessageObject.getLong("channel_id"))!!.isEmpty()) unsentMessageMap.remove(sentMessageObject.getLong("channel_id"))
                        if (unsentMessageMap.size > 0) {
                            sendFirstUnsentMessageOfList(
                                unsentMessageMap.keys.first(),
                                (unsentMessageMap.get(unsentMessageMap.keys.first()))!!
                            )
                        } else {
                            (pagerAdapter!!.getFragments().get(0) as HomeFragment)
                                .backgroundSendingDone()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Thread replies are queued under their thread_muid, so that key is removed. Sending
            // then continues with the first channel still in the map, as in onMessageSent.
            override fun onThreadMessageSent(messageJson: String) {
                try {
                    val threadMessageObject = JSONObject(messageJson)
                    (unsentMessageMap.get(threadMessageObject.getLong("channel_id")))!!
                        .remove(threadMessageObject.getString("thread_muid"))
                    ChatDatabase.setUnsentMessageMapByChannel(
                        threadMessageObject.getLong("channel_id"),
                        (unsentMessageMap.get(threadMessageObject.getLong("channel_id")))!!
                    )
                    if (unsentMessageMap.get(threadMessageObject.getLong("channel_id"))!!.isEmpty()) unsentMessageMap.remove(threadMessageObject.getLong("channel_id"))
                    if (unsentMessageMap.size > 0) {
                        sendFirstUnsentMessageOfList(
                            unsentMessageMap.keys.first(),
                            (unsentMessageMap.get(unsentMessageMap.keys.first()))!!
                        )
                    } else {
                        (pagerAdapter!!.getFragments().get(0) as HomeFragment)
                            .backgroundSendingDone()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onReactionReceived(messageJson: String) {
            }

            override fun onPollVoteReceived(messageJson: String) {
            }

            override fun onErrorRecieved(messageJson: String) {
            }

            override fun onDisconnect() {
            }

            override fun onChannelSubscribed() {
            }

            override fun onPresent(messageJson: String) {
            }

            // For a read-all event addressed to the current user, the channel's unread count is
            // set to 0 and the home list is refreshed. A missing conversation throws at the !!,
            // which is caught, so the event is dropped.
            override fun onReadAll(messageJson: String) {
                try {
                    val obj = JSONObject(messageJson)
                    if (obj.has("app_secret_key")) {
                        if (obj.getLong("user_id") ==
                            workspacesInfoList[currentSignedInPosition].getUserId()!!
                                .toLong()
                        ) {
                            val conversationsMap = ChatDatabase.getConversationMap(
                                obj.getString("app_secret_key")
                            )
                            val conversation = conversationsMap[obj.getLong("channel_id")]
                            conversation?.setUnreadCount(0)
                            conversationsMap[obj.getLong("channel_id")] = conversation!!
                            ChatDatabase.setConversationMap(
                                conversationsMap,
                                obj.getString("app_secret_key")
                            )
                            (pagerAdapter!!.getFragments().get(0) as HomeFragment).updateList()
                        }

                    }
                } catch (e: Exception) {
                }
            }

            override fun onThreadMessageReceived(messageJson: String) {
            }

            override fun onPinChat(messageJson: String) {
            }

            override fun onUnpinChat(messageJson: String) {
            }
        })
    }

    private fun initiateMessageAutoSending() {
        // The in-memory queue is replaced by the stored one when it exists, and sending starts
        // with the first message of the earliest channel.
        if (ChatDatabase.getUnsentMessageMap() != null) unsentMessageMap =
            ChatDatabase.getUnsentMessageMap()
        val list = ArrayList(unsentMessageMap.keys)
        if (list.size > 0) sendFirstUnsentMessageOfList(list[0], unsentMessageMap[list[0]]!!)
    }

    private fun sendFirstUnsentMessageOfList(
        key: Long,
        mUnsentMessageMapByChannel: LinkedHashMap<String, Message>
    ) {
        try {
            val currentDateString = DateUtils.getFormattedDate(Date())
            val messageMapTemp = LinkedHashMap<String, Message>()
            // Only text messages that are not expired and were sent less than 10 minutes ago are
            // kept. A text message sent 12 minutes ago is marked expired and skipped, while
            // non-text messages are neither kept nor marked.
            for (muid in mUnsentMessageMapByChannel.keys) {
                val message = mUnsentMessageMapByChannel[muid]
                val currentTime: Int =
                    DateUtils.getTimeInMinutes(DateUtils.getInstance().convertToUTC(currentDateString))
                val messageSentTime: Int = DateUtils.getTimeInMinutes(message!!.getSentAtUtc())
                val deltaTimeInMinutes = currentTime - messageSentTime
                if (message.getMessageType() == MessageAdapter.TEXT_MESSAGE && !message.isExpired && deltaTimeInMinutes < 10) {
                    if (TextUtils.isEmpty(message.getThreadMuid())) {
                        message.setIsThreadMessage(false)
                    } else {
                        message.setIsThreadMessage(true)
                    }
                    messageMapTemp[muid] = message
                } else if (message.getMessageType() == MessageAdapter.TEXT_MESSAGE) {
                    message.isExpired = true
                }
            }

            val messageKeys = ArrayList(messageMapTemp.keys)
            val messagesList = ChatDatabase.getMessageList(key)
            val message = JSONObject()
            if (messageKeys.size > 0) {
                val firstMessage = messageMapTemp[messageKeys[0]]
                try {
                    // Only the first kept message is sent, and only when it belongs to this user
                    // and is still unsent; otherwise this call sends nothing.
                    if (firstMessage!!.getUserId()
                            .toString() == userId.toString()
                    ) {
                        if (firstMessage.getMessageStatus() == MessageAdapter.MESSAGE_UNSENT) {
                            message.put("channel_id", key)
                            message.put(
                                "user_id",
                                firstMessage.getUserId().toString()
                            )
                            message.put("full_name", firstMessage.getfromName())
                            message.put(
                                "message",
                                firstMessage.getMessage()
                            )
                            // When the message has an image url, the first stored message of the
                            // channel is marked unsent and not sent. The message_type is the same
                            // on both paths.
                            if (firstMessage.getImage_url().isEmpty()) {
                                message.put("message_type", firstMessage.getMessageType())
                            } else {
                                message.put("message_type", firstMessage.getMessageType())
                                try {
                                    val msg = messagesList[0]
                                    msg.messageStatus = MessageAdapter.MESSAGE_UNSENT
                                    msg.isSent = false
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            message.put("user_type", 1)
                            message.put(
                                "date_time",
                                DateUtils.getInstance().convertToUTC(currentDateString)
                            )
                            message.put("message_index", firstMessage.getMessageIndex())
                            message.put("is_typing", 0)
                            message.put("message_status", firstMessage.getMessageStatus())

                            // For thread replies, muid carries the parent thread's muid and
                            // thread_muid carries the reply's own uuid. This matches
                            // onThreadMessageSent, which dequeues by thread_muid.
                            if (firstMessage.getIsThreadMessage()!!) {
                                message.put("muid", firstMessage.getThreadMuid())
                                message.put("thread_muid", firstMessage.getUuid())
                                message.put("is_thread_message", true)
                            } else {
                                message.put("muid", firstMessage.getUuid())
                                message.put("is_thread_message", false)
                            }
                            message.put("email", "")
                            runOnUiThread {
                                // The send happens 500 ms later on the main thread, and only for
                                // text messages, choosing the thread or plain socket call by the
                                // flag set during filtering.
                                Handler().postDelayed({
                                    if (firstMessage.getMessageType() == MessageAdapter.TEXT_MESSAGE) {
                                        if (firstMessage.getIsThreadMessage()!!) {
                                            SocketConnection.sendThreadMessage(message)
                                        } else {
                                            SocketConnection.sendMessage(message)
                                        }
                                    }
                                }, 500)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // Only logs. The activity keeps its original intent, so a share arriving through a new
        // intent is not read by fileSharingSystem.
        super.onNewIntent(intent)
        Log.e("New Intent", "${intent}")
    }

    // Callback that changeBusinessAndOpenChat runs once the workspace switch has completed.
    interface OpenChat {
        fun openChat()
    }

    private fun apiGetuserChannelInfo(
        channelInfoRequestParams: CommonParams?,
        messageJson: JSONObject,
        context: Context
    ) {
        // A null parameter set, produced when getChannelInfoRequestParams fails, skips the request
        // entirely.
        if (channelInfoRequestParams != null) {
            (RestClient.getApiInterface().getChannelInfo(
                com.belrolin.mvp.data.db.CommonData.getCommonResponse()!!.data!!.getWorkspacesInfo()!!
                    .get(com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition())!!.getFuguSecretKey(),
                1,
                FuguUtils.APP_VERSION, channelInfoRequestParams.getMap()
            )
                .enqueue(ChannelInfoResolver(messageJson, this@MainActivity, context)))
        }
    }

    // The position is clamped before it indexes the stored workspaces. Any exception, for example
    // a message without channel_id or a workspace without en_user_id, returns null.
    private fun getChannelInfoRequestParams(messageJson: JSONObject): CommonParams? {
        try {
            if (com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition() >= workspacesInfoList.size) {
                com.belrolin.mvp.data.db.CommonData.setCurrentSignedInPosition(0)
            }
            return CommonParams.Builder()
                .add(
                    "en_user_id",
                    (com.belrolin.mvp.data.db.CommonData.getCommonResponse()!!.data!!.getWorkspacesInfo()!!.get(
                        com.belrolin.mvp.data.db.CommonData.getCurrentSignedInPosition()
                    )!!.getEnUserId()!!)
                )
                .add("channel_id", messageJson.getLong("channel_id"))
                .build()
        } catch (e: Exception) {
            return null
        }
    }

    // Builds the target conversation from the target extras, where missing numbers default to 0
    // and members are parsed from JSON with Gson. A confirmation dialog names the target: OK opens
    // ChatActivity with the serialized conversation and fromHome, while CANCEL only dismisses the
    // dialog.
    private fun directFileShare(intent: Intent) {
        val chatIntent =
            Intent(this@MainActivity, ChatActivity::class.java)
        targetChannelId = intent.getLongExtra("targetChannelId", 0L)
        val fuguConversation = FuguConversation()
        val gsonObject = Gson()
        val type = object : TypeToken<ArrayList<MembersInfo>>() {}.type
        val membersInfo = gsonObject.fromJson<ArrayList<MembersInfo>?>(
            intent.getStringExtra("targetMembersInfo"),
            type
        )
        fuguConversation.label = intent.getStringExtra("targetLabel")
        fuguConversation.channelId = targetChannelId
        fuguConversation.channelImage = intent.getStringExtra("targetThumbnailUrl")
        fuguConversation.userId = intent.getLongExtra("targetMyUserId", 0)
        fuguConversation.chat_type = intent.getIntExtra("targetChatType", 0)
        fuguConversation.setLast_sent_by_id(intent.getLongExtra("targetLastSentById", 0))
        fuguConversation.unreadCount = intent.getIntExtra("targetUnreadCount", 0)
        fuguConversation.notification = intent.getStringExtra("targetNotifications")
        fuguConversation.membersInfo = membersInfo
        fuguConversation.otherUserType = intent.getIntExtra("targetOtherUserType", 0)

        chatIntent.putExtra(
            "conversation",
            Gson().toJson(fuguConversation, FuguConversation::class.java)
        )
        chatIntent.putExtra("fromHome", true)

        AlertDialog.Builder(this@MainActivity)
            .setMessage("Share with " + intent.getStringExtra("targetLabel") + "?")
            .setPositiveButton("OK", { dialogInterface: DialogInterface, i: Int ->
                startActivity(
                    chatIntent
                )
            })
            .setNegativeButton("CANCEL", { dialogInterface: DialogInterface, i: Int ->
            })
            .show()
    }

    // Both member callbacks assume index 2 holds CreateGroupFragment, which holds only for users
    // allowed to create groups.
    override fun updateAllMemberAdapterCallback(userId: Long) {
        (pagerAdapter!!.getFragments()
            .get(2) as CreateGroupFragment).updateAllMemberAdapter(userId)
    }

    override fun recyclerViewAddedMembersCallback(getAllMembers: GetAllMembers) {
        (pagerAdapter!!.getFragments()
            .get(2) as CreateGroupFragment).setRecyclerViewAddedMembers(getAllMembers)
    }

    // Answers a START_CONFERENCE event with a READY_TO_CONNECT_CONFERENCE payload on the chat
    // socket. The payload echoes the event's channel id, invite link and muid, and adds this
    // user's id and device details. Any exception is swallowed, so nothing is sent.
    private fun emitReadyToConnect(data: JSONObject, userId: Long) {
        try {

            val readyToConnect = JSONObject()
            readyToConnect.put("is_silent", false)
            readyToConnect.put("video_call_type", FuguAppConstant.JitsiCallType.READY_TO_CONNECT_CONFERENCE)
            readyToConnect.put("user_id", userId)
            readyToConnect.put("channel_id", data.getString("channel_id"))
            readyToConnect.put("message_type", WebRTCCallConstants.VIDEO_CALL)
            readyToConnect.put("call_type", "VIDEO")
            readyToConnect.put("device_payload", FuguUtils.getDeviceDetails(this))
            readyToConnect.put(
                "invite_link",
                data.getString("invite_link")
            )
            readyToConnect.put("muid", data.getString("muid"))
            SocketConnection.sendMessage(readyToConnect)
            android.util.Log.e("Video_CONF-->", readyToConnect.toString())
        } catch (e: Exception) {
        }
    }

}
