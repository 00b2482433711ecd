/*
 * Binds each keyboard password record into a swipeable list row showing its code, kind, validity
 * window and a status label, and wires the row's share, edit and delete buttons. convert runs for
 * every row and sets each text, visibility and listener again, so a reused row view does not keep
 * the previous record's click handlers. Sharing sends plain text through the system chooser.
 * Editing only shows a toast. Deletion is passed to the OnPwdDeleteListener that the hosting
 * screen sets. The context must be an Activity, because the share handler casts it to one.
 */
package cn.calvito.ttlock.activity.pwdmanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.widget.TextView;

import com.huayilighting.smart.R;
import cn.calvito.ttlock.adapter.BaseListAdapter;
import cn.calvito.ttlock.adapter.ViewHolder;
import cn.calvito.ttlock.model.PwdAllBean;
import cn.calvito.ttlock.util.DateFormatter;
import cn.calvito.ttlock.util.ShareTextUtil;

import com.calvito.lskj_base.ui.ToastUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.Date;
import java.util.List;

public class PwdAdapter extends BaseListAdapter<PwdAllBean.ListBean> {
    /**
     * Labels from the tt_pwd_kind string array, indexed by the keyboard password type minus one.
     */
    private final String[] pwdKinds;
    private OnPwdDeleteListener listener;

    public PwdAdapter(Context context, List<PwdAllBean.ListBean> items) {
        super(context, items, R.layout.item_pwd);
        pwdKinds = context.getResources().getStringArray(R.array.tt_pwd_kind);
    }

    @Override
    public void convert(ViewHolder holder, final PwdAllBean.ListBean bean) {

        final SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.findView(R.id.tt_swlayout);
        holder.findTextView(R.id.tv_pwd_user_code).setText(bean.getKeyboardPwd() + "");
        // Type n shows pwdKinds[n - 1], so type 3 shows the third label; a type past the end of
        // the array leaves the type text untouched.
        if (bean.getKeyboardPwdType() - 1 < pwdKinds.length) {
            holder.findTextView(R.id.tv_pwd_type).setText(pwdKinds[bean.getKeyboardPwdType() - 1]);
        }
        // Types 5 and above show only the hour of the start and end times, read in the device's
        // time zone, so a start of 08:30 displays as "8:00". Lower types show the full formatted
        // date.
        if (bean.getKeyboardPwdType() >= 5) {


            Date dateStart = new Date(bean.getStartDate());
            holder.findTextView(R.id.tv_pwd_start_time).setText(context.getString(R.string.useful_txt) + dateStart.getHours() + ":00");
            Date dateEnd = new Date(bean.getEndDate());
            holder.findTextView(R.id.tv_pwd_end_time).setText(context.getString(R.string.unuseful_txt) + dateEnd.getHours() + ":00");

        } else {
            holder.findTextView(R.id.tv_pwd_start_time).setText(context.getString(R.string.useful_txt) + DateFormatter.formatDate(bean.getStartDate()));
            holder.findTextView(R.id.tv_pwd_end_time).setText(context.getString(R.string.unuseful_txt) + DateFormatter.formatDate(bean.getEndDate()));
        }
        holder.findView(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeLayout.b();
                //分享
                String shareText = ShareTextUtil.buildShareText(bean);
                // resolveActivity is checked first so the chooser opens only when some installed
                // app accepts text/plain.
                Activity activity = (Activity) context;
                Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
                        .setType("text/plain")
                        .setText(shareText)
                        .getIntent();
                if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_txt)));
                }
            }
        });

        TextView unuseTv = holder.findTextView(R.id.tt_tv_pwd_state);
        // The not-started check comes first, so a password whose start lies in the future is
        // labelled pending whatever its type or end time.
        if (System.currentTimeMillis() < bean.getStartDate()) {//未开始，
            unuseTv.setText(R.string.to_be_effective);
            unuseTv.setVisibility(View.VISIBLE);
            unuseTv.setTextColor(context.getResources().getColor(R.color.orange));
        } else if (bean.getKeyboardPwdType() == 3 && System.currentTimeMillis() > bean.getEndDate()) {
            unuseTv.setText(R.string.tt_out_data);
            unuseTv.setVisibility(View.VISIBLE);
            unuseTv.setTextColor(context.getResources().getColor(R.color.lock_fail));
            // Replaces the share listener set above, so an expired type 3 password cannot be
            // shared and shows a hint instead.
            holder.findView(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(context.getString(R.string.tt_hint_pwd_out_date));
                    swipeLayout.b();
                }
            });
        } else {
            unuseTv.setVisibility(View.GONE);
        }

        //只有未过期的类型3密码和类型5及以上的密码显示结束时间
        if (bean.getKeyboardPwdType() != 2 && bean.getKeyboardPwdType() < 5
                && System.currentTimeMillis() > bean.getEndDate()) {
            // Worked cases: type 2 is hidden by the next branch whatever its dates; type 3 is
            // hidden here once its end time has passed; types 1 and 4 are hidden by one branch or
            // the other; types 5 and above always show.
            holder.findTextView(R.id.tv_pwd_end_time).setVisibility(View.GONE);
        } else if (bean.getKeyboardPwdType() != 3 && bean.getKeyboardPwdType() < 5) {
            holder.findTextView(R.id.tv_pwd_end_time).setVisibility(View.GONE);
        } else {
            holder.findTextView(R.id.tv_pwd_end_time).setVisibility(View.VISIBLE);
        }


        holder.findView(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(context.getString(R.string.not_support));
                swipeLayout.b();
            }
        });

        holder.findView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setOnPwdDeleteListener has been called, the delete button has no effect.
                if (listener != null) {
                    listener.onDelete(bean);
                    swipeLayout.b();
                }
            }
        });
    }

    public void setOnPwdDeleteListener(OnPwdDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the hosting screen to carry out a deletion; the adapter never removes the
     * item from its own list.
     */
    public interface OnPwdDeleteListener {
        void onDelete(PwdAllBean.ListBean bean);
    }
}
