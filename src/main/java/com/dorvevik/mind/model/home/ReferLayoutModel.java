/*
 * Builds a two-level category layout from JSON and carries it between Android components as a
 * Parcelable. parseReferLayoutFromJsonArray makes one top-level model per usable array element,
 * giving it a class, a title pair and an ad map. It then attaches a list of child models that hold
 * links, an image, a size and two parsed colors. sunItemcount later derives itemCount for a
 * top-level model from its child count and its moreIsOpen flag. writeToParcel and the Parcel
 * constructor must write and read the same fields in the same order.
 */
package com.dorvevik.mind.model.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferLayoutModel implements Parcelable{

    private  String  className;
    private  String  titleName;        //一级分类 名称
    private  String  titleEnglishName;			//一级分类 英文名称
    private  String  href;
    private  String  goodsHref;
    private  String articleHref;
    private  String   src;
    private  String  title;
    private  String  name;
    private  int  width;
    private  int  height;
    private int fontColor; //二级分类文字颜色
    private int bgColor;  //二级分类背景色
    private ArrayList<ReferLayoutModel> childrenList; // 二级分类列表
    /**
     * Maps each ad image src to its href; since src is the key, two ads with the same image keep
     * only the later link.
     */
    private HashMap<String, String> ad;

    /**
     * The parser sets neither of these: moreIsOpen is changed by callers through its setter, and
     * itemCount is computed by sunItemcount.
     */
    private boolean moreIsOpen;
    private int itemCount;

    /**
     * Returns null for a null or empty array, and also when any exception escapes the loop, so one
     * bad value voids the whole result instead of just its entry. Top-level elements are skipped
     * when they are not objects, lack attributes, have no children array or end up with no valid
     * child. For example, three elements where one has an empty children array give a list of two.
     * Once the loop finishes, the result may be empty but is not null.
     */
    public  static  ArrayList<ReferLayoutModel>  parseReferLayoutFromJsonArray(JSONArray  array){
        if (array == null || array.length() == 0) {
            return  null;
        }
        try{
            ArrayList<ReferLayoutModel>  aLists = new ArrayList<ReferLayoutModel>();

            for(int  i=0;i<array.length();i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }
                ReferLayoutModel  referLayoutModel =  new ReferLayoutModel();
                // 分类对象
                JSONObject jsonLevelOne = jsonObject.optJSONObject("attributes");
                if (jsonLevelOne == null) {
                    continue;
                }
                referLayoutModel.setClassName(jsonLevelOne.optString("class"));


                // 分类名称
                 JSONArray jsonTitle=jsonLevelOne.optJSONArray("title");
                // Titles are only taken when the array holds exactly one entry; zero or two
                // entries leave both names null.
                if (jsonTitle != null && jsonTitle.length() == 1) {
                    JSONObject jsonTitleN = jsonTitle.optJSONObject(0);
                    if (jsonTitleN != null) {
                        String nameStr = jsonTitleN.optString("name");
                        String english_name = jsonTitleN.optString("English_name");
                        referLayoutModel.setTitleName(nameStr);
                        referLayoutModel.setTitleEnglishName(english_name);
                    }
                }


                // 解析图片
                JSONArray  adArray = jsonObject.optJSONArray("ad");

                HashMap<String, String> imgMap = null;
                if (adArray != null && adArray.length() > 0) {
                    imgMap = new HashMap<>();
                    for (int j = 0; j < adArray.length(); j++) {
                        JSONObject adImageLevel = adArray.optJSONObject(j);
                        if (adImageLevel == null) {
                            continue;
                        }
                        JSONObject adImageLevelT = adImageLevel.optJSONObject("attributes");
                        if(adImageLevelT != null){
                            String  src = adImageLevelT.optString("src");
                            String href = adImageLevelT.optString("href");
                            imgMap.put(src, href);
                        }
                    }
                }

                // The map is only set when at least one ad had attributes, so getAd() stays null
                // for a category without usable ads rather than holding an empty map.
                if (imgMap != null&&imgMap.size()>0) {
                    referLayoutModel.setAd(imgMap);
                }

                // 二级分类
                JSONArray  jsonTwoArray = jsonObject.optJSONArray("children");
                if (jsonTwoArray == null || jsonTwoArray.length() ==0 ) {
                    continue;
                }

                ArrayList<ReferLayoutModel> array2 = new ArrayList<ReferLayoutModel>();

                for (int k = 0; k < jsonTwoArray.length(); k++) {
                    ReferLayoutModel   referLayoutModelTwo = new ReferLayoutModel();

                    JSONObject jsonTwo = jsonTwoArray.optJSONObject(k);
                    if (jsonTwo == null) {
                        continue;
                    }

                    JSONObject  jsonTwoL = jsonTwo.optJSONObject("attributes");
                    if (jsonTwoL == null) {
                        continue;
                    }


                    // All values come from optString and optInt, so missing keys give empty
                    // strings, or 0 for width and height, instead of failing.
                    String href = jsonTwoL.optString("href");
                    String goods = jsonTwoL.optString("goods");
                    String article = jsonTwoL.optString("article");

                    String src = jsonTwoL.optString("src");
                    String title = jsonTwoL.optString("title");
                    int width = jsonTwoL.optInt("width");
                    int height = jsonTwoL.optInt("height");

                    Logger.debug("------"+jsonTwoL.optString("bg_color"));
                    Logger.debug("------" + jsonTwoL.optString("font_color"));

                    // The raw values are prefixed with '#' before parsing, so the JSON values are
                    // read as color digits without the hash.
                    referLayoutModelTwo.setBgColor(AppUtils.parseColor("#"+jsonTwoL.optString("bg_color")));
                    referLayoutModelTwo.setFontColor(AppUtils.parseColor("#"+jsonTwoL.optString("font_color")));

                    referLayoutModelTwo.setHref(href);
                    referLayoutModelTwo.setGoodsHref(goods);
                    referLayoutModelTwo.setArticleHref(article);
                    referLayoutModelTwo.setSrc(src);
                    referLayoutModelTwo.setTitle(title);
                    referLayoutModelTwo.setWidth(width);
                    referLayoutModelTwo.setHeight(height);

                    array2.add(referLayoutModelTwo);

                }

                       // A child loop that skipped every element leaves this list empty, and the
                       // parent is then dropped too, so every returned category has at least one
                       // child.
                       if(array2.size()==0){
                           continue;
                       }


                referLayoutModel.setChildrenList(array2);

                aLists.add(referLayoutModel);

            }

            return aLists;

        }catch (Exception e){
            // 解析失败时返回 null
        }


        return null;
    }

    /**
     * Needs a non-null children list, which every model returned by the parser has. Up to six
     * children give one item per child plus one, e.g. 4 gives 5. Above six, a closed model gets a
     * fixed 5, and an open one gets half the children rounded up plus 2. For example, 8 gives
     * 2+4=6 and 7 gives 3+3=6, since integer division drops the half.
     */
    public static void sunItemcount(ReferLayoutModel referlayoutmodel){


         if(  referlayoutmodel.getChildrenList().size()>6){

             if( referlayoutmodel.isMoreIsOpen()){
                 int    count ;
                 if( referlayoutmodel.getChildrenList().size()%2==0){
                   count=2+ referlayoutmodel.getChildrenList().size()/2;
                 }else{
                     count=3+ referlayoutmodel.getChildrenList().size()/2;
                 }

                 referlayoutmodel.setItemCount(count);

             }else{
                 referlayoutmodel.setItemCount(5);
             }

         }else{
             referlayoutmodel.setItemCount( referlayoutmodel.getChildrenList().size()+1);
         }

    }

    public  HashMap<String, String> getAd() {
        return ad;
    }

    public  void setAd(HashMap<String, String> ad) {
        this.ad = ad;
    }

    public  String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public  String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getTitleEnglishName() {
        return titleEnglishName;
    }

    public void setTitleEnglishName(String titleEnglishName) {
        this.titleEnglishName = titleEnglishName;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getGoodsHref() {
        return goodsHref;
    }

    public void setGoodsHref(String goodsHref) {
        this.goodsHref = goodsHref;
    }

    public String getArticleHref() {
        return articleHref;
    }

    public void setArticleHref(String articleHref) {
        this.articleHref = articleHref;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public ArrayList<ReferLayoutModel> getChildrenList() {
        return childrenList;
    }

    public void setChildrenList(ArrayList<ReferLayoutModel> childrenList) {
        this.childrenList = childrenList;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public boolean isMoreIsOpen() {
        return moreIsOpen;
    }

    public void setMoreIsOpen(boolean moreIsOpen) {
        this.moreIsOpen = moreIsOpen;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }



    public ReferLayoutModel() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either side alone
     * shifts every later value. The children list is rebuilt recursively through CREATOR, and the
     * ad map comes back via Java serialization.
     */
    protected ReferLayoutModel(Parcel in) {
        className = in.readString();
        titleName = in.readString();
        titleEnglishName = in.readString();
        href = in.readString();
        goodsHref = in.readString();
        articleHref = in.readString();
        src = in.readString();
        title = in.readString();
        name = in.readString();
        width = in.readInt();
        height = in.readInt();
        fontColor = in.readInt();
        bgColor = in.readInt();
        childrenList = in.createTypedArrayList(ReferLayoutModel.CREATOR);
        ad = (HashMap<String,String>) in.readSerializable();
        // The boolean travels as a byte, 1 for true and 0 for false.
        moreIsOpen = in.readByte() != 0;
        itemCount = in.readInt();
    }

    public static final Creator<ReferLayoutModel> CREATOR = new Creator<ReferLayoutModel>() {
        @Override
        public ReferLayoutModel createFromParcel(Parcel in) {
            // Used for both top-level and child models, since children are the same type.
            return new ReferLayoutModel(in);
        }

        @Override
        public ReferLayoutModel[] newArray(int size) {
            return new ReferLayoutModel[size];
        }
    };

    /**
     * Prints the ad map first and then every child through its own toString, so the output grows
     * with the whole tree.
     */
    @Override
    public String toString() {
        return "ReferLayoutModel{" +
		        "ad=" + ad +
                ", className='" + className + '\'' +
                ", titleName='" + titleName + '\'' +
		        ", titleEnglishName='" + titleEnglishName + '\'' +
                ", href='" + href + '\'' +
		        ", goodsHref='" + goodsHref + '\'' +
		        ", articleHref='" + articleHref + '\'' +
                ", src='" + src + '\'' +
                ", title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", fontColor=" + fontColor +
                ", bgColor=" + bgColor +
                ", childrenList=" + childrenList +
		        ", moreIsOpen=" + moreIsOpen +
		        ", itemCount=" + itemCount +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(className);
        dest.writeString(titleName);
        dest.writeString(titleEnglishName);
        dest.writeString(href);
        dest.writeString(goodsHref);
        dest.writeString(articleHref);
        dest.writeString(src);
        dest.writeString(title);
        dest.writeString(name);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(fontColor);
        dest.writeInt(bgColor);
        // Each child is written with its own writeToParcel, matching createTypedArrayList on the
        // read side.
        dest.writeTypedList(childrenList);
        dest.writeSerializable(ad);
        dest.writeByte((byte) (moreIsOpen ? 1 : 0));
        dest.writeInt(itemCount);
    }
}
