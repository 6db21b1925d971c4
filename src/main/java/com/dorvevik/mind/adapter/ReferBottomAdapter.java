/*
 * Supplies list and grid adapters: the outer adapter shows the entries of a ReferLayoutModel's
 * children list from index four on, and nested static adapters cover a single-choice reason list,
 * two address lists, an image picker grid, an album folder list and a multi-choice reminder period
 * list. Each getView reuses a row through a holder kept in the view tag and rebinds data and click
 * handlers on every call, because a recycled row still shows another position's state. Click
 * handlers that change selection first update the adapter's own state and call
 * notifyDataSetChanged, then pass the view, position and data to a listener set by the owner. The
 * folder adapter reads the static AlbumActivity.contentList, and the period adapter keeps its
 * checked flags in a static array shared by every instance.
 */
package com.dorvevik.mind.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.UserCenter.OnItemChildClickListener;
import com.dorvevik.mind.Ui.UserCenter.activity.AlbumActivity;
import com.dorvevik.mind.dao.DBAddress;
import com.dorvevik.mind.model.home.ReferLayoutModel;
import com.dorvevik.mind.model.updataImage.ImageBucket;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.updataImage.BitmapCache;
import com.dorvevik.mind.widget.updataImage.SelectedImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows are built from referModel's children list, with list position p showing child p + 4, so the
 * first four children never appear in this adapter.
 */
public class ReferBottomAdapter extends BaseAdapter {

    /**
     * Used only to inflate row layouts in getView.
     */
    Context context;


    /**
     * Source of the children list; getCount and getView read it on every call, so it must be set
     * before the list is shown.
     */
    ReferLayoutModel referModel;


    // Lists the children after the first four.
    @Override
    public int getCount() {
        // Size 6 gives 2 rows, for children 4 and 5; size 3 gives 0 rather than -1, and size 4
        // also gives 0.
        return referModel.getChildrenList().size()<4?0:referModel.getChildrenList().size()-4;
    }

    @Override
    public Object getItem(int position) {
        // Returns the index into the children list as an Integer, not the child itself: position 0
        // gives 4.
        return position+4;
    }

    @Override
    public long getItemId(int position) {
        return position+4;
    }

    /**
     * Caches a row's two views so a recycled row skips findViewById.
     */
    private class ReferItemHolder {
        TextView titleText;
        LinearLayout layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReferItemHolder holder;
        // A fresh row is inflated and its holder stored as the tag; a recycled row reuses the
        // holder, and every field below is rebound because it still shows the old position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_fra_refer_item_bottom, null);
            holder = new ReferItemHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            holder.titleText = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else{
            holder = (ReferItemHolder) convertView.getTag();
        }

        // The same +4 offset as getCount keeps positions in range: with 6 children, position 1
        // reads child 5.
        holder.titleText.setText(referModel.getChildrenList().get(position+4).getTitle());
        holder.titleText.setTextColor(referModel.getChildrenList().get(position+4).getFontColor());

        // A new drawable is made on each bind so rows never share one background; the 3-pixel
        // corner radius and the child's bgColor give the rounded fill.
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setCornerRadius(3f);
        myGrad.setColor(referModel.getChildrenList().get(position+4).getBgColor());
        holder.layout.setBackgroundDrawable(myGrad);

        return convertView;
    }





    /**
     * Single-choice list of strings. checkedMap keys each string to its checked flag, so duplicate
     * strings share one entry and one flag, and getCount returns the number of distinct strings.
     */
    public static class ServiceReasonAdapter extends BaseAdapter {

        private HashMap<String, Boolean> checkedMap = new HashMap<String, Boolean>();
        private String[] items;

        private OnItemChildClickListener listener;

        /**
         * With a null array, items stays null and the map stays empty, so the list shows no rows.
         * For each string, the put of true at index 0 is followed by a put of false for the same
         * key, so every entry starts unchecked.
         */
        public ServiceReasonAdapter(String[] items) {
            if (items != null) {
                this.items = items;
                for (int i = 0; i < items.length; i++) {
                    if (i == 0) {
                        checkedMap.put(items[i], true);
                    }
                    checkedMap.put(items[i], false);
                }
            }
        }

        /**
         * Clears every flag except the one whose text equals items[position]. Because matching is
         * by text, equal strings at other positions are checked too. The list is then refreshed so
         * the icons redraw.
         */
        private void selectPosition(int position) {
            String[] tempItems = items;
            for (String temp : tempItems) {
                if (temp.equals(items[position])) {
                    checkedMap.put(temp, true);
                } else {
                    checkedMap.put(temp, false);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * A null argument is ignored and the earlier listener is kept. Without any listener, row
         * clicks do nothing at all, not even select.
         */
        public void setListener(OnItemChildClickListener listener) {
            if (listener != null) {
                this.listener = listener;
            }
        }

        /**
         * Checks the entry whose text equals value and clears the rest, so a value not in items
         * clears every flag. The refresh happens even when items is null.
         */
        public void selectValue(String value) {
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    if (items[i].equals(value)) {
                        checkedMap.put(items[i], true);
                    } else {
                        checkedMap.put(items[i], false);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return checkedMap.size();
        }

        @Override
        public Object getItem(int i) {
            // Indexes the array by position; with duplicates, the array can be longer than
            // getCount.
            return items[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ReasonHolder holder;
            // Also reinflates when the passed view has no tag, so a view without a ReasonHolder is
            // never cast.
            if (view == null || view.getTag() == null) {
                holder = new ReasonHolder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_service_reason_item, null);
                holder.icon = (ImageView) view.findViewById(R.id.iv_service_reason_item);
                holder.container = (LinearLayout) view.findViewById(R.id.service_reason_item_ll);
                holder.title = (TextView) view.findViewById(R.id.tv_service_reason_item);
                // The AppUtils typeface is applied once per inflated row, not on reuse.
                holder.title.setTypeface(AppUtils.getTypeface(viewGroup.getContext()));
                view.setTag(holder);
            } else {
                holder = (ReasonHolder) view.getTag();
            }

            final String item = items[position];
            holder.title.setText(item);
            // Unboxes the map value; after construction every item string has an entry, so the
            // lookup finds it.
            if (checkedMap.get(item)) {
                holder.icon.setBackgroundResource(R.mipmap.btn_choose_order_pressed);
            } else {
                holder.icon.setBackgroundResource(R.mipmap.btn_choose_order_empty);
            }

            // The handler is replaced on every bind so it captures this call's position and item.
            // selectPosition runs before the listener, so the checked state and redraw are already
            // updated when the listener is called.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        selectPosition(position);
                        listener.onItemChildClick(view, position, item);
                    }
                }
            });

            return view;
        }

        class ReasonHolder {
            private ImageView icon;
            private TextView title;
            private LinearLayout container;
        }

    }

    /**
     * Address list with edit, delete and set-default actions. setAddresses must run before the
     * list is measured, since getCount reads addresses directly.
     */
    public static class AddressAdapter extends BaseAdapter {

        private List<DBAddress> addresses;

        private OnItemChildClickListener editListener;
        private OnItemChildClickListener deleteListener;
        private OnItemChildClickListener defaultListener;

        /**
         * Uses isDefault 1 for the default row and 2 for the others: every address is set to 2,
         * then the clicked one to 1. These changes land on the DBAddress objects in the list
         * passed to setAddresses, because that list is stored by reference.
         */
        private void selectDefault(int position) {
            for (DBAddress address : addresses) {
                address.setIsDefault(2);
            }
            addresses.get(position).setIsDefault(1);
            notifyDataSetChanged();
        }

        public void setDefaultListener(OnItemChildClickListener defaultListener) {
            this.defaultListener = defaultListener;
        }

        /**
         * A null list becomes an empty list, so getCount returns 0 instead of failing.
         */
        public void setAddresses(List<DBAddress> addresses) {
            if (addresses != null) {
                this.addresses = addresses;
            } else {
                this.addresses = new ArrayList<>();
            }
            notifyDataSetChanged();
        }

        public void setEditListener(OnItemChildClickListener editListener) {
            this.editListener = editListener;
        }

        public void setDeleteListener(OnItemChildClickListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int i) {
            return addresses.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            AddressHolder holder;
            if (view == null || view.getTag() == null) {
                holder = new AddressHolder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_address_item, null);
                // Applies the app typeface to the whole inflated row once, at inflation.
                AppUtils.applyTypeface(viewGroup.getContext(), (ViewGroup) view);

                holder.name = (TextView) view.findViewById(R.id.tv_address_item_name);
                holder.phone = (TextView) view.findViewById(R.id.tv_address_item_phone);
                holder.location = (TextView) view.findViewById(R.id.tv_address_item_local);
                holder.editButton = (TextView) view.findViewById(R.id.tv_address_edit);
                holder.deleteButton = (TextView) view.findViewById(R.id.tv_address_delete);
                holder.defaultIcon = (ImageView) view.findViewById(R.id.iv_address_default);
                view.setTag(holder);
            } else {
                holder = (AddressHolder) view.getTag();
            }

            final DBAddress address = addresses.get(position);

            holder.name.setText(address.getName());
            holder.phone.setText(address.getMobile());
            // Parts are joined with no separator; under Java string concatenation, a null part
            // appears as the text null.
            String addressString = address.getProvince() + address.getCity() + address.getArea() + address.getAddress();
            holder.location.setText(addressString);

            // A null getIsDefault counts as not default. The default row's icon is disabled, so
            // clicking it does not fire the handler below again; the other rows keep an enabled
            // empty icon.
            if (address.getIsDefault() != null && address.getIsDefault().intValue() == 1) {
                holder.defaultIcon.setEnabled(false);
                holder.defaultIcon.setBackgroundResource(R.mipmap.coupon_sel);
            } else {
                holder.defaultIcon.setEnabled(true);
                holder.defaultIcon.setBackgroundResource(R.mipmap.btn_choose_order_empty);
            }

            // Each bind rebinds the handlers to this position and address. The default handler
            // marks the row locally and refreshes before telling the listener. Edit and delete
            // only forward the click, so any change to the list is left to their listeners.
            holder.defaultIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (defaultListener != null) {
                        selectDefault(position);
                        defaultListener.onItemChildClick(view, position, address);
                    }
                }
            });

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editListener != null) {
                        editListener.onItemChildClick(view, position, address);
                    }
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteListener != null) {
                        deleteListener.onItemChildClick(view, position, address);
                    }
                }
            });


            return view;
        }

        class AddressHolder {
            TextView name;
            TextView phone;
            TextView location;
            TextView editButton;
            TextView deleteButton;
            ImageView defaultIcon;
        }
    }

    /**
     * Address chooser. A row without an id shows its isDefault flag; a row with an id is checked
     * when that id equals selectedId.
     */
    public static class ManagerAddressAdapter extends BaseAdapter {

        private List<DBAddress> addresses;
        /**
         * Zero means no id is chosen; rows whose id is 0 or null never compare against it.
         */
        private long selectedId = 0;

        private OnItemChildClickListener listener;

        public void selectDefault(int position) {
            for (DBAddress address : addresses) {
                address.setIsDefault(2);
            }
            addresses.get(position).setIsDefault(1);
            notifyDataSetChanged();
        }

        /**
         * Refreshes so the check marks follow the new id.
         */
        public void setSelectedId(long selectedId) {
            this.selectedId = selectedId;
            notifyDataSetChanged();
        }

        public void setListener(OnItemChildClickListener listener) {
            if (listener != null) {
                this.listener = listener;
            }
        }

        /**
         * Unlike AddressAdapter, this does not refresh the list, so the new data shows only after
         * notifyDataSetChanged, setSelectedId or selectDefault runs.
         */
        public void setAddresses(List<DBAddress> addresses) {
            if (addresses != null) {
                this.addresses = addresses;
            } else {
                this.addresses = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int i) {
            return addresses.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ManagerAddressHolder holder;
            if (view == null || view.getTag() == null) {
                holder = new ManagerAddressHolder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_manager_address_item, null);
                AppUtils.applyTypeface(viewGroup.getContext(), (ViewGroup) view);

                holder.nameText = (TextView) view.findViewById(R.id.tv_manager_address_item_name);
                holder.phoneText = (TextView) view.findViewById(R.id.tv_manager_address_item_phone);
                holder.addressText = (TextView) view.findViewById(R.id.tv_manager_address_item_address);
                holder.defaultText= (TextView) view.findViewById(R.id.tv_default);
                holder.checkBox = (CheckBox) view.findViewById(R.id.iv_manager_address_item);
                holder.itemLayout = (LinearLayout) view.findViewById(R.id.manager_address_item);
                view.setTag(holder);
            } else {
                holder = (ManagerAddressHolder) view.getTag();
            }

            final DBAddress address = addresses.get(position);

            holder.nameText.setText(address.getName());
            // The phone number is shown through AppUtils.maskPhone rather than as stored.
            holder.phoneText.setText(AppUtils.maskPhone(address.getMobile()));
            String addressString = address.getProvince() + address.getCity() + address.getArea() + address.getAddress();
            holder.addressText.setText(addressString);

            // Example: with selectedId 12, a row with id 12 is checked, a row with id 5 is not,
            // and a row with id 0 is checked only if its isDefault is 1.
            if (address.getId() == null || address.getId() == 0) {
                if (address.getIsDefault() != null && address.getIsDefault() == 1) {
                    holder.checkBox.setChecked(true);
                    holder.checkBox.setButtonDrawable(R.mipmap.coupon_sel);
                } else {
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setButtonDrawable(R.mipmap.btn_choose_order_empty);
                }
            } else {
                if (address.getId() == selectedId) {
                    holder.checkBox.setChecked(true);
                    holder.checkBox.setButtonDrawable(R.mipmap.coupon_sel);
                } else {
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setButtonDrawable(R.mipmap.btn_choose_order_empty);
                }
            }

            // The check box and the whole row run the same handler. selectDefault changes
            // isDefault, which moves the mark only for rows without an id. For rows with an id the
            // mark follows selectedId, so it moves only after setSelectedId is called.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        selectDefault(position);
                        listener.onItemChildClick(view, position, address);
                    }
                }
            });
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        selectDefault(position);
                        listener.onItemChildClick(view, position, address);
                    }
                }
            });


            return view;
        }

        class ManagerAddressHolder {
            private TextView nameText;
            private TextView phoneText;
            private TextView addressText;
            private TextView defaultText;
            private CheckBox checkBox;
            private LinearLayout itemLayout;
        }
    }


    /**
     * Image picker grid: items holds the images shown and selectedItems the ones marked chosen.
     * The adapter only reads selectedItems and reports toggle clicks to an ImageToggleListener.
     */
    public static class ImageGridAdapter extends BaseAdapter {
        private final String TAG = getClass().getSimpleName();
        private Context context;
        private BitmapCache bitmapCache;
        private ImageToggleListener listener;
        private ArrayList<SelectedImage> items;
        private ArrayList<SelectedImage> selectedItems;

        private DisplayMetrics metrics;

        /**
         * The context must be an Activity, because the constructor casts it to read the default
         * display's metrics; both lists are stored as passed.
         */
        public ImageGridAdapter(Context context, ArrayList<SelectedImage> items, ArrayList<SelectedImage> selectedItems) {
            this.context = context;
            bitmapCache = new BitmapCache();
            this.items = items;
            this.selectedItems = selectedItems;

            metrics = new DisplayMetrics();
            ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }

        public void setListener(ImageToggleListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every cell reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ImageHolder holder;
            if (view == null) {
                holder = new ImageHolder();

                // Inflating against the parent with attachToRoot false lets the layout's own size
                // parameters apply without adding the view to the grid.
                view = LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_imageview, viewGroup, false);
                holder.image = (ImageView) view.findViewById(R.id.image_view);
                holder.toggle = (ToggleButton) view.findViewById(R.id.toggle_button);
                holder.chooseButton = (Button) view.findViewById(R.id.choosedbt);
                view.setTag(holder);
            } else {
                holder = (ImageHolder) view.getTag();
            }

            // An index past the end of items, or a null list, falls back to the marker text. Any
            // path containing that marker shows the no-pictures image instead of loading a bitmap.
            String imagePath = (items != null && items.size() > i) ? items.get(i).imagePath : "camera_default";
            if (imagePath.contains("camera_default")) {
                holder.image.setImageResource(R.mipmap.plugin_camera_no_pictures);
            } else {
                SelectedImage smallImage = items.get(i);
                // The ImageView is tagged with the path before loading. The callback shows the
                // bitmap only when its path still equals this tag, so a late load for a cell since
                // rebound to another image is dropped.
                holder.image.setTag(smallImage.imagePath);
                bitmapCache.displayBmp(holder.image, smallImage.thumbnailPath, smallImage.imagePath, callback);
            }

            // Both tags carry the position; ToggleClickListener reads it back from the toggle at
            // click time.
            holder.toggle.setTag(i);
            holder.chooseButton.setTag(i);
            // A new listener on each bind ties the toggle to this cell's choose button.
            holder.toggle.setOnClickListener(new ToggleClickListener(holder.chooseButton));

            // The checked state and the choose button's visibility come from
            // selectedItems.contains, so they depend on how SelectedImage defines equality.
            if (selectedItems.contains(items.get(i))) {
                holder.toggle.setChecked(true);
                holder.chooseButton.setVisibility(View.VISIBLE);
            } else {
                holder.toggle.setChecked(false);
                holder.chooseButton.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Receives the path as params[0], as passed to displayBmp above, and compares it with the
         * view's tag.
         */
        private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
            @Override
            public void onImageLoaded(ImageView img, Bitmap resource, Object... params) {
                if (img != null && resource != null) {
                    String bmp_path = (String) params[0];
                    if (bmp_path != null && bmp_path.equals(img.getTag())) {
                        img.setImageBitmap(resource);
                    } else {
                        Log.e(TAG, "callback, bmp not match");
                    }
                } else {
                    Log.e(TAG, "callback, bmp null");
                }

            }
        };

        /**
         * Forwards toggle clicks with the new checked state; a CompoundButton flips its state
         * before it calls the click listener.
         */
        private class ToggleClickListener implements View.OnClickListener {
            Button chooseButton;

            public ToggleClickListener(Button chooseButton) {
                this.chooseButton = chooseButton;
            }

            @Override
            public void onClick(View v) {
                if (v instanceof ToggleButton) {
                    ToggleButton toggle = (ToggleButton) v;
                    int position = (Integer) toggle.getTag();
                    // Skips the call when no listener is set or when the tagged position is past
                    // the end of items.
                    if (items != null && listener != null && position < items.size()) {
                        listener.onToggle(toggle, position, toggle.isChecked(), chooseButton);
                    }
                }
            }
        }

        /**
         * The adapter changes neither selectedItems nor the button when a toggle is clicked. The
         * callback receives the toggle, its position, its new checked state and the cell's choose
         * button.
         */
        public interface ImageToggleListener {
            void onToggle(ToggleButton toggle, int position, boolean checked, Button chooseButton);
        }

        private class ImageHolder {
            public ImageView image;
            public ToggleButton toggle;
            public Button chooseButton;
        }
    }


    /**
     * Folder list whose rows come from the static AlbumActivity.contentList. That list must be
     * filled before the list is shown, and a change to it appears only after notifyDataSetChanged
     * here.
     */
    public static class AlbumFolderAdapter extends BaseAdapter {
        final   String              TAG         = getClass().getSimpleName();
        /**
         * Same path check as the grid's callback: the bitmap is shown only if params[0] still
         * equals the image view's tag.
         */
        BitmapCache.ImageCallback callback_2  = new BitmapCache.ImageCallback() {
            @Override
            public void onImageLoaded(ImageView img, Bitmap resource, Object... params) {
                if (img != null && resource != null) {
                    String bmp_path = (String)params[0];
                    if (bmp_path != null && bmp_path.equals(img.getTag())) {
                        img.setImageBitmap(resource);
                    }else{
                        Log.e(TAG, "callback, bmp not match");
                    }
                }else{
                    Log.e(TAG, "callback, bmp null");
                }
            }
        };
        private Context             context;
        BitmapCache                 bitmapCache = new BitmapCache();
        /**
         * holder is a single field rather than a local, so getView copies this row's chooseBack
         * into a local before the click handler below captures it.
         */
        FolderHolder                holder      = null;
        private FolderClickListener listener;

        public AlbumFolderAdapter(Context c){
            setContext(c);
        }

        /**
         * Casts the context to Activity, so a context that is not an Activity fails here; the
         * display metrics are read into a local.
         */
        public void setContext(Context c){
            this.context = c;

            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }

        public void setListener(FolderClickListener listener) {
            // A null argument is ignored and the earlier listener is kept.
            if(listener != null){
                this.listener = listener;
            }
        }

        /**
         * Receives the folder position and that row's chooseBack view.
         */
        public interface FolderClickListener{
            void onFolderClick(int position, ImageView chooseBack);
        }

        @Override
        public int getCount() {
            return AlbumActivity.contentList.size();
        }

        @Override
        public Object getItem(int position) {
            // Both item and id are just the position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                //获取布局
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.plugin_camera_select_folder, null);
                holder = new FolderHolder();
                //初始化各组件
                holder.background   = (ImageView)convertView.findViewById(R.id.file_back);
                holder.image        = (ImageView)convertView.findViewById(R.id.file_image);
                holder.chooseBack   = (ImageView)convertView.findViewById(R.id.choose_back);
                holder.name         = (TextView)convertView.findViewById(R.id.name);
                holder.count        = (TextView)convertView.findViewById(R.id.filenum);

                // The folder image is stretched to fill the view's bounds.
                holder.image.setAdjustViewBounds(true);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                convertView.setTag(holder);

            }else{
                holder = (FolderHolder)convertView.getTag();
            }
            //获取数据
            String firstImgPath = "android_hybrid_camera_default";
            // When imageList is null, the marker path remains, so the placeholder is shown while
            // the name and count keep whatever the reused row held. A non-null imageList needs at
            // least one entry, since get(0) is read.
            if (AlbumActivity.contentList.get(position).imageList != null) {
                firstImgPath = AlbumActivity.contentList.get(position).imageList.get(0).imagePath;
                holder.name.setText(AlbumActivity.contentList.get(position).bucketName);
                holder.count.setText(""+AlbumActivity.contentList.get(position).count);
            }
            // Example: a folder whose first image path contains the marker shows the placeholder
            // rather than loading that path.
            if(firstImgPath.contains("android_hybrid_camera_default")){
                holder.image.setImageResource(R.mipmap.plugin_camera_no_pictures);
            }else{
                ImageBucket.ImageItem firstImg = AlbumActivity.contentList.get(position).imageList.get(0);
                holder.image.setTag(firstImg.imagePath);
                // Tagging with the full path lets callback_2 drop bitmaps that arrive after the
                // row was rebound.
                bitmapCache.displayBmp(holder.image, firstImg.thumbnailPath, firstImg.imagePath, callback_2);
            }
            //为imageView设置单击事件
            final ImageView chooseBack = holder.chooseBack;
            // Only the folder image is clickable. The handler is reset on each bind to capture
            // this position and the local chooseBack.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onFolderClick(position, chooseBack);
                    }
                }
            });

            return convertView;
        }

        private class FolderHolder{
            public ImageView    background;
            public ImageView    image;
            public ImageView    chooseBack;
            public TextView     name;
            public TextView     count;
        }

    }

    /**
     * Multi-choice list of six fixed reminder periods. Position p maps to the day counts 0, 1, 3,
     * 7, 15 and 30, in that order, in both getSelectedPeriods and setPeriods.
     */
    public static class PeriodChoiceAdapter extends BaseAdapter {

        private static final String[] periodLabels = new String[]{"当天", "提前1天", "提前3天", "提前一周", "提前半个月", "提前一个月"};

        /**
         * Static, so every instance, including adapters created later, sees the same flags until
         * setPeriods replaces the array.
         */
        private static boolean[] selected = new boolean[]{false, false, false, false, false, false};
        private Context context;

        /**
         * Overwritten on every getView; it holds only the row currently being bound.
         */
        private PeriodHolder holder;

        /**
         * Stored by setPeriods; the flags are derived from it once, in that call.
         */
        private JSONArray periods;

        public PeriodChoiceAdapter(Context context) {
            this.context = context;
        }

        /**
         * Builds the day counts in ascending position order. With positions 2 and 5 checked the
         * result is [3, 30]; with none checked it is empty.
         */
        public List<Integer> getSelectedPeriods() {
            List<Integer> selectedPeriods = new ArrayList<>();
            if (selected[0]) {
                selectedPeriods.add(0);
            }
            if (selected[1]) {
                selectedPeriods.add(1);
            }
            if (selected[2]) {
                selectedPeriods.add(3);
            }
            if (selected[3]) {
                selectedPeriods.add(7);
            }
            if (selected[4]) {
                selectedPeriods.add(15);
            }
            if (selected[5]) {
                selectedPeriods.add(30);
            }
            return selectedPeriods;
        }

        /**
         * Flips one flag; position must be 0 to 5 or the array access throws. Rows have no click
         * handler of their own, so the owner calls this.
         */
        public void togglePeriod(int position) {
            selected[position] = !selected[position];
            notifyDataSetChanged();
        }

        public void setPeriods(JSONArray periods) {
            this.periods = periods;
            // Every flag is cleared first, so a null or empty array leaves nothing checked.
            selected = new boolean[]{false, false, false, false, false, false};
            if (this.periods != null) {
                for (int i = 0; i < this.periods.length(); i++) {
                    JSONObject period = this.periods.optJSONObject(i);
                    if (period != null) {
                        // optInt returns 0 when Period is missing or not a number, so such an
                        // object checks the first position. Values other than 0, 1, 3, 7, 15 and
                        // 30 are ignored, and a repeated value sets the same flag again.
                        switch (period.optInt("Period")) {
                            case 0:
                                selected[0] = true;
                                break;
                            case 1:
                                selected[1] = true;
                                break;
                            case 3:
                                selected[2] = true;
                                break;
                            case 7:
                                selected[3] = true;
                                break;
                            case 15:
                                selected[4] = true;
                                break;
                            case 30:
                                selected[5] = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return periodLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return periodLabels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_time, null);
                holder = new PeriodHolder();

                holder.check = (RadioButton) convertView.findViewById(R.id.item_notice_time_check);
                holder.label = (TextView) convertView.findViewById(R.id.item_notice_time_content);
                convertView.setTag(holder);
            } else {
                holder = (PeriodHolder) convertView.getTag();
            }

            holder.label.setText(periodLabels[position]);
            // The radio button only mirrors selected. It changes only through togglePeriod or
            // setPeriods and the refresh that each triggers.
            holder.check.setChecked(selected[position]);

            return convertView;
        }

        private class PeriodHolder {
            RadioButton check;
            TextView label;
        }

    }


}
