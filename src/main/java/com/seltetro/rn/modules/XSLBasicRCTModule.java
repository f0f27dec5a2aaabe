/*
 * Returns the device address book to JavaScript, with pinyin fields for sorting and search.
 * fetchAddressBook requests READ_CONTACTS; on grant, read queries every contact and then that
 * contact's phone rows. It builds one map per phone number, so a contact with several numbers
 * appears several times, and one with no number or no name not at all. The work runs in an RxJava
 * Observable on the schedulers from RxUtils.applyComputationSchedulers, and the finished array
 * resolves the promise. Denial, a null cursor or any exception rejects it with the
 * load-contact-error string.
 */
package com.seltetro.rn.modules;

import android.Manifest;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.StringUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.welveza.followup.utils.PinYinUtil;
import com.welveza.utils.RxUtils;
import com.obleren.base.permissions2.PermissionUtil;

import rx.Observable;

public class XSLBasicRCTModule extends ReactContextBaseJavaModule {
    private static final String NAME = "XSLBasicRCTModule";
    /**
     * Used for the permission check, both content queries and the error message.
     */
    private ReactApplicationContext reactContext;

    public XSLBasicRCTModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void fetchAddressBook(Promise promise) {
    // The permission check is given the application context rather than an Activity.
    PermissionUtil.checkAndRequestPermission(reactContext,
                                     Manifest.permission.READ_CONTACTS,
                                     new PermissionUtil.onPermissionListener() {
                                         @Override
                                         public void onGranted() {
                                        read(promise);
                                     }

                                         @Override
                                         public void onDenied() {
                                        onError(promise);
                                     }
                                     });
    }

    private void read(Promise promise) {
        // The cast selects the create overload that takes an OnSubscribe, so the lambda becomes
        // the subscription body.
        Observable.create((Observable.OnSubscribe<WritableArray>) subscriber -> {
            WritableArray arrayList = new WritableNativeArray();
            Cursor cursor = null;
            try {
                ContentResolver cr = reactContext.getContentResolver();
                // A null projection and selection return all columns of every contact.
                cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract
                                                                                          .Contacts._ID));
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        // Nameless contacts are skipped before any phone query, so they produce no
                        // entries.
                        if (name == null) continue;
                        // One phone query per contact, with the contact id concatenated into the
                        // selection.
                        Cursor phones = reactContext.getContentResolver()
                                                    .query(
                                                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                            null,
                                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID +
                                                                    " = " + contactId, null, null);
                        // A null phone cursor skips that contact only.
                        if (phones == null) continue;
                        try {
                        while (phones.moveToNext()) {
                            String phone = phones.getString(phones.getColumnIndex(ContactsContract
                                                                                          .CommonDataKinds.Phone
                                                                                          .NUMBER));
                            WritableMap map = new WritableNativeMap();

                            // Pinyin is computed for each phone row from the same name, so it
                            // repeats for every number of a contact.
                            String quanPin = PinYinUtil.getSpacedQuanPin(name);
                            String[] pinyinArr = quanPin.split(" ");
                            String firstPinyin = null;
                            // firstLetter is the first character of the first syllable, or an
                            // empty string when there is none: spaced pinyin "zhang san" gives
                            // "z".
                            if (pinyinArr.length > 0 && pinyinArr[0].length() > 0) {
                                firstPinyin = pinyinArr[0].substring(0, 1);
                            }
                            if (firstPinyin == null) {
                                firstPinyin = StringUtils.EMPTY_STRING;
                            }
                            // Initials take the first character of each non-empty syllable: "zhang
                            // san" gives "zs", while the pinyin field becomes "zhangsan".
                            StringBuilder initials = new StringBuilder();
                            for (int i = 0; i < pinyinArr.length; i++) {
                                if (pinyinArr[i].length() > 0) {
                                    initials.append(pinyinArr[i].substring(0, 1));
                                }
                            }
                            map.putString("name", name);
                            // \D removes every non-digit, so "+86 138-0000" becomes "861380000".
                            map.putString("phone", phone.replaceAll("\\D", ""));
                            map.putString("firstLetter", firstPinyin);
                            map.putString("firstLetters", initials.toString());
                            map.putString("pinyin", quanPin.replaceAll(" ", ""));

                            arrayList.pushMap(map);
                        }
                        } finally {
                            DatabaseUtil.closeCursorQuietly(phones);
                        }
                    }
                    // The whole array goes out in one onNext, which the subscriber passes to
                    // promise.resolve; any error reaching the subscriber rejects through onError.
                    subscriber.onNext(arrayList);
                } else {
                    // A null contacts cursor becomes an Rx error, which the subscriber turns into
                    // the same rejection.
                    subscriber.onError(new Throwable("error"));
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions reject the promise directly and return without signalling the
                // subscriber.
                onError(promise);
                return;
            } finally {
                // The contacts cursor is closed on every path, while each phone cursor is closed
                // in its own inner finally.
                DatabaseUtil.closeCursorQuietly(cursor);
            }
        })
             .compose(RxUtils.applyComputationSchedulers())
             .subscribe(promise::resolve, t -> onError(promise));
    }

    private void onError(Promise promise) {
        // Every failure path rejects with code "error" and the localized load-contact-error
        // message.
        promise.reject("error", reactContext.getString(R.string.load_contact_error));
    }

    @Override
    public String getName() {
        return NAME;
    }
}
