/*
 * Shows contact search results from a list of Friend objects: avatar, nickname, certification
 * views filled by Utils.friendCertifacateJudge, an identified badge, and an action icon chosen by
 * the relationship string. For "STRANGER" a tap shows a progress dialog and sends an add-friend
 * request through ConnectionService on a new thread; on success the icon and a toast are updated
 * through runOnUiThread. "FRIEND" and any other non-empty value show the added icon, and a tap
 * only shows a toast. The context must be an Activity so runOnUiThread and the dialogs can be
 * used.
 */
package com.cylarel.gch.adapter.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.connection.AddFriend;
import com.cylarel.gch.entity.connection.Friend;
import com.cylarel.gch.service.connection.ConnectionService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchContactAdapter extends BaseAdapter {
    List<Friend> data;
    Activity context;
    /**
     * One service instance per adapter, shared by every add-friend thread started from its rows.
     */
    ConnectionService connectionService;

    public SearchContactAdapter(Activity context, List<Friend> data) {
        this.data = data;
        this.context = context;
        connectionService = new ConnectionService();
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_search_contact, null);
            holder = new ViewHolder();
            holder.search_contact_icon_iv = (RoundImageView) convertView
                    .findViewById(R.id.search_contact_icon_iv);
            holder.search_contact_name_tv = (TextView) convertView
                    .findViewById(R.id.search_contact_name_tv);
            holder.search_contact_type_tv = (ImageView) convertView
                    .findViewById(R.id.search_contact_type_tv);
            holder.search_contact_job_tv = (TextView) convertView
                    .findViewById(R.id.search_contact_job_tv);
            holder.search_contact_iv = (ImageView) convertView
                    .findViewById(R.id.search_contact_iv);
            holder.tvBlackV = (ImageView) convertView
                    .findViewById(R.id.tvBlackV);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty or missing photo sets the default avatar directly; otherwise Picasso loads the
        // photo URL with the default avatar as placeholder.
        if (Utils.stringIsNull(data.get(position).photo)) {
            holder.search_contact_icon_iv.setImageResource(R.drawable.default_avatar);
        } else {
            Picasso.with(context).load(data.get(position).photo).placeholder(R.drawable.default_avatar).into(holder.search_contact_icon_iv);
        }

        TextUtil.setText(holder.search_contact_name_tv, data.get(position).nickname);
        Utils.friendCertifacateJudge(data.get(position), holder.search_contact_type_tv, holder.search_contact_job_tv);
        // Both branches set visibility, so a recycled row never keeps the previous contact's
        // badge.
        if (data.get(position).identified) {
            holder.tvBlackV.setVisibility(View.VISIBLE);
        } else {
            holder.tvBlackV.setVisibility(View.GONE);
        }


        // Checked first so the equals calls below never run on a null relationship.
        if (Utils.stringIsNull(data.get(position).relationship)) {
            // no relationship given: the add button is cleared
            holder.search_contact_iv.setImageDrawable(null);
            holder.search_contact_iv.setOnClickListener(null);
        } else if (data.get(position).relationship.equals("STRANGER")) {
            holder.search_contact_iv.setImageResource(R.drawable.add_contacts);
            holder.search_contact_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is shown on the main thread before the worker starts and is
                    // dismissed again in the finally block whatever the outcome.
                    CommonUtil.showProgressDialog(context);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The button's image is changed on the main thread.
                            try {
                                // Runs on the worker thread and uses the id of the contact at the
                                // row's bound position.
                                connectionService.addFrind(new AddFriend(data.get(position).id));
                                // The icon change, toast and dismiss are posted to the main thread
                                // because views may only be touched there.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.search_contact_iv.setImageResource(R.drawable.have_added_contacts);
                                        CommonUtil.showToast(context, context.getString(R.string.request_friend));
                                        CommonUtil.dismissProgressDialog();
                                    }
                                });
                            } catch (BusinessException e) {
                                // The service's own message is shown when it reports a business
                                // error.
                                CommonUtil.showNetIconToast(context, e.message);
                                CommonUtil.dismissProgressDialog();
                            } catch (Exception e) {
                                // Any other failure is only printed to standard output; the user
                                // sees no message beyond the dialog closing.
                                System.out.println(e.toString());
                            } finally {
                                CommonUtil.dismissProgressDialog();
                            }
                        }
                    };
                    new Thread(runnable).start();
                }
            });

        } else if (data.get(position).relationship.equals("FRIEND")) {
            // An existing friend gets the added icon, and a tap only tells the user they are
            // already friends.
            holder.search_contact_iv.setImageResource(R.drawable.have_added_contacts);
            holder.search_contact_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtil.showToast(context, context.getString(R.string.is_friend));
                }
            });
        } else {
            // Any other non-empty relationship also shows the added icon, and a tap repeats the
            // friend-request message.
            holder.search_contact_iv.setImageResource(R.drawable.have_added_contacts);
            holder.search_contact_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonUtil.showToast(context, context.getString(R.string.request_friend));
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's child views, including the captured holder that the add-friend thread
     * updates later.
     */
    class ViewHolder {
        RoundImageView search_contact_icon_iv;
        TextView search_contact_name_tv, search_contact_job_tv;
        ImageView search_contact_type_tv, search_contact_iv, tvBlackV;

    }

}
