package com.dorvevik.mind.Api.model;

import java.util.List;

/**
 * The choices of the choose-gift screen: identities with their personalities, and the extra
 * filters (age, occasion, sex, star sign). Each choice remembers whether the user ticked it.
 */
public class ChooseGiftItems {

    private List<ShenFen> shen_fen_to_ge_xin;
    private BuChong bu_chong;

    public List<ShenFen> getShen_fen_to_ge_xin() {
        return shen_fen_to_ge_xin;
    }

    public void setShen_fen_to_ge_xin(List<ShenFen> shen_fen_to_ge_xin) {
        this.shen_fen_to_ge_xin = shen_fen_to_ge_xin;
    }

    public BuChong getBu_chong() {
        return bu_chong;
    }

    public void setBu_chong(BuChong bu_chong) {
        this.bu_chong = bu_chong;
    }

    /** An identity (e.g. a relation) with its picture and the personalities to pick from. */
    public static class ShenFen {

        private String name;
        private String img;
        private List<GeXin> ge_xin;

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public List<GeXin> getGe_xin() {
            return ge_xin;
        }
    }

    /** A personality of an identity. */
    public static class GeXin {

        private String name;

        public String getName() {
            return name;
        }
    }

    /** The extra filters. */
    public static class BuChong {

        private List<Items> age;
        private List<Items> chang_he;
        private List<Items> sex;
        private List<Items> xin_zhuo;

        public List<Items> getAge() {
            return age;
        }

        public List<Items> getChang_he() {
            return chang_he;
        }

        public List<Items> getSex() {
            return sex;
        }

        public List<Items> getXin_zhuo() {
            return xin_zhuo;
        }
    }

    /** One filter choice: shown name, value sent to the server, and whether it is ticked. */
    public static class Items {

        private String name;
        private String value;
        private boolean checked;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
