/*
 * A selector row for one goods attribute: a title and up to three option buttons, one for each
 * value in the bound GoodsAttributeModel. setViewText binds the model and shows the buttons.
 * setGoodsSub and setAttValusIds supply the stock records and the id prefix. setNarView, which
 * needs all three calls first, greys out options without stock and picks a default again if the
 * selection was lost. A click stores the chosen value in the model through setSeGv, restyles the
 * buttons and forwards the click to the registered listener. getSeGa returns that model to the
 * caller.
 */
package com.dorvevik.mind.Ui.goods;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.GoodsAttrValueModel;
import com.dorvevik.mind.model.GoodsAttributeModel;
import com.dorvevik.mind.model.GoodsSubModel;
import com.dorvevik.mind.util.Tools;

import java.util.ArrayList;

public class GoodsRuleView extends RelativeLayout
			implements  View.OnClickListener{

	private TextView tvTitle;
	private TextView tvRule_1;
	private TextView tvRule_2;
	private TextView tvRule_3;
	/**
	 * Called after every click, including the clicks that setDefaultSelect simulates.
	 */
	private OnClickListener onPositionChangeListener;
	
	/**
	 * The value last clicked or checked; setNarView also overwrites it when it checks disabled
	 * options.
	 */
	private GoodsAttrValueModel gv;
	private GoodsAttributeModel ga;
	//编辑范例所有属性的库存
	private ArrayList<GoodsSubModel> subs;
	//所选择的所有属性的id
	private String attIds;
	/**
	 * Stock read for each option in the last setNarView pass; it is only used to test for zero.
	 */
	private int limitNum1,limitNum2,limitNum3;
	
	public GoodsRuleView(Context context) {
	    super(context);
	    initView(context);
	}

	public GoodsRuleView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initView(context);
	}

	public GoodsRuleView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    initView(context);
	}

	/**
	 * Inflates the item layout into this view itself, then gives the title and all three buttons
	 * the same font.
	 */
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.list_goods_rule_item,this,true);
		tvTitle=(TextView)findViewById(R.id.tv_goods_rule_title);
		tvRule_1=(TextView)findViewById(R.id.tv_goods_rule_1);
		tvRule_2=(TextView)findViewById(R.id.tv_goods_rule_2);
		tvRule_3=(TextView)findViewById(R.id.tv_goods_rule_3);
		tvTitle.setTypeface(Tools.getTextFont(context));
		tvRule_1.setTypeface(Tools.getTextFont(context));
		tvRule_2.setTypeface(Tools.getTextFont(context));
		tvRule_3.setTypeface(Tools.getTextFont(context));
	}
	
	
	/**
	 * Button n selects getListGv().get(n-1). setViewText attaches a click listener to a button
	 * only when that value exists, so the index stays within the list.
	 */
	@Override
	public void onClick(View v) {
		//当spec任意一个变化时执行,
		if(v.getId()==R.id.tv_goods_rule_1){
			//取得第一个
			gv=ga.getListGv().get(0);
			// The other buttons keep the normal background, but their text colour follows their
			// enabled state, so options disabled by setNarView stay grey.
			ga.setSeGv(gv);
			tvRule_1.setTextColor(getResources().getColor(R.color.goods_sel));
			tvRule_1.setBackgroundResource(R.mipmap.btn_write_choose_pressed);
			//点击1后清除其他选项的选中背景
			if(tvRule_2.isEnabled()){
				tvRule_2.setTextColor(getResources().getColor(R.color.tab_top_text_1));
				tvRule_2.setBackgroundResource(R.mipmap.btn_write_choose_normal);
			}else{
				tvRule_2.setTextColor(getResources().getColor(R.color.goods_att_unable));
				tvRule_2.setBackgroundResource(R.mipmap.btn_write_choose_normal);
			}
			if(tvRule_3.isEnabled()){
				tvRule_3.setTextColor(getResources().getColor(R.color.tab_top_text_1));
				tvRule_3.setBackgroundResource(R.mipmap.btn_write_choose_normal);
			}else{
				tvRule_3.setTextColor(getResources().getColor(R.color.goods_att_unable));
				tvRule_3.setBackgroundResource(R.mipmap.btn_write_choose_normal);
			}
		}else if(v.getId()==R.id.tv_goods_rule_2){
			gv=ga.getListGv().get(1);
			// A repeat click on the second button, unlike on the first or third, leaves the styles
			// unchanged, but the listener below is still called.
			if(ga.getSeGv()!=null&&ga.getSeGv().getId()==gv.getId()){
				//已经点击过就不再处理
			}else{
				ga.setSeGv(gv);
				tvRule_2.setTextColor(getResources().getColor(R.color.goods_sel));
				tvRule_2.setBackgroundResource(R.mipmap.btn_write_choose_pressed);
				//点击2后清除其他选项的选中背景
				if(tvRule_1.isEnabled()){
					tvRule_1.setTextColor(getResources().getColor(R.color.tab_top_text_1));
					tvRule_1.setBackgroundResource(R.mipmap.btn_write_choose_normal);
				}else{
					tvRule_1.setTextColor(getResources().getColor(R.color.goods_att_unable));
					tvRule_1.setBackgroundResource(R.mipmap.btn_write_choose_normal);
				}
				if(tvRule_3.isEnabled()){
					tvRule_3.setTextColor(getResources().getColor(R.color.tab_top_text_1));
					tvRule_3.setBackgroundResource(R.mipmap.btn_write_choose_normal);
				}else{
					tvRule_3.setTextColor(getResources().getColor(R.color.goods_att_unable));
					tvRule_3.setBackgroundResource(R.mipmap.btn_write_choose_normal);
				}
			}
		}else if(v.getId()==R.id.tv_goods_rule_3){
			gv=ga.getListGv().get(2);
			ga.setSeGv(gv);
			tvRule_3.setTextColor(getResources().getColor(R.color.goods_sel));
			tvRule_3.setBackgroundResource(R.mipmap.btn_write_choose_pressed);
			//点击3后清除其他选项的选中背景
			if(tvRule_2.isEnabled()){
				tvRule_2.setTextColor(getResources().getColor(R.color.tab_top_text_1));
				tvRule_2.setBackgroundResource(R.mipmap.btn_write_choose_normal);
			}else{
				tvRule_2.setTextColor(getResources().getColor(R.color.goods_att_unable));
				tvRule_2.setBackgroundResource(R.mipmap.btn_write_choose_normal);
			}
			if(tvRule_1.isEnabled()){
				tvRule_1.setTextColor(getResources().getColor(R.color.tab_top_text_1));
				tvRule_1.setBackgroundResource(R.mipmap.btn_write_choose_normal);
			}else{
				tvRule_1.setTextColor(getResources().getColor(R.color.goods_att_unable));
				tvRule_1.setBackgroundResource(R.mipmap.btn_write_choose_normal);
			}
		}
		// Runs for every click, including a click on an option that is already selected.
		if (onPositionChangeListener != null) {
			onPositionChangeListener.onClick(v);
		}
	}
	//取设置默认值为选中的
	public void setDefaultSelect(){
		// setOnClickListener makes a button clickable, so this check limits the choice to buttons
		// bound in setViewText. The first bound button that is also enabled gets a simulated
		// click, which notifies the listener too.
		if(tvRule_1!=null&&tvRule_1.isEnabled()&&tvRule_1.isClickable())
			onClick(tvRule_1);
		else if(tvRule_2!=null&&tvRule_2.isEnabled()&&tvRule_2.isClickable())
			onClick(tvRule_2);
		else if(tvRule_3!=null&&tvRule_3.isEnabled()&&tvRule_3.isClickable())
			onClick(tvRule_3);
	}
	
	/**
	 * Only the first three values get buttons; a fourth value makes the loop return. With tag
	 * "first", the first value is preselected without notifying the listener. A missing or empty
	 * model leaves a new empty model in ga and shows nothing. A blank name keeps the previous
	 * title.
	 */
	public void setViewText(GoodsAttributeModel gam,String tag){
		if(gam==null||gam.getListGv()==null||gam.getListGv().size()==0){
			ga=new GoodsAttributeModel();
			return;
		}
		if(!TextUtils.isEmpty(gam.getName())){
			tvTitle.setText(gam.getName());
		}
		ga=gam;
		for (int i = 0; i < gam.getListGv().size(); i++) {
			if(i==0){
				tvRule_1.setVisibility(View.VISIBLE);
				tvRule_1.setText(gam.getListGv().get(0).getName());
				tvRule_1.setOnClickListener(this);
				if(!TextUtils.isEmpty(tag)&&tag.equals("first")){
					tvRule_1.setTextColor(getResources().getColor(R.color.goods_sel));
					tvRule_1.setBackgroundResource(R.mipmap.btn_write_choose_pressed);
					gv=ga.getListGv().get(0);
					ga.setSeGv(gv);
				}
			}else if(i==1){
				tvRule_2.setVisibility(View.VISIBLE);
				tvRule_2.setText(gam.getListGv().get(1).getName());
				tvRule_2.setOnClickListener(this);
			}else if(i==2){
				tvRule_3.setVisibility(View.VISIBLE);
				tvRule_3.setText(gam.getListGv().get(2).getName());
				tvRule_3.setOnClickListener(this);
			}else{
				return;
			}
		}
	}
	/**
	 * A null listener is ignored, so this method cannot clear a listener already set.
	 */
	public void setOnPositionChangeListener(OnClickListener listener) {
		if (listener != null) {
			 onPositionChangeListener = listener;
		}
	}
	//传goods库存数据
	public void setGoodsSub(ArrayList<GoodsSubModel> subs){
		// Null becomes an empty list, so setNarView then finds no match and disables every option.
		if(subs!=null){
			this.subs=subs;
		}else this.subs=new ArrayList<>();
	}
	//传attributValues_id
	public void setAttValusIds(String attIds){
		// The prefix that setNarView joins with each value id to form the key it looks up in subs.
		this.attIds=attIds;
	}
	/**
	 * Reads ga, subs and attIds, so setViewText, setGoodsSub and setAttValusIds must be called
	 * before it.
	 */
	public void setNarView(){
		for (int i = 0; i < ga.getListGv().size(); i++) {
			if(i==0){
				// With attIds "3," and a value id of 7, the key is "3,7". The option stays enabled
				// only if a stock record has exactly that getAttrValusIds and a non-zero
				// getGoodsRepertory.
				String ids=attIds+ga.getListGv().get(i).getId();
				boolean getId=false;
				for (int j = 0; j < subs.size(); j++) {
					if(ids.equals(subs.get(j).getAttrValusIds())){
						getId=true;
						limitNum1=subs.get(j).getGoodsRepertory();
						break;
					}
				}
				// A value with no matching combination or zero stock is disabled. The selection is
				// cleared only when this value was selected, so the default is chosen again below.
				if(!getId||limitNum1==0){
					tvRule_1.setTextColor(getResources().getColor(R.color.goods_att_unable));
					tvRule_1.setBackgroundResource(R.mipmap.btn_write_choose_normal);
					tvRule_1.setEnabled(false);
					gv=ga.getListGv().get(i);
					if(ga.getSeGv()!=null&&ga.getSeGv().getId()==gv.getId())
						ga.setSeGv(null);
				}else{
					// An enabled option is shown as selected only when its id equals the id of the
					// model's selected value.
					if(ga.getSeGv()!=null&&ga.getListGv().get(i).getId()==ga.getSeGv().getId()){
						tvRule_1.setTextColor(getResources().getColor(R.color.goods_sel));
						tvRule_1.setBackgroundResource(R.mipmap.btn_write_choose_pressed);
						tvRule_1.setEnabled(true);
					}else{
						tvRule_1.setTextColor(getResources().getColor(R.color.tab_top_text_1));
						tvRule_1.setBackgroundResource(R.mipmap.btn_write_choose_normal);
						tvRule_1.setEnabled(true);
					}
				}
			}else if(i==1){
				String ids=attIds+ga.getListGv().get(i).getId();
				boolean getId=false;
				for (int j = 0; j < subs.size(); j++) {
					if(ids.equals(subs.get(j).getAttrValusIds())){
						getId=true;
						limitNum2=subs.get(j).getGoodsRepertory();
						break;
					}
				}
				// Same test as for the first option, using limitNum2.
				if(!getId||limitNum2==0){
					tvRule_2.setTextColor(getResources().getColor(R.color.goods_att_unable));
					tvRule_2.setBackgroundResource(R.mipmap.btn_write_choose_normal);
					tvRule_2.setEnabled(false);
					gv=ga.getListGv().get(i);
					if(ga.getSeGv()!=null&&ga.getSeGv().getId()==gv.getId())
						ga.setSeGv(null);
				}else{
					if(ga.getSeGv()!=null&&ga.getListGv().get(i).getId()==ga.getSeGv().getId()){
						tvRule_2.setTextColor(getResources().getColor(R.color.goods_sel));
						tvRule_2.setBackgroundResource(R.mipmap.btn_write_choose_pressed);
						tvRule_2.setEnabled(true);
					}else{
						tvRule_2.setTextColor(getResources().getColor(R.color.tab_top_text_1));
						tvRule_2.setBackgroundResource(R.mipmap.btn_write_choose_normal);
						tvRule_2.setEnabled(true);
					}
				}
				
			}else if(i==2){
				String ids=attIds+ga.getListGv().get(i).getId();
				boolean getId=false;
				for (int j = 0; j < subs.size(); j++) {
					if(ids.equals(subs.get(j).getAttrValusIds())){
						getId=true;
						limitNum3=subs.get(j).getGoodsRepertory();
						break;
					}
				}
				if(!getId||limitNum3==0){
					tvRule_3.setTextColor(getResources().getColor(R.color.goods_att_unable));
					tvRule_3.setBackgroundResource(R.mipmap.btn_write_choose_normal);
					tvRule_3.setEnabled(false);
					gv=ga.getListGv().get(i);
					if(ga.getSeGv()!=null&&ga.getSeGv().getId()==gv.getId())
						ga.setSeGv(null);
				}else{
					if(ga.getSeGv()!=null&&ga.getListGv().get(i).getId()==ga.getSeGv().getId()){
						tvRule_3.setTextColor(getResources().getColor(R.color.goods_sel));
						tvRule_3.setBackgroundResource(R.mipmap.btn_write_choose_pressed);
						tvRule_3.setEnabled(true);
					}else{
						tvRule_3.setTextColor(getResources().getColor(R.color.tab_top_text_1));
						tvRule_3.setBackgroundResource(R.mipmap.btn_write_choose_normal);
						tvRule_3.setEnabled(true);
					}
				}
				
			}
		}
		//当没有选中项时，设置默认值
		if(ga.getSeGv()==null){
			// Reached when the selected value was disabled above or none was set. The first
			// enabled bound option is then clicked, which sets a new value and notifies the
			// listener. If every option is disabled, nothing gets selected.
			setDefaultSelect();
		}
	}
	
	//外部使用方法，获得当前属性Model
	public GoodsAttributeModel getSeGa(){
		// Returns the model itself; its getSeGv holds the value from the last click or default, or
		// null when no option could be chosen.
		return ga;
	}
	
}
