/*
 * Activity callbacks for resign and save results. Each one ends loading before showing its
 * message, and only a successful resign closes the screen.
 */
package unnamed

import com.eltedex.library.UserInfoActivity

internal suspend fun UserInfoActivity.onResigned() {
    finishLoading()
    showMessage("Вы уволились")
    finish()
}

internal suspend fun UserInfoActivity.onResignFailed() {
    finishLoading()
    showMessage("Не удалось уволиться")
}

internal suspend fun UserInfoActivity.onSaveFailed() {
    finishLoading()
    showMessage("Не удалось сохранить изменения")
}
