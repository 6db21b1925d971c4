/*
 * Shows one goods item in a bottom popup with its image, title, prices, a quantity stepper and,
 * when the item has specifications, one GoodsRuleView row per attribute. The constructor inflates
 * and binds the views, wires the click handlers, then initData fills them from the GoodsModel. Row
 * selections are stored as view tags; getData copies them into attIds and gams, resolves the
 * matching sub-model through getSelectSub, recomputes limitNum and resets number to 0. The row
 * listeners then set the count and the total price, and the stepper buttons change the count
 * within limitNum.
 */
package com.dorvevik.mind.Ui.goods;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.GoodsAttributeModel;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.GoodsSubModel;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 晒心意弹出窗
 */
public class MyGoodsPopWindow extends PopupWindow {

	private View view;// 视图
	private View layout;// 弹出布局
	private Context context;// 上下文
	private ImageView ivDelete,ivHeader, ivAdd, ivSubtract;
	/**
	 * Set once the exit animation starts and never reset in this class, so later dismiss calls do
	 * not restart the animation and confirm clicks are ignored.
	 */
	private boolean isDismissing = false;// 是否正在执行退出动画
	private TextView tvComfirm,tvTitle, tvPrice, tvDiscount, tvNum,tvPriceTag,tvLimit;// 确认按钮
	private View vLine;// 分割线
	private LinearLayout llRule;
	private OnClickListener onComfirmListener;
	private GoodsModel goods;
	/**
	 * Current quantity, mirrored into tvNum and the goods' chooseNum; 0 means no complete
	 * specification is chosen yet.
	 */
	private int number = 0;//选择的数量
	/**
	 * Upper bound for the add button; getData caps it at 99 and sets it to 0 when the rows match
	 * no sub-model.
	 */
	private int limitNum = 99;  //可选的限购数
	private int noAttLimit = 0;
	/**
	 * Keyed by the row's child index in llRule; getSelectSub reads keys 0 to size-1 in order.
	 */
	private HashMap< Integer, GoodsAttributeModel> gams = new HashMap<Integer, GoodsAttributeModel>();//规格数据
	/**
	 * Row index to the selected value id, or 0 when that row has nothing selected.
	 */
	private HashMap< Integer, Integer> attIds=new HashMap<Integer, Integer>();//属性id数据
	private OnClickListener onDeleteListener;
	private View spaceView;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public MyGoodsPopWindow(Context context, GoodsModel goods) {
		super(context);
		this.goods = goods;
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取Layout管理器
		this.view = inflater.inflate(R.layout.popwindow_for_send, null);//获取主要试图
		//改变字体样式
		Tools.changeFont(context, (ViewGroup) view);
		this.layout = this.view.findViewById(R.id.goods_detail_layout);//获取视图
		//获取视图
		ivDelete = (ImageView)this.view.findViewById(R.id.iv_popwindow_delete);
		ivHeader = (ImageView)this.view.findViewById(R.id.iv_popwindow_send);
		ivAdd = (ImageView) this.view.findViewById(R.id.iv_popwindow_add);
		ivSubtract = (ImageView) this.view.findViewById(R.id.iv_popwindow_subtract);
		tvComfirm = (TextView) this.view.findViewById(R.id.tv_popwindow_comfirm);
		tvTitle = (TextView) this.view.findViewById(R.id.tv_popwindow_title);
		tvPrice = (TextView) this.view.findViewById(R.id.tv_popwindow_price);
		// setFlags replaces the paint flags with these two, so the market price is drawn struck
		// through and anti-aliased.
		tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		tvPriceTag = (TextView) this.view.findViewById(R.id.tv_popwindow_price_tag);
		tvDiscount = (TextView) this.view.findViewById(R.id.tv_popwindow_really_price);
		tvNum = (TextView) this.view.findViewById(R.id.tv_popwindow_num);
		tvLimit = (TextView) this.view.findViewById(R.id.tv_popwindow_limitnum);
		vLine = this.view.findViewById(R.id.v_rule_line);
		llRule = (LinearLayout)this.view.findViewById(R.id.ll_pop_rule);
		spaceView = view.findViewById(R.id.goods_detail_zhanwei);
		
		// The placeholder view is made visible only when Build.BOARD contains "mx2", "mx3" or
		// "mx4"; on other boards it keeps its layout visibility.
		String broad = Build.BOARD;
		if(!TextUtils.isEmpty(broad)&& (broad.contains("mx3")||broad.contains("mx4")||broad.contains("mx2"))){
			spaceView.setVisibility(View.VISIBLE);
			
	    }
		
		this.setContentView(this.view);// 设置View
		this.setWidth(LayoutParams.MATCH_PARENT);// 设置弹出窗体的宽
		this.setHeight(LayoutParams.WRAP_CONTENT);// 设置弹出窗体的高
		this.setFocusable(true);// 设置弹出窗体可获取焦点
		this.setBackgroundDrawable(new ColorDrawable(0x88000000));// 实例化一个ColorDrawable颜色为半透明
		// 窗体触屏事件
		this.view.setOnTouchListener(new OnTouchListener() {//点击屏幕事件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The content's top edge separates the dimmed area from the content. Example: with
				// the top at 600 px, a release at y=200 dismisses and a release at y=700 does
				// nothing.
				int height = MyGoodsPopWindow.this.layout.getTop();//获取内容布局顶部位置
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					//如果点击位置不在窗体内容内则退出
					if (y < height) {
						MyGoodsPopWindow.this.dismiss();
					}
				}
				// Every touch on the root view is consumed, including those inside the content
				// area.
				return true;
			}
		});
		//默认情况下不可点击
		ivAdd.setEnabled(false);
		ivSubtract.setEnabled(false);
		// addListener runs before initData, so the buttons initData enables already have their
		// handlers.
		addListener();//添加监听
		initData();//初始化数据
	}

	/**
	 * 显示弹出窗
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);//显示窗体
		// dismiss leaves the content GONE, so it is made visible again before the enter animation
		// runs.
		this.layout.setVisibility(View.VISIBLE);//设置内容视图可见
		//加载动画
		this.layout.startAnimation(AnimationUtils.loadAnimation(context, R.animator.in_bottomtop));
	}
	
	
	@Override
	//关闭弹出窗
	public void dismiss() {
		//加载动画
		Animation animation = AnimationUtils.loadAnimation(context, R.animator.out_topbottom);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			//完成后关闭弹出窗  并设置弹出窗状态
			@Override
			public void onAnimationEnd(Animation animation) {
				MyGoodsPopWindow.this.layout.clearAnimation();
				MyGoodsPopWindow.this.layout.setVisibility(View.GONE);
				// The real dismissal is posted to the Handler rather than called inside
				// onAnimationEnd, so the window is removed after the animation callback returns.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						MyGoodsPopWindow.this.dismiss2();
					}
				});
			}
		});
		// Only the first call starts the animation; later calls build a listener that is never
		// attached.
		if (!isDismissing) {
			this.layout.startAnimation(animation);
			isDismissing = true;
		}
	}

	/**
	 * Calls PopupWindow.dismiss directly, skipping the animated override above.
	 */
	private void dismiss2() {
		super.dismiss();
	}
	
	/**
	 * 添加事件监听
	 */
	private void addListener() {
		//弹出窗事件监听
		//删除商显示按钮被点击事件
		ivDelete.setOnClickListener(new OnClickListener() {
			//调用事件
			public void onClick(View v) {
				// Delegates to the listener given to setOnDeleteListener.
				onDeleteListener.onClick(v);
			}
		});
		
		//点击添加商品数量
		ivAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count grows while it is below limitNum. Example: with limitNum 3 and number
				// 3, a toast appears and the count stays 3. The toast names the purchase limit
				// when the goods has one, otherwise the stock.
				if (number < limitNum) {
					number++;
				}else {
					if(goods.getLimitNum()!=0){
						Tools.showToast("已达到限购数量上限");
					}else{
						Tools.showToast("已达到最大库存量上限");
					}					
				}
				tvNum.setText(number+"");
				goods.setChooseNum(number);
				//视图重置
				if (!goods.isHasAttr()) {//没有规格
					if (goods.isHasEvent()&&goods.getEvent().getPrice()!=0) {
						tvDiscount.setText(String.format("%.2f", goods.getEvent().getPrice()*goods.getChooseNum()));	
					}else {
						tvDiscount.setText(String.format("%.2f", goods.getDisPrice()*goods.getChooseNum()));
					}
					
				}else{//有规格
					// With specifications, the selected sub's price times the count is added.
					// Example: event price 10, sub price 2, count 3 gives 10*3 + 2*3 = "36.00".
					if (goods.isHasEvent()&&goods.getEvent().getPrice()!=0) {
						double a = goods.getEvent().getPrice()*goods.getChooseNum();
						double b = goods.getSelectSub().getPrice()*goods.getChooseNum();
						tvDiscount.setText(String.format("%.2f", a+b));
					}else {
						double a = goods.getDisPrice()*goods.getChooseNum();
						double b = goods.getSelectSub().getPrice()*goods.getChooseNum();
						tvDiscount.setText(String.format("%.2f", a+b));
					}				
				}
			}
		});
		//点击减少商品数量
		ivSubtract.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count never drops below 1 through this button.
				if (number > 1) {
					number--;
				}
				tvNum.setText(number+"");
				goods.setChooseNum(number);
				//视图重置
				if (!goods.isHasAttr()) {
					if (goods.isHasEvent()&&goods.getEvent().getPrice()!=0) {
						tvDiscount.setText(String.format("%.2f", goods.getEvent().getPrice()*goods.getChooseNum()));	
					}else {
						tvDiscount.setText(String.format("%.2f", goods.getDisPrice()*goods.getChooseNum()));
					}
					
				}else{
					if (goods.isHasEvent()&&goods.getEvent().getPrice()!=0) {
						double a = goods.getEvent().getPrice()*goods.getChooseNum();
						double b = goods.getSelectSub().getPrice()*goods.getChooseNum();
						tvDiscount.setText(String.format("%.2f",a+b));
					}else {
						double a = goods.getDisPrice()*goods.getChooseNum();
						double b = goods.getSelectSub().getPrice()*goods.getChooseNum();
						tvDiscount.setText(String.format("%.2f",a+b));
					}				
				}
			}
		});
		tvComfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once the exit animation has started, confirm clicks are ignored.
				if (!isDismissing) {
					onComfirmListener.onClick(v);
				}
			}
		});
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// A null goods is replaced with an empty model and the views keep their inflated content.
		if (goods == null) {
			goods = new GoodsModel();
		}else {
			//商品视图设置
			PicassoCache.displayViewsizePic(context, ivHeader, goods.getImagUrl());
			tvTitle.setText(goods.getName());
			// The view imageView45 is hidden when goodsOut equals 2.
			if (goods.getGoodsOut()==2) {//编辑完成上下架
				view.findViewById(R.id.imageView45).setVisibility(View.GONE);
			}
			//商品价格设置
			if (goods.isHasEvent()&&goods.getEvent().getPrice()!=0) {
				tvDiscount.setVisibility(View.VISIBLE);
				tvDiscount.setText(String.format("%.2f", goods.getEvent().getPrice()));	
				// disPrice is overwritten with the event price, so later totals that fall back to
				// getDisPrice also use the event price.
				goods.setDisPrice(goods.getEvent().getPrice());
			}else {
				tvDiscount.setVisibility(View.VISIBLE);
				tvDiscount.setText(String.format("%.2f", goods.getPrice()));	 //原价格
			}
			//判断市场价是否为0
			if (goods.getMarketPrice()!=0) {
				tvPrice.setVisibility(View.VISIBLE);
				tvPriceTag.setVisibility(View.VISIBLE);
				tvPrice.setText(String.format("%.2f", goods.getMarketPrice()));
			}else {
				tvPrice.setVisibility(View.GONE);
				tvPriceTag.setVisibility(View.GONE);
			}
			//判断是否有限购量设置限购
			if (goods.getLimitNum()!=0) {
				limitNum = goods.getLimitNum();
				tvLimit.setVisibility(View.VISIBLE);
				tvLimit.setText("*限购"+goods.getLimitNum()+"件");
			}
			// Stores the goods' number as the quantity limit when the item has no specifications.
			noAttLimit =goods.getNumber();//记录下简单模式的限购数量
			//判断规格是否存在
			
			if (goods.isHasAttr()) {
				//规格初始化数量
				goods.setChooseNum(number);
				vLine.setVisibility(View.VISIBLE);
				ArrayList<GoodsAttributeModel> list = goods.getListGoodsAttr();//拿到规格数据list循环
				for (int i = 0; i < list.size(); i++) {
					// Rows are built only for attributes with a non-null value list; llRule
					// becomes visible as soon as one exists.
					if (list.get(i).getListGv()!= null) {//让规格属性数据可见       
						llRule.setVisibility(View.VISIBLE);
						final GoodsRuleView grv = new GoodsRuleView(context);//新建规格view
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);//设置参数 
						params.setMargins(0, 0, 0, 10);
						grv.setLayoutParams(params);
						// With a single attribute, that row gets the sub list and an empty id
						// prefix directly, so setNarView can narrow its own values.
						if (list.size()==1) {//如果只有一款规格只走这个程序
							grv.setViewText(list.get(i), null);	//设置名字和规格
							String attValusIds="";//设置属性id
							grv.setGoodsSub(goods.getListSub());//设置商品规格
							grv.setAttValusIds(attValusIds);//设置属性id
							grv.setNarView();//重新布局
						}else {
							grv.setViewText(list.get(i), null);
						}
						//根据规格种类选择规格必须选择完所有种类才会出现价格
						if (i==list.size() -2) {
							grv.setOnPositionChangeListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The selected attribute is stored as the row's tag, which
									// getData reads back.
									grv.setTag(grv.getSeGa());
									GoodsModel g = getData();//获取数据
									//拼接已选中的属性id
									String attValusIds="";
									// Joins the selected ids of every row except the last, each
									// followed by a comma. Example: attIds {0:5, 1:8, 2:0} with
									// three attributes gives "5,8,", and a 0 entry is skipped.
									for (int j = 0; j < list.size()-1; j++) {
										if ((attIds.get(j))!=0) {
											attValusIds += (attIds.get(j))+",";
										}
									}
									//获取当前布局最后一条数据
									GoodsRuleView grvChildren = (GoodsRuleView)llRule.getChildAt(llRule.getChildCount() -1);
									grvChildren.setGoodsSub(goods.getListSub());//更新商品数据
									grvChildren.setAttValusIds(attValusIds);//更新规格属性id
									grvChildren.setNarView();//更新view
									if (grvChildren.getSeGa().getSeGv()==null) {//如果没有选中属性
										if (g.isHasEvent()&&g.getEvent().getPrice()!=0) {		//判断是否有活动有活动拿到活动价格							
											tvDiscount.setText(String.format("%.2f",g.getEvent().getPrice()));
										}else {
											tvDiscount.setText(String.format("%.2f", g.getDisPrice()));	
										}
										// getData has already reset number to 0; a complete
										// selection then sets it to 1, so this ordering decides
										// the final count.
										number = 0;		
										tvNum.setText(number+"");//数量归零
									}else {
										number = 1;
										tvNum.setText(number+"");
										g.setChooseNum(number);
										if (g.isHasEvent()&&g.getEvent().getPrice()!=0) {
											double a = g.getEvent().getPrice()*g.getChooseNum();
											double b = g.getSelectSub().getPrice()*g.getChooseNum();
											tvDiscount.setText(String.format("%.2f", a+b));
										}else {
											double a = g.getDisPrice()*g.getChooseNum();
											double b = g.getSelectSub().getPrice()*g.getChooseNum();
											tvDiscount.setText(String.format("%.2f", a+b));
										}
									}
								} 
							});
						}else if (i== list.size() -1) {
							//规格最后一个
							grv.setOnPositionChangeListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									grv.setTag(grv.getSeGa());								
									GoodsModel g = getData();
									// For the last row its own selection decides the count; no
									// other row is rebuilt.
									if (grv.getSeGa().getSeGv()==null) {
										if (g.isHasEvent()&&g.getEvent().getPrice()!=0) {										
											tvDiscount.setText(String.format("%.2f",g.getEvent().getPrice()));
										}else {
											tvDiscount.setText(String.format("%.2f", g.getDisPrice()));	
										}
										number = 0;
										tvNum.setText(number+"");
									}else {
										number = 1;
										tvNum.setText(number+"");
										g.setChooseNum(number);
										if (g.isHasEvent()&&g.getEvent().getPrice()!=0) {
											double a = g.getEvent().getPrice()*g.getChooseNum();
											double b = g.getSelectSub().getPrice()*g.getChooseNum();
											tvDiscount.setText(String.format("%.2f", a+b));
										}else {
											double a = g.getDisPrice()*g.getChooseNum();
											double b = g.getSelectSub().getPrice()*g.getChooseNum();
											tvDiscount.setText(String.format("%.2f", a+b));
										}
									}
								} 
								});
						}else {
							//其余规格的选中监听
							grv.setOnPositionChangeListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									grv.setTag(grv.getSeGa());
									//拼接已选中的属性id
									String attValusIds="";
									GoodsModel g = getData();
									if (attIds==null||attIds.size()==0) {
										//没有属性数据时不处理
									}else{
										// Here the prefix covers attIds entries 0 to size-2, taken
										// from getData just above.
										for (int j = 0; j < attIds.size()-1; j++) {
											if ((attIds.get(j))!=0) {
												attValusIds += (attIds.get(j))+",";
											}
										}
										
										GoodsRuleView grvChildren = (GoodsRuleView)llRule.getChildAt(llRule.getChildCount() -1);
										grvChildren.setGoodsSub(goods.getListSub());
										grvChildren.setAttValusIds(attValusIds);
										grvChildren.setNarView();
										if (grvChildren.getSeGa().getSeGv()==null) {										
											if (g.isHasEvent()&&g.getEvent().getPrice()!=0) {										
												tvDiscount.setText(String.format("%.2f",g.getEvent().getPrice()));
											}else {
												tvDiscount.setText(String.format("%.2f", g.getDisPrice()));	
											}
											number = 0;
											tvNum.setText(number+"");
										}else {
											number = 1;
											tvNum.setText(number+"");
											g.setChooseNum(number);
											if (g.isHasEvent()&&g.getEvent().getPrice()!=0) {
												double a = g.getEvent().getPrice()*g.getChooseNum();
												double b = g.getSelectSub().getPrice()*g.getChooseNum();
												tvDiscount.setText(String.format("%.2f", a+b));
											}else {
												double a = g.getDisPrice()*g.getChooseNum();
												double b = g.getSelectSub().getPrice()*g.getChooseNum();
												tvDiscount.setText(String.format("%.2f", a+b));
											}
										}
									}				
								}
							});
						}

						llRule.addView(grv);//添加到父布局

					}
				}
				//规格初始化
				for (int index = 0; index <llRule.getChildCount(); index++) {
					View v = llRule.getChildAt(index);
					if (v instanceof GoodsRuleView) {
						((GoodsRuleView)v).setDefaultSelect();
					}

				}

			} else {
				vLine.setVisibility(View.GONE);//没有规格隐藏分割线
				ivAdd.setEnabled(true);//添加按钮可用
				ivSubtract.setEnabled(true);//减按钮可用
				// Without specifications, the limit is the purchase limit when one is set,
				// otherwise the goods' number; the count starts at 1.
				if (goods.getLimitNum()!=0) {//判断限购量
					limitNum = goods.getLimitNum();
				}else {
					limitNum = goods.getNumber();//没有限购量的拿到商品数量
				}
				number = 1;//数量1
				tvNum.setText(number+"");
				goods.setChooseNum(number);
			}
		}
	}
	//是否确认
	public void setOnComfirmListener(OnClickListener onComfirmListener) {
		// A null listener is ignored and the previous one is kept.
		if (onComfirmListener != null) {
			this.onComfirmListener = onComfirmListener;
		}
	}
	//调用删除事件
	public void setOnDeleteListener(OnClickListener onDeleteListener) {
		if (onDeleteListener != null) {
			this.onDeleteListener = onDeleteListener;
		}
	}
	//获取对应的和属性
	public GoodsModel getData() {
		// Only rows that a listener has tagged are read; untagged rows leave their attIds and gams
		// entries unchanged.
		if (llRule.getVisibility()==View.VISIBLE) {
			for (int i = 0; i < llRule.getChildCount(); i++) {
				if (llRule.getChildAt(i).getTag()!= null) {
					GoodsAttributeModel ga = (GoodsAttributeModel)llRule.getChildAt(i).getTag();
					if (ga!=null&&ga.getSeGv()!=null) {
						attIds.put(i, ga.getSeGv().getId());
					}else {
						attIds.put(i, 0);
					}
					gams.put(i, ga);
					if (ga!=null&&ga.getSeGv()!=null) {
						goods.setSelectSub(getSelectSub());
					}

				}
			}		
		}

		if (llRule.getVisibility()==View.VISIBLE) {
			goods.setSelectSub(getSelectSub());
			// With a matched sub-model, the limit is the purchase limit when one is set, otherwise
			// that sub's stock.
			if (goods.getSelectSub()!=null) { //规格属性被选中拿到选中的数量
				if (goods.getLimitNum()!=0) {
					limitNum = goods.getLimitNum();
				}else {
					limitNum = goods.getSelectSub().getGoodsRepertory();//无限购就拿最大库存
				}

			}else if (goods.getSelectSub()==null&&llRule.getVisibility()==View.VISIBLE) {//规格属性没选中
				limitNum = 0;
				number = 0;
			}
		}else if (llRule.getVisibility()==View.GONE) {
			if (goods.getLimitNum()!=0) {
				limitNum = goods.getLimitNum();
			}else {
				limitNum = goods.getNumber();	//都没有拿到库存
			}
		}
		//判断限购量
		if (limitNum == 0) {
			number = 0;
			ivAdd.setEnabled(false);
			ivSubtract.setEnabled(false);
		}else {
			if (limitNum>99) {
				limitNum =99;
			}
			number = 0;
			ivAdd.setEnabled(true);
			ivSubtract.setEnabled(true);
		}

		// Returns the same goods instance, changed in place.
		return goods;

	}
	public GoodsSubModel getSelectSub() {
		//如果规格存在
		GoodsSubModel sub = null;
		String ids="";
		// Joins the selected value ids of the gams entries, with a comma after each entry except
		// index size-1. Example: ids 5, 8 and 12 give "5,8,12"; if only the first two are
		// selected, the result is "5,8,".
		for (int i = 0; i < gams.size(); i++) {
			if (gams.get(i)!=null&&gams.get(i).getSeGv()!=null) {
				if (i==gams.size()-1) {
					ids += gams.get(i).getSeGv().getId();
				}else {
					ids += gams.get(i).getSeGv().getId()+",";
				}				
			}

		}
		boolean getGoodsSub = false;
		// The first sub whose attrValusIds equals the joined string exactly is returned, or null
		// when none matches.
		for (int j = 0; j < goods.getListSub().size(); j++) {
			if (ids.equals(goods.getListSub().get(j).getAttrValusIds())) {
				getGoodsSub = true;
				sub = goods.getListSub().get(j);
				break;
			}
		}
		if (!getGoodsSub) {
			sub = null;
		}
		return sub;
	}
	//获取规格数据
	public ArrayList<GoodsAttributeModel> getGamsData(){
		// Collects, in row order, only the attributes that have a selected value.
		ArrayList<GoodsAttributeModel> gas = new ArrayList<GoodsAttributeModel>();
		for (int i = 0; i < gams.size(); i++) {
			if (gams.get(i)!=null&&gams.get(i).getSeGv()!=null) {
				gas.add(gams.get(i));
			}
		}

		return gas;
	}

}
