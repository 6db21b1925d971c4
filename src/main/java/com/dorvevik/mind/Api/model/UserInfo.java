/*
 * Plain data holder for a user-info response: a token, a numeric uid and a nested UserBean
 * carrying profile text, counters and a list of UserOpenBean entries. Only accessors are defined,
 * with field names kept in snake_case and getters and setters named to match. LoginObservable
 * reads an instance after a successful fetch and copies its values into the local user, details
 * and bind-status rows.
 */
package com.dorvevik.mind.Api.model;

import java.util.List;

public class UserInfo {
    private UserBean user;
    /**
     * Saved by LoginObservable through AuthUtil.saveToken, replacing the token the request was
     * sent with.
     */
    private String token;
    /**
     * Becomes the id of both the DBUser row and its details row, widened to long; it also fills
     * the userId of each bind-status row.
     */
    private int uid;

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Profile part of the response; LoginObservable calls getUser() without a null check, so a
     * response carrying a uid but no user object fails partway through the refresh.
     */
    public static class UserBean {
        private boolean has_password;
        private int coupon_num;
        private int point;
        /**
         * Null and empty are handled differently: a null list leaves the stored bind-status rows
         * untouched, while any non-null list, including an empty one, first clears them all.
         */
        private List<UserOpenBean> user_open;

        private int gender;
        private String nick_name;
        private String user_name;
        private String avatar;
        private String birthday;
        private int birthday_type;
        private String birthday_wiki;
        private int order_num;

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public int getBirthday_type() {
            return birthday_type;
        }

        public void setBirthday_type(int birthday_type) {
            this.birthday_type = birthday_type;
        }

        public String getBirthday_wiki() {
            return birthday_wiki;
        }

        public void setBirthday_wiki(String birthday_wiki) {
            this.birthday_wiki = birthday_wiki;
        }

        public boolean isHas_password() {
            return has_password;
        }

        public void setHas_password(boolean has_password) {
            this.has_password = has_password;
        }

        public int getCoupon_num() {
            return coupon_num;
        }

        public void setCoupon_num(int coupon_num) {
            this.coupon_num = coupon_num;
        }

        public int getPoint() {
            return point;
        }

        public void setPoint(int point) {
            this.point = point;
        }

        public List<UserOpenBean> getUser_open() {
            return user_open;
        }

        public void setUser_open(List<UserOpenBean> user_open) {
            this.user_open = user_open;
        }

        public int getOrder_num() {
            return order_num;
        }

        public void setOrder_num(int order_num) {
            this.order_num = order_num;
        }


        /**
         * One entry of user_open; LoginObservable keys its row by Id.hashCode(), so Id must be
         * non-null and two entries with equal Id strings land on the same row.
         */
        public static class UserOpenBean{
            private String Id;
            private int Type;

            public String getId() {
                return Id;
            }

            public void setId(String id) {
                Id = id;
            }

            public int getType() {
                return Type;
            }

            public void setType(int type) {
                Type = type;
            }
        }

    }
}
