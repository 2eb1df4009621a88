/*
 * Shows pending friend requests as list rows, each with an avatar, a nickname, an optional job
 * line and agree and refuse buttons. Tapping agree or refuse shows a progress dialog and runs the
 * matching ConnectionService call on a new thread. On success the worker posts back through
 * handler, which removes the request from the shared data list and refreshes the list. Tapping the
 * avatar opens PersonalDataDeatailActivity with the request's id as the "id" extra.
 */
package com.cylarel.gch.adapter.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.activity.connection.PersonalDataDeatailActivity;
import com.cylarel.gch.entity.message.FriendAsk;
import com.cylarel.gch.service.connection.ConnectionService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FriendAskListAdapter extends BaseAdapter {

    Context context;
    /**
     * The caller's list object itself, not a copy, so removals made after agree or refuse are
     * visible to the caller and getCount reflects them.
     */
    List<FriendAsk> data;

    ConnectionService connectionService = new ConnectionService();
    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
     * adapter; runnables posted from the worker threads run there, where the list is changed and
     * the adapter refreshed.
     */
    Handler handler = new Handler();


    public FriendAskListAdapter(Context context, List<FriendAsk> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift down by one for every row after a
        // removed request.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Inflation and the findViewById lookups happen only for new rows; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A null parent means the root's layout params from the XML are not resolved against
            // the ListView.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_ask, null);
            viewHolder.frient_ask_icon_iv = (RoundImageView) convertView.findViewById(R.id.frient_ask_icon_iv);
            viewHolder.frient_ask_list_name_tv = (TextView) convertView.findViewById(R.id.frient_ask_list_name_tv);
            viewHolder.frient_ask_list_job_tv = (TextView) convertView.findViewById(R.id.frient_ask_list_job_tv);
            viewHolder.frient_ask_list_agree_iv = (ImageView) convertView.findViewById(R.id.frient_ask_list_agree_iv);
            viewHolder.frient_ask_list_refuse_iv = (ImageView) convertView.findViewById(R.id.frient_ask_list_refuse_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // A null or empty photo sets the default avatar directly, which also replaces any avatar a
        // recycled row still shows; otherwise Picasso loads the URL with the default as
        // placeholder.
        if (!Utils.stringIsNull(data.get(position).photo)) {
            Picasso.with(context).load(data.get(position).photo).placeholder(R.drawable.default_avatar).into(viewHolder.frient_ask_icon_iv);
        } else {
            viewHolder.frient_ask_icon_iv.setImageResource(R.drawable.default_avatar);
        }
        TextUtil.setText(viewHolder.frient_ask_list_name_tv, data.get(position).nickname);


        // The job line is removed from layout when position is empty; otherwise it shows position
        // and company joined by " | ", e.g. "Manager" and "Shop" give "Manager | Shop".
        if (Utils.stringIsNull(data.get(position).position)) {
            viewHolder.frient_ask_list_job_tv.setVisibility(View.GONE);
        } else {
            viewHolder.frient_ask_list_job_tv.setVisibility(View.VISIBLE);
            TextUtil.setText(viewHolder.frient_ask_list_job_tv, data.get(position).position + " | " + data.get(position).company);
        }

        // Listeners are set again on every bind, so a recycled row's buttons act on the position
        // captured by this call.
        viewHolder.frient_ask_icon_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonalDataDeatailActivity.class);
                intent.putExtra("id", data.get(position).id);
                context.startActivity(intent);
            }
        });

        viewHolder.frient_ask_list_agree_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown on the calling thread before the worker starts; the worker's
                // success, failure and finally paths all dismiss it.
                CommonUtil.showProgressDialog(context);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Gives the worker thread a Looper, which is quit in finally so the
                        // thread ends.
                        Looper.prepare();
                        try {
                            // Blocking network call, kept off the calling thread; a
                            // BusinessException skips the post below, so the list stays unchanged.
                            connectionService.agreeAddFrind(data.get(position).id);
                            // Removing the entry and calling notifyDataSetChanged run on the
                            // handler's thread; the refresh makes the ListView call getCount and
                            // getView again.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.dismissProgressDialog();
                                    data.remove(position);
                                    notifyDataSetChanged();
                                }
                            });
                        } catch (BusinessException e) {
                            // Shows the exception's message; context must be an Activity, or the
                            // cast throws ClassCastException.
                            CommonUtil.showNetIconToast((Activity) context, e.message);
                            CommonUtil.dismissProgressDialog();
                            return;
                        } finally {
                            // Runs after success and also after the catch's return, so dismissal
                            // is attempted on every path before this thread's Looper is quit.
                            CommonUtil.dismissProgressDialog();
                            Looper.myLooper().quit();
                        }
                    }
                };
                // Each tap starts its own thread.
                new Thread(runnable).start();
            }
        });

        viewHolder.frient_ask_list_refuse_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.showProgressDialog(context);

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        try {
                            // Same flow as agree, but calls rejectAddFrind; the dialog, removal
                            // and error handling match.
                            connectionService.rejectAddFrind(data.get(position).id);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.dismissProgressDialog();
                                    data.remove(position);
                                    notifyDataSetChanged();
                                }
                            });
                        } catch (BusinessException e) {
                            CommonUtil.showNetIconToast((Activity) context, e.message);
                            CommonUtil.dismissProgressDialog();
                            return;
                        } finally {
                            CommonUtil.dismissProgressDialog();
                            Looper.myLooper().quit();
                        }
                    }
                };
                new Thread(runnable).start();
            }
        });
        return convertView;
    }


    /**
     * Caches a row's five views in its tag so rebinding skips findViewById.
     */
    class ViewHolder {
        RoundImageView frient_ask_icon_iv;
        TextView frient_ask_list_name_tv;
        TextView frient_ask_list_job_tv;
        ImageView frient_ask_list_agree_iv;
        ImageView frient_ask_list_refuse_iv;
    }
}
