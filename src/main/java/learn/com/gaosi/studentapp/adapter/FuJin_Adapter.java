/*
 * Feeds a list view from a list of JSON objects, one row per object. getView inflates or reuses a
 * row, caches its child views in a ViewHolder stored in the row's tag, and fills each text view
 * from the object's keys, using a placeholder when a value is empty. A long press copies company
 * name, address and description to the clipboard. A tap opens XiangQingActivity with the raw
 * values as extras.
 */
package learn.com.gaosi.studentapp.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import learn.com.gaosi.R;
import learn.com.gaosi.studentapp.main.fujin.XiangQingActivity;

import org.json.JSONObject;

/**
 * Keeps the caller's list reference, so later changes to that list show up on the next redraw.
 */
public class FuJin_Adapter extends BaseAdapter {
    private Context mContext;
    private List<JSONObject> list;
    /**
     * Placeholder text shown in any row field whose source value is empty.
     */
    private String no_data="暂无";
    /**
     * The list must not be null, since getCount reads its size without a check.
     */
    public FuJin_Adapter(List<JSONObject> list,Context context) {
        this.list = list;
        this.mContext=context;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row id is just the position, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only once
        // per inflated row.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.fujinmendian_adapter_item, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        if(list != null && list.size() > 0) {
            if (list.get(position) != null) {
                // optString gives an empty string for a missing key, which the checks below turn
                // into the placeholder.
                final String id = list.get(position).optString("id");
                final String name = list.get(position).optString("name");
                final String brand = list.get(position).optString("brand");
                final String nickname = list.get(position).optString("nickname");
                final String star = list.get(position).optString("star");
                final String position_name = list.get(position).optString("position_name");
                final String company = list.get(position).optString("insurance_company");
                final String description = list.get(position).optString("description");

                // Each field falls back on its own, so a row with only a nickname shows the
                // nickname plus placeholders everywhere else.
                if (!TextUtils.isEmpty(nickname)) {
                    vh.name.setText(nickname);
                } else {
                    vh.name.setText(no_data);
                }

                if (!TextUtils.isEmpty(brand)) {
                    vh.brand.setText(brand);
                } else {
                    vh.brand.setText(no_data);
                }

                if (!TextUtils.isEmpty(star)) {
                    vh.grade.setText(star);
                } else {
                    vh.grade.setText(no_data);
                }

                if (!TextUtils.isEmpty(name)) {
                    vh.gs_location.setText(name);
                } else {
                    vh.gs_location.setText(no_data);
                }

                if (!TextUtils.isEmpty(position_name)) {
                    vh.location.setText(position_name);
                } else {
                    vh.location.setText(no_data);
                }

                if (!TextUtils.isEmpty(company)) {
                    vh.insurance.setText(company);
                } else {
                    vh.insurance.setText(no_data);
                }

                // Same test as TextUtils.isEmpty, written out by hand.
                if (description!=null&&!description.equals("")) {
                    vh.beizhu.setText(description);
                } else {
                    vh.beizhu.setText(no_data);
                }

                // A final copy is needed so the anonymous listeners can use this row's holder.
                final ViewHolder holder = vh;
                // Listeners are replaced on every bind, so a recycled row always acts on the item
                // it currently shows.
                vh.rl.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Company and address are read back from the displayed views, so a missing
                        // value copies as the placeholder, while the description is copied from
                        // the raw string and may be empty.
                        String companyName = holder.gs_location.getText().toString();
                        String address = holder.location.getText().toString();
                        // Builds three labelled lines of plain text.
                        ClipData myClip = ClipData.newPlainText("text", "公司名称："+companyName+"\n地址:"+address+"\n备注："+description);
                        cm.setPrimaryClip(myClip);
                        Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });

                // Extras carry the raw strings rather than the displayed text, so an empty value
                // arrives as an empty string, not as the placeholder.
                vh.rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, XiangQingActivity.class);
                        intent.putExtra("name",name);
                        intent.putExtra("brand",brand);
                        intent.putExtra("star",star);
                        intent.putExtra("position_name",position_name);
                        intent.putExtra("company",company);
                        intent.putExtra("nickname",nickname);
                        intent.putExtra("id",id);
                        // The description is passed under the key "beizhu", not "description".
                        intent.putExtra("beizhu",description);
                        mContext.startActivity(intent);
                    }
                });
            }
        }

        return convertView;
    }
    /**
     * Caches the row's child views so a rebind needs no view lookups.
     */
    public static class ViewHolder {

        public View rootView;
        public RelativeLayout rl;
        public ImageView logo_img;
        public TextView name;
        public TextView brand;
        public LinearLayout pinpai;
        public TextView grade;
        public TextView insurance;
        public LinearLayout baoxian;
        public TextView gs_location;
        public LinearLayout haha;
        public TextView location;
        public TextView beizhu;

        /**
         * Looks up every child once; the ids must exist in fujinmendian_adapter_item or the fields
         * are left null.
         */
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.rl = rootView.findViewById(R.id.rl);
            this.logo_img = rootView.findViewById(R.id.logo_img);
            this.name = rootView.findViewById(R.id.name);
            this.brand = rootView.findViewById(R.id.brand);
            this.pinpai = rootView.findViewById(R.id.pinpai);
            this.grade = rootView.findViewById(R.id.grade);
            this.insurance = rootView.findViewById(R.id.insurance);
            this.baoxian = rootView.findViewById(R.id.baoxian);
            this.gs_location = rootView.findViewById(R.id.gs_location);
            this.haha = rootView.findViewById(R.id.haha);
            this.location = rootView.findViewById(R.id.location);
            this.beizhu=rootView.findViewById(R.id.beizhu);
        }
    }
}
