/*
 * Opens the guide screen under a paused looper and checks its image banner and its two buttons,
 * using the AccountScreens helpers to open screens, click, advance the clock and catch started
 * activities. shownPage finds the visible banner page by its position, and the banner test calls
 * it again after each 3-second idle.
 */
package cn.calvito.lskj.activity.guide;

import static cn.calvito.lskj.activity.AccountScreens.awaitStarted;
import static cn.calvito.lskj.activity.AccountScreens.click;
import static cn.calvito.lskj.activity.AccountScreens.idleFor;
import static cn.calvito.lskj.activity.AccountScreens.open;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.calvito.lskj.activity.login.LoginActivity;
import cn.calvito.lskj.activity.signup.SignUpActivity;

import com.huayilighting.smart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The guide's banner pages, and its buttons to Login and Sign-up. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GuideTest {

    /** The page the banner's pager shows: the one lying where it is scrolled to. */
    private static ImageView shownPage(GuideActivity guide) {
        // The banner container's first child is taken as its ViewPager.
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(R.id.guide_vp)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page counts as shown when its left edge equals the pager's scroll offset; the
            // width check skips pages not yet laid out. With pages 1080 wide and scrollX 2160, the
            // page whose left is 2160 is returned.
            if (page.getLeft() == pager.getScrollX() && page.getWidth() > 0) {
                return (ImageView) page;
            }
        }
        // When no page lines up, the caller's getDrawable throws and the test fails.
        return null;
    }

    @Test
    public void bannerShowsAPageAsItTurns() {
        GuideActivity guide = open(GuideActivity.class);
        assertNotNull(shownPage(guide).getDrawable());
        for (int turn = 0; turn < 3; turn++) {
            // Three idles of 3000 ms each; after each one, the page at the new scroll position
            // must still carry an image.
            idleFor(3000);
            assertNotNull(shownPage(guide).getDrawable());
        }
    }

    @Test
    public void buttonsLeadToLoginAndSignUp() {
        GuideActivity guide = open(GuideActivity.class);
        click(guide, R.id.guide_login_btn);
        assertNotNull(awaitStarted(guide, LoginActivity.class));
        // The login button also finishes the guide, so the sign-up button is tried on a newly
        // opened guide.
        assertTrue(guide.isFinishing());

        GuideActivity again = open(GuideActivity.class);
        click(again, R.id.guide_sign_up_btn);
        assertNotNull(awaitStarted(again, SignUpActivity.class));
    }
}
