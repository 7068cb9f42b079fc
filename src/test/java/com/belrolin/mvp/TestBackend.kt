/*
 * Serves the app's HTTP calls in tests: start points the stored API and socket URLs at a local
 * MockWebServer and installs this object as its dispatcher. Each request is logged and answered
 * from a per-path table, where later answer calls replace earlier ones for the same path. The
 * companion builds login JSON, stores it as the signed-in response and waits on the main looper.
 * The two lists are thread-safe because dispatch runs on the server's threads while the test
 * thread reads them.
 */
package com.belrolin.mvp

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.belrolin.mvp.data.db.CommonData
import com.belrolin.mvp.data.model.fcCommon.FcCommonResponse
import com.google.gson.Gson
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** A MockWebServer that the app's settings point at, answering each path with the JSON set for it. */
class TestBackend : Dispatcher() {
    val server = MockWebServer()
    /**
     * Keyed by the path as dispatch normalizes it, for example "user/emailLogin".
     */
    val answers = ConcurrentHashMap<String, MockResponse>()
    /**
     * Normalized paths, in request order.
     */
    val paths = java.util.concurrent.CopyOnWriteArrayList<String>()
    /** Every request the app made, in order. */
    val requests = java.util.concurrent.CopyOnWriteArrayList<RecordedRequest>()

    fun start(): TestBackend {
        // The dispatcher must be set before start so no request misses it.
        server.dispatcher = this
        server.start()
        val context: Context = RuntimeEnvironment.getApplication()
        // commit writes at once, so the app reads these URLs as soon as start returns.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
            .putString("chat_api_url", server.url("/api/").toString())
            .putString("account_api_url", server.url("/api/").toString())
            .putString("socket_url", server.url("/").toString())
            .commit()
        return this
    }

    fun answer(path: String, json: String, code: Int = 200) {
        answers[path] = MockResponse().setResponseCode(code).setBody(json)
    }

    fun answerBytes(path: String, bytes: ByteArray) {
        // Always status 200; for binary bodies.
        answers[path] = MockResponse().setBody(okio.Buffer().write(bytes))
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests.add(request)
        // For example, "/api/user/emailLogin?x=1" becomes "user/emailLogin"; the query never
        // affects the lookup.
        val path = request.path!!.substringBefore('?').removePrefix("/api/")
        paths.add(path)
        // Paths without an answer get 200 with an empty data object.
        return answers[path] ?: MockResponse().setResponseCode(200)
            .setBody("{\"statusCode\":200,\"message\":\"ok\",\"data\":{}}")
    }

    /** The bodies of the requests made to a path, in order. */
    fun sent(path: String) = requests.filter { it.path!!.contains(path) }.map { it.body.clone().readUtf8() }

    fun stop() = server.shutdown()

    companion object {
        // business_id and workspace_id are the key's hash masked to 0..65535; every workspace has
        // user_id 7 unless a test overrides it.
        fun workspace(name: String, role: String, key: String, allowed: Boolean = true): JSONObject =
            JSONObject().put("workspace_name", name).put("role", role).put("fugu_secret_key", key)
                .put("en_user_id", "en-$key").put("user_id", 7).put("business_id", key.hashCode() and 0xffff)
                .put("workspace_id", key.hashCode() and 0xffff).put("trial_expired", false)
                .put("user_properties", JSONObject().put("is_create_group_allowed", allowed))
                .put("config", JSONObject().put("enable_create_group", "[\"ADMIN\",\"OWNER\"]"))

        // User fields are fixed; only the workspaces vary, kept in the order given.
        fun login(vararg workspaces: JSONObject): JSONObject = JSONObject().put("statusCode", 200)
            .put("message", "ok").put("data", JSONObject()
                .put("user_info", JSONObject().put("access_token", "token-1").put("user_id", "u-1")
                    .put("user_channel", "channel-u-1").put("email", "ada@example.com")
                    .put("full_name", "Ada Lovelace").put("contact_number", "")
                    .put("app_update_config", JSONObject().put("app_update_message", "NO_UPDATE"))
                    .put("workspace_properties", JSONObject().put("conference_link", "https://meet.example/room")))
                .put("workspaces_info", JSONArray(workspaces.toList()))
                .put("unread_notification_count", 0).put("last_notification_id", 1))

        /** Runs the main looper (where network answers arrive) until done() holds; fails after about 10 s. */
        fun await(done: () -> Boolean) {
            repeat(1000) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(10) }
            throw AssertionError("timed out")
        }

        fun storeLogin(login: JSONObject) {
            // Gson maps the JSON onto FcCommonResponse, which then acts as the signed-in state.
            CommonData.setCommonResponse(Gson().fromJson(login.toString(), FcCommonResponse::class.java))
        }
    }
}
