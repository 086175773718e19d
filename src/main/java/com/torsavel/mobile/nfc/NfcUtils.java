/*
 * Reads and writes NFC tags that carry a Wi-Fi SSID and password for this app. An activity calls
 * init to get the adapter and a PendingIntent aimed at itself. It then calls
 * enableForegroundDispatch and disableForegroundDispatch so tag intents come back to it. Writing
 * builds one NDEF message holding three records: a text record with the SSID, a newline and the
 * password; an application record with the package name; and a URI record. readNfcTag reverses
 * this through parseRecord, which demands the text and external-type records, checks the package
 * and splits the text. Read results go to the NfcCallBack from setCallBack, while writeNfcTag
 * returns 0 or an error code.
 */
package com.torsavel.mobile.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Parcelable;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

public class NfcUtils {
    private static final String PACKETNAME = "com.torsavel.mobile";

    /**
     * Error codes passed to NFCReadError or returned by writeNfcTag; success is reported as 0,
     * which lies outside this range.
     */
    public static final int Err_Notag = 0x0001;
    public static final  int Err_NoNDEF = 0x0002;
    public static final  int Err_Exception = 0x0003;
    public static final  int  Err_Parameter = 0x0004;
    public static final  int  Err_Parse = 0x0005;

    /**
     * Same bit as the platform's PendingIntent.FLAG_MUTABLE, so it can be passed as the flags
     * argument of init.
     */
    public static final int FLAG_MUTABLE = 1 << 25;
    static final String TAG = NfcUtils.class.getSimpleName();

    private NfcAdapter mNfcAdapter;
    private NfcCallBack nfcCallBack;
    private PendingIntent mPendingIntent;
    private Activity activity;
    public NfcUtils() {
    }

    public void setCallBack(NfcCallBack callBack){
        this.nfcCallBack = callBack;
    }


    /**
     * Must run before the dispatch methods: it stores the activity they hand to the adapter and
     * builds the PendingIntent that redelivers tag intents to activityClass. The flags are passed
     * to PendingIntent.getActivity unchanged. On a device without NFC the adapter stays null and
     * every later adapter call is skipped.
     */
    public void init(Activity activity, Class<?> activityClass, int flags) {
        this.activity = activity;
        mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        Intent intent = new Intent(activity, activityClass);
        mPendingIntent = PendingIntent.getActivity(activity, 0, intent, flags);
    }

    /**
     * True whenever the device has an NFC adapter, even if it is switched off; isEnabled also
     * requires it to be on.
     */
    public boolean isSupport() {
        if (mNfcAdapter != null) return true;
        return false;
    }

    public boolean isEnabled() {
        if (mNfcAdapter != null) {
            return mNfcAdapter.isEnabled();
        }
        return false;
    }
    public void disableForegroundDispatch(){
        if(mNfcAdapter!=null){
            mNfcAdapter.disableForegroundDispatch(activity);
        }
    }

    /**
     * Routes NDEF, tech and tag discovery intents to the activity while it is in front. Each tech
     * list holds one class, so a tag matching any single one of NfcA, NfcB, NfcF, NfcV or Ndef is
     * dispatched. Android requires this call while the activity is resumed, with the matching
     * disable before it pauses.
     */
    public void enableForegroundDispatch() {
        if (mNfcAdapter != null) {
            IntentFilter[] intentFilters;
            IntentFilter filters1 = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            IntentFilter filters2 = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            IntentFilter filters3 = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            intentFilters = new IntentFilter[]{filters1, filters2, filters3};

            String[][] strings = new String[][]{new String[]{NfcA.class.getName()},
                    new String[]{NfcB.class.getName()}, new String[]{NfcF.class.getName()}, new String[]{NfcV.class.getName()},
                    new String[]{Ndef.class.getName()}};
            mNfcAdapter.enableForegroundDispatch(this.activity, mPendingIntent, intentFilters, strings);
        }
    }

    /*读取tag 数据 通过回调返回 */
    public void readNfcTag(Intent intent) {
        // Without a callback there is nowhere to report, so the intent is ignored. Only
        // ACTION_NDEF_DISCOVERED intents are parsed; tech- or tag-discovered intents report
        // Err_NoNDEF.
        if(nfcCallBack ==null) return;

        String action = intent.getAction();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs == null) {
                nfcCallBack.NFCReadError(Err_Notag);
                return;
            }
            NdefMessage[] messages = new NdefMessage[rawMsgs.length];
            for (int i = 0; i < rawMsgs.length; i++) {
                messages[i] = (NdefMessage) rawMsgs[i];
            }
            try {
                String[] result = new String[2];
                // Only the first NDEF message is parsed. If an exception is thrown here it is
                // printed, and neither callback fires.
                int err = parseRecord(messages[0].getRecords(),result);
                if(err == 0){
                    nfcCallBack.NFCReadSuccess(result[0],result[1]);
                }else{
                    nfcCallBack.NFCReadError(err);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            nfcCallBack.NFCReadError(Err_NoNDEF);
        }
    }

    // parse the records of the first message
    private int parseRecord(NdefRecord[] record,String[] result) {

        // Fills result with the SSID and password and returns 0, or returns Err_Parameter. When
        // several records share a kind, the last external-type record and the last well-known text
        // record win.
        NdefRecord packageRecord = null;
        NdefRecord textRecord = null;
        int length = record.length;
        for (NdefRecord ndefRecord : record) {
            if(ndefRecord.getTnf() == NdefRecord.TNF_EXTERNAL_TYPE){
                packageRecord = ndefRecord;
            }else if(ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN){
                if(Arrays.toString(NdefRecord.RTD_TEXT).equals(Arrays.toString(ndefRecord.getType()))){//TEXT
                    try {
                        String tmp = new String(ndefRecord.getType(), "UTF-8");
                        String body=null;

                        body=new String(ndefRecord.getPayload(),"UTF-8");//以这种编码來解析内容
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    textRecord  = ndefRecord;
                }
            }
        }
        // Both records are required. A tag written by writeNfcTag has both, because
        // createApplicationRecord makes an external-type record whose payload is the package name.
        if (textRecord == null || packageRecord == null)
            return Err_Parameter;

        byte[] payload = packageRecord.getPayload();
        String packageName = null;
        try {
            packageName = new String(payload,"UTF-8");
            // Tags written for another package are rejected; the comparison ignores case.
            if(!activity.getPackageName().equalsIgnoreCase(packageName)){
                return Err_Parameter;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Err_Parameter;
        }

        try {
            // textRecord already passed the same kind checks that parseTextRecord makes, so str is
            // not null here.
            String str = parseTextRecord(textRecord);
            Log.d(TAG, "读取到的长度 ："+str.length()+" 000");

            // Limit -1 keeps trailing empty parts. So "net", newline, "pass" gives two parts;
            // "net" plus a newline gives net and an empty password; and an SSID containing a
            // newline gives three parts and fails.
            String[] strings = str.split("\n", -1);
            if(strings == null || strings.length != 2)
                return Err_Parameter;

            result[0] = strings[0];
            result[1] = strings[1];
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Err_Parameter;
        }

        Log.d(TAG, "读取到的wifi信息 ："+ result[0]);
        return 0;
    }

    private NdefRecord createIOSRecord(String url) {

        byte[] langBytes = Locale.CHINA.getLanguage().getBytes(Charset.forName("US-ASCII"));

        byte[] urlBytes = url.getBytes(Charset.forName("UTF-8"));
        byte[] payload = new byte[urlBytes.length + 1];

        // The first payload byte is a URI prefix code from the NFC Forum URI record format; a
        // reader joins that prefix to the UTF-8 url bytes that follow it.
        payload[0] = (byte) 0x04;

        System.arraycopy(urlBytes,0,payload,1,urlBytes.length);
        NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_URI, new byte[0], payload);
        return record;
    }

    // create text record
    private NdefRecord createTextRecord(String payload) {
        byte[] langBytes = Locale.CHINA.getLanguage().getBytes(
                Charset.forName("US-ASCII"));
        Charset utfEncoding = Charset.forName("UTF-8");

        byte[] textBytes = payload.getBytes(utfEncoding);
        int utfBit = 0;

        // Status byte of the NFC text record: bit 7 clear means UTF-8, and the low six bits hold
        // the language code length. Locale.CHINA gives "zh", so status is 2 and the payload is 2,
        // 'z', 'h', then the UTF-8 text.
        char status = (char) (utfBit + langBytes.length);

        byte[] data = new byte[1 + langBytes.length + textBytes.length];
        data[0] = (byte) status;
        System.arraycopy(langBytes, 0, data, 1, langBytes.length);
        System.arraycopy(textBytes, 0, data, 1 + langBytes.length,
                textBytes.length);

        NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_TEXT, new byte[0], data);
        return record;
    }

    /**
     * Decodes any well-known text record and returns null for other record kinds. With status byte
     * 2, the text starts at offset 3 and runs for payload.length - 3 bytes in UTF-8; setting bit 7
     * switches the decoding to UTF-16.
     */
    public  static String parseTextRecord(NdefRecord ndefRecord) throws UnsupportedEncodingException {
        if (ndefRecord.getTnf() != NdefRecord.TNF_WELL_KNOWN) {
            return null;
        }
        if (!Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
            return null;
        }
        byte[] payload = ndefRecord.getPayload();
        String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
        int languageCodeLength = payload[0] & 0x3f;

        return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
    }


    /**
     * write msg to nfcTag
     */
    public int writeNfcTag(Intent intent, String wifiSSID, String wifiPwd,String iosurl) {
        // Returns 0 once the message is written, or once the tag is formatted with it; otherwise
        // returns Err_Parameter or Err_Exception. A null wifiPwd is written as the text null.
        // iosurl must be non-null, since createIOSRecord encodes it outside the try.
        if (wifiSSID == null)
            return Err_Parameter;
        String msg = wifiSSID + "\n" + wifiPwd;

        NdefRecord appRecord = NdefRecord.createApplicationRecord(activity.getPackageName());

        NdefRecord textRecord = createTextRecord(msg);

        NdefRecord iosRecord = createIOSRecord(iosurl);

        // Record order is text, application, URI; parseRecord finds the records by kind, not by
        // position.
        NdefMessage msgs = new NdefMessage(new NdefRecord[]{
                textRecord, appRecord,iosRecord});

        try {
            // The intent must carry EXTRA_TAG, as one delivered through the foreground dispatch
            // does.
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                ndef.connect();
                try {
                    ndef.writeNdefMessage(msgs);
                } catch (Exception e) {
                    e.printStackTrace();
                    return Err_Exception;
                }
            } else {
                // Unformatted tags are formatted with the message in one step. A tag offering
                // neither Ndef nor NdefFormatable makes get return null and ends in the outer
                // catch with Err_Exception.
                NdefFormatable ndefFormatable = NdefFormatable.get(tag);
                ndefFormatable.connect();
                ndefFormatable.format(msgs);
                if (ndefFormatable.isConnected()) {
                    ndefFormatable.close();
                } else {
                    return Err_Exception;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Err_Exception;
        }
        return 0;
    }
}
