/*
 * Shows a fixed-height dialog listing eight voice reporters and marks the one whose voice name
 * matches the stored VOICE_PLAYER_NAME preference. The user can pick another reporter or hear a
 * sample, and confirming reports the pick through OnReporterSelectListener. The constructor builds
 * the views before loading the list, because loading attaches the adapter to the ListView found
 * during view setup. The adapter keeps the current pick in its selected field and mirrors it in
 * each VoicePlayer's selected flag, which drives the row icons.
 */
package cn.calvito.voice.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huayilighting.smart.R;
import cn.calvito.voice.model.VoicePlayer;
import cn.calvito.voice.utils.VoiceSpeaker;

import com.calvito.lskj_base.ui.DensityUtils;
import com.calvito.lskj_base.ui.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class ReporterSelectDialog extends Dialog {
    private View contentView;

    private ListView reporterList;

    private Button confirmButton;

    private ReporterAdapter adapter;

    private List<VoicePlayer> reporters;

    private OnReporterSelectListener listener;

    public ReporterSelectDialog(Context context) {
        super(context, R.style.VoicCustomDialog);
        initViews();
        loadReporters();
    }

    private void initViews() {
        this.contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_reporter, null);
        setContentView(this.contentView);
        this.reporterList = (ListView) this.contentView.findViewById(R.id.lv_select_reporter);
        this.confirmButton = (Button) this.contentView.findViewById(R.id.btn_selelct_report_ok);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Once the constructor has finished, adapter is set. The reporter passed on can
                // still be null if none matched the stored or default name, and the dialog closes
                // after the listener runs.
                if (ReporterSelectDialog.this.adapter != null) {
                    VoicePlayer voicePlayer = ReporterSelectDialog.this.adapter.getSelected();
                    if (ReporterSelectDialog.this.listener != null) {
                        ReporterSelectDialog.this.listener.onReporterSelected(voicePlayer);
                    }
                    if (ReporterSelectDialog.this.isShowing()) {
                        ReporterSelectDialog.this.dismiss();
                    }
                }
            }
        });
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // -2 is WRAP_CONTENT, so the width follows the content while the height is fixed at 400dp
        // converted to pixels for the screen density.
        params.width = -2;
        params.height = DensityUtils.dp2px(getContext().getApplicationContext(), 400.0f);
        getWindow().setAttributes(params);
    }

    /**
     * Builds the list in a fixed order, which is also the row order and the adapter position. Each
     * entry takes a localized display name, a voice identifier string and a localized description
     * of the voice type.
     */
    private void loadReporters() {
        this.reporters = new ArrayList<>();
        this.reporters.add(new VoicePlayer(getContext().getString(R.string.report_name_xiaoyan), "xiaoyan", getContext().getString(R.string.young_women)));
        this.reporters.add(new VoicePlayer(getContext().getString(R.string.report_name_xiaoyu), "xiaoyu", getContext().getString(R.string.young_man)));
        this.reporters.add(new VoicePlayer(getContext().getString(R.string.report_name_vixy), "vixy", getContext().getString(R.string.young_women)));
        this.reporters.add(new VoicePlayer(getContext().getString(R.string.report_name_xiaoqi), "xiaoqi", getContext().getString(R.string.young_women)));
        this.reporters.add(new VoicePlayer(getContext().getString(R.string.report_name_vixf), "vixf", getContext().getString(R.string.young_man)));
        this.reporters.add(new VoicePlayer(getContext().getString(R.string.report_name_xiaoxin), "xiaoxin", getContext().getString(R.string.young_boy)));
        this.reporters.add(new VoicePlayer(getContext().getString(R.string.report_name_nannan), "nannan", getContext().getString(R.string.young_gril)));
        this.reporters.add(new VoicePlayer(getContext().getString(R.string.report_name_vils), "vils", getContext().getString(R.string.old_man)));
        this.adapter = new ReporterAdapter(this.reporters);
        this.reporterList.setAdapter(this.adapter);
    }

    public void setListener(OnReporterSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Binds each VoicePlayer to a row with single selection, kept both in selected and in the
     * players' own flags, so the two must change together.
     */
    class ReporterAdapter extends BaseAdapter {
        private List<VoicePlayer> reporters;
        private VoicePlayer selected;

        public ReporterAdapter(List<VoicePlayer> reporters) {
            this.reporters = reporters;
            // A stored value of the literal "unKown" is replaced by "xiaoqi". The first player
            // whose getVoiceName() matches is flagged and remembered; if none matches, selected
            // stays null.
            String selectRepoterName = PreferenceHelper.getInstance().getString("VOICE_PLAYER_NAME");
            if (selectRepoterName.equals("unKown")) {
                selectRepoterName = "xiaoqi";
            }
            for (VoicePlayer voicePlayer : reporters) {
                if (voicePlayer.getVoiceName().equals(selectRepoterName)) {
                    voicePlayer.setSelected(true);
                    this.selected = voicePlayer;
                    break;
                }
            }
        }

        public VoicePlayer getReporter(int position) {
            return this.reporters.get(position);
        }

        /**
         * Resets only the flags, not selected; the row click handler sets selected right after
         * calling this.
         */
        public void clearSelection() {
            for (VoicePlayer voicePlayer : this.reporters) {
                voicePlayer.setSelected(false);
            }
        }

        public VoicePlayer getSelected() {
            return this.selected;
        }

        public int getCount() {
            return this.reporters.size();
        }

        public Object getItem(int position) {
            return getReporter(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row carries its ViewHolder in its tag, so the view lookups below run only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ReporterSelectDialog.this.getContext(), R.layout.item_reporter, null);
                holder.layoutRoot = (LinearLayout) convertView.findViewById(R.id.llayout_reporter);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_voice_select);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_reporter_name);
                holder.listenerText = (TextView) convertView.findViewById(R.id.tv_listener);
                holder.introText = (TextView) convertView.findViewById(R.id.tv_reporter_introduce);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Listeners are reattached on every bind so that a recycled row acts on its current
            // position, not the one it was first built for.
            holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Reporters are compared by display name, and tapping the row that is already
                    // picked does nothing. Otherwise all flags are cleared, the new one is
                    // flagged, and notifyDataSetChanged redraws every icon. For example, with
                    // xiaoqi picked, tapping the first row clears xiaoqi's flag, and the next bind
                    // shows the selected icon on the first row only.
                    if (!ReporterAdapter.this.selected.getName().equals(ReporterAdapter.this.getReporter(position).getName())) {
                        ReporterAdapter.this.clearSelection();
                        ReporterAdapter.this.selected = ReporterAdapter.this.getReporter(position);
                        ReporterAdapter.this.getReporter(position).setSelected(true);
                        ReporterAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            holder.selectIcon.setImageResource(getReporter(position).isSelected() ? R.drawable.ic_voice_select : R.drawable.ic_voice_dis_select);
            holder.nameText.setText(getReporter(position).getName());
            holder.introText.setText(getReporter(position).getIntroduction());
            // Tapping the listen text plays the reporter's intro through the shared VoiceSpeaker
            // without changing the selection.
            holder.listenerText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    VoiceSpeaker.getInstance().speakIntro(ReporterAdapter.this.getReporter(position));
                }
            });
            return convertView;
        }

        class ViewHolder {
            LinearLayout layoutRoot;
            ImageView selectIcon;
            TextView nameText;
            TextView listenerText;
            TextView introText;

            ViewHolder() {
            }
        }
    }

    /**
     * Receives the reporter picked when confirm is tapped; the argument may be null when nothing
     * was selected.
     */
    public interface OnReporterSelectListener {
        void onReporterSelected(VoicePlayer voicePlayer);
    }
}
