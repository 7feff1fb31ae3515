/*
 * Binds each Appraise in the shared data list to an inflated item_appraise row, reusing rows
 * through a ViewHolder kept in the view's tag. The status text and colour come from
 * appraiseSuccess, so only status 1 shows as finished and every other status shows as waiting.
 */
package appraise;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.BaseListAdapter;
import image.ImageLoader;

import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.bean.Appraise;
import com.misavik.nianhua.util.DateUtil;

/**
 * 我的鉴定列表：图片、标题、地区、时间和鉴定状态。
 * Row taps are left to the list's OnItemClickListener (MyAppraiseFrag).
 */
public class AppraiseAdapter extends BaseListAdapter<Appraise> {

    public AppraiseAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means the list has no recycled row to offer. A row is then inflated
        // with parent for its layout params but not attached, since the list attaches it, and its
        // five children are looked up once.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_appraise, parent, false);
            holder = new ViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.iv_appraise_pic);
            holder.title = (TextView) convertView.findViewById(R.id.tv_appraise_title);
            holder.area = (TextView) convertView.findViewById(R.id.tv_appraise_area);
            holder.time = (TextView) convertView.findViewById(R.id.tv_appraise_time);
            holder.status = (TextView) convertView.findViewById(R.id.tv_appraise_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Appraise appraise = getItem(position);
        // Every field is rewritten on each bind, because a recycled row still shows the previous
        // item.
        ImageLoader.getInstance().loadEmptyPhoto(context, appraise.getPic(), holder.picture);
        holder.title.setText(appraise.getTitle());
        holder.area.setText(appraise.getArea());
        holder.time.setText(DateUtil.formatTime(appraise.getUpdate_time(), 3));
        // Both branches set text and colour; setting only one would leave a recycled row with the
        // other state's colour.
        if (appraise.appraiseSuccess()) {
            holder.status.setText(R.string.ui_appraise_status_finished);
            holder.status.setTextColor(context.getResources().getColor(R.color.ui_appraise_finished));
        } else {
            holder.status.setText(R.string.ui_appraise_status_waiting);
            holder.status.setTextColor(context.getResources().getColor(R.color.ui_appraise_waiting));
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView picture;
        TextView title;
        TextView area;
        TextView time;
        TextView status;
    }
}
