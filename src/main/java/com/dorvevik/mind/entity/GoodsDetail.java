package com.dorvevik.mind.entity;

import java.io.Serializable;

public class GoodsDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private AttrInfo attrInfo;
    private ConsultSession baseInfo;
    private CommentResult comments;
    private GoodsDetail.Config config;
    private LinkInfo consult;
    private String detailData;
    private ShippingInfo freightLabel;
    private ShippingInfo giftLabel;
    private PromotionInfo promotion;
    private ServiceTagInfo serviceTags;
    private ShareContent shareContent;
    private ShippingInfo shipping;
    private GoodsSpec spec;
    private TagGroup tags;
    private GoodsDetail.WeixinOrder weixinOrder;
    private LinkInfo wxOrderLink;

    public GoodsDetail() {
    }

    public AttrInfo getAttrInfo() {
        return attrInfo;
    }

    public ConsultSession getBaseInfo() {
        return baseInfo;
    }

    public CommentResult getComments() {
        return comments;
    }

    public GoodsDetail.Config getConfig() {
        return config;
    }

    public LinkInfo getConsult() {
        return consult;
    }

    public String getDetailData() {
        return detailData;
    }

    public ShippingInfo getFreightLabel() {
        return freightLabel;
    }

    public ShippingInfo getGiftLabel() {
        return giftLabel;
    }

    public PromotionInfo getPromotion() {
        return promotion;
    }

    public ServiceTagInfo getServiceTags() {
        return serviceTags;
    }

    public ShareContent getShareContent() {
        return shareContent;
    }

    public ShippingInfo getShipping() {
        return shipping;
    }

    public GoodsSpec getSpec() {
        return spec;
    }

    public TagGroup getTags() {
        return tags;
    }

    public GoodsDetail.WeixinOrder getWeixinOrder() {
        return weixinOrder;
    }

    public LinkInfo getWxOrderLink() {
        return wxOrderLink;
    }


    /** What the goods page shows and offers, as the server configures it per item. */
    public static class Config implements Serializable {
        private static final long serialVersionUID = 1L;

        private String desc;
        private boolean mind;
        private boolean consult;
        private boolean promo;
        private boolean sizeForm;
        private boolean fullDetail;
        private boolean priceLabels;
        private boolean promotion;
        private boolean commentList;

        public String getDesc() {
            return desc;
        }

        /** The item can be sent with a card, voice or gift service ("mind"). */
        public boolean supportMind() {
            return mind;
        }

        public boolean showConsult() {
            return consult;
        }

        public boolean showPromo() {
            return promo;
        }

        public boolean showSizeForm() {
            return sizeForm;
        }

        public boolean showFullDetail() {
            return fullDetail;
        }

        public boolean showPriceLabels() {
            return priceLabels;
        }

        public boolean showPromotion() {
            return promotion;
        }

        public boolean showCommentList() {
            return commentList;
        }
    }

    /** Whether the item may be ordered for a WeChat friend. */
    public static class WeixinOrder implements Serializable {
        private static final long serialVersionUID = 1L;

        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }
}
