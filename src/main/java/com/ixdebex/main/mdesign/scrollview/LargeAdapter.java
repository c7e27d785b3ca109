/*
 * Reads the device's phone contacts, reduces them to a sorted list of display names, and shows
 * each name in a RecyclerView row with a letter tile image. The constructor does all loading at
 * once: getAllContacts walks the phone cursor into ContactsPhoneModel objects, their names are
 * copied and sorted, and setItems stores the list. onCreateViewHolder inflates a row, and
 * onBindViewHolder fills its text and image from the same name. getTextToShowInBubble gives the
 * first letter of a name.
 */
package com.ixdebex.main.mdesign.scrollview;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.interfaces.BubbleTextGetter;
import com.ixdebex.main.mdesign.LetterTitle;
import com.ixdebex.main.models.ContactsPhoneModel;
import com.ixdebex.main.splashscreen.Loader;
import com.heinrichreimersoftware.materialdrawer.drawable.RoundedAvatarDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LargeAdapter extends RecyclerView.Adapter<LargeAdapter.ViewHolder> implements BubbleTextGetter {

	public Context context;

	public LargeAdapter(Context context) {
		this.context = context;
		new Loader(context);
		ArrayList<ContactsPhoneModel> cpm = new ArrayList<ContactsPhoneModel>();
		// The empty list made on the line above is replaced here by the list that getAllContacts
		// returns.
		cpm = getAllContacts(context.getContentResolver());
		List<String> items = new ArrayList<String>();

		for (int i = 0; i < cpm.size(); i++) {
			items.add(cpm.get(i).DisplayName);
		}
		// Natural String order compares char codes, so every capital letter sorts before any
		// lowercase one: ["beta", "Alpha", "Zed"] becomes ["Alpha", "Zed", "beta"].
		Collections.sort(items);
		setItems(items);
	}

	private List<String> items;

	/**
	 * Replaces the backing list by reference and calls no notify method, so a caller that swaps
	 * the list after the adapter is attached must notify the adapter itself.
	 */
	public void setItems(List<String> items) {
		this.items = items;
	}

	public static final class ViewHolder extends RecyclerView.ViewHolder {
		private final TextView textView;
		private final ImageView image;
		private Context context;

		private ViewHolder(Context context, View itemView) {
			super(itemView);
			textView = (TextView) itemView.findViewById(R.id.contact_row_item);
			image = (ImageView) itemView.findViewById(R.id.contact_row_image);
			this.context = context;
		}

		public void setText(CharSequence text) {
			textView.setText(text);
		}

		// Shows a rounded letter tile built from the given text
		public void setImage(String text) {

			// The same pixel size is used for width and height, so the tile is square, and a new
			// LetterTitle is built on every bind.
			int tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
			LetterTitle tileProvider = new LetterTitle(context);
			Bitmap drawtext = tileProvider.getLetterTile(text, "key", tileSize, tileSize, false);
			BitmapDrawable draw = new BitmapDrawable(this.context.getResources(), drawtext);
			RoundedAvatarDrawable test = new RoundedAvatarDrawable(draw.getBitmap());
			image.setImageDrawable(test);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.contacts_phone_row_item, parent, false);
		// The parent's context is kept so setImage can read dimensions and resources later.
		return new ViewHolder(parent.getContext(), view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		String text = items.get(position);
		holder.setText(text);
		holder.setImage(text);
	}

	@Override
	public String getTextToShowInBubble(int pos) {
		// The item at pos must be non-empty; for example "Alpha" gives "A".
		return Character.toString(items.get(pos).charAt(0));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	public ArrayList<ContactsPhoneModel> getAllContacts(ContentResolver cr) {
        ArrayList<ContactsPhoneModel> cpm = new ArrayList<ContactsPhoneModel>();

        // Each row is one phone number, ordered by display name, so a contact with several numbers
        // gives several rows.
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        Long temp_id = null;
        try {
        while (phones.moveToNext()) {
            ContactsPhoneModel contactsPhoneModel = new ContactsPhoneModel();

            contactsPhoneModel.id = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

            contactsPhoneModel.DisplayName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

            // Rows with a null name or a name starting with "." are dropped, as is a row whose
            // contact id equals the last accepted one, so adjacent phone rows of one contact yield
            // a single entry.
            if ((!cpm.contains(contactsPhoneModel.id) && contactsPhoneModel.DisplayName != null && !(contactsPhoneModel.DisplayName.startsWith(".")) && (temp_id == null || !temp_id.equals(contactsPhoneModel.id)))) {
                cpm.add(contactsPhoneModel);
                temp_id = contactsPhoneModel.id;
            }

        }
        } finally {
        // Closing in finally releases the cursor even when a read throws.
        phones.close();
        }
        return cpm;
    }

}
