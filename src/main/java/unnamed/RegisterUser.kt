package unnamed

import android.content.Intent
import android.util.Log
import com.eltedex.library.MainActivity
import com.eltedex.library.R
import com.eltedex.library.RegActivity
import org.json.JSONObject

suspend fun registerUser(
    nickname: String,
    password: String,
    role: String,
    activity: RegActivity,
    libraryName: String,
    libraryDescription: String
) {
    try {
        val p = o40(); p.a("nickname",nickname); p.a("password",password); p.a("role",role)
        // Library fields are sent only for the library role.
        if (role == activity.libraryRole){
            p.a("library-name",libraryName);p.a("library-description",libraryDescription)
        }
        val response = ApiClient.request(activity.getString(R.string.host)+"/auth/register",p.b(),"POST",null)
        response.use {
            // An absent body becomes an empty string, which JSONObject rejects; the catch below
            // then shows the generic message.
            val to = JSONObject(response.i?.m() ?: "")
            if (response.r){
                // Credentials are saved and the session set up before MainActivity starts.
                Tasks.saveCredentials(activity,nickname,password,role)
                SessionSetup.initialize(activity.applicationContext)
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
            }else {
                val er = to.getString("error")
                activity.showError(er)
            }
        }

    } catch (e: Exception){
        Log.e("Error:","register: ${e.message}")
        activity.showError("Что-то не так!")
    } finally {
        // Loading ends on every path, including errors.
        activity.finishLoading()
    }
}
