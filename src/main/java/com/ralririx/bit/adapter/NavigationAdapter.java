/*
 * Feeds the navigation drawer list: each CodedLabel becomes a row showing the icon resource in
 * code and the text in label. Row views are recycled through a holder stored as the view's tag.
 * The click action depends only on position: 0 opens MyCreationActivity, and 1 to 5 call the
 * share, rate, more-apps, privacy-policy and feedback helpers. Each of these first closes the
 * drawer through a static call on MainActivity, and positions above 5 do nothing.
 */
package com.ralririx.bit.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.activity.MainActivity;
import com.ralririx.bit.activity.MyCreationActivity;
import com.ralririx.bit.download2.CodedLabel;
import com.ralririx.bit.support.AppShareHelper;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter {

    private Context context;

    LayoutInflater inflater;

    ArrayList<CodedLabel> items;


    public NavigationAdapter(Context c, ArrayList<CodedLabel> items) {
        this.items = items;
        this.context = c;
        inflater = LayoutInflater.from(context);
    }

    public CodedLabel getNavItem(int i) {
        return items.get(i);
    }

    /**
     * Creates the typeface from assets on every call, and getView calls this for every bound row.
     */
    public void applyFont(Context context, TextView textView) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
        textView.setTypeface(typeface);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getNavItem(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NavigationItemHolder holder;

        // The first use of a row view inflates it and caches its children in a holder. Later uses
        // take the holder from the tag instead of searching the view again.
        if (convertView == null) {
            holder = new NavigationItemHolder();

            convertView = inflater.inflate(R.layout.row_navigation, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.item_navigation_img);
            holder.title = (TextView) convertView.findViewById(R.id.item_navigation_title);
            holder.container = (LinearLayout) convertView.findViewById(R.id.item_navigation_container);

            convertView.setTag(holder);
        } else {
            holder = (NavigationItemHolder) convertView.getTag();
        }

        holder.icon.setImageResource(items.get(position).code);
        applyFont(context, holder.title);
        holder.title.setText(items.get(position).label);

        // A new listener is set on every bind, so a recycled row always acts on its current
        // position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Actions are matched by position, not by item, so this order must follow the
                // order of the items list.
                switch (position) {
                    case 0:
                        MainActivity.closeDrawer();
                        Intent i = new Intent(context, MyCreationActivity.class);
                        context.startActivity(i);
                        break;
                    case 1:

                        MainActivity.closeDrawer();

                        AppShareHelper.shareApp(context);
                        break;
                    case 2:
                        MainActivity.closeDrawer();
                        AppShareHelper.rateApp(context);
                        break;
                    case 3:
                        MainActivity.closeDrawer();
                        AppShareHelper.showMoreApps(context);
                        break;
                    case 4:
                        MainActivity.closeDrawer();
                        AppShareHelper.openPrivacyPolicy(context);
                        break;
                    case 5:
                        MainActivity.closeDrawer();
                        AppShareHelper.sendFeedback(context);
                        break;
                }
            }
        });

        return convertView;
    }


    /**
     * Caches the child views of one drawer row.
     */
    public static class NavigationItemHolder {
        ImageView icon;
        TextView title;
        LinearLayout container;
    }
}
