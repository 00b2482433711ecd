package cn.calvito.sdk.MyAES;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Local store of the gateways' own keys. Callers pass either the full 16-digit gateway id or its
 * last 8 digits, so a key is found by the last 8 hex digits of the id.
 */
public class GatewayKeyDao extends SQLiteOpenHelper {
    private static final String TABLE = "gateway_key";
    private static GatewayKeyDao instance;
    private final Context context;

    private GatewayKeyDao(Context context) {
        super(context, "gateway_key.db", null, 1);
        this.context = context;
    }

    public static synchronized GatewayKeyDao getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new GatewayKeyDao(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (short_id TEXT PRIMARY KEY, gateway_id TEXT, key_hex TEXT, iv_hex TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String shortId(String id) {
        return id.length() > 8 ? id.substring(id.length() - 8).toUpperCase() : id.toUpperCase();
    }

    public void save(GatewayKey key) {
        ContentValues values = new ContentValues();
        values.put("short_id", shortId(key.getGatewayID()));
        values.put("gateway_id", key.getGatewayID());
        values.put("key_hex", HexUtil.bytesToHex(key.getKey()));
        values.put("iv_hex", HexUtil.bytesToHex(key.getIv()));
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<GatewayKey> queryAll() {
        return query(null, null);
    }

    /** The key of this gateway, or null. */
    public GatewayKey queryById(String id) {
        ArrayList<GatewayKey> keys = query("short_id = ?", new String[]{shortId(id)});
        return keys.isEmpty() ? null : keys.get(0);
    }

    /** Deletes this gateway's key; the number of keys deleted, or 1000 when there was none. */
    public int deleteById2(String id) {
        int count = getWritableDatabase().delete(TABLE, "short_id = ?", new String[]{shortId(id)});
        return count == 0 ? 1000 : count;
    }

    public void deleteAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    private ArrayList<GatewayKey> query(String selection, String[] args) {
        ArrayList<GatewayKey> keys = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"gateway_id", "key_hex", "iv_hex"},
                selection, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                keys.add(new GatewayKey(cursor.getString(0), HexUtil.hexToBytes(cursor.getString(1)),
                        HexUtil.hexToBytes(cursor.getString(2))));
            }
        } finally {
            cursor.close();
        }
        return keys;
    }
}
