/*
 * Shows a dialog listing the users a gateway is shared with, and lets the current user remove one
 * of them with a two-tap confirmation. The constructor inflates the layout and binds an adapter to
 * the caller's list. The dialog changes that list in place when a delete succeeds. A tap on a
 * delete icon goes through the adapter's click handler to deletePre, which calls
 * UserApi.deleteUser and reports back through handler messages 4, 5 and 6. The deleting flag lets
 * only one request run at a time.
 */
package cn.calvito.lskj.activity.detils.gatewaymanage;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.lskj.adapter.BaseItemAdapter;
import cn.calvito.lskj.adapter.ViewHolder;
import cn.calvito.lskj.base.PreBase;
import cn.calvito.lskj.utils.ErrorUtils;
import cn.calvito.lskj.utils.UserApi;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.List;

public class PreMemberDialog extends Dialog{

    private View contentView;
    private TextView closeView;
    private ListView memberListView;
    private PreMemberAdapter adapter;
    /**
     * This is the caller's own list, shared with the adapter. Deleted entries are removed from it,
     * so the adapter shows the change after notifyDataSetChanged.
     */
    private List<PreBase> preList;
    private GatewayInfo gatewayInfo;

    public PreMemberDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Use this constructor rather than the theme-only one. It is the only path that runs initViews
     * before initAdapter, and initAdapter needs memberListView to be found already.
     */
    public PreMemberDialog(@NonNull Context context, GatewayInfo gatewayInfo, List<PreBase> newList) {
        this(context, R.style.CustomDialog);
        this.preList = newList;
        this.gatewayInfo = gatewayInfo;
        initViews();
        initAdapter();
    }

    private void initViews() {
        contentView = View.inflate(getContext(), R.layout.dialog_member_list,null);
        setContentView(contentView);
        memberListView = (ListView) contentView.findViewById(R.id.lv_dialog_member);
        closeView = (TextView) contentView.findViewById(R.id.tv_dialog_cloes);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowing()){
                    dismiss();
                }
            }
        });
    }

    /**
     * Holds the user id of the row tapped once and waiting for its confirming second tap; the
     * empty string means no tap is pending.
     */
    private String nextDeleteId = "";
    /**
     * Set when a delete request starts and cleared by message 5 or 6. Until then, another delete
     * is refused and only shows the "please wait" toast.
     */
    private boolean deleting;
    /**
     * Created with no looper argument, so it runs on the thread that builds the dialog. The HTTP
     * callbacks post here instead of showing toasts or refreshing the adapter themselves. The
     * codes are 4 for in progress, 5 for success and 6 for failure.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 4:
                    ToastUtils.show(R.string.hitn_deleting_plz_wait);
                    break;
                case 5:
                    ToastUtils.show(R.string.delete_succe);
                    deleting = false;
                    if (adapter != null) {
                         adapter.notifyDataSetChanged();
                    }
                    break;
                case 6:
                    ToastUtils.show(R.string.hint_delete_fail_plz_wait);
                    deleting = false;
                    break;
            }
        }
    };

    /**
     * Removes one shared user from the gateway. If a delete is already running, it only repeats
     * message 4. Otherwise it sends 4 and issues the request. When ErrorUtils reads the reply as
     * ok, it removes preBase from preList and sends 5. A failure, a not-ok reply or a thrown
     * exception sends 6, which clears deleting so the user can try again.
     */
    private void deletePre(final PreBase preBase) {
        if(!deleting){
            deleting = true;
            handler.sendEmptyMessage(4);
            try {
                UserApi.deleteUser(gatewayInfo.getId(), preBase.getUserid(), new HttpCallback2() {
                    @Override
                    public void onFailure(AppException e) {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onSuccess(String s) {
                        if (ErrorUtils.toError(s).isOk()){
                            // The entry is removed before message 5 is sent, so the refresh that
                            // message triggers already sees the shorter list.
                            preList.remove(preBase);
                            handler.sendEmptyMessage(5);
                        }else{
                            handler.sendEmptyMessage(6);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(6);
            }
        }else{
            handler.sendEmptyMessage(4);
        }
    }

    private void initAdapter() {
        adapter = new PreMemberAdapter(getContext(), preList);
        memberListView.setAdapter(adapter);
    }

    class PreMemberAdapter extends BaseItemAdapter<PreBase> {

        public PreMemberAdapter(Context context, List<PreBase> datas) {
            super(context, datas, R.layout.item_pre_explv_child);
        }

        @Override
        public void convert(ViewHolder holder, final PreBase dateBean) {
            TextView tv_userid = holder.findTextView(R.id.item_pre_child_userid);
            TextView tv_nikename = holder.findTextView(R.id.item_pre_child_nikename);
            ImageView img_op = (ImageView) holder.findView(R.id.item_pre_child_img);

            // When useIoteServer is set, the user id is hidden and only the nickname shows.
            if (SdkApplication.useIoteServer) {
                tv_userid.setVisibility(View.GONE);
            } else  {
                tv_userid.setVisibility(View.VISIBLE);
                tv_userid.setText(dateBean.getUserid());
            }
            tv_nikename.setText(dateBean.getNickname());

            // A right_flag of "0" gets the manager icon and no click action. Every other value
            // gets the delete icon and the two-tap handler.
            if (dateBean.getRight_flag().equals("0")){
                img_op.setImageResource(R.drawable.btn_manager);
                img_op.setOnClickListener(null);
            }else{
                img_op.setImageResource(R.drawable.btn_delete);
                img_op.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 第一次点击只记录，再次点击同一用户才删除
                        if ("".equals(nextDeleteId)){
                            nextDeleteId = dateBean.getUserid();
                            ToastUtils.show(R.string.hint_click_again_to_delete);
                        } else if(nextDeleteId.equals(dateBean.getUserid())) {
                            // Until this second tap, taps on any other row do nothing.
                            deletePre(dateBean);
                            // Clearing the pending id means the next delete again needs two taps.
                            nextDeleteId = "";
                        }
                    }
                });
            }
        }
    }
}
