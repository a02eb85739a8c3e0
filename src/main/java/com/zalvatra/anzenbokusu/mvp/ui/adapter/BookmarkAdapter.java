/*
 * Shows each Bookmark's name and its stored icon bytes decoded into a bitmap, with a fixed
 * resource image when no bytes are stored.
 */
package com.zalvatra.anzenbokusu.mvp.ui.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvatra.anzenbokusu.db.entity.Bookmark;
import com.zalvatra.anzenbokusuxposed.R;

public class BookmarkAdapter extends BaseQuickAdapter<Bookmark, BaseViewHolder> {

    Activity activity;

    BookmarkAdapter() {
        super(R.layout.fa, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Bookmark item) {
        helper.setText(R.id.r4, item.getName());
        ImageView imageIcon = helper.getView(R.id.m9);
        if (item.getIcon() != null) {
            // The whole array is decoded on every bind, from offset 0 through its full length.
            imageIcon.setImageBitmap(BitmapFactory.decodeByteArray(item.getIcon(),
                    0, item.getIcon().length));
        } else {
            // Setting the fallback here also replaces any bitmap that a recycled row still shows.
            imageIcon.setImageResource(R.mipmap.aq);
        }
    }
}
