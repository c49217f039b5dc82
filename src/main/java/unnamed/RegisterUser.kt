/*
 * Registers a user by posting the nickname, password and role to /auth/register, adding the
 * library name and description only for the owner role. On success the session is saved, Firebase
 * is initialized and MainActivity replaces the registration screen. Otherwise the server's error
 * text, or a fixed message on any exception, is shown, and loading is finished in every case.
 */
package unnamed

import android.content.Intent
import android.util.Log
import com.eltedex.library.MainActivity
import com.eltedex.library.R
import com.eltedex.library.RegActivity
import com.google.firebase.FirebaseApp
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import okhttp3.FormBody
import org.json.JSONObject

/** The registration job RegActivity starts: runs [registerUser]; the last argument is the unused completion. */
class RegistrationCoroutine(
    private val nickname: String,
    private val password: String,
    private val role: String,
    private val activity: RegActivity,
    private val libraryName: String,
    private val libraryDescription: String,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        registerUser(nickname, password, role, activity, libraryName, libraryDescription)
}

suspend fun registerUser(
    nickname: String,
    password: String,
    role: String,
    activity: RegActivity,
    libraryName: String,
    libraryDescription: String
) {
    try {
        val form = FormBody.Builder(); form.add("nickname",nickname); form.add("password",password); form.add("role",role)
        // Only the owner role sends the library fields; for other roles libraryName and
        // libraryDescription are ignored.
        if (role == activity.ownerStatus){
            form.add("library-name",libraryName);form.add("library-description",libraryDescription)
        }
        val response = HttpClientHolder.request(activity.getString(R.string.host)+"/auth/register",form.build(),"POST",null)
        response.use {
            // The body is parsed before the status check, so an empty or non-JSON body throws and
            // ends in the fixed message even on success.
            val to = JSONObject(response.body?.string() ?: "")
            if (response.isSuccessful){
                SessionStore.saveSession(activity,nickname,password,role)
                FirebaseApp.initializeApp(activity.applicationContext)
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
            }else {
                // A missing "error" key throws JSONException, which the catch below turns into the
                // fixed message.
                val er = to.getString("error")
                activity.showMessage(er)
            }
        }

    } catch (e: Exception){
        Log.e("Error:","register: ${e.message}")
        activity.showMessage("Что-то не так!")
    } finally {
        activity.finishLoading()
    }
}
