package com.dorvevik.mind.api;

import com.dorvevik.mind.entity.Address2;
import com.dorvevik.mind.entity.CartItem;
import com.dorvevik.mind.entity.ContactInfo;
import com.dorvevik.mind.entity.Coupon;
import com.dorvevik.mind.entity.Coupon2;
import com.dorvevik.mind.entity.Discount;
import com.dorvevik.mind.entity.LeaveMessage;
import com.dorvevik.mind.entity.Merchant;
import com.dorvevik.mind.entity.OrderGiftInfo;
import com.dorvevik.mind.entity.OrderItem;
import com.dorvevik.mind.entity.PickupInfo;
import com.dorvevik.mind.entity.Shipping;
import com.dorvevik.mind.sns.model.OrderAction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order as the order screens show it (preview, detail, after an action): its goods, money,
 * parties, invoice and the actions the user may take. Read from the answer by field names.
 */
public class Order extends PayOrder {

    private static final long serialVersionUID = 1L;

    /** Extra charges or discounts of one kind: their total and the names of the lines. */
    public static class Charge implements Serializable {
        private static final long serialVersionUID = 1L;
        private double amount;
        private ArrayList<String> names = new ArrayList<String>();

        public double getAmount() {
            return amount;
        }

        public ArrayList<String> getNames() {
            return names == null ? new ArrayList<String>() : names;
        }
    }

    /** The invoice asked for with the order. */
    public static class Invoice implements Serializable {
        private static final long serialVersionUID = 1L;
        private String title;
        private String region;
        private String address;
        private String content;
        private double amount;

        public String getTitle() {
            return title;
        }

        public String getRegion() {
            return region;
        }

        public String getAddress() {
            return address;
        }

        public String getContent() {
            return content;
        }

        public double getAmount() {
            return amount;
        }
    }

    /** Who shared a gift order, or who it was shared to. */
    public static class Party implements Serializable {
        private static final long serialVersionUID = 1L;
        private String name;
        private String avatar;
        private String label;

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getLabel() {
            return label;
        }
    }

    private int orderType;
    private String status;
    private String statusDesc;
    private String price;
    private double totalAmount;
    private long createTime;
    private long expireTime;
    private long serverTime;
    private String tel;
    private String remark;
    private String helpUrl;
    private ArrayList<OrderItem> items;
    private ArrayList<CartItem> cartItems;
    private ArrayList<OrderAction> actions;
    private ArrayList<Coupon> coupons;
    private Coupon2 coupon;
    private Charge accessories;
    private Charge services;
    private Invoice invoice;
    private ArrayList<LeaveMessage> messages;
    private Address2 sender;
    private Address2 receiverAddress;
    private ContactInfo contactInfo;
    private Merchant merchant;
    private PickupInfo pickupInfo;
    private Shipping shipping;
    private Discount shareDiscount;
    private OrderGiftInfo giftInfo;
    private Party sponsor;
    private Party sharedTo;

    public int getOrderType() {
        return orderType;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getPrice() {
        return price;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getTel() {
        return tel;
    }

    public String getRemark() {
        return remark;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public ArrayList<OrderItem> getItems() {
        return items;
    }

    public ArrayList<CartItem> getCartItems() {
        return cartItems;
    }

    public ArrayList<OrderAction> getActions() {
        return actions;
    }

    public ArrayList<Coupon> getCoupons() {
        return coupons;
    }

    public Coupon2 getCoupon() {
        return coupon;
    }

    public Charge getAccessories() {
        return accessories;
    }

    public Charge getServices() {
        return services;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public ArrayList<LeaveMessage> getMessages() {
        return messages;
    }

    public Address2 getSender() {
        return sender;
    }

    public Address2 getReceiverAddress() {
        return receiverAddress;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public PickupInfo getPickupInfo() {
        return pickupInfo;
    }

    public Shipping getShipping() {
        return shipping;
    }

    public Discount getShareDiscount() {
        return shareDiscount;
    }

    public OrderGiftInfo getGiftInfo() {
        return giftInfo;
    }

    public Party getSponsor() {
        return sponsor;
    }

    public Party getSharedTo() {
        return sharedTo;
    }
}
