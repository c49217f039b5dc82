/*
 * Runs one of three background jobs, chosen by the mode fixed at construction: saving a library's
 * name and description, saving a user's nickname and email, or sending a job offer to another
 * user. Each secondary constructor fixes the mode and packs its arguments into the untyped target,
 * detail and activity fields, which invoke casts back. The save jobs post a form, pass the
 * response to BaseLibraryActivity.parseResponse, then on the main thread return the values as the
 * activity result and finish; failures are shown on screen and logged.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.eltedex.library.LibraryInfoActivity
import com.eltedex.library.MainActivity
import com.eltedex.library.R
import com.eltedex.library.SettingsActivity
import com.eltedex.library.UserInfoActivity
import java.io.Serializable
import java.util.concurrent.ExecutionException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.FormBody
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Fields are untyped, so arguments that do not match the mode fail only as a ClassCastException
 * when invoke runs.
 */
class ActivityActionCoroutine private constructor(
    private val mode: Int,
    private val worker: Any?,
    private val target: Any?,
    private val detail: Any?,
    private val activity: Any?
) : suspend (CoroutineScope) -> Unit {

    /**
     * Used for mode 0 (saving a library); the caller must pass
     * field types that match the casts in invoke.
     */
    constructor(target: Any?, detail: Serializable?, activity: Any?, mode: Int) :
        this(mode, null, target, detail, activity)

    /**
     * Mode 1: the recipient is stored as target, and detail stays null.
     */
    constructor(recipient: String, activity: SettingsActivity) :
        this(1, null, recipient, null, activity)

    /**
     * Mode 3: nickname goes to target and email to detail, the order in which saveUser reads them.
     */
    constructor(nickname: String, activity: UserInfoActivity, email: String) :
        this(3, null, nickname, email, activity)

    override suspend fun invoke(argument: CoroutineScope) {
        // The scope argument is not read.
        when (mode) {
            0 -> saveLibrary(activity as LibraryInfoActivity, target as String, detail as String)
            // Mode 1 sends the offer; every other mode except 0, including 3 from the user
            // constructor, falls through to saveUser.
            1 -> sendOffer(activity as SettingsActivity, target as String)
            else -> saveUser(activity as UserInfoActivity, target as String, detail as String)
        }
    }

    private suspend fun saveLibrary(activity: LibraryInfoActivity, name: String, description: String) {
        try {
            val builder = FormBody.Builder()
            builder.add("name", name)
            builder.add("description", description)
            val data = builder.build()

            // An exception from the post or from parseResponse skips the result and finish steps
            // and goes to the catch block.
            BaseLibraryActivity.parseResponse(activity,
                HttpClientHolder.postForm(activity.getString(R.string.host) + "/library/edit", data)
            )
            // setResult must come before finish so that the caller receives the edited name and
            // description.
            withContext(Dispatchers.Main) {
                activity.setResult(
                    Activity.RESULT_OK,
                    Intent()
                        .putExtra("name", name)
                        .putExtra("description", description)
                )
                activity.finish()
            }
        } catch (exception: Exception) {
            // The loading state is cleared on the main thread before the error message is shown.
            withContext(Dispatchers.Main) { activity.finishLoading(); activity.showMessage("Не удалось сохранить изменения") }
            Log.e("LibraryInfo", "save error: $exception")
        }
    }

    private suspend fun saveUser(activity: UserInfoActivity, nickname: String, email: String) {
        try {
            // The request is sent only if a value differs from what the activity holds; if both
            // are unchanged, the activity just returns the values and finishes.
            if (nickname != activity.nickname || email != activity.email) {
                val builder = FormBody.Builder()
                builder.add("nickname", nickname)
                builder.add("email", email)
                val data = builder.build()

                BaseLibraryActivity.parseResponse(activity,
                    HttpClientHolder.postForm(activity.getString(R.string.host) + "/users/edit", data)
                )
                // The session and the app's user name follow the new nickname, so the next request
                // authenticates.
                SessionStore.preferences(activity).edit().putString("nickname", nickname).apply()
                MainActivity.userName = nickname
                HttpClientHolder.user = nickname
            }
            withContext(Dispatchers.Main) {
                activity.setResult(
                    Activity.RESULT_OK,
                    Intent()
                        .putExtra("nickname", nickname)
                        .putExtra("email", email)
                )
                activity.finish()
            }
        } catch (exception: Exception) {
            withContext(Dispatchers.Main) { activity.onSaveFailed() }
            Log.e("UserInfo", "save error: $exception")
        }
    }

    private suspend fun sendOffer(activity: SettingsActivity, recipient: String) {
        try {
            val builder = FormBody.Builder()
            builder.add("recipient", recipient)
            builder.add("title", "Ты мне нужен!")
            builder.add("text", "Предлагаю тебе работу в моей библиотеке.")
            builder.add("cmd", "offer")
            val data = builder.build()

            val response = HttpClientHolder.request(
                activity.getString(R.string.host) + "/notifications/offer",
                data,
                "POST",
                null
            )
            // The code is read before use closes the response; any status other than 200 or 404
            // throws inside use, which closes the response, and the catch block shows the generic
            // message.
            val code = response.code
            response.use {
                when (code) {
                    200 -> activity.showMessage("Приглашение отправлено успешно!")
                    404 -> activity.showMessage("Пользователь $recipient не найден!")
                    else -> throw Exception("HTTP $code")
                }
            }
        } catch (exception: Exception) {
            activity.showMessage("Что-то пошло не так!")
            Log.e("sendOffer", exception.toString())
        }
    }
}
