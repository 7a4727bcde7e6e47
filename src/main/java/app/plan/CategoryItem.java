/*
 * List row for a category, built in one of five view types whose layouts getLayoutResMap supplies
 * to the list view. setupView wires the row background to a tagged click listener, then, only when
 * a category is present, fills the label, the remove button and the rank badge, tinting them by
 * the selected flag. The remove and rank controls forward clicks through ItemClickListener to
 * actionListener, which callers assign after construction.
 */
package app.plan;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.activity.gallery.TaggedClickListener;
import com.velsadex.slib.widget.listview.SListViewItem;
import com.velsadex.todo.R;

import androidx.core.content.ContextCompat;

public final class CategoryItem extends SListViewItem {
    public final CategoryRecord category;

    public CategoryActionListener actionListener;
    public boolean selected;
    public ItemSelectListener selectListener;
    public boolean removable;

    public CategoryItem(int type, CategoryRecord category) {
        // Any type other than 1, 2 or 3 falls back to 2, so for example type 7 gets the unit
        // layout.
        ViewType = type != 1 && type != 2 && type != 3 ? 2 : type;
        this.category = category;
        selected = false;
        removable = true;
    }

    public CategoryItem(boolean append) {
        // Append rows carry no category, so setupView stops after wiring the background; true
        // gives type 5, false type 4. removable keeps its default false here.
        ViewType = append ? 5 : 4;
        category = null;
        selected = false;
    }

    public static SparseIntArray getLayoutResMap() {
        final SparseIntArray layoutResMap = new SparseIntArray();
        layoutResMap.put(1, R.layout.item_category_menu);
        layoutResMap.put(2, R.layout.item_category_unit);
        layoutResMap.put(3, R.layout.item_category_edit);
        layoutResMap.put(4, R.layout.item_category_append);
        layoutResMap.put(5, R.layout.item_category_menu_append);
        return layoutResMap;
    }

    @Override
    public final void setupView(View view) {
        if (view == null) {
            return;
        }

        View bgView = view.findViewById(R.id.item_lay_item);
        if (bgView != null) {
            bgView.setOnClickListener(new TaggedClickListener(6, this, view));
        }
        if (category == null) {
            return;
        }

        TextView name = (TextView) view.findViewById(R.id.item_tv_name);
        if (name != null) {
            // Only type 1 gets an explicit color; other types keep the layout's text color because
            // a color of 0 skips setTextColor.
            int textColor = 0;
            if (ViewType == 1) {
                textColor = ContextCompat.getColor(name.getContext(), selected ? R.color.colorAccentLight : R.color.colorCatMenuText);
            }
            if (textColor != 0) {
                name.setTextColor(textColor);
            }
            name.setText(category.getLabel());
        }

        View btn = view.findViewById(R.id.item_sib_remove);
        if (btn != null) {
            btn.setOnClickListener(new ItemClickListener(0, this));
            btn.setVisibility(removable ? View.VISIBLE : View.INVISIBLE);
        }
        btn = view.findViewById(R.id.item_lay_sn);
        if (btn != null) {
            btn.setOnClickListener(new ItemClickListener(1, this));
        }

        TextView sn = (TextView) view.findViewById(R.id.item_tv_sn);
        if (sn != null) {
            // A rank of zero or below shows "?", so rank 3 shows "3" and rank 0 shows "?".
            String text = category.rank > 0 ? "" + category.rank : "?";
            int iBg, iColor;
            if (selected) {
                iBg = R.drawable.xml_item_bg_s;
                iColor = ContextCompat.getColor(view.getContext(), R.color.colorSelMajorText);
            } else {
                iBg = R.drawable.xml_item_bg_d;
                iColor = ContextCompat.getColor(view.getContext(), R.color.colorSelSubText);
            }
            sn.setBackgroundResource(iBg);
            sn.setTextColor(iColor);
            sn.setText(text);
        }
    }
}
