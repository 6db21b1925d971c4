/*
 * Shows a horizontally paged set of goods fetched from the server once the host activity is
 * created. requestData asks "v1/goods/best" for the first 5 entries (last_id 0) and, on a "200"
 * status, hands data.list to initialisePaging. That method wires an ExplosionAdapter into the
 * ViewPager and opens BestQualityIntroduction with the tapped entry's "Id". The fetched array is
 * kept in jsonArray, and the fragment is its own page listener, which only logs the selected page.
 */
package com.dorvevik.mind.Ui.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Adapter.ExplosionAdapter;
import com.dorvevik.mind.Ui.BaseUi.BaseFragment;
import com.dorvevik.mind.Ui.BestQualityIntroduction;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Explosion extends BaseFragment implements ViewPager.OnPageChangeListener {
    public static String FRAGMENT_TAG = Explosion.class.getSimpleName();

    private String tag = getClass().getSimpleName();
    private JSONArray jsonArray;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.activity_explosion, null);
        Tools.changeFont(getActivity(), (ViewGroup) v);

        return v;
    }
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The request starts here rather than in onCreateView, so it runs after the view exists
        // and the activity is attached, which requestData needs for getActivity().
        requestData();
    }

    private void requestData() {

        showProgressBar();
        Map<String,String> obj=new HashMap<>();
        obj.put("last_id","0");
        obj.put("size","5");
        RequestManager.get(getActivity(), "v1/goods/best",Boolean.FALSE, "v1/goods/best",obj, new RequestListener() {
            @Override
            public void requestSuccess(JSONObject json) {
                // Only hides the spinner if it is still up; the error path below hides it
                // unconditionally.
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
                // The login check runs on every response, before the status is looked at.
                DBUtils.checkLoginStatus(getActivity(), json);
                String msg = "";
                try {
                    // A missing "status", "data" or "list" key throws and lands in the catch
                    // below.
                    if(json.getString("status").equals("200")){
                        JSONObject jsonObject=json.getJSONObject("data");
                        jsonArray=jsonObject.getJSONArray("list");
                        initialisePaging(jsonArray);
                    }else{
                        msg = json.getString("msg");
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // optString returns an empty string when "msg" is absent, so the fallback
                    // toast may be blank.
                    msg = json.optString("msg");
                    showToast(msg);
                }
            }

            @Override
            public void requestError(VolleyError e) {
                hideProgressBar();
                showToast(VolleyErrorHelper.getMessage(e, getActivity()));
            }
        });
    }

    private void initialisePaging(final JSONArray jsonArray) {
        ExplosionAdapter mPagerAdapter=new ExplosionAdapter(getActivity(),jsonArray);
        // The pager is looked up through the activity's view tree, so R.id.view3 must already be
        // attached when the response arrives.
        ViewPager viewPager=(ViewPager)getActivity().findViewById(R.id.view3);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0, true);
        // A negative margin makes neighbouring pages overlap by 200 pixels, so the edges of the
        // adjacent items show beside the current one.
        viewPager.setPageMargin(-200);
        mPagerAdapter.setOnImageListener(new com.dorvevik.mind.Ui.UserCenter.OnClickListener(){
            @Override
            public void onClick(View view,int position,Object item){
                try {
                    // The click position indexes the same array the adapter was built from, so
                    // position n maps to list entry n.
                    JSONObject jsonObject=jsonArray.getJSONObject(position);
                    Intent intent= new Intent();
                    // getInt throws if "Id" is missing or not numeric; the catch then only prints
                    // the trace and nothing opens.
                    intent.putExtra("best_id",jsonObject.getInt("Id"));
                    intent.setClass(getActivity(),BestQualityIntroduction.class);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page selection is only logged; the other two listener callbacks do nothing.
        Log.d(tag, "onPageSelected: " +  position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
