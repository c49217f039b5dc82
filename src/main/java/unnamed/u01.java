package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Shim for androidx RecyclerView.ViewHolder (shrunk name u01): field a = itemView.
public abstract class u01 extends RecyclerView.ViewHolder {
    public final View a;

    public u01(View itemView) {
        super(itemView);
        this.a = itemView;
    }
}
