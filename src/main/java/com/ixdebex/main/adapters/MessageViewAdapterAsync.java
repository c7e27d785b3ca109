package com.ixdebex.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.models.PushModel;
import com.heinrichreimersoftware.materialdrawer.drawable.RoundedAvatarDrawable;

import java.util.ArrayList;

/**
 * Lists push messages. Rows are bound through a Holder kept in the view's tag, so recycled rows
 * skip findViewById.
 */
public class MessageViewAdapterAsync extends BaseAdapter {

    private ArrayList<PushModel> mAlarms;
    private Context mContext;

    public MessageViewAdapterAsync(Context context, ArrayList<PushModel> databaseDrugModel) {
        mContext = context;
        this.mAlarms = databaseDrugModel;
    }

    public void setAlarms(ArrayList<PushModel> alarms) {
        this.mAlarms = alarms;
    }

    @Override
    public int getCount() {
        return (mAlarms != null) ? mAlarms.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mAlarms != null) ? mAlarms.get(position) : null;
    }

    public void clear() {
        mAlarms.clear();
    }

    @Override
    public long getItemId(int position) {
        return (mAlarms != null) ? mAlarms.get(position).id : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This fresh Holder is kept only for a newly inflated row. A recycled row replaces it with
        // the one stored in its tag.
        Holder holder = new Holder();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.messages_push_row, parent, false);

            PushModel model = (PushModel) getItem(position);
            holder.pm = model;
            holder.txtTitle = ((TextView) convertView
                    .findViewById(R.id.push_row_item));
            holder.txtMessage = ((TextView) convertView
                    .findViewById(R.id.push_row_sub_item));
            holder.image = (ImageView) convertView.findViewById(R.id.push_row_image);

            holder.id = holder.pm.getLOCAL_ID();

            // The tag must be set here, because the recycle branch casts getTag() to Holder.
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
            // A recycled row must show the message at its new position
            holder.pm = (PushModel) getItem(position);
            holder.id = holder.pm.getLOCAL_ID();
        }
        holder.txtTitle.setText(holder.pm.Build_title);
        holder.txtMessage.setText(holder.pm.Build_content);
        holder.image.setImageDrawable(new RoundedAvatarDrawable(holder.pm.Build_bitmap));
        // Only unread messages change the background. Read messages leave the row's background as
        // it is, including on a recycled row.
        if(!holder.pm.isREAD())convertView.setBackgroundColor(mContext.getResources().getColor(R.color.poket_background_white));


    return convertView;
}
    /**
     * Caches the bound message, its local id and the row's views.
     */
    class Holder {
        PushModel pm;
        Integer id;
        TextView txtMessage, txtTitle;
        ImageView image;
    }
}
