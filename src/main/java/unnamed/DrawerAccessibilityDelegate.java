/*
 * Accessibility delegate for three kinds of view, chosen by kind. For a DrawerLayout it reports
 * the DrawerLayout class name, drops focus and two actions from the node, and absorbs window-state
 * events. For a checkable image button it copies the button's checkable and checked flags into
 * events and nodes. For any other kind it treats the view as a navigation menu item and adds its
 * checkable flag and a role description.
 */
package unnamed;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.drawerlayout.widget.DrawerLayout;

import com.eltedex.library.R;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;

/**
 * Accessibility delegate whose kind selects the view it serves: 0 a checkable image button,
 * 1 a {@link DrawerLayout}, any other a navigation menu item view.
 */
public final class DrawerAccessibilityDelegate extends k0 {
  /**
   * kind selects the behaviour: 1 is DrawerLayout, 0 is CheckableImageButton, and any other value
   * is NavigationMenuItemView. The matching view field is cast to that class.
   */
  public final int kind;
  public final View view;

    @Override
    public boolean f(ViewGroup host, View child, AccessibilityEvent e) {
        // Only the DrawerLayout kind forwards send requests straight to the wrapped platform
        // delegate a. The other kinds take the base behaviour.
        if (this.kind != 1) return super.f(host, child, e);
        return this.a.onRequestSendAccessibilityEvent(host, child, e);
    }

    @Override
    public void c(View host, AccessibilityEvent event) {


        // Each kind first runs the base method. Kind 1 then overrides the class name, and kind 0
        // copies the button's checked state from field f.
        switch(this.kind){
            case 1:{
            super.c(host, event);
            event.setClassName("androidx.drawerlayout.widget.DrawerLayout");
                return;
            }
            case 0:{
                super.c(host, event);
                CheckableImageButton imageButton =
                        ((CheckableImageButton)
                                this.view);
                event.setChecked(imageButton.f);
                return;


            }

            default:{
                super.c(host, event);
                return;
            }
        }
    }

    @Override
    public final void d(View host, v0 info) {

        // Each branch first fills the node through the wrapped platform delegate and then adjusts
        // it.
        if(this.kind == 1){
        View.AccessibilityDelegate accessibilityDelegate = this.a;
        AccessibilityNodeInfo nodeInfo = info.a;
        accessibilityDelegate.onInitializeAccessibilityNodeInfo(host, nodeInfo);

        nodeInfo.setClassName("androidx.drawerlayout.widget.DrawerLayout");
        // The drawer container is reported as neither focusable nor focused. The two removed
        // actions are taken off its node.
        nodeInfo.setFocusable(false);
        nodeInfo.setFocused(false);
            nodeInfo.removeAction((AccessibilityNodeInfo.AccessibilityAction) o0.e.a);

            nodeInfo.removeAction((AccessibilityNodeInfo.AccessibilityAction) o0.f.a);
    }
    else if(this.kind == 0){
            View.AccessibilityDelegate accessibilityDelegate = this.a;
            AccessibilityNodeInfo nodeInfo = info.a;
            accessibilityDelegate.onInitializeAccessibilityNodeInfo(host, nodeInfo);
            CheckableImageButton button = (CheckableImageButton) this.view;
            // Checkable comes from field g and checked from field f. This matches the checked
            // value that c writes into events.
            nodeInfo.setCheckable(button.g);
            nodeInfo.setChecked(button.f);
    }else{

            AccessibilityNodeInfo nodeInfo = info.a;
            this.a.onInitializeAccessibilityNodeInfo(host, nodeInfo);
            NavigationMenuItemView view = (NavigationMenuItemView) this.view;
            nodeInfo.setCheckable(view.z);
            String role =
                    view.getResources()
                            .getString(R.string.item_view_role_description);
            // The role description travels in the node's extras under this key string, not through
            // a dedicated setter.
            nodeInfo.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", role);
        }
}

    @Override
    public boolean a(
            View host, AccessibilityEvent event) {

        // Only kind 1 has its own handling. Every other kind falls through to the base a.
        switch(this.kind){
            case 1:
                // 32 is a window state change event
                if (event.getEventType() != 32) {
                    // Events of other types are passed on to the platform delegate. Window-state
                    // events skip it and return true.
                    return this.a.dispatchPopulateAccessibilityEvent(host, event);
                }
                event.getText();
                DrawerLayout drawerLayout = (DrawerLayout) this.view;
                View visibleDrawer = drawerLayout.f();
                if (visibleDrawer != null) {
                    int drawerGravity = drawerLayout.i(visibleDrawer);
                    Gravity.getAbsoluteGravity(drawerGravity, drawerLayout.getLayoutDirection());
                }
                return true;
        }

        return super.a(host,event);
    }

    public DrawerAccessibilityDelegate(final View view, final int kind) {
        super();
        this.kind = kind;
        this.view = view;
    }

    /**
     * This constructor always builds the DrawerLayout kind.
     */
    public DrawerAccessibilityDelegate(final DrawerLayout layout) {
        super();
        this.kind = 1;
        this.view = layout;
        new Rect();
    }

}
