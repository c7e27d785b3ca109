/*
 * Holds one user's profile as public string fields and turns its photo data into avatar bitmaps
 * for display. Avatars come from three sources: a per-user JPEG under an "ixdeBex" folder on
 * external storage, a preset drawable chosen from the Photo index by getPhotoLocation, and fixed
 * fallback icons. getUriPhoto and havePicture probe the same JPEG path, gated on mounted storage,
 * while the bitmap methods gate on emulated storage instead. The UTF helpers and getEmail reshape
 * text fields on read without changing the stored values.
 */
package com.ixdebex.main.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.ixdebex.main.R;
import com.heinrichreimersoftware.materialdrawer.drawable.RoundedAvatarDrawable;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class LocalUserModel {
    public long id;
    public String Address = "";
    public String AddressId = "";
    public String Email = "";
    public String UserId = "";
    public String Login = "";
    public String Name = "";
    public String Surname = "";
    public String Password = "";
    public String Phone = "";
    public String RoleId = "";
    public String RoleValue = "";
    public boolean HealthPointAvailable = false;
    /**
     * Read as a preset avatar index by getPhotoLocation and getImageByMail, so it must hold
     * decimal text or be empty.
     */
    public String Photo = "";
    public Drawable Img;
    public Drawable Background;
    public String ImgUri = "";

    public LocalUserModel() {
    }

    public boolean isHealthPointAvailable() {
        return this.HealthPointAvailable;
    }

    /**
     * Encodes Name as UTF-8 and reads each byte back as one ISO-8859-1 character, so ASCII passes
     * through unchanged while a non-ASCII letter becomes two or more characters; for example "ł"
     * is the two bytes 0xC5 0x82 and so turns into two characters. A null Name throws
     * NullPointerException; null is returned only if the catch runs.
     */
    public String getNameUTF() {
        String rDescription = null;
        try {
            rDescription = new String(Name.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            Log.e("utf8", "conversion rDescription", e);
        }
        return rDescription;
    }

    /**
     * Same byte reinterpretation as getNameUTF, applied to Surname.
     */
    public String getSurnameUTF() {
        String rDescription = null;
        try {
            rDescription = new String(Surname.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            Log.e("utf8", "conversion rDescription", e);
        }
        return rDescription;
    }

    /**
     * Lookup order: a JPEG named after UserId under "ixdeBex" on external storage, then the preset
     * avatar from Photo. Any exception along the way, such as an undecodable file or a Photo value
     * with no preset, falls back to the logo.
     */
    public Bitmap getUserPhotoDrawable(Context context) {
        Bitmap avatar = null;
        try {
            // A UserId of "1" skips both storage and the preset and gets the logo; a null UserId
            // throws here and also ends in the logo through the catch.
            if (!UserId.equalsIgnoreCase("1"))
                if (Environment.isExternalStorageEmulated()) {
                    String picPath = Environment.getExternalStorageDirectory().getPath() + "/ixdeBex/" + UserId + ".jpeg";
                    File imgFile = new File(picPath);
                    if (imgFile.exists()) {
                        BitmapFactory.Options bo_options = new BitmapFactory.Options();
                        // decodeFile returns null for an unreadable or non-image file, which makes
                        // the scaling below throw and sends control to the logo in the catch.
                        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bo_options);
                        // Stretches to 128 by 128 whatever the source aspect ratio, with filtering
                        // off, before rounding.
                        Bitmap resized = Bitmap.createScaledBitmap(bitmap, 128, 128, false);
                        RoundedAvatarDrawable rd = new RoundedAvatarDrawable(resized);
                        avatar = rd.getBitmap();
                    } else {
                        // getPhotoLocation returns null for a Photo outside "0" to "4"; unboxing
                        // that null for getDrawable throws, and the catch supplies the logo.
                        BitmapDrawable avatarTemp = ((BitmapDrawable) context.getResources().getDrawable(getPhotoLocation()));
                        RoundedAvatarDrawable rd = new RoundedAvatarDrawable(avatarTemp.getBitmap());
                        avatar = rd.getBitmap();
                    }
                } else {
                    BitmapDrawable avatarTemp = ((BitmapDrawable) context.getResources().getDrawable(getPhotoLocation()));
                    RoundedAvatarDrawable rd = new RoundedAvatarDrawable(avatarTemp.getBitmap());
                    avatar = rd.getBitmap();
                }
            else {
                BitmapDrawable avatarTemp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_poket_logo_54));
                RoundedAvatarDrawable rd = new RoundedAvatarDrawable(avatarTemp.getBitmap());
                avatar = rd.getBitmap();
            }
        } catch (Exception er) {
            // Catches every exception from the branches above, including a ClassCastException if a
            // resource is not a BitmapDrawable.
            BitmapDrawable avatarTemp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_poket_logo_54));
            RoundedAvatarDrawable rd = new RoundedAvatarDrawable(avatarTemp.getBitmap());
            avatar = rd.getBitmap();
        }
        return avatar;
    }

    /**
     * Same lookup as getUserPhotoDrawable but with the grey account icon instead of the logo and
     * no catch-all: only a NullPointerException from scaling is handled, while a null or
     * unparsable preset from getPhotoLocation throws to the caller.
     */
    public Bitmap getUserPhotoDrawableGray(Context context) {
        Bitmap avatar = null;
        if (!UserId.equalsIgnoreCase("1"))
            if (Environment.isExternalStorageEmulated()) {
                String picPath = Environment.getExternalStorageDirectory().getPath() + "/ixdeBex/" + UserId + ".jpeg";
                File imgFile = new File(picPath);
                if (imgFile.exists()) {
                    BitmapFactory.Options bo_options = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bo_options);
                    try {
                        Bitmap resized = Bitmap.createScaledBitmap(bitmap, 128, 128, false);
                        RoundedAvatarDrawable rd = new RoundedAvatarDrawable(resized);
                        avatar = rd.getBitmap();
                    } catch (NullPointerException e) {
                        BitmapDrawable avatarTemp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_account_circle_grey600_24dp));
                        RoundedAvatarDrawable rd = new RoundedAvatarDrawable(avatarTemp.getBitmap());
                        return rd.getBitmap();
                    }
                } else {
                    BitmapDrawable avatarTemp = ((BitmapDrawable) context.getResources().getDrawable(getPhotoLocation()));
                    RoundedAvatarDrawable rd = new RoundedAvatarDrawable(avatarTemp.getBitmap());
                    avatar = rd.getBitmap();
                }
            } else {
                BitmapDrawable avatarTemp = ((BitmapDrawable) context.getResources().getDrawable(getPhotoLocation()));
                RoundedAvatarDrawable rd = new RoundedAvatarDrawable(avatarTemp.getBitmap());
                avatar = rd.getBitmap();
            }
        else {
            // UserId "1" gets the grey account icon rather than a preset or stored photo.
            BitmapDrawable avatarTemp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_account_circle_grey600_24dp));
            RoundedAvatarDrawable rd = new RoundedAvatarDrawable(avatarTemp.getBitmap());
            avatar = rd.getBitmap();
        }
        return avatar;
    }

    /**
     * Returns null unless storage is mounted and both the "ixdeBex" directory and the user's JPEG
     * exist.
     */
    public Uri getUriPhoto() {
        Uri selectedUri = null;
        String state = Environment.getExternalStorageState();
        // Checks mounted state, unlike the bitmap methods, which only check whether storage is
        // emulated.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            Environment.getExternalStorageDirectory();
            File _picDirectory = new File(Environment.getExternalStorageDirectory() + "/ixdeBex");
            String currFile;
            if (_picDirectory.exists()) {
                // The file name is the UserId plus ".jpeg", the same name the bitmap methods look
                // for.
                currFile = getUserId() + ".jpeg";
                File picFile = new File(_picDirectory + "/" + currFile);
                if (picFile.exists()) {
                    selectedUri = Uri.fromFile(picFile);
                }
            }
        }

        return selectedUri;
    }

    /**
     * Returns true under exactly the conditions in which getUriPhoto returns a Uri: storage
     * mounted, folder present and the user's JPEG present; otherwise false, never null.
     */
    public Boolean havePicture() {
        Boolean selectedUri = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            Environment.getExternalStorageDirectory();
            File _picDirectory = new File(Environment.getExternalStorageDirectory() + "/ixdeBex");
            String currFile;
            if (!_picDirectory.exists()) {
                selectedUri = false;
            } else {
                currFile = getUserId() + ".jpeg";
                File picFile = new File(_picDirectory + "/" + currFile);
                if (picFile.exists()) {
                    selectedUri = true;
                }
            }
        }

        return selectedUri;
    }

    /**
     * Maps Photo to a drawable: null, "" and "0" give user1, "1" to "4" give user2 to user5. Any
     * other integer, such as "7", matches no case and returns null; non-numeric text throws
     * NumberFormatException from Integer.valueOf.
     */
    public Integer getPhotoLocation() {
        Integer finint = null;
        if (this.Photo != null) {
            if (this.Photo.equalsIgnoreCase("")) {
                finint = R.drawable.user1;
            } else {
                Integer photoint = Integer.valueOf(this.Photo);
                switch (photoint) {
                    case 0:
                        finint = R.drawable.user1;
                        break;
                    case 1:
                        finint = R.drawable.user2;
                        break;
                    case 2:
                        finint = R.drawable.user3;
                        break;
                    case 3:
                        finint = R.drawable.user4;
                        break;
                    case 4:
                        finint = R.drawable.user5;
                        break;
                }
            }
        } else {
            finint = R.drawable.user1;
        }
        return finint;
    }

    public String getPhoto() {
        return this.Photo;
    }

    public Drawable getImg() {
        return this.Img;
    }

    public Drawable getBackground() {
        return this.Background;
    }

    public Drawable getImgUri() {
        return this.Img;
    }

    /**
     * Same mapping as getPhotoLocation, except that a null Photo throws NullPointerException
     * instead of giving user1.
     */
    public Integer getImageByMail() {
        Integer finint = null;
        if (this.Photo.equalsIgnoreCase("")) {
            finint = R.drawable.user1;
        } else {
            Integer photoint = Integer.valueOf(this.Photo);
            switch (photoint) {
                case 0:
                    finint = R.drawable.user1;
                    break;
                case 1:
                    finint = R.drawable.user2;
                    break;
                case 2:
                    finint = R.drawable.user3;
                    break;
                case 3:
                    finint = R.drawable.user4;
                    break;
                case 4:
                    finint = R.drawable.user5;
                    break;
            }
        }
        return finint;
    }

    public String getAddress() {
        return this.Address;
    }

    public String getAddressId() {
        return this.AddressId;
    }

    /**
     * Returns "Guest" when Email contains the lowercase text "guest"; the check is case-sensitive,
     * so "GUEST_7" passes through. A null Email is returned as null, and any other value is
     * returned as is.
     */
    public String getEmail() {
        String mail = "Guest";
        if (this.Email != null) {
            if (!this.Email.contains("guest")) {
                mail = this.Email;
            }
        } else {
            mail = this.Email;
        }
        return mail;
    }

    public String getUserId() {
        return this.UserId;
    }

    public String getLogin() {
        return this.Login;
    }

    public String getName() {
        return this.Name;
    }

    public String getSurname() {
        return this.Surname;
    }

    public String getPassword() {
        return this.Password;
    }

    public String getPhone() {
        return this.Phone;
    }

    public String getRoleId() {
        return this.RoleId;
    }

    public String getRoleValue() {
        return this.RoleValue;
    }
}
