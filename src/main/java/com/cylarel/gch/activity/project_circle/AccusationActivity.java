/*
 * Lets the user report a dynamic by picking one reason from a radio group. The "id" extra read in
 * onCreate is combined with the chosen button's label into a ProjectEntity. That entity goes to
 * submitProject with the accusation action code, and the screen then closes.
 */
package com.cylarel.gch.activity.project_circle;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.entity.ProjectEntity;

public class AccusationActivity extends BaseActivity {

	RadioGroup accuse_submit_rg;
	Button accuse_submit_bt,btn_title_left;
	TextView tv_title;
	String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accusation);
		id = getIntent().getStringExtra("id");
		initView();
	}
	
	
	private void initView(){
		accuse_submit_rg = (RadioGroup) findViewById(R.id.accuse_submit_rg);
		accuse_submit_bt = (Button) findViewById(R.id.accuse_submit_bt);
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("举报");
		accuse_submit_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Looks up the checked button by the id the group reports; its label becomes the
				// reason text.
				RadioButton rb = (RadioButton) findViewById(accuse_submit_rg.getCheckedRadioButtonId());
				submitProject(AccusationActivity.this,ProjectEntity.ActionType.ACCUSATIONA.getCode(), new ProjectEntity(id,ProjectEntity.Type.DYNAMIC.getCode(),rb.getText().toString()+""));
				// Closes the screen straight after handing the report to submitProject.
				finish();
			}
		});
		
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
	}
	
}
