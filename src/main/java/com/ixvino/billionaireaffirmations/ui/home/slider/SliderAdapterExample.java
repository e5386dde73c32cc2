/*
 * Feeds an image slider: it holds a list of SliderItem entries and binds each one to a page
 * showing an image, a text and an optional button. Callers replace, add or remove items through
 * the list methods. Each of these calls notifyDataSetChanged, so the slider asks getCount again
 * and rebinds its pages. The button's click action is chosen by comparing its label text.
 */
package com.ixvino.billionaireaffirmations.ui.home.slider;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvino.billionaireaffirmations.R;
import com.ixvino.billionaireaffirmations.ui.upgrade.UpgradeToPremiumActivity;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapterExample extends SliderViewAdapter<SliderAdapterExample.SliderAdapterVH> {

    private List<SliderItem> mSliderItems = new ArrayList<>();
    private Context context;

    public SliderAdapterExample(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to that list also
     * show after the next refresh.
     */
    public void renewItems(List<SliderItem> sliderItems) {
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside 0 to getCount() minus 1.
     */
    public void deleteItem(int position) {
        this.mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(SliderItem sliderItem) {
        this.mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflates with a null parent, so the item root's layout params are not resolved against
        // the slider.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_layout_item, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {
        SliderItem sliderItem = mSliderItems.get(position);

        // A null label hides the button; GONE also removes the space it takes in the layout.
        if (mSliderItems.get(position).getBtnText() == null) {
            viewHolder.btnCtn.setVisibility(View.GONE);
        } else {
            viewHolder.btnCtn.setText(mSliderItems.get(position).getBtnText());
            viewHolder.btnCtn.setVisibility(View.VISIBLE);

            // The label is read again at click time, and only the exact strings "Rate Us" and "Go
            // Pro" trigger an action; any other label makes the click do nothing.
            viewHolder.btnCtn.setOnClickListener(v -> {
                if (mSliderItems.get(position).getBtnText().equals("Rate Us")) {
                    Toast.makeText(context, "Rating Initiated", Toast.LENGTH_SHORT).show();
                } else if (mSliderItems.get(position).getBtnText().equals("Go Pro")) {
                    context.startActivity(new Intent(context, UpgradeToPremiumActivity.class));
                }
            });
        }

        viewHolder.picture.setImageResource(sliderItem.getImg());
        viewHolder._slider_text.setText(sliderItem.getText());
    }

    @Override
    public int getCount() {
        return mSliderItems.size();
    }

    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        Button btnCtn;
        ImageView picture;
        TextView _slider_text;
        View itemView;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            btnCtn = itemView.findViewById(R.id.btnCtn);
            picture = itemView.findViewById(R.id._slider_picture);
            _slider_text = itemView.findViewById(R.id._slider_text);
            this.itemView = itemView;
        }
    }

}
