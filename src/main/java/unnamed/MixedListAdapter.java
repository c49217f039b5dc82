/*
 * Drives a RecyclerView in one of two modes fixed by the constructor. One mode lists notification
 * JSON objects with per-row action buttons; the other shows a sync queue: a count summary row
 * followed by one card per book operation. The fields are shared between modes and hold different
 * things per kind, so the adapter overrides switch on kind before casting them, and the public
 * helpers assume the matching kind. Notification data is changed in place and refreshed with
 * notify calls. Sync data arrives as snapshots through submitSyncSnapshot, is turned into rows and
 * is diffed in the background by the AsyncListDiffer before the holders are built and filled.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.eltedex.library.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MixedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // The rows of the sync-queue list: the summary row is one item, an operation row is identified by its id.
    private static final DiffUtil.ItemCallback<Object> DIFF_CALLBACK = new DiffUtil.ItemCallback<Object>() {
        @Override
        public boolean areItemsTheSame(Object oldItem, Object newItem) {
            // Any two summary rows count as the same item. A new summary therefore replaces the
            // old one in place and is checked for content changes, rather than being removed and
            // reinserted.
            if (oldItem instanceof SyncSummaryItem && newItem instanceof SyncSummaryItem) {
                return true;
            }
            // Operation rows match by the book's id. A summary and an operation never match, so
            // swapping one for the other gives a removal plus an insertion.
            return oldItem instanceof SyncOperationItem && newItem instanceof SyncOperationItem
                    && ((SyncOperationItem) oldItem).operation.id.equals(((SyncOperationItem) newItem).operation.id);
        }

        @Override
        public boolean areContentsTheSame(Object oldItem, Object newItem) {
            // Content equality rests on the equals of the row classes; a false result makes the
            // differ rebind that row.
            return oldItem.equals(newItem);
        }
    };

    // 0 lists notifications, 1 lists the sync queue.
    public final int kind;

    /**
     * For kind 0 this is the mutable ArrayList of notification JSONObjects; for kind 1 it holds
     * the third OperationAction given to the constructor.
     */
    public final Serializable items;

    
    /**
     * Kind 0 stores its second callback here, kind 1 its first handler.
     */
    public final Function primaryHandler;

    
    /**
     * Kind 0 stores its third callback here, kind 1 its second handler.
     */
    public final Function secondaryHandler;

    // The list differ when kind is 1, otherwise the first callback.
    public final Object asyncDiffer;

    /**
     * Notification mode stores the three callbacks in asyncDiffer, primaryHandler and
     * secondaryHandler, in argument order. The list starts empty until updateData fills it.
     */
    public MixedListAdapter(Function1<Integer, Unit> onDelete, Function1<Integer, Unit> onRead, Function1<Integer, Unit> onDecision) {
        super();
        this.kind = 0;
        this.asyncDiffer = onDelete;
        this.primaryHandler = onRead;
        this.secondaryHandler = onDecision;
        this.items = new ArrayList();
    }

    /**
     * Sync-queue mode stores the handlers in primaryHandler, secondaryHandler and items, in that
     * order. The differ posts its updates straight to this adapter through
     * AdapterListUpdateCallback.
     */
    public MixedListAdapter(OperationAction primaryHandler, OperationAction secondaryHandler, OperationAction thirdHandler) {
        super();
        this.kind = 1;
        // The config's background executor is the shared two-thread pool of AsyncDifferConfig.
        this.asyncDiffer = new AsyncListDiffer<>(new AdapterListUpdateCallback(this), new AsyncDifferConfig.Builder<>(DIFF_CALLBACK).build());
        this.primaryHandler = primaryHandler;
        this.secondaryHandler = secondaryHandler;
        this.items = thirdHandler;
        // The differ delivers its first list asynchronously, so the adapter starts out empty.
        // PREVENT_WHEN_EMPTY makes RecyclerView wait for rows before restoring saved scroll state,
        // which would otherwise be applied to an empty list and lost.
        setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);
    }

    @Override
    public final int getItemCount() {
        // Any kind other than 0 counts the differ's current list. For a snapshot of n operations
        // that is n + 1, because of the summary row.
        switch (this.kind) {
            case 0:
                return ((ArrayList) this.items).size();
            default:
                return ((AsyncListDiffer) this.asyncDiffer).getCurrentList().size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is the summary row and 1 is an operation row. The viewType == 0 branch in
        // onCreateViewHolder() depends on this mapping.
        switch (this.kind) {
            case 1:
                // The type is read from the row object itself, so it always follows the list the
                // differ currently holds.
                return ((AsyncListDiffer) this.asyncDiffer).getCurrentList().get(position) instanceof SyncSummaryItem ? 0 : 1;
            default:
                // Notification mode has one row type and gets the default type 0, which
                // onCreateViewHolder ignores for kind 0.
                return super.getItemViewType(position);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (this.kind) {
            case 0:
                NotificationViewHolder holder = (NotificationViewHolder) viewHolder;
                Object item = ((ArrayList) this.items).get(position);
                holder.getClass();
                JSONObject notification = (JSONObject) item;
                // optInt falls back to 0 and each optString to its given default, so a
                // notification with missing keys still binds. A missing type becomes message,
                // which takes the one-button branch.
                int id = notification.optInt("id");
                String author = notification.optString("author", "");
                String title = notification.optString("title", "");
                String text = notification.optString("text", "");
                String type = notification.optString("type", "message");
                holder.titleView.setText(title);
                holder.textView.setText(text);
                // The author is shown through the notification_from format string rather than as
                // raw text.
                holder.authorView.setText(holder.itemView.getContext().getString(R.string.notification_from, author));
                TypedValue typedValue = new TypedValue();
                // colorPrimary is resolved from the current theme on each bind, and
                // typedValue.data holds the resolved color used as the accent tint.
                holder.itemView.getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                holder.accentView.setBackgroundTintList(ColorStateList.valueOf(typedValue.data));

                ViewGroup actions = holder.actionsView;
                // Holders are recycled, so the old buttons must be dropped first; without this,
                // every rebind would append more buttons.
                actions.removeAllViews();
                // Only an offer gets two buttons, with listener codes 0 and 1. Every other type
                // gets one button with code 2, and each listener carries the notification id.
                if (Intrinsics.areEqual(type, "offer")) {
                    actions.addView(holder.createActionButton(R.string.decline_offer, R.style.Widget_MaterialComponents_Button_OutlinedButton, new NotificationButtonListener(holder.adapter, id, 0)));
                    actions.addView(holder.createActionButton(R.string.accept_offer, R.style.Widget_MaterialComponents_Button, new NotificationButtonListener(holder.adapter, id, 1)));
                } else {
                    actions.addView(holder.createActionButton(R.string.ok_action, R.style.Widget_MaterialComponents_Button, new NotificationButtonListener(holder.adapter, id, 2)));
                }
                return;
            default:
                // Kind 1 rows come from the differ's current list, so the position matches what
                // the differ last dispatched.
                SyncListItem listItem = (SyncListItem) ((AsyncListDiffer) this.asyncDiffer).getCurrentList().get(position);
                SyncStatus failed = SyncStatus.FAILED;
                SyncStatus pending = SyncStatus.PENDING;
                SyncStatus synced = SyncStatus.SYNCED;
                // A summary row shows the three counts and toggles its two hints.
                if (listItem instanceof SyncSummaryItem) {
                    // The holder is a summary holder here because getItemViewType returns 0 for
                    // summary rows.
                    SyncSummaryViewHolder summaryHolder = (SyncSummaryViewHolder) viewHolder;
                    SyncSummaryItem summary = (SyncSummaryItem) listItem;
                    int syncedCount = summary.syncedCount;
                    int failedCount = summary.failedCount;
                    int pendingCount = summary.pendingCount;
                    ItemSyncSummaryBinding summaryBinding = summaryHolder.binding;
                    TextView pendingView = summaryBinding.pendingCount;
                    Context summaryContext = pendingView.getContext();
                    int pendingLabel = R.string.sync_pending;
                    // Each count is rendered through sync_count with a label string and the
                    // number, then SyncStatusViews.show styles it for its status.
                    String pendingText = summaryContext.getString(R.string.sync_count, pendingView.getContext().getString(pendingLabel), Integer.valueOf(pendingCount));
                    pendingText.getClass();
                    SyncStatusViews.show(pendingView, pending, pendingText);
                    TextView failedView = summaryBinding.failedCount;
                    String failedText = failedView.getContext().getString(R.string.sync_count, failedView.getContext().getString(R.string.sync_failed_count), Integer.valueOf(failedCount));
                    failedText.getClass();
                    SyncStatusViews.show(failedView, failed, failedText);
                    TextView syncedView = summaryBinding.syncedCount;
                    String syncedText = syncedView.getContext().getString(R.string.sync_count, syncedView.getContext().getString(R.string.sync_synced), Integer.valueOf(syncedCount));
                    syncedText.getClass();
                    SyncStatusViews.show(syncedView, synced, syncedText);
                    // The pending hint appears only while at least one operation is pending.
                    summaryBinding.pendingHint.setVisibility(pendingCount > 0 ? View.VISIBLE : View.GONE);
                    // Only the three tracked statuses are counted, so operations with any other
                    // status string leave the sum at 0. For counts 0, 0 and 0 the empty-queue
                    // block shows; for 2, 1 and 0 it is hidden.
                    if (pendingCount + failedCount + syncedCount == 0) {
                        summaryBinding.queueEmpty.setVisibility(View.VISIBLE);
                         return;
                    } else {
                        summaryBinding.queueEmpty.setVisibility(View.GONE);
                         return;
                    }
                }
                // Any row that is neither a summary nor an operation ends binding with NoWhenBranchMatchedException.
                if (!(listItem instanceof SyncOperationItem)) {
                    throw new NoWhenBranchMatchedException();
                }
                SyncOperationViewHolder operationHolder = (SyncOperationViewHolder) viewHolder;
                SyncOperationItem operationItem = (SyncOperationItem) listItem;
                operationHolder.getClass();
                Book book = operationItem.operation;
                ItemSyncOperationBinding binding = operationHolder.binding;
                Context context = operationHolder.context;
                String bookStatus = book.status;
                SyncStatus status;
                // The sending flag outranks the stored status. Otherwise only the exact strings
                // synced and failed map to their states, and anything else, null included, shows
                // as PENDING.
                if (operationItem.sending) {
                    status = SyncStatus.SENDING;
                } else if (Intrinsics.areEqual(bookStatus, "synced")) {
                    status = SyncStatus.SYNCED;
                } else if (Intrinsics.areEqual(bookStatus, "failed")) {
                    status = SyncStatus.FAILED;
                } else {
                    status = SyncStatus.PENDING;
                }
                TextView statusView = binding.status;
                statusView.getClass();
                View retryButton = binding.retry;
                retryButton.getClass();
                View editButton = binding.editOperation;
                editButton.getClass();
                TextView errorView = binding.errorMessage;
                errorView.getClass();
                TextView detailsView = binding.operationDetails;
                // The status label text comes from the chosen status's labelRes.
                String statusText = context.getString(status.labelRes);
                statusText.getClass();
                SyncStatusViews.show(statusView, status, statusText);
                TextView typeView = binding.operationType;
                typeView.getClass();
                String operationType = book.type;
                String error = book.error;
                Long completedAt = book.completedAt;
                Long timestamp = book.createdAt;

                // A null type throws here before the switch. The three known codes map to fixed
                // labels, and any other code gets a generic label.
                operationType.getClass();
                String typeLabel;
                switch (operationType) {
                    case "return_book":
                        typeLabel = "Приём книги";
                        break;
                    case "add_book":
                        typeLabel = "Добавление книги";
                        break;
                    case "issue_book":
                        typeLabel = "Выдача книги";
                        break;
                    default:
                        typeLabel = "Операция";
                        break;
                }
                typeView.setText(typeLabel);
                TextView titleView = binding.bookTitle;
                titleView.getClass();
                // The title text is built by OperationTexts.title from the whole book and the
                // context.
                titleView.setText(OperationTexts.title(book, context));
                String recipient = book.recipient;
                String deadlineText = null;
                // A recipient or deadline that is null, or that is blank, gets no
                // detail text.
                String recipientValue = recipient != null ? (StringsKt.isBlank(recipient) ? null : recipient) : null;
                String recipientText;
                if (recipientValue != null) {
                    recipientText = context.getString(R.string.sync_recipient, recipientValue);
                } else {
                    recipientText = null;
                }
                String deadline = book.deadline;
                if (deadline != null) {
                    if (StringsKt.isBlank(deadline)) {
                        deadline = null;
                    }
                    if (deadline != null) {
                        deadlineText = context.getString(R.string.sync_deadline, deadline);
                    }
                }
                // Null detail lines are dropped and the rest are joined with newlines, with no
                // length limit. With a recipient and a blank deadline the view shows one line;
                // with neither it is hidden.
                List detailLines = ArraysKt.filterNotNull(new String[]{recipientText, deadlineText});
                String details = CollectionsKt.joinToString(detailLines, "\n", "", "", -1, "...", null);
                detailsView.setText(details);
                detailsView.setVisibility(detailLines.isEmpty() ? View.GONE : View.VISIBLE);
                // A completed operation shows its completion time, otherwise its creation time,
                // and the label string changes to match.
                if (completedAt != null) {
                    timestamp = completedAt;
                }
                Date date = new Date(timestamp.longValue());
                TextView dateView = binding.operationDate;
                int dateLabel = completedAt == null ? R.string.sync_added_at : R.string.sync_completed_at;
                String dateStr = operationHolder.dateFormat.format(date);
                String timeStr = operationHolder.timeFormat.format(date);
                // The date and time parts are joined with a middle dot before going into the label
                // format.
                dateView.setText(context.getString(dateLabel, dateStr + " · " + timeStr));
                errorView.setText(error);
                // The error text is shown only for failed operations that have a non-blank error
                // string.
                errorView.setVisibility(status == failed && error != null && !StringsKt.isBlank(error) ? View.VISIBLE : View.GONE);
                // The action row is visible only for PENDING and FAILED, so SENDING and SYNCED
                // rows show no actions.
                binding.operationActions.setVisibility((status == pending || status == failed) ? View.VISIBLE : View.GONE);
                editButton.setVisibility(book.canEdit() ? View.VISIBLE : View.GONE);
                // Listeners are rebuilt on every bind so that a recycled holder acts on the book
                // it now shows. Codes 0, 1 and 2 go to the edit, retry and cancel buttons.
                editButton.setOnClickListener(new OperationButtonListener(operationHolder.adapter, book, 0));
                retryButton.setVisibility(status == failed ? View.VISIBLE : View.GONE);
                retryButton.setOnClickListener(new OperationButtonListener(operationHolder.adapter, book, 1));
                binding.cancelOperation.setOnClickListener(new OperationButtonListener(operationHolder.adapter, book, 2));
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kind 0 ignores viewType, since it has only one layout.
        switch (this.kind) {
            case 0:
                View notificationView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
                notificationView.getClass();
                return new NotificationViewHolder(this, notificationView);
            default:
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // viewType 0 comes from getItemViewType for summary rows; every other value
                // inflates an operation card.
                if (viewType == 0) {
                    View root = inflater.inflate(R.layout.item_sync_summary, parent, false);
                    // missingId is updated before each lookup, so if a required child is absent,
                    // the exception names the first one not found. The root is cast to
                    // LinearLayout, so the layout's root must be one.
                    int missingId = R.id.failed_count;
                    TextView failedCount = (TextView) ViewBindings.findChildViewById(root, R.id.failed_count);
                    if (failedCount != null) {
                        missingId = R.id.pending_count;
                        TextView pendingCount = (TextView) ViewBindings.findChildViewById(root, R.id.pending_count);
                        if (pendingCount != null) {
                            missingId = R.id.pending_hint;
                            TextView pendingHint = (TextView) ViewBindings.findChildViewById(root, R.id.pending_hint);
                            if (pendingHint != null) {
                                missingId = R.id.queue_empty;
                                LinearLayout queueEmpty = (LinearLayout) ViewBindings.findChildViewById(root, R.id.queue_empty);
                                if (queueEmpty != null) {
                                    missingId = R.id.synced_count;
                                    TextView syncedCount = (TextView) ViewBindings.findChildViewById(root, R.id.synced_count);
                                    if (syncedCount != null) {
                                        ItemSyncSummaryBinding binding = new ItemSyncSummaryBinding((LinearLayout) root, failedCount, pendingCount, pendingHint, queueEmpty, syncedCount);
                                        return new SyncSummaryViewHolder(binding);
                                    }
                                }
                            }
                        }
                    }
                    throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
                } else {
                    // This is the same lookup chain for the ten children of the operation card,
                    // whose root must be a MaterialCardView.
                    View root = inflater.inflate(R.layout.item_sync_operation, parent, false);
                    int missingId = R.id.book_title;
                    TextView bookTitle = (TextView) ViewBindings.findChildViewById(root, R.id.book_title);
                    if (bookTitle != null) {
                        missingId = R.id.cancel_operation;
                        MaterialButton cancelOperation = (MaterialButton) ViewBindings.findChildViewById(root, R.id.cancel_operation);
                        if (cancelOperation != null) {
                            missingId = R.id.edit_operation;
                            MaterialButton editOperation = (MaterialButton) ViewBindings.findChildViewById(root, R.id.edit_operation);
                            if (editOperation != null) {
                                missingId = R.id.error_message;
                                TextView errorMessage = (TextView) ViewBindings.findChildViewById(root, R.id.error_message);
                                if (errorMessage != null) {
                                    missingId = R.id.operation_actions;
                                    ConstraintLayout operationActions = (ConstraintLayout) ViewBindings.findChildViewById(root, R.id.operation_actions);
                                    if (operationActions != null) {
                                        missingId = R.id.operation_date;
                                        TextView operationDate = (TextView) ViewBindings.findChildViewById(root, R.id.operation_date);
                                        if (operationDate != null) {
                                            missingId = R.id.operation_details;
                                            TextView operationDetails = (TextView) ViewBindings.findChildViewById(root, R.id.operation_details);
                                            if (operationDetails != null) {
                                                missingId = R.id.operation_type;
                                                TextView operationType = (TextView) ViewBindings.findChildViewById(root, R.id.operation_type);
                                                if (operationType != null) {
                                                    missingId = R.id.retry;
                                                    MaterialButton retry = (MaterialButton) ViewBindings.findChildViewById(root, R.id.retry);
                                                    if (retry != null) {
                                                        missingId = R.id.status;
                                                        TextView status = (TextView) ViewBindings.findChildViewById(root, R.id.status);
                                                        if (status != null) {
                                                            ItemSyncOperationBinding binding = new ItemSyncOperationBinding((MaterialCardView) root, bookTitle, cancelOperation, editOperation, errorMessage, operationActions, operationDate, operationDetails, operationType, retry, status);
                                                            return new SyncOperationViewHolder(this, binding);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
                }
        }
    }

    /**
     * Turns a snapshot into rows and hands them to the differ, which diffs them in the background
     * and then notifies this adapter.
     */
    public void submitSyncSnapshot(SyncSnapshot snapshot) {
        snapshot.getClass();
        List operations = (List) snapshot.operations;
        List rows = CollectionsKt.createListBuilder();
        // Each status gets its own pass that counts operations whose status is exactly pending,
        // failed or synced. A count that wraps below zero throws ArithmeticException, and other
        // statuses are counted nowhere.
        int pendingCount;
        if (operations.isEmpty()) {
            pendingCount = 0;
        } else {
            Iterator pendingIterator = operations.iterator();
            pendingCount = 0;
            while (pendingIterator.hasNext()) {
                if (Intrinsics.areEqual(((Book) pendingIterator.next()).status, "pending") && ++pendingCount < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }
        int failedCount;
        if (operations.isEmpty()) {
            failedCount = 0;
        } else {
            Iterator failedIterator = operations.iterator();
            failedCount = 0;
            while (failedIterator.hasNext()) {
                if (Intrinsics.areEqual(((Book) failedIterator.next()).status, "failed") && ++failedCount < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }
        int syncedCount;
        if (operations.isEmpty()) {
            syncedCount = 0;
        } else {
            Iterator syncedIterator = operations.iterator();
            syncedCount = 0;
            while (syncedIterator.hasNext()) {
                if (Intrinsics.areEqual(((Book) syncedIterator.next()).status, "synced") && ++syncedCount < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }

        // The summary always comes first, then the operations in snapshot order. For statuses
        // pending, failed, pending and one other, the summary holds 2, 1 and 0 and the list has
        // five rows.
        rows.add(new SyncSummaryItem(pendingCount, failedCount, syncedCount));
        Iterator operationIterator = operations.iterator();
        while (operationIterator.hasNext()) {
            Book operation = (Book) operationIterator.next();
            // A row is marked as sending when its id equals snapshot.sendingOperationId by
            // Intrinsics.areEqual.
            rows.add(new SyncOperationItem(operation, Intrinsics.areEqual(operation.id, snapshot.sendingOperationId)));
        }
        ((AsyncListDiffer) this.asyncDiffer).submitList(CollectionsKt.build(rows));
    }

    /**
     * Removes only the first notification whose optInt id equals id and reports a one-row removal
     * at its index. An id that is not found changes nothing, and id 0 also matches notifications
     * with no numeric id, because optInt falls back to 0.
     */
    public void removeNotificationById(int id) {
        Iterator iterator = ((ArrayList) this.items).iterator();
        int index = 0;
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            if (((JSONObject) iterator.next()).optInt("id") == id) {
                break;
            } else {
                index++;
            }
        }
        // index is -1 only when the scan ran out without a match.
        if (index != -1) {
            ((ArrayList) this.items).remove(index);
            notifyItemRangeRemoved(index, 1);
        }
    }

    /** Kind 0: shows these notifications instead of the current ones (the same items list is refilled). */
    public void updateData(List newItems) {
        // The list is refilled in place and every row is redrawn, since this mode makes no
        // per-item diff.
        ArrayList notifications = (ArrayList) this.items;
        notifications.clear();
        notifications.addAll(newItems);
        notifyDataSetChanged();
    }

    /** Kind 0: the notification with this id leaves the list (see removeNotificationById). */
    public void removeAt(int id) {
        // The argument is treated as a notification id, not a position.
        removeNotificationById(id);
    }
}
