/*
 * Lets the user pick one circle to publish a dynamic to. The choices are the circles the user
 * follows, led by an entry with an empty id named 全部. getData loads them on a worker thread and
 * rebuilds the circles list, then posts fillListData to the main-thread handler, which pre-checks
 * the entry matching the "circle_id" extra and sets a new adapter. Tapping a row checks only that
 * row and returns its id and name as "circleIds" and "circleNames" extras with RESULT_OK, then
 * closes. initVIew must run before getData because it creates the circles list and reads
 * circle_id.
 */
package com.cylarel.gch.activity.project_circle.publish_dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.project_circle.ChooseCircleAdapter;
import com.cylarel.gch.api.project_circle.CircleNewWrapper;
import com.cylarel.gch.entity.project_circle.Circle;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.CircleServiceNew;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class PublishDynamicChooseCircleActivity extends BaseFragmentActivity {
  ChooseCircleAdapter adapter;
  List<Circle> circles;
  TextView tvTitle;
  Handler handler = new Handler();
  CircleServiceNew circleService = new CircleServiceNew();
  XListView publish_dynamic_choose_circle_lv;
  Button submit;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mTitle = "发布到";
    setContentView(R.layout.activity_publish_dynamic_choose_circle_list);
    initVIew();
    getData();
  }

  /**
   * Taken from the launching intent; when it is null or empty, no entry is pre-checked.
   */
  String circle_id;

  private void getData() {
    CommonUtil.showProgressDialog(this);
    Runnable runnable = new Runnable() {
      @Override public void run() {
        Looper.prepare();
        try {
          CircleNewWrapper wrapper = circleService.myFollowCircles();
          // Cleared before refilling so that a repeat load does not duplicate entries.
          circles.clear();
          if (wrapper != null) {
            circles.add(new Circle("", "全部"));
            circles.addAll(wrapper.circles);
            handler.post(new Runnable() {
              @Override public void run() {
                fillListData();
              }
            });
          }
        } catch (BusinessException e) {
          CommonUtil.showNetIconToast(PublishDynamicChooseCircleActivity.this, e.message);
        } finally {
          // Runs on success and on BusinessException alike, so the dialog always closes when the
          // load ends.
          CommonUtil.dismissProgressDialog();
          Looper.myLooper().quit();
        }
      }
    };
    new Thread(runnable).start();
  }

  private void fillListData() {
    // Each entry is checked only when its id equals circle_id, so at most the matching entries end
    // up checked; if none match, none are.
    if (!Utils.stringIsNull(circle_id)) {
      for (int i = 0; i < circles.size(); i++) {
        circles.get(i).ischecked = circles.get(i).id.equals(circle_id) ? true : false;
      }
    }
    // A fresh adapter is built on every load rather than reusing the old one.
    adapter = new ChooseCircleAdapter(this, circles);
    publish_dynamic_choose_circle_lv.setAdapter(adapter);
  }

  private void initVIew() {
    circles = new ArrayList<Circle>();
    LinearLayout lineLeft = (LinearLayout) findViewById(R.id.lineLeft);
    submit = (Button) findViewById(R.id.submit);
    tvTitle = (TextView) findViewById(R.id.tvTitle);
    publish_dynamic_choose_circle_lv =
        (XListView) findViewById(R.id.publish_dynamic_choose_circle_lv);
    tvTitle.setText("发布到");
    lineLeft.setOnClickListener(this);
    circle_id = getIntent().getStringExtra("circle_id");
    submit.setVisibility(View.GONE);
    publish_dynamic_choose_circle_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every entry is unchecked first, so isCheck below is always false and the tapped row
        // becomes the only checked one.
        int i;
        for (i = 0; i < circles.size(); i++) {
          circles.get(i).ischecked = false;
        }
        boolean isCheck = circles.get(position).ischecked;
        circles.get(position).ischecked = !isCheck ? true : false;
        adapter.notifyDataSetChanged();
        // Joins the checked ids and names with commas and removes the trailing comma, e.g. "12,"
        // becomes "12"; with no checked row the extra is "".
        StringBuilder circleIds = new StringBuilder();
        StringBuilder circleNames = new StringBuilder();
        for (i = 0; i < circles.size(); i++) {
          if (circles.get(i).ischecked) {
            circleIds.append(circles.get(i).id + ",");
            circleNames.append(circles.get(i).name + ",");
          }
        }
        // The result is written into the intent that started this activity and then returned to
        // the caller.
        Intent intent = getIntent();
        intent.putExtra("circleIds",
            circleIds.length() > 0 ? circleIds.deleteCharAt(circleIds.toString().length() - 1)
                .toString() : "");
        intent.putExtra("circleNames",
            circleNames.length() > 0 ? circleNames.deleteCharAt(circleNames.toString().length() - 1)
                .toString() : "");
        setResult(RESULT_OK, intent);
        finish();
      }
    });
    // This replaces the listener set earlier on lineLeft, so back goes through onBackPressed and
    // returns no RESULT_OK.
    lineLeft.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });
    submit.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

      }
    });
  }
}
