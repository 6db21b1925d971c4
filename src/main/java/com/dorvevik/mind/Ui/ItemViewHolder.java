/*
 * Holds the views of one list row (name, price and count text, icon, badge and its layout,
 * container) so a binder can store them once and reach them again later. It builds on
 * CollapsibleViewHolder. Every field starts null and is filled only through its setter.
 */
package com.dorvevik.mind.Ui;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.widget.BadgeView;
import com.dorvevik.mind.widget.adapter.CollapsibleViewHolder;

public class ItemViewHolder extends CollapsibleViewHolder {

    /**
     * These three text views and the icon are public and also returned by getters, so callers may
     * read them either way. Each stays null until its setter runs.
     */
    public TextView nameView, priceView, countView;
    public ImageView icon;
    private ViewGroup container;
    private BadgeView badge;
    /** The layout that holds the badge. */
    private RelativeLayout badgeLayout;

    public BadgeView getBadge() {
        return badge;
    }


    public void setIcon(ImageView icon) {
        this.icon = icon;
    }


    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setNameView(TextView nameView) {
        this.nameView = nameView;
    }

    public void setBadge(BadgeView badge) {
        this.badge = badge;
    }

    public void setBadgeLayout(RelativeLayout badgeLayout) {
        this.badgeLayout = badgeLayout;
    }


    public TextView getNameView() {
        return nameView;
    }

    public void setPriceView(TextView priceView) {
        this.priceView = priceView;
    }

    public TextView getPriceView() {
        return priceView;
    }

    public void setCountView(TextView countView) {
        this.countView = countView;
    }

    public TextView getCountView() {
        return countView;
    }

    public ImageView getIcon() {
        return icon;
    }
}
