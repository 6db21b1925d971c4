package com.dorvevik.mind;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorvevik.mind.api.ShippingInfo;
import com.dorvevik.mind.entity.CartItem3;
import com.dorvevik.mind.entity.DeliveryGroup;
import com.dorvevik.mind.entity.ItemGroup;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.view.CountdownView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The goods of the cart, grouped by the store that sends them. In the cart
 * (ShoppingCarActivity, an ExpandableListView) each goods has a tick that chooses it for the
 * order, a tap opens its edit dialog and a long press offers delete / move to favourites; in the
 * order (NewShoppingCarOrderActivity, a plain list) each row is a delivery group with its goods
 * and the shipping chosen for it (getShippingMap, keyed by group id).
 */
public class CartAdapter extends BaseExpandableListAdapter implements ListAdapter {

    private final Activity activity;
    private final ArrayList<CartItem3> items = new ArrayList<CartItem3>();
    /** The order's delivery groups, when setData was given groups. */
    private final ArrayList<ItemGroup> itemGroups = new ArrayList<ItemGroup>();
    /** The cart's goods by store, rebuilt by refreshGroups. */
    private final ArrayList<ArrayList<CartItem3>> storeGroups = new ArrayList<ArrayList<CartItem3>>();
    private final Set<CartItem3> unselected = Collections.newSetFromMap(new IdentityHashMap<CartItem3, Boolean>());
    private final HashMap<String, ShippingInfo> shippingMap = new HashMap<String, ShippingInfo>();
    /** The countdown of a limited-time discount, once the cart has one. */
    private CountdownView countdownView;

    public CartAdapter(Activity activity) {
        this.activity = activity;
    }

    /** The cart's goods (CartItem3) or the order's delivery groups (ItemGroup). */
    public void setData(ArrayList data) {
        items.clear();
        itemGroups.clear();
        if (data != null) {
            for (Object o : data) {
                if (o instanceof ItemGroup) {
                    itemGroups.add((ItemGroup) o);
                    if (((ItemGroup) o).getItems() != null) {
                        items.addAll(((ItemGroup) o).getItems());
                    }
                } else if (o instanceof CartItem3) {
                    items.add((CartItem3) o);
                }
            }
        }
        unselected.retainAll(items);
        refreshGroups();
    }

    /** Groups the goods by their store again. */
    public void refreshGroups() {
        LinkedHashMap<String, ArrayList<CartItem3>> byStore = new LinkedHashMap<String, ArrayList<CartItem3>>();
        for (CartItem3 item : items) {
            String store = item.getStoreId() == null ? "" : item.getStoreId();
            ArrayList<CartItem3> group = byStore.get(store);
            if (group == null) {
                group = new ArrayList<CartItem3>();
                byStore.put(store, group);
            }
            group.add(item);
        }
        storeGroups.clear();
        storeGroups.addAll(byStore.values());
        notifyDataSetChanged();
    }

    public ArrayList<CartItem3> getAllItems() {
        return new ArrayList<CartItem3>(items);
    }

    public ArrayList<CartItem3> getSelectedItems() {
        ArrayList<CartItem3> selected = new ArrayList<CartItem3>();
        for (CartItem3 item : items) {
            if (!unselected.contains(item)) {
                selected.add(item);
            }
        }
        return selected;
    }

    public boolean isAllSelected() {
        return !items.isEmpty() && unselected.isEmpty();
    }

    public void setAllSelected(boolean selected) {
        unselected.clear();
        if (!selected) {
            unselected.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setSelected(CartItem3 item, boolean selected) {
        if (selected) {
            unselected.remove(item);
        } else {
            unselected.add(item);
        }
        notifyDataSetChanged();
    }

    /** Takes goods out of the cart. */
    public void removeItems(ArrayList<CartItem3> removed) {
        for (CartItem3 item : removed) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i) == item) {
                    items.remove(i);
                }
            }
            unselected.remove(item);
        }
        refreshGroups();
    }

    public CartItem3 findItem(Integer id) {
        for (CartItem3 item : items) {
            if (id != null && item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public ArrayList<ItemGroup> getGroups() {
        return itemGroups;
    }

    public HashMap<String, ShippingInfo> getShippingMap() {
        return shippingMap;
    }

    /** The delivery chosen for each group so far. */
    public ArrayList<DeliveryGroup> getDeliveryGroups() {
        ArrayList<DeliveryGroup> groups = new ArrayList<DeliveryGroup>();
        for (ShippingInfo info : shippingMap.values()) {
            if (info != null && info.getDeliveryGroup() != null) {
                groups.add(info.getDeliveryGroup());
            }
        }
        return groups;
    }

    /** The chosen goods as the freight request wants them: goods, sku and quantity. */
    public JSONArray getFreightParams() {
        JSONArray params = new JSONArray();
        for (CartItem3 item : getSelectedItems()) {
            try {
                JSONObject o = new JSONObject();
                o.put("goods_id", item.getGoodsId());
                o.put("sku_id", item.getSkuId());
                o.put("num", item.getNum() != null ? item.getNum() : item.getQuantity());
                params.put(o);
            } catch (Exception e) {
            }
        }
        return params;
    }

    public CountdownView getCountdownView() {
        return countdownView;
    }

    public void setCountdownView(CountdownView countdownView) {
        this.countdownView = countdownView;
    }

    static String describe(CartItem3 item) {
        int num = item.getNum() != null ? item.getNum() : item.getQuantity();
        return item.getName() + (StringUtils.isEmpty(item.getSpec()) ? "" : "（" + item.getSpec() + "）")
                + "  ¥" + StringUtils.formatMoney(item.getPrice()) + " x" + num;
    }

    // ---- the cart: ExpandableListView ----

    @Override
    public int getGroupCount() {
        return storeGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return storeGroups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return storeGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return storeGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView title = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        title.setPadding(24, 16, 24, 8);
        title.setTextColor(Color.DKGRAY);
        ArrayList<CartItem3> group = storeGroups.get(groupPosition);
        String label = group.isEmpty() ? null : group.get(0).getLabel();
        title.setText(StringUtils.isEmpty(label) ? "商品" : label);
        return title;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        final CartItem3 item = storeGroups.get(groupPosition).get(childPosition);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(24, 8, 24, 8);
        CheckBox check = new CheckBox(activity);
        check.setChecked(!unselected.contains(item));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSelected(item, isChecked);
                if (activity instanceof ShoppingCarActivity) {
                    ((ShoppingCarActivity) activity).onSelectionChanged();
                }
            }
        });
        row.addView(check);
        TextView text = new TextView(activity);
        text.setText(describe(item));
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof ShoppingCarActivity) {
                    ((ShoppingCarActivity) activity).showEditDialog(item);
                }
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (activity instanceof ShoppingCarActivity) {
                    ((ShoppingCarActivity) activity).onItemLongPressed(item);
                    return true;
                }
                return false;
            }
        });
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // ---- the order: a plain list of delivery groups ----

    @Override
    public int getCount() {
        return itemGroups.isEmpty() ? storeGroups.size() : itemGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return itemGroups.isEmpty() ? storeGroups.get(position) : itemGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        text.setPadding(24, 16, 24, 16);
        ArrayList<CartItem3> goods;
        String groupId = null;
        if (itemGroups.isEmpty()) {
            goods = storeGroups.get(position);
        } else {
            ItemGroup group = itemGroups.get(position);
            goods = group.getItems() != null ? group.getItems() : new ArrayList<CartItem3>();
            groupId = group.getGroupId();
        }
        StringBuilder sb = new StringBuilder();
        for (CartItem3 item : goods) {
            if (unselected.contains(item)) {
                continue;
            }
            sb.append(sb.length() > 0 ? "\n" : "").append(describe(item));
        }
        ShippingInfo shipping = groupId == null ? null : shippingMap.get(groupId);
        if (shipping != null && shipping.getDeliveryGroup() != null) {
            sb.append("\n配送费：¥").append(StringUtils.formatMoney(shipping.getDeliveryGroup().getFee()));
        }
        text.setText(sb);
        return text;
    }
}
