/*
 * Drives a grid that always has exactly one cell. The cell shows the bitmap of the first ImageItem
 * in the caller's list if that item has one, and otherwise shows the add-picture icon. The caller
 * owns and edits the list, then calls update to redraw. The selected position is only stored here
 * for the caller to read back.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cybezo.R;
import com.meltazo.utils.ImageItem;

import java.util.List;

/**
 * 只有一张图片的选图格子：列表里有图片时显示它，否则显示“添加图片”。
 * 调用者在 onItemClick 里 setSelectedPosition，选好图片后放到列表的该位置。
 */
public class SinglePicAdapter extends BaseAdapter {

    private Context mContext;
    private List<ImageItem> mList;
    /**
     * Holds -1 until the caller sets a position.
     */
    private int mSelectedPosition = -1;

    public SinglePicAdapter(Context context, List<ImageItem> list) {
        mContext = context;
        mList = list;
    }

    public void update() {
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    @Override
    public int getCount() {
        // Fixed at one cell whatever the list size, so only position 0 is drawn.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the list is still empty.
        return position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_iv_pic, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
        // Both checks matter: the list may be empty, or its item may have no bitmap yet, and
        // either case falls back to the add icon.
        if (position < mList.size() && mList.get(position).getBitmap() != null) {
            imageView.setImageBitmap(mList.get(position).getBitmap());
        } else {
            imageView.setImageResource(R.drawable.icon_addpic_unfocused);
        }
        return convertView;
    }
}
