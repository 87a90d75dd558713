// Stand-in for the design support library's NavigationView: shows the layout named by its
// headerLayout attribute, then one row for each item of the menu named by its menu attribute;
// tapping a row hands that MenuItem to the listener. The rows scroll.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Lays out the header and one clickable TextView row per menu item in a scrolling column.
 */
public class NavigationView extends ScrollView {
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final View header;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
        int headerLayout = 0, menuRes = 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals("headerLayout")) {
                headerLayout = attrs.getAttributeResourceValue(i, 0);
            } else if (attrs.getAttributeName(i).equals("menu")) {
                menuRes = attrs.getAttributeResourceValue(i, 0);
            }
        }
        header = LayoutInflater.from(context).inflate(headerLayout, rows, false);
        rows.addView(header);
        Menu menu = new PopupMenu(context, this).getMenu();
        new MenuInflater(context).inflate(menuRes, menu);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener's result is ignored here, while the library marks the item
                        // checked when the listener returns true.
                        listener.onNavigationItemSelected(item);
                    }
                }
            });
            rows.addView(row);
        }
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * index is ignored and the single header is returned, unlike the library, which returns the
     * header at that index.
     */
    public View getHeaderView(int index) {
        return header;
    }
}
