package unnamed

import com.eltedex.library.UserInfoActivity

internal suspend fun UserInfoActivity.onResigned() {
    hideProgress()
    showToast("Вы уволились")
    // Only success closes the screen; both failure paths keep it open.
    finish()
}

internal suspend fun UserInfoActivity.onResignFailed() {
    hideProgress()
    showToast("Не удалось уволиться")
}

internal suspend fun UserInfoActivity.onSaveFailed() {
    hideProgress()
    showToast("Не удалось сохранить изменения")
}
