/*
 * Shows categories as an expandable list whose groups are categories and whose children are
 * sub-categories. onCreateView finds the views, moves the group indicator to the right edge and
 * starts a ContentVolley request. The request's callbacks show the loading overlay; on success
 * they install ExpandableListAdapter over the returned list and open the first two groups, and on
 * failure they toast the message. Tapping a child starts CategoryActivity for that sub-category.
 * mainActivity is set in onCreateView and read later by the adapter, the callbacks and the click
 * listener, so all of them rely on the view having been created first.
 */
package com.belnobex.egygamer.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnobex.egygamer.CategoryActivity;
import com.belnobex.egygamer.MainActivity;
import com.belnobex.egygamer.R;
import com.belnobex.egygamer.server.Category;
import com.belnobex.egygamer.server.ContentVolley;
import com.belnobex.egygamer.server.SubCategory;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CategoriesFragment extends Fragment {
    MainActivity mainActivity;
    RelativeLayout relativeLayoutLoading;
    ExpandableListView expandableList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories,container,false);
        mainActivity = (MainActivity) getActivity();

        expandableList = (ExpandableListView) view.findViewById(R.id.expandableList);
        relativeLayoutLoading = (RelativeLayout) view.findViewById(R.id.relativeLayoutLoading);

        // The indicator is placed before any data arrives, so its position depends only on the
        // screen width, not on the list contents.
        moveIndexToRight();

        // The results come back through Content's callbacks, which write to the views found above.
        Content content = new Content();
        content.categories();

        expandableList.setOnChildClickListener(new Listeners());

        return view;
    }

    // Places the group indicator at the right edge of the screen
    private void moveIndexToRight() {
        // The bounds cover the last 100 pixels of the display width: on a 1080-pixel-wide screen
        // the indicator spans x from 980 to 1080.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int right = displayMetrics.widthPixels;
        // Before API 18 only the absolute setter exists. From API 18 the relative variant is used,
        // which measures from the start edge of the layout direction.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            expandableList.setIndicatorBounds(right - 100, right);
        } else {
            expandableList.setIndicatorBoundsRelative(right - 100, right);
        }
    }

    private class Content extends ContentVolley {
        @Override
        public void onPreExecute(ActionType actionType) {
            relativeLayoutLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecuteCategories(boolean success,String message,ArrayList<Category> categories) {
            relativeLayoutLoading.setVisibility(View.GONE);
            // The size checks keep expandGroup from getting a group position that does not exist
            // when fewer than two categories come back. The second argument animates the
            // expansion.
            if(success) {
                expandableList.setAdapter(new ExpandableListAdapter(categories));
                if (categories.size() > 0) expandableList.expandGroup(0,true);
                if (categories.size() > 1) expandableList.expandGroup(1,true);
            } else {
                Toast.makeText(mainActivity,message,Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class ExpandableListAdapter extends BaseExpandableListAdapter {
        ArrayList<Category> categories;
        /**
         * Initialised when the adapter is built, which happens inside the success callback, after
         * onCreateView has set mainActivity.
         */
        LayoutInflater inflater = mainActivity.getLayoutInflater();

        public ExpandableListAdapter(ArrayList<Category> categories) {
            this.categories = categories;
        }

        @Override
        public int getGroupCount() {
            return categories.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return categories.get(groupPosition).getSubCategories().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return categories.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ((Category) getGroup(groupPosition)).getSubCategories().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            TextView textView;
            // Only a freshly inflated view gets the gray stroke background. A view passed back for
            // reuse already carries it.
            if(view==null) {
                view = inflater.inflate(R.layout.category_item,viewGroup,false);
                textView = (TextView) view;
                textView.setBackgroundResource(R.drawable.rect_gray_stroke);
            } else {
                textView = (TextView) view;
            }
            Category category = (Category) getGroup(groupPosition);
            textView.setText(category.getCategoryName());
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            TextView textView;
            // Child styling (gray, smaller text, a deeper indent and a light background) is
            // applied once at inflation and stays with the view when it is reused. The left
            // padding is multiplied by 1.5, so a 20-pixel inset becomes 30.
            if(view==null) {
                view = inflater.inflate(R.layout.category_item,viewGroup,false);
                textView = (TextView) view;
                textView.setTextColor(getResources().getColor(R.color.grayTransparent));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textSizeNormal));
                textView.setPadding((int) (1.5 * textView.getPaddingLeft()),textView.getPaddingTop(), textView.getPaddingRight(),textView.getPaddingBottom());
                textView.setBackgroundColor(getResources().getColor(R.color.gray10));
            } else {
                textView = (TextView) view;
            }
            SubCategory subCategory = (SubCategory) getChild(groupPosition,childPosition);
            String subCategoryName = subCategory.getSubCategoryName();
            String categoryName = ((Category) getGroup(groupPosition)).getCategoryName();
            // Drop the repeated category name from the sub-category label
            if(subCategoryName.toLowerCase().contains(categoryName.toLowerCase())) {
                subCategoryName = subCategoryName.replaceAll("(?i)" + Pattern.quote(categoryName.trim()), "");
            }
            textView.setText(subCategoryName);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private class Listeners implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
            // Reads the sub-category from the list's own adapter, so the title passed on is the
            // full name, not the shortened label shown in the row.
            SubCategory subCategory = (SubCategory) expandableListView.getExpandableListAdapter().getChild(groupPosition,childPosition);
            Intent intent = new Intent(mainActivity,CategoryActivity.class);
            intent.putExtra("title",subCategory.getSubCategoryName());
            intent.putExtra("id",subCategory.getSubCategoryId());
            startActivity(intent);
            // Returning true marks the click as handled.
            return true;
        }
    }
}
