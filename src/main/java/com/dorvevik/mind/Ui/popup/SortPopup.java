/*
 * Shows a full-screen popup that lists up to four sort options on buttons and can draw the current
 * choice in the selected text color. The constructor builds the view and marks the initial
 * selection, setItems fills the labels and hides unused buttons through updateVisibility, and
 * onClick reports the chosen index to the callback before closing. The constructor and onClick
 * share selectedBtn, so when highlighting is on a tap on the option already selected can be
 * ignored. Every show goes through the overridden showAtLocation, which plays the zoom animation
 * on the options layout.
 */
package com.dorvevik.mind.Ui.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dorvevik.mind.R;
import com.dorvevik.mind.util.AppUtils;

public class SortPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Text colors for an unselected and a selected option, passed straight to setTextColor.
     */
    private static final int SORT_NORMAL = -10132123;
    private static final int SORT_SELECTED = -2017738;

    private Context context;
    private View root;
    private View layout;
    private Button sortBtn1;
    private Button sortBtn2;
    private Button sortBtn3;
    private Button sortBtn4;
    private Button sortDivider1;
    private Button sortDivider2;
    private Button sortDivider3;
    private SortCallback callback;
    /**
     * The button currently marked as chosen; the constructor sets it only when highlighting is on,
     * while onClick sets it on every tap it reports.
     */
    private Button selectedBtn;
    /**
     * When false, no button is ever colored as selected and every tap reports its index, even a
     * repeat.
     */
    private boolean highlightSelected=false;

    /**
     * Highlights the option at selectedIndex by default.
     */
    public SortPopup(Context context,int selectedIndex){
        this(context,selectedIndex,true);
    }

    /**
     * A selectedIndex from 0 to 3 picks the button to highlight; any other index, or highlighting
     * off, leaves all four in the normal color and selectedBtn null.
     */
    public SortPopup(Context context,int selectedIndex,boolean highlightSelected) {
        super(context);
        this.context = context;
        this.highlightSelected=highlightSelected;
        root = LayoutInflater.from(context).inflate(R.layout.popup_sort, null);
        AppUtils.setPopupWindowTouchModal(context,(ViewGroup)root);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setOutsideTouchable(true);
        sortBtn1 = (Button) root.findViewById(R.id.sort_btn1);
        sortBtn2 = (Button) root.findViewById(R.id.sort_btn2);
        sortBtn3 = (Button) root.findViewById(R.id.sort_btn3);
        sortBtn4 = (Button) root.findViewById(R.id.sort_btn4);
        sortDivider1 = (Button) root.findViewById(R.id.sort_divider1);
        sortDivider2 = (Button) root.findViewById(R.id.sort_divider2);
        sortDivider3 = (Button) root.findViewById(R.id.sort_divider3);
        sortBtn1.setOnClickListener(this);
        sortBtn2.setOnClickListener(this);
        sortBtn3.setOnClickListener(this);
        sortBtn4.setOnClickListener(this);

        // All buttons start in the normal color so that only the one chosen below stands out.
        sortBtn1.setTextColor(SORT_NORMAL);
        sortBtn2.setTextColor(SORT_NORMAL);
        sortBtn3.setTextColor(SORT_NORMAL);
        sortBtn4.setTextColor(SORT_NORMAL);
        if(highlightSelected) {
            switch (selectedIndex) {
                case 0:
                    sortBtn1.setTextColor(SORT_SELECTED);
                    selectedBtn=sortBtn1;
                    break;
                case 1:
                    sortBtn2.setTextColor(SORT_SELECTED);
                    selectedBtn=sortBtn2;
                    break;
                case 2:
                    sortBtn3.setTextColor(SORT_SELECTED);
                    selectedBtn=sortBtn3;
                    break;
                case 3:
                    sortBtn4.setTextColor(SORT_SELECTED);
                    selectedBtn=sortBtn4;
                    break;
                default:
                    break;
            }
        }

        root.setFocusableInTouchMode(true);
        // Focusable in touch mode so the root gets key events; back dismisses without calling the
        // callback, and returning false leaves the event unconsumed.
        root.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(isShowing()) {
                    if(KeyEvent.KEYCODE_BACK == keyCode){
                        SortPopup.this.dismiss();
                    }
                }
                return false;
            }
        });

        layout = root.findViewById(R.id.sort_layout);
        // Dismiss when a touch is released outside the sort layout
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The bounds are read on each event, so they follow the layout's current size and
                // position; a touch exactly on an edge, such as x equal to left + width, still
                // counts as inside. Returning true consumes every touch on the root, inside or
                // out.
                int width = layout.getWidth();
                int height = layout.getHeight();
                int top = layout.getTop();
                int left = layout.getLeft();
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (x < left || x > left + width || y < top
                            || y > top + height) {
                        SortPopup.this.dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Handles only sizes 2, 3 and 4: with 3, the fourth button and sortDivider3 are hidden and the
     * rest shown. Any other size, including 1 or more than 4, leaves visibility as it was.
     */
    public void updateVisibility(int size){
        if(size==2){
            sortBtn4.setVisibility(View.GONE);
            sortDivider3.setVisibility(View.GONE);
            sortBtn3.setVisibility(View.GONE);
            sortDivider2.setVisibility(View.GONE);
            sortBtn2.setVisibility(View.VISIBLE);
            sortDivider1.setVisibility(View.VISIBLE);
            sortBtn1.setVisibility(View.VISIBLE);
        }else if(size==3){
            sortBtn4.setVisibility(View.GONE);
            sortDivider3.setVisibility(View.GONE);
            sortBtn3.setVisibility(View.VISIBLE);
            sortDivider2.setVisibility(View.VISIBLE);
            sortBtn2.setVisibility(View.VISIBLE);
            sortDivider1.setVisibility(View.VISIBLE);
            sortBtn1.setVisibility(View.VISIBLE);
        }else if(size==4){
            sortBtn4.setVisibility(View.VISIBLE);
            sortDivider3.setVisibility(View.VISIBLE);
            sortBtn3.setVisibility(View.VISIBLE);
            sortDivider2.setVisibility(View.VISIBLE);
            sortBtn2.setVisibility(View.VISIBLE);
            sortDivider1.setVisibility(View.VISIBLE);
            sortBtn1.setVisibility(View.VISIBLE);
        }
    }

    public void setCallback(SortCallback callback){
        this.callback=callback;
    }

    public static interface SortCallback{
        void onSortSelected(int type);
    }

    /**
     * A null or empty array changes nothing. Otherwise visibility follows the array length and
     * labels are set by position; an empty or null entry keeps that button's existing text, and
     * entries past index 3 are ignored. For {"A", "", "C"} the third button is shown and gets C,
     * while the second keeps its old label.
     */
    public void setItems(String[] items){
        if(items==null){
            return;
        }
        if(items.length==0){
            return;
        }
        updateVisibility(items.length);
        for(int i=0;i<items.length;i++){
            String item = items[i];
            if(TextUtils.isEmpty(item)){
                continue;
            }
            switch (i){
                case 0:
                    sortBtn1.setText(item);
                    break;
                case 1:
                    sortBtn2.setText(item);
                    break;
                case 2:
                    sortBtn3.setText(item);
                    break;
                case 3:
                    sortBtn4.setText(item);
                    break;
                default:break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap resets all four colors first, then highlights only the tapped button when
        // highlighting is on.
        sortBtn1.setTextColor(SORT_NORMAL);
        sortBtn2.setTextColor(SORT_NORMAL);
        sortBtn3.setTextColor(SORT_NORMAL);
        sortBtn4.setTextColor(SORT_NORMAL);
        switch (v.getId()) {
            case R.id.sort_btn1:
                // With highlighting on, tapping the already selected button colors it again but
                // breaks before the callback, so a repeat choice is not reported; the popup still
                // closes below.
                if(highlightSelected){
                    sortBtn1.setTextColor(SORT_SELECTED);
                    if(selectedBtn==sortBtn1){
                        break;
                    }
                }
                selectedBtn=sortBtn1;
                if(callback!=null) {
                    callback.onSortSelected(0);
                }
                break;
            case R.id.sort_btn2:
                if(highlightSelected){
                    sortBtn2.setTextColor(SORT_SELECTED);
                    if(selectedBtn==sortBtn2){
                        break;
                    }
                }
                selectedBtn=sortBtn2;
                if(callback!=null) {
                    callback.onSortSelected(1);
                }
                break;
            case R.id.sort_btn3:
                if(highlightSelected) {
                    sortBtn3.setTextColor(SORT_SELECTED);
                    if(selectedBtn==sortBtn3){
                        break;
                    }
                }
                selectedBtn=sortBtn3;
                if(callback!=null) {
                    callback.onSortSelected(2);
                }
                break;
            case R.id.sort_btn4:
                if(highlightSelected) {
                    sortBtn4.setTextColor(SORT_SELECTED);
                    if(selectedBtn==sortBtn4){
                        break;
                    }
                }
                selectedBtn=sortBtn4;
                if(callback!=null) {
                    callback.onSortSelected(3);
                }
                break;
            default:
                break;
        }
        // Reached on every tap, including repeats and ids that match no button.
        SortPopup.this.dismiss();
    }

    /**
     * Overridden so that every caller showing the popup gets the zoom animation on the options
     * layout, started once the window is shown.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.zoom_bigger);
        layout.startAnimation(animation);
    }

}
