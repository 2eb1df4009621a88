// Stand-in for the AlertView library's item listener (not served): see AlertView.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    /**
     * @param o        the AlertView that was clicked
     * @param position index of the chosen button among the destructive and other buttons, -1 for cancel
     */
    void onItemClick(Object o, int position);
}
