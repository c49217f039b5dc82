package unnamed;

import android.content.Intent;
import android.view.View;

import com.eltedex.library.BookInfoActivity;
import com.eltedex.library.LibraryActivity;

import org.json.JSONObject;

/**
 * Click on a book card of the catalogue list (LibraryCoroutine label 10): opens BookInfoActivity
 * with the extras it reads. From LibraryActivity the screen is started through its launcher, so
 * an OK result (a book changed or was chosen) reloads the list.
 */
public final class BookClickListener implements View.OnClickListener {
    private final BaseLibraryActivity activity;
    private final JSONObject book;
    private final String title;
    private final JSONObject issueInfo;
    private final int kind;

    public BookClickListener(BaseLibraryActivity activity, JSONObject book, String title, JSONObject issueInfo, int kind) {
        this.activity = activity;
        this.book = book;
        this.title = title;
        this.issueInfo = issueInfo;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, BookInfoActivity.class);
        intent.putExtra("bookTitle", title.trim());
        intent.putExtra("bookId", book.optString("id", ""));
        if (issueInfo != null) {
            intent.putExtra("onHandsBookId", issueInfo.optString("id", ""));
        }
        if (activity instanceof LibraryActivity) {
            LibraryActivity libraryActivity = (LibraryActivity) activity;
            intent.putExtra("table", libraryActivity.getTable());
            libraryActivity.getLauncher().launch(intent);
        } else {
            activity.startActivity(intent);
        }
    }
}
