package com.dorvevik.mind.Api.model;

import java.util.List;

/**
 * A gift package with its goods and the chosen services (sound message, box, card), and the
 * package's discount price.
 */
public class Gift {

    private int package_id;
    private double discount_price;
    private String callback_event;
    private String ids;
    private List<GoodsBean> goods_list;
    private ServiceBean audio;
    private ServiceBean box;
    private ServiceBean card;

    public int getPackage_id() {
        return package_id;
    }

    public double getDiscount_price() {
        return discount_price;
    }

    public String getCallback_event() {
        return callback_event;
    }

    public String getIds() {
        return ids;
    }

    public List<GoodsBean> getGoods_list() {
        return goods_list;
    }

    public ServiceBean getAudio() {
        return audio;
    }

    public void setAudio(ServiceBean audio) {
        this.audio = audio;
    }

    public ServiceBean getBox() {
        return box;
    }

    public void setBox(ServiceBean box) {
        this.box = box;
    }

    public ServiceBean getCard() {
        return card;
    }

    public void setCard(ServiceBean card) {
        this.card = card;
    }

    /** A goods item of the package. */
    public static class GoodsBean {

        private int gid;
        private int goods_sub_id;
        private String name;
        private String img;
        private String attr;
        private double discount_price;

        public int getGid() {
            return gid;
        }

        public int getGoods_sub_id() {
            return goods_sub_id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public String getAttr() {
            return attr;
        }

        public double getDiscount_price() {
            return discount_price;
        }
    }

    /** A chosen service; second is the length of a sound message in seconds. */
    public static class ServiceBean {

        private String attr;
        private int second;
        private double choose_price;
        private String choose_title;
        private String image;

        public String getAttr() {
            return attr;
        }

        public int getSecond() {
            return second;
        }

        public double getChoose_price() {
            return choose_price;
        }

        public String getChoose_title() {
            return choose_title;
        }

        public String getImage() {
            return image;
        }
    }
}
