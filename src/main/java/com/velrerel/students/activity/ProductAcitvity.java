/*
 * Shows a menu of six tappable rows and sends each tap to another screen. initViews binds the rows
 * from the ac_product layout and registers this activity as their single click listener. onClick
 * tells the rows apart by object identity. It then starts MyWebActivity or MapPlaceActivity with
 * an integer "type" extra, or finishes for the back row.
 */
package com.velrerel.students.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.velrerel.students.R;

public class ProductAcitvity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout backLayout;
    private RelativeLayout mealLayout;
    private RelativeLayout applyLayout;
    private RelativeLayout placeLayout;
    private RelativeLayout hospitalLayout;
    private RelativeLayout aboutLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_product);
		initViews();
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the inflated layout; a missing
	 * id would leave a field null and its setOnClickListener call would throw.
	 */
	private void initViews(){
        backLayout = (RelativeLayout) findViewById(R.id.ac_product_rl_back);
        mealLayout = (RelativeLayout) findViewById(R.id.ac_product_rl_meal);
        applyLayout = (RelativeLayout) findViewById(R.id.ac_product_rl_apply);
        placeLayout = (RelativeLayout) findViewById(R.id.ac_product_rl_place);
        hospitalLayout = (RelativeLayout) findViewById(R.id.ac_product_rl_hospital);
        aboutLayout = (RelativeLayout) findViewById(R.id.ac_product_rl_about);
        backLayout.setOnClickListener(this);
        mealLayout.setOnClickListener(this);
        applyLayout.setOnClickListener(this);
        placeLayout.setOnClickListener(this);
        hospitalLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
	}

    @Override
    public void onClick(View view) {
        // The same "type" number means different things per target: 1 and 2 go to both activities,
        // so the class plus the number selects the page, e.g. hospitalLayout yields
        // MapPlaceActivity with type 2.
        Intent intent;
        if(view == backLayout){
            finish();
        }else if(view == mealLayout){
            intent = new Intent(this,MyWebActivity.class);
            intent.putExtra("type",1);
            startActivity(intent);
        }else if(view == applyLayout){
            intent = new Intent(this,MyWebActivity.class);
            intent.putExtra("type",2);
            startActivity(intent);
        }else if(view == placeLayout){
            intent = new Intent(this,MapPlaceActivity.class);
            intent.putExtra("type",1);
            startActivity(intent);
        }else if(view == hospitalLayout){
            intent = new Intent(this,MapPlaceActivity.class);
            intent.putExtra("type",2);
            startActivity(intent);
        }else if(view == aboutLayout){
            intent = new Intent(this,MyWebActivity.class);
            intent.putExtra("type",3);
            startActivity(intent);
        }
    }
}
