package unnamed;

import android.content.DialogInterface;

import com.eltedex.library.BookInfoActivity;

/**
 * Kind 0: "Отмена" of the recipient dialog marks the issue as cancelled. Kind 1: "Вернуть без
 * изменения" of the condition dialog returns the book without changing its condition.
 */
public final class CancelListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final FlagHolder flag;
    public final BookInfoActivity activity;

    public CancelListener(int kind, FlagHolder flag) {
        this.kind = kind;
        this.flag = flag;
        this.activity = null;
    }

    public CancelListener(BookInfoActivity activity, int kind) {
        this.kind = kind;
        this.flag = null;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            flag.value = true;
        } else {
            activity.startReturn(null);
        }
    }
}
