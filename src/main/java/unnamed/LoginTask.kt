/*
 * Signs a user in from the login screen: sets the credentials on HttpClientHolder, fetches the
 * host's /auth/login and, on success, saves the session with the returned role and replaces the
 * login screen with MainActivity. Errors show the server's text or a fixed message; loading always
 * ends in finally.
 */
package unnamed

import android.content.Intent
import android.util.Log
import com.eltedex.library.LoginActivity
import com.eltedex.library.MainActivity
import com.eltedex.library.R
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class LoginTask(
    private val user: String,
    private val password: String,
    private val activity: LoginActivity
) : suspend (CoroutineScope) -> Unit {
    /** The job form LoginActivity starts: the last argument is the unused completion. */
    constructor(user: String, password: String, activity: LoginActivity, completion: Continuation<*>?) :
        this(user, password, activity)

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        try {
            // They stay set even when the login fails.
            HttpClientHolder.user = user
            HttpClientHolder.password = password

            val response = HttpClientHolder.get(activity.getString(R.string.host) + "/auth/login")
            response.use {
                // The body is read before the status check, so a failed reply's error field can be
                // shown; a null or non-JSON body ends in the catch.
                val json = JSONObject(response.body!!.string())

                if (!response.isSuccessful) {
                    activity.showMessage(json.getString("error"))
                    return
                }

                SessionStore.saveSession(activity, user, password, json.get("role").toString())

                val intent = Intent(activity, MainActivity::class.java)
                activity.startActivity(intent)
                activity.finish()
            }
        } catch (e: Exception) {
            Log.e("Error:", "login: " + e.message)
            activity.showMessage("Что-то случилось!")
        } finally {
            activity.finishLoading()
        }
    }
}
