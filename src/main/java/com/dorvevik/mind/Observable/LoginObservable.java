/*
 * Process-wide Observable that announces login state changes and, on login, refreshes the current
 * user's data from the server into the local database. sendLoginMsg(true) starts the asynchronous
 * getUserInfo request and then notifies observers at once, so observers hear of the login before
 * the database update has finished. On success the callback saves the returned token, updates the
 * DBUser row keyed by uid, upserts a DBUserDetails row with that same id, and rebuilds the
 * bind-status rows from the user_open list.
 */
package com.dorvevik.mind.Observable;

import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.model.UserInfo;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserCoupon;
import com.dorvevik.mind.dao.DBUserDetails;

import java.util.Observable;

public class LoginObservable extends Observable{
    /**
     * Created lazily on the first getInstance call and then reused, so every caller observes and
     * notifies through one object.
     */
    static LoginObservable loginObservable;

    public static LoginObservable getInstance() {
        if (loginObservable == null) {
            loginObservable = new LoginObservable();
            return loginObservable;
        }
        return loginObservable;
    }
    /**
     * 获取userInfo,并更新本地数据
     */
    private void getUserInfo(){
        // Without an application instance there is no API client or database to use, so the
        // refresh is skipped.
        final MindApplication mindApplication = MindApplication.getInstance();
        if (mindApplication==null){
            return;
        }
        // The request is authenticated with the token currently stored for the signed-in user; the
        // response arrives later through the listener below.
        mindApplication.api.getUserInfo(mindApplication.getApplicationContext(), mindApplication.getCurrentUser().getToken(), new ApiCallbackListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (userInfo==null){
                    return;
                }
                AuthUtil.saveToken(mindApplication.getApplicationContext(),userInfo.getToken(),mindApplication.getCurrentUser());
                DBUser dbUser = new DBUser();
                dbUser.setName(userInfo.getToken());
                // The uid goes into both id and detailsId, which is what links this row to the
                // details row written next.
                dbUser.setId((long)userInfo.getUid());
                dbUser.setDetailsId(userInfo.getUid());
                mindApplication.getDatabaseManager().updateUser(dbUser);
                DBUserDetails dbUserDetails = new DBUserDetails();
                dbUserDetails.setPhone(userInfo.getUser().getAvatar());
                dbUserDetails.setEmail(userInfo.getUser().getBirthday());
                dbUserDetails.setAge(userInfo.getUser().getBirthday_type());
                dbUserDetails.setHeight(userInfo.getUser().getGender());
                dbUserDetails.setVip(userInfo.getUser().isHas_password());
                dbUserDetails.setAvatar(userInfo.getUser().getNick_name());
                dbUserDetails.setNickname(userInfo.getUser().getUser_name());
                dbUserDetails.setRemark(userInfo.getUser().getBirthday_wiki());
                // The details row takes the user's id both as its own id and as userId, so each
                // user has at most one details row.
                dbUserDetails.setUserId(dbUser.getId().longValue());
                dbUserDetails.setId(dbUser.getId());
                mindApplication.getDatabaseManager().insertOrUpdateUserDetails(dbUserDetails);

                // Clearing before inserting makes the stored rows match the response exactly; for
                // example, a list holding one entry leaves exactly one bind-status row.
                if (userInfo.getUser().getUser_open()!=null){
                    mindApplication.getDatabaseManager().deleteAllBindStatus();
                    for(UserInfo.UserBean.UserOpenBean userOpenBean:userInfo.getUser().getUser_open()){
                        DBUserCoupon dbUserCoupon = new DBUserCoupon();
                        dbUserCoupon.setUserId(userInfo.getUid());
                        dbUserCoupon.setId((long)userOpenBean.getId().hashCode());
                        dbUserCoupon.setCode(userOpenBean.getId());
                        dbUserCoupon.setAmount(userOpenBean.getType());
                        mindApplication.getDatabaseManager().insertOrUpdateBindStatus(dbUserCoupon);
                    }
                }
            }

            // Failures are ignored, so the local rows keep whatever they held before.
            @Override
            public void onFalure(com.dorvevik.mind.Api.model.Error error) {

            }
        });
    }
    /**
     * b is unboxed, so it must not be null; only true starts a refresh, while false is just passed
     * on to observers.
     */
    public void sendLoginMsg(Boolean b){
        if (b){
            getUserInfo();
        }
        // setChanged is required because notifyObservers does nothing while the changed flag is
        // clear; notifyObservers clears it again after delivery.
        if (getInstance().countObservers()>0){
            setChanged();
            notifyObservers(b);
        }
    }
}
