/*
 * Shows a two-image, non-looping ConvenientBanner that tells the user to power the device and then
 * to operate it, with a hint text that follows the selected banner page. The public nextButton
 * stays hidden and unclickable until the last banner page is selected, so the user must swipe
 * through every image before continuing. SetupStepsPage attaches the click listener to nextButton.
 * BannerImageHolder supplies the ImageView for each banner page and binds the drawable id taken
 * from bannerImages.
 */
package com.lorreno.demo.manager.device.step;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.huayilighting.smart.R;
import com.lorreno.demo.page.BasePage;

import java.util.ArrayList;

public class PowerHintPage extends BasePage {
    public Button nextButton;
    private TextView hintText;
    private ArrayList<Integer> bannerImages;

    public PowerHintPage(Activity activity) {
        super(activity);
    }

    @Override
    public View createView2() {
        contentView = View.inflate(activity, R.layout.page_step_one_two, null);
        nextButton = (Button) contentView.findViewById(R.id.btn_step_two_next);
        hintText = (TextView) contentView.findViewById(R.id.tv_step_two_hint);

        // Starts hidden and unclickable to match the initial banner position 0, where only the
        // power hint applies.
        nextButton.setVisibility(View.INVISIBLE);
        nextButton.setClickable(false);
        hintText.setText(R.string.hint_sure_to_power);

        // Order matters: index 0 pairs with hint_sure_to_power and index 1 with
        // hint_sure_operating in onPageSelected.
        bannerImages = new ArrayList<Integer>();
        bannerImages.add(R.drawable.adddevice_netsetting_power);
        bannerImages.add(R.drawable.adddevice_icon_commondevice);
        ConvenientBanner convenientBanner = (ConvenientBanner) contentView.findViewById(R.id.cbanner_step_two);
        convenientBanner.setPages(
                new CBViewHolderCreator() {

                    @Override
                    public BannerImageHolder createHolder() {
                        return new  BannerImageHolder();
                    }
                }, bannerImages)
                //设置两个点图片作为翻页指示器，不设置则没有指示器，可以根据自己需求自行配合自己的指示器,不需要圆点指示器可用不设
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator_lc, R.drawable.ic_page_indicator_focused_lc})
                        //设置指示器的方向
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        // With looping off, positions run only from 0 to size-1 and the user cannot wrap from the
        // last image back to the first.
        convenientBanner.setCanLoop(false);

        convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 set text; a third image added to bannerImages would keep
                // showing the previous hint.
                if (position == 0) {
                    hintText.setText(R.string.hint_sure_to_power);
                } else if (position == 1) {
                    hintText.setText(R.string.hint_sure_operating);
                }

                // With two images the button appears only at position 1; swiping back to 0 hides
                // it and makes it unclickable again.
                if (position == bannerImages.size() - 1) {
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setClickable(true);
                } else {
                    nextButton.setVisibility(View.INVISIBLE);
                    nextButton.setClickable(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return contentView;
    }

    /**
     * Static, so it holds no reference to the page; each banner page gets its own holder and
     * ImageView from createView.
     */
    private static class BannerImageHolder implements Holder<Integer> {
        //Image
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, Integer data) {
            bindImage(context, position, data);
        }

        public void bindImage(Context context, int position, Integer data) {
            // data is the drawable resource id taken from bannerImages for this position.
            imageView.setImageResource(data);
        }
    }
}
