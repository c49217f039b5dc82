/*
 * Holds the views of one sync-operation card, so code that fills a card reads fields instead of
 * searching the view tree each time. All eleven fields are final and are set once by the
 * constructor, in the order they are declared.
 */
package unnamed;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/** View binding of R.layout.item_sync_operation. */
public final class ItemSyncOperationBinding {
    public final MaterialCardView root;
    public final TextView bookTitle;
    public final MaterialButton cancelOperation;
    public final MaterialButton editOperation;
    public final TextView errorMessage;
    public final ConstraintLayout operationActions;
    public final TextView operationDate;
    public final TextView operationDetails;
    public final TextView operationType;
    public final MaterialButton retry;
    public final TextView status;

    /**
     * Six parameters are TextViews and three are MaterialButtons, so passing two of the same type
     * in swapped positions compiles but fills the wrong views.
     */
    public ItemSyncOperationBinding(MaterialCardView root, TextView bookTitle, MaterialButton cancelOperation,
                                    MaterialButton editOperation, TextView errorMessage, ConstraintLayout operationActions,
                                    TextView operationDate, TextView operationDetails, TextView operationType,
                                    MaterialButton retry, TextView status) {
        this.root = root;
        this.bookTitle = bookTitle;
        this.cancelOperation = cancelOperation;
        this.editOperation = editOperation;
        this.errorMessage = errorMessage;
        this.operationActions = operationActions;
        this.operationDate = operationDate;
        this.operationDetails = operationDetails;
        this.operationType = operationType;
        this.retry = retry;
        this.status = status;
    }
}
