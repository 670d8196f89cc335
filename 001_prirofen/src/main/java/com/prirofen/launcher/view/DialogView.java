/*
 * Builds a dialog layout in code: a centered title on top, a divider image, and a row with an OK
 * button and a cancel button. The constructor stores the context and then runs initView, which
 * sizes everything through DimensionsComputerUtil and adds the three sections to this vertical
 * LinearLayout. Callers use the public fields to set the title text and the button labels and
 * listeners after construction.
 */
package com.prirofen.launcher.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirofen.launcher.R;
import com.prirofen.launcher.utils.DimensionsComputerUtil;

public class DialogView extends LinearLayout {
     /**
      * initView reads this for every DimensionsComputerUtil lookup, so the constructor must assign
      * it before calling initView.
      */
     Context context;
	public DialogView(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	public TextView title;
	public Button okButton,cancleButton;
	private void initView(){
		
		  setBackgroundResource(R.drawable.dialog_bg);
		  setOrientation(LinearLayout.VERTICAL);
		  setGravity(Gravity.CENTER_HORIZONTAL);
		  int margin = DimensionsComputerUtil.getInstance(context).getWidth()/80;
		  int width = DimensionsComputerUtil.getInstance(context).getWidth()*7/2;
		  int btnWidth = DimensionsComputerUtil.getInstance(context).getWidth(150);
		  
		  int height = DimensionsComputerUtil.getInstance(context).getHeight(78);
		  float tv_Size= DimensionsComputerUtil.getInstance(context).getTextSize(26);
		  // Fixed ids let RelativeLayout rules name a sibling; the cancel button's RIGHT_OF rule
		  // refers to id3, the OK button's id.
		  final int id1=143649;
		  final int id2=143650;
		  final int id3=143651;
		  final int id4=143652;
		  
		  title=new TextView(context);
		  // One text size, scaled from 26, is shared by the title and both buttons.
		  title.setTextSize(tv_Size);
		  
		  okButton=new Button(context);
		  cancleButton=new Button(context);
		  okButton.setId(id3);
		  cancleButton.setId(id4);
		  okButton.setTextSize(tv_Size);
		  cancleButton.setTextSize(tv_Size);
		  okButton.setBackgroundResource(R.drawable.dialog_ok_btn);
		  cancleButton.setBackgroundResource(R.drawable.dialog_cancle_btn);
		  
		  RelativeLayout upView=new  RelativeLayout(context);
		  upView.setId(id1);
		  LinearLayout downView =new LinearLayout(context);
		  downView.setOrientation(LinearLayout.HORIZONTAL);
		  ImageView lineView =new ImageView(getContext());
		  lineView.setBackgroundResource(R.drawable.dialog_line);
		  lineView.setId(id2);
		  
		  // upView spans the dialog's full width, so centering the title inside it keeps the title
		  // centered whatever its length.
		  RelativeLayout.LayoutParams titleParams =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		  titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		  
		  upView.addView(title,titleParams);
		 
		  // Both buttons get the same scaled size, btnWidth by height.
		  RelativeLayout.LayoutParams okBtn=new RelativeLayout.LayoutParams(btnWidth, height);
		  RelativeLayout.LayoutParams cancelbtn=new RelativeLayout.LayoutParams(btnWidth, height);
		  
		  okBtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
		  cancelbtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
		  cancelbtn.addRule(RelativeLayout.RIGHT_OF,id3);
		  
		  okBtn.topMargin= DimensionsComputerUtil.getInstance(context).getHeight(5);
		  cancelbtn.topMargin=DimensionsComputerUtil.getInstance(context).getHeight(5);
		
		  // The space between the buttons is the OK button's right margin plus the cancel button's
		  // left margin, each a scaled width of 20.
		  okBtn.rightMargin=DimensionsComputerUtil.getInstance(context).getWidth(20);
		  cancelbtn.leftMargin=DimensionsComputerUtil.getInstance(context).getWidth(20);
		
		  // Each button sits in its own RelativeLayout, so its margins and centering apply inside
		  // that wrapper, and downView places the two wrappers side by side.
		  RelativeLayout okBtnLayout=new RelativeLayout(getContext());
		  RelativeLayout cancelbtnLayout=new  RelativeLayout(getContext());
		  okBtnLayout.addView(okButton, okBtn);
		  cancelbtnLayout.addView(cancleButton, cancelbtn);
		  okBtnLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		  cancelbtnLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		  
	
		  downView.setGravity(Gravity.CENTER_HORIZONTAL);
		  downView.addView(okBtnLayout);
		  downView.addView(cancelbtnLayout);

		  
		  LinearLayout.LayoutParams upViewParams =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		  upViewParams.topMargin=DimensionsComputerUtil.getInstance(context).getHeight(45);
		  LinearLayout.LayoutParams lineViewParams =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		 lineViewParams.topMargin=DimensionsComputerUtil.getInstance(context).getHeight(15);
		 // The button row takes up the height left below the title and the divider.
		 LinearLayout.LayoutParams downViewParams =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		  downViewParams.topMargin=DimensionsComputerUtil.getInstance(context).getHeight(15);
		  
		  
		  // The order of the calls sets the order from top to bottom: title area, divider,
		  // buttons.
		  addView(upView,upViewParams);
		  addView(lineView,lineViewParams);
		  addView(downView,downViewParams);
	}
}
