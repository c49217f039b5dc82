package unnamed;

import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.internal.NavigationMenuItemView;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ((ToolbarActionMode) target).finish();
                break;
            case 1: {
                DialogButtonsController ctrl = (DialogButtonsController) target;
                Message m = null;
                if (v == ctrl.positiveButton && ctrl.positiveMessage != null) {
                    m = Message.obtain(ctrl.positiveMessage);
                } else if (v == ctrl.negativeButton && ctrl.negativeMessage != null) {
                    m = Message.obtain(ctrl.negativeMessage);
                } else if (v == ctrl.neutralButton && ctrl.neutralMessage != null) {
                    m = Message.obtain(ctrl.neutralMessage);
                }
                if (m != null) {
                    m.sendToTarget();
                }
                ctrl.handler.obtainMessage(1, ctrl.dialog).sendToTarget();
                break;
            }
            case 2: {
                NavigationMenuItemView child = (NavigationMenuItemView) v;
                NavigationMenuPresenter2 presenter = (NavigationMenuPresenter2) target;
                MenuCallbackGuard cbGuard = presenter.adapter;
                if (cbGuard != null) {
                    cbGuard.updateSuspended = true;
                }
                MenuItemData item = child.getItemData();
                boolean fired = presenter.menu.performItemAction(item, presenter, 0);
                boolean checked = fired && item != null && item.isCheckable();
                if (checked) {
                    presenter.adapter.setCheckedItem(item);
                }
                MenuCallbackGuard cbGuard2 = presenter.adapter;
                if (cbGuard2 != null) {
                    cbGuard2.updateSuspended = false;
                }
                if (checked) {
                    presenter.updateMenuView();
                }
                break;
            }
            default: {
                Toolbar tb = (Toolbar) target;
                ToolbarMenuHolder holder = tb.N;
                MenuItemData data = holder == null ? null : holder.expandedItem;
                if (data != null) {
                    data.collapseActionView();
                }
                break;
            }
        }
    }
}
