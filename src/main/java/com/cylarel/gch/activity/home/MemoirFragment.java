/*
 * Shows a four-tab header in which each tab change leaves exactly one tab highlighted.
 * onCreateView inflates the layout only once and hands back the same root view on later calls.
 * lazyLoad runs initView at most once, and only after the view exists and the inherited isVisible
 * flag is true. initView fills four parallel view arrays indexed 0 to 3 by tab and registers the
 * fragment as click listener on each tab layout. onClick maps the clicked layout to its index, and
 * changeTabType restyles all four tabs from that index.
 */
package com.cylarel.gch.activity.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.BaseFragment;
import com.cylarel.gch.R;

public class MemoirFragment extends BaseFragment implements View.OnClickListener {

        /**
         * Root view kept on the fragment instance, so the layout is inflated once and its
         * looked-up views and listeners stay valid across onCreateView calls.
         */
        View view;
        /**
         * Set once the layout is inflated; lazyLoad checks it so initView never looks up views
         * before they exist.
         */
        boolean isPrepared;
        /**
         * Set by initView so that later lazyLoad calls skip the view lookups and listener
         * registration.
         */
        private boolean mHasLoadedOnce;
        /**
         * One slot per tab: index i in tv_l, tv_line, triangle and mTabTexts belongs to the same
         * tab, which lets changeTabType style a tab with a single loop index.
         */
        private TextView[] tv_l;
        private TextView[] tv_line;
        private ImageView[] triangle;
        private TextView[] mTabTexts;//分类

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
                savedInstanceState) {
            //设置主界面
            if(view==null){
                view = inflater.inflate(R.layout.fragment_memoir, container, false);
                isPrepared=true;
                // Runs only on first inflation; if isVisible is still false at this point, this
                // call sets nothing up.
                lazyLoad();
            }

            //缓存的view需要判断是否已经被加过parent， 需要从parent删除，
            //否则会发生这个view已经有parent的错误。
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }

            return view;
        }

        private void initView() {
            tv_line = new TextView[4];
            tv_line[0] = (TextView) view.findViewById(R.id.tv_line0);
            tv_line[1] = (TextView) view.findViewById(R.id.tv_line1);
            tv_line[2] = (TextView) view.findViewById(R.id.tv_line2);
            tv_line[3] = (TextView) view.findViewById(R.id.tv_line3);
            tv_l = new TextView[4];
            tv_l[0] = (TextView) view.findViewById(R.id.tv_l0);
            tv_l[1] = (TextView) view.findViewById(R.id.tv_l1);
            tv_l[2] = (TextView) view.findViewById(R.id.tv_l2);
            tv_l[3] = (TextView) view.findViewById(R.id.tv_l3);
            triangle = new ImageView[4];
            triangle[0] = (ImageView) view.findViewById(R.id.triangle0);
            triangle[1] = (ImageView) view.findViewById(R.id.triangle1);
            triangle[2] = (ImageView) view.findViewById(R.id.triangle2);
            triangle[3] = (ImageView) view.findViewById(R.id.triangle3);
            mTabTexts = new TextView[4];
            mTabTexts[0] = (TextView) view.findViewById(R.id.memoir_textView);
            mTabTexts[1] = (TextView) view.findViewById(R.id.type_textView);
            mTabTexts[2] = (TextView) view.findViewById(R.id.distict_textView);
            mTabTexts[3] = (TextView) view.findViewById(R.id.sort_textView);
            view.findViewById(R.id.memoir_rl_layout).setOnClickListener(this);
            view.findViewById(R.id.type_layout).setOnClickListener(this);
            view.findViewById(R.id.distict_layout).setOnClickListener(this);
            view.findViewById(R.id.sort_layout).setOnClickListener(this);

            // Tab 0 first gets the unselected style; the changeTabType(0) call below then
            // overrides it, so the fragment opens with the first tab highlighted.
            mTabTexts[0].setTextColor(getResources().getColor(R.color.black2));
            triangle[0].setImageResource(R.drawable.icon_triangle);
            tv_line[0].setVisibility(View.GONE);
            tv_l[0].setVisibility(View.VISIBLE);
            mHasLoadedOnce = true;
            changeTabType(0);

        }

        /**
         * Highlights tab i and resets the other three: the chosen tab gets the blue color and
         * triangle, with tv_line shown and tv_l hidden, and the rest get the reverse. For i = 2,
         * index 2 turns blue while 0, 1 and 3 go back to black2. Needs initView to have filled the
         * arrays; an i outside 0 to 3 leaves every tab unselected.
         */
        private void changeTabType(int i) {
            for (int j = 0; j < mTabTexts.length; j++) {
                if (j == i) {
                    mTabTexts[j].setTextColor(getResources().getColor(R.color.actionBarBackgroundColor));
                    triangle[j].setImageResource(R.drawable.triangle_blue);
                    tv_line[j].setVisibility(View.VISIBLE);
                    tv_l[j].setVisibility(View.GONE);
                } else {
                    mTabTexts[j].setTextColor(getResources().getColor(R.color.black2));
                    triangle[j].setImageResource(R.drawable.icon_triangle);
                    tv_line[j].setVisibility(View.GONE);
                    tv_l[j].setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks come only from the four layouts registered in initView, so the arrays are
            // filled by then; any other id matches no case and changes nothing.
            switch (v.getId()) {
                case R.id.memoir_rl_layout:
                    changeTabType(0);
                    break;
                case R.id.type_layout:
                    changeTabType(1);
                    break;
                case R.id.distict_layout:
                    changeTabType(2);
                    break;
                case R.id.sort_layout:
                    changeTabType(3);
                    break;
            }
        }

    @Override
    protected void lazyLoad() {
            // Both flags must be true and mHasLoadedOnce still false for initView to run.
            if(isPrepared&&isVisible)
                if (!mHasLoadedOnce) {
                    initView();
        }
    }

}
