/*
 * Builds the guide screen's view. It registers the banner and the two buttons so listeners can be
 * attached to them, then fills a ConvenientBanner with drawable ids from AppDefaults.getIconList.
 * With a single image, looping and swiping are turned off; otherwise pages auto-advance every 3000
 * ms. BannerImageHolder turns each Integer id into a stretched full-size ImageView.
 */
package cn.calvito.lskj.activity.guide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.calvito.lskj.presenter.a.ViewDelegate;
import cn.calvito.lskj.utils.AppDefaults;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.huayilighting.smart.R;

import java.util.List;

public class GuideView extends ViewDelegate {
    private List<Integer> imageIds;

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        registerView(R.id.guide_vp);
        registerView(R.id.guide_sign_up_btn);
        registerView(R.id.guide_login_btn);

        //启动页动画
        imageIds = AppDefaults.getIconList();
        ConvenientBanner banner = (ConvenientBanner) findView(R.id.guide_vp);
        // With one image there is nothing to cycle to, so turning never starts; a list of 3 ids,
        // for example, turns a page every 3 seconds.
        if (imageIds.size() == 1) {
            banner.setCanLoop(false);
            banner.setEnabled(false);
        } else {
            banner.startTurning(3000);
        }
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public BannerImageHolder createHolder() {
                return new BannerImageHolder();
            }
        }, imageIds).setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused}).setPageIndicatorAlign
                (ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        // Set again after setPages, so loop mode matches the list size once the pages exist.
        banner.setCanLoop(imageIds.size() != 1);
    }

    /**
     * Holds one ImageView per page: createView builds it and UpdateUI sets the drawable for that
     * position's Integer, so createView must run before UpdateUI.
     */
    private static class BannerImageHolder implements Holder<Integer> {
        private ImageView imageView;

        @Override
        public void UpdateUI(Context context, int position, Integer data) {
            setImage(context, position, data);
        }

        public void setImage(Context context, int position, Integer data) {
            imageView.setImageResource(data);
        }

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }
    }

}
