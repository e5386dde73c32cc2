// Stand-in for the auto image slider's adapter (see SliderView).
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Not a PagerAdapter, unlike the library's; SliderView wraps it in one.
 */
public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    PagerAdapter pages;

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public abstract int getCount();

    public void notifyDataSetChanged() {
        if (pages != null) pages.notifyDataSetChanged();
    }

    View createAndBind(ViewGroup parent, int position) {
        VH holder = onCreateViewHolder(parent);
        onBindViewHolder(holder, position);
        return holder.itemView;
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
