package com.lanvorio.led.net

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Fetches /api/telemetry for a live JSON view and POSTs /api/command, sending
 * X-Auth-Token only when a non-blank token is given. Calls are offloaded to
 * Dispatchers.IO; telemetry and command throw ApiException on HTTP failure.
 */
object DeviceApi {

    /**
     * callTimeout caps the whole call at 6 s, so a slow body still fails even if each read stays
     * under 3 s.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(2, TimeUnit.SECONDS)
        .readTimeout(3, TimeUnit.SECONDS)
        .callTimeout(6, TimeUnit.SECONDS)
        .build()

    private fun build(url: String, token: String, b: Request.Builder): Request {
        // A blank token sends no header at all, not an empty one.
        if (token.isNotBlank()) b.header("X-Auth-Token", token)
        return b.url(url).header("Accept", "application/json").build()
    }

    suspend fun telemetry(ep: Endpoint, token: String): Telemetry = withContext(Dispatchers.IO) {
        val req = build("${ep.baseUrl}/api/telemetry", token, Request.Builder())
        client.newCall(req).execute().use { r ->
            val body = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw ApiException(r.code, "HTTP ${r.code} ${body.take(120)}")
            // A 2xx body that is not JSON throws JSONException, not ApiException.
            val j = JSONObject(body)
            // Missing score or lines become -1 and mode becomes "?". Flags are true only when the
            // value is exactly 1.
            Telemetry(
                raw = j.toString(2),
                score = j.optInt("score", -1),
                lines = j.optInt("lines", -1),
                mode = j.optString("mode", "?"),
                started = j.optInt("started", 0) == 1,
                paused = j.optInt("paused", 0) == 1,
                gameover = j.optInt("gameover", 0) == 1,
            )
        }
    }

    /** POST /api/command with body cmd=<cmd>. Returns the HTTP code. */
    suspend fun command(ep: Endpoint, token: String, cmd: String): Int = withContext(Dispatchers.IO) {
        val form = FormBody.Builder().add("cmd", cmd).build()
        val req = build("${ep.baseUrl}/api/command", token, Request.Builder().post(form))
        client.newCall(req).execute().use { r ->
            val body = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw ApiException(r.code, "HTTP ${r.code} ${body.take(120)}")
            // Only 2xx codes reach here, because others throw above.
            r.code
        }
    }

    /** GET /api/settoken -> whether the token is enabled (false on any failure). */
    suspend fun tokenEnabled(ep: Endpoint): Boolean = withContext(Dispatchers.IO) {
        // The empty token means this request never carries X-Auth-Token.
        val req = build("${ep.baseUrl}/api/settoken", "", Request.Builder())
        // Timeouts, IO errors and bad JSON all turn into false here.
        runCatching {
            client.newCall(req).execute().use { r ->
                if (!r.isSuccessful) false
                else JSONObject(r.body?.string().orEmpty()).optBoolean("enabled", false)
            }
        }.getOrDefault(false)
    }
}
