package unnamed;

import android.widget.ArrayAdapter;

import com.eltedex.library.BookInfoActivity;

import java.util.List;

/** The conditions of the "Состояние книги" dialog (IdItem entries, shown by name). */
public final class StatusAdapter extends ArrayAdapter<Object> {
    public final List items;

    public StatusAdapter(BookInfoActivity activity, List items) {
        super(activity, android.R.layout.simple_spinner_dropdown_item, items);
        this.items = items;
    }
}
