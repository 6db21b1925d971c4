/*
 * Binds a list of ContactModel rows to a ListView, and each inflated row keeps its child views in
 * a ContactViewHolder stored as the view's tag. setContacts swaps in the list. Every
 * notifyDataSetChanged, including the one setContacts makes, also calls the registered
 * ContactDataChangedListener so a screen can refresh controls that depend on the selection.
 * getView picks an avatar source for each row, then sets the name, selection mark, cloud icon and
 * birthday icon from the model. The selection queries read the isSelected flags of that same
 * shared list.
 */
package com.dorvevik.mind.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Gift.ContactModel;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.OverrideImageView.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter {
    /**
     * Optional, and null until setChangeListener is called; notifyDataSetChanged calls it after
     * the base class has notified its observers.
     */
    private ContactDataChangedListener listener;
    private Context context;
    /**
     * Shared list, kept as passed in; null until set, and getCount reports 0 while it is null.
     */
    private ArrayList<ContactModel> contacts;

    public interface ContactDataChangedListener {
        void onDataChanged();
    }

    /**
     * Keeps the row's child views so a recycled row skips the findViewById lookups; getView stores
     * it with setTag.
     */
    class ContactViewHolder {
        ImageView selectIcon;
        CircleImageView headImage;
        ImageView typeIcon;
        TextView nameText;
        TextView dateText;
        ImageView cloudIcon;
        TextView subNameText;
    }

    /**
     * Leaves contacts null, so the adapter shows no rows until setContacts is called.
     */
    public ContactAdapter(Context context) {
        this.context = context;
    }

    public ContactAdapter(Context context, ArrayList<ContactModel> contacts) {
        this.contacts = contacts;
        this.context = context;
    }

    public void setChangeListener(ContactDataChangedListener changeListener) {
        this.listener = changeListener;
    }

    public void setContacts(ArrayList<ContactModel> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    /**
     * Returns false for a null or empty list, so on an empty list it is not the opposite of
     * hasSelected. Otherwise it is true only when no non-null contact is selected, and it stops at
     * the first selected one.
     */
    public boolean isNoneSelected() {
        boolean none = false;
        if (this.contacts != null && this.contacts.size() != 0) {
            for (int i = 0; i < this.contacts.size(); i++) {
                if (this.contacts.get(i) != null && this.contacts.get(i).isSelected()) {
                    return none;
                }
            }
            none = true;
        }
        return none;
    }

    public boolean hasSelected() {
        return getSelectedCount() > 0;
    }

    /**
     * Counts selected contacts and skips null entries; returns 0 for a null or empty list.
     * Example: flags [true, false, true] give 2.
     */
    public int getSelectedCount() {
        int selected = 0;
        if (this.contacts == null || this.contacts.size() == 0) {
            return selected;
        }
        for (int i = 0; i < this.contacts.size(); i++) {
            if (this.contacts.get(i) != null && this.contacts.get(i).isSelected()) {
                selected++;
            }
        }
        return selected;
    }

    public int getCount() {
        return this.contacts == null ? 0 : this.contacts.size();
    }

    /**
     * Throws if contacts is null or the position is out of range; callers stay below getCount.
     */
    public Object getItem(int position) {
        return this.contacts.get(position);
    }

    /**
     * The row position doubles as the id.
     */
    public long getItemId(int id) {
        return (long) id;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ContactViewHolder();
            // Inflated without a parent, so the layout root's parameters are not resolved against
            // the ListView.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.gift_linkman_item, null);
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.is_sel);
            viewHolder.headImage = (CircleImageView) convertView.findViewById(R.id.image_head);
            viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.date);
            viewHolder.cloudIcon = (ImageView) convertView.findViewById(R.id.cloud);
            viewHolder.subNameText = (TextView) convertView.findViewById(R.id.sub_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }
        // Avatar: remote image, then the phone contact's photo, else the last letter of the name on a colour
        ImageLoader.getPicasso().cancelRequest(viewHolder.headImage);
        // The cancel above keeps a slow load started for a previously bound row from landing in
        // this recycled view. The letter is cleared here because only the fallback paths write it
        // again.
        viewHolder.subNameText.setText("");
        // Remote avatar branch, taken when the avatar string is non-empty; a fixed query suffix is
        // appended to the URL before loading.
        if (this.contacts.get(position).getAvatar() != null && this.contacts.get(position).getAvatar().length() > 0) {
            final ContactViewHolder viewHolder2 = viewHolder;
            final String name = this.contacts.get(position).getName();
            // The onError fallback runs later, from the image callback, and uses the name taken
            // when the row was bound.
            ImageLoader.getPicasso().load(this.contacts.get(position).getAvatar() + "?imageView2/2/w/300/h/300").into(viewHolder.headImage, new Callback() {
                public void onSuccess() {
                }

                public void onError() {
                    // The letter is the last character of the name, upper-cased: "alice" gives
                    // substring(4, 5) = "e", shown as "E". The name must be non-empty.
                    viewHolder2.subNameText.setText(name.substring(name.length() - 1, name.length()).toUpperCase());
                    // The background colour comes from AppUtils.getColorForText(name) and is
                    // applied as a plain ColorDrawable.
                    viewHolder2.headImage.setImageDrawable(new ColorDrawable(AppUtils.getColorForText(name)));
                }
            });
        } else if (!TextUtils.isEmpty(this.contacts.get(position).getContactId())) {
            // The code uses only whether this Data query for the contact id returns rows; it never
            // reads the projected column.
            Cursor mCursor = this.context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"data15"}, "contact_id = ?", new String[]{this.contacts.get(position).getContactId()}, null);
            if (mCursor == null || mCursor.getCount() <= 0) {
                if (mCursor != null) {
                    mCursor.close();
                }
                viewHolder.subNameText.setText(this.contacts.get(position).getName().substring(this.contacts.get(position).getName().length() - 1, this.contacts.get(position).getName().length()).toUpperCase());
                viewHolder.headImage.setImageDrawable(new ColorDrawable(AppUtils.getColorForText(this.contacts.get(position).getName())));
            } else {
                mCursor.moveToFirst();
                // The contact id must parse as a long, or Long.parseLong throws
                // NumberFormatException. A null photo stream makes decodeStream return null, which
                // falls back to the letter below.
                InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(this.context.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(this.contacts.get(position).getContactId())));
                Bitmap mBitmap = BitmapFactory.decodeStream(photo);
                if (photo != null) {
                    try {
                        // Errors on close are ignored, because the bitmap has already been
                        // decoded.
                        photo.close();
                    } catch (IOException e) {
                    }
                }
                // A stream that decodes to nothing gets the same letter-on-colour avatar as the
                // case where the query finds no rows.
                if (mBitmap != null) {
                    viewHolder.headImage.setImageBitmap(mBitmap);
                } else {
                    viewHolder.subNameText.setText(this.contacts.get(position).getName().substring(this.contacts.get(position).getName().length() - 1, this.contacts.get(position).getName().length()).toUpperCase());
                    viewHolder.headImage.setImageDrawable(new ColorDrawable(AppUtils.getColorForText(this.contacts.get(position).getName())));
                }
                mCursor.close();
            }
        } else {
            // With no avatar and no contact id, the row shows the letter-on-colour avatar.
            viewHolder.subNameText.setText(this.contacts.get(position).getName().substring(this.contacts.get(position).getName().length() - 1, this.contacts.get(position).getName().length()).toUpperCase());
            viewHolder.headImage.setImageDrawable(new ColorDrawable(AppUtils.getColorForText(this.contacts.get(position).getName())));
        }
        viewHolder.nameText.setText(this.contacts.get(position).getName());
        // Set on every bind so a recycled row never keeps another contact's selection mark.
        if (this.contacts.get(position).isSelected()) {
            viewHolder.selectIcon.setImageResource(R.mipmap.sel);
        } else {
            viewHolder.selectIcon.setImageResource(R.mipmap.issel);
        }
        // Tag 1 shows the cloud icon and every other value hides it.
        if (this.contacts.get(position).getTag() == 1) {
            viewHolder.cloudIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cloudIcon.setVisibility(View.GONE);
        }
        // Birthday types 1 and 2 both show the birthday text but use different calendar icons. Any
        // other type clears both the text and the icon, so recycled rows show nothing stale.
        if (this.contacts.get(position).getBirthdayType() == 1) {
            viewHolder.dateText.setText(this.contacts.get(position).getBirthday());
            viewHolder.typeIcon.setImageResource(R.mipmap.icon_calendar);
        } else if (this.contacts.get(position).getBirthdayType() == 2) {
            viewHolder.dateText.setText(this.contacts.get(position).getBirthday());
            viewHolder.typeIcon.setImageResource(R.mipmap.icon_calendar_nular);
        } else {
            viewHolder.dateText.setText("");
            viewHolder.typeIcon.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Runs both for setContacts and for outside calls, so the listener fires on every data
     * refresh, after the base class has notified its observers.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (this.listener != null) {
            this.listener.onDataChanged();
        }
    }
}
