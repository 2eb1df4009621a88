// Plain stand-in for RongCloud's conversation list (the IM cloud can't be had here): always empty.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ConversationListFragment extends Fragment {

    public ConversationListFragment() {
    }

    public void setUri(Uri uri) {
    }

    /** Nothing to reload: there are never any conversations. */
    public void onRestoreUI() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView empty = new TextView(inflater.getContext());
        empty.setText("暂无会话");
        empty.setGravity(Gravity.CENTER);
        empty.setPadding(0, 40, 0, 40);
        return empty;
    }
}
